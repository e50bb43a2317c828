import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class StartTest {

    @Test
    public void freshStoreOpensOnTheSplash() throws Exception {
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
                "--resizableDevice", "360", "640", "AvatarMIDlet" });
        for (int i = 0; i < 50 && MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() == null; i++) {
            Thread.sleep(100);
        }
        assertSame(AvatarMIDlet.screen, MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent());
        assertTrue(MainCanvas.getScreen() instanceof ProgressPanel);
    }
}
