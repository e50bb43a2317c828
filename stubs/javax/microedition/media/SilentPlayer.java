/*
 * Part of the AMR playback stand-in (see Manager): a player that reads its stream and walks the
 * MMAPI states without making a sound.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;

final class SilentPlayer implements Player, VolumeControl {
    private InputStream stream;
    private final String type;
    private int state = UNREALIZED;
    private int level = 100;
    private boolean muted;

    SilentPlayer(InputStream stream, String type) {
        this.stream = stream;
        this.type = type;
    }

    public void realize() throws MediaException {
        checkOpen();
        if (state == UNREALIZED) {
            try {
                while (stream.read() != -1) {
                }
                stream.close();
            } catch (IOException e) {
                throw new MediaException(e.getMessage());
            }
            stream = null;
            state = REALIZED;
        }
    }

    public void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public void start() throws MediaException {
        prefetch();
        state = STARTED;
    }

    public void stop() throws MediaException {
        checkOpen();
        if (state == STARTED) {
            state = PREFETCHED;
        }
    }

    public void deallocate() {
        checkOpen();
        if (state == STARTED || state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public void close() {
        state = CLOSED;
    }

    public int getState() {
        return state;
    }

    private void checkOpen() {
        if (state == CLOSED) {
            throw new IllegalStateException("Player is closed");
        }
    }

    /**
     * Only the short name "VolumeControl" matches here, and the fully qualified name gives null,
     * whereas MMAPI accepts both.
     */
    public Control getControl(String name) {
        checkOpen();
        return "VolumeControl".equals(name) ? this : null;
    }

    public Control[] getControls() {
        return new Control[] { this };
    }

    public int setLevel(int level) {
        this.level = Math.max(0, Math.min(100, level));
        return this.level;
    }

    public int getLevel() {
        return level;
    }

    public void setMute(boolean mute) {
        muted = mute;
    }

    public boolean isMuted() {
        return muted;
    }

    public String getContentType() {
        return type;
    }

    /**
     * The requested time is ignored and 0 is returned, where MMAPI returns the time actually set.
     */
    public long setMediaTime(long now) {
        return 0;
    }

    public long getMediaTime() {
        return TIME_UNKNOWN;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public void setLoopCount(int count) {
    }

    /**
     * Listeners are dropped, so no STARTED or END_OF_MEDIA events ever reach them, unlike MMAPI
     * players.
     */
    public void addPlayerListener(PlayerListener listener) {
    }

    public void removePlayerListener(PlayerListener listener) {
    }
}
