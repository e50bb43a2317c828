/*
 * Stand-in for AMR playback: MicroEmulator's Manager gives no player for "audio/amr" and the
 * machine has no AMR decoder or sound device. It comes before MicroEmulator on the class path;
 * its players read their stream and keep the MMAPI states and a volume level, without sound.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;

public final class Manager {

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        return new SilentPlayer(stream, type);
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        return createPlayer(Connector.openInputStream(locator), null);
    }
}
