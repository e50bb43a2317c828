/*
 * Checks the private player field of the menu and of the editor. Each player starts at volume 50
 * and follows the sound setting. A player is closed and replaced, not reused, when its screen is
 * hidden and shown again or when another track is chosen. The last test also checks that the
 * chosen track's length and id reach the mail request URL.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FreshStart.class)
public class MusicTest {

    static Player player(Object owner) throws Exception {
        return (Player) Phone.field(owner, "player");
    }

    @Test
    public void menuMusicFollowsTheSoundSettingAndTheScreenShowing() throws Exception {
        MenuCanvas menu = Phone.toMenu("memory");
        Player first = player(menu);
        Phone.waitFor("the menu music", () -> first.getState() == Player.STARTED);
        assertEquals(50, ((VolumeControl) first.getControl("VolumeControl")).getLevel());
        Phone.tap(90, 620);
        Phone.tap(180, 360);
        // Sound off in setup leaves the player PREFETCHED; turning sound on again restarts it.
        assertEquals(Player.PREFETCHED, first.getState());
        Phone.tap(180, 360);
        assertEquals(Player.STARTED, first.getState());
        Phone.tap(270, 620);
        // Showing another Displayable closes the menu's player and sets the field to null. Showing
        // the main screen again makes a new player.
        Phone.display().setCurrent(new Form("call"));
        Phone.waitFor("the menu hidden", () -> player(menu) == null);
        assertEquals(Player.CLOSED, first.getState());
        AvatarMIDlet.showMainScreen();
        Phone.waitFor("the menu shown", () -> player(menu) != null && player(menu).getState() == Player.STARTED);
        assertNotSame(first, player(menu));
    }

    @Test
    public void choosingATrackPlaysItInPlaceOfTheOldOneAndMailsIt() throws Exception {
        AvatarCanvas editor = Phone.toEditor("memory");
        assertNull(player(editor));
        // Options 3 and 5 of page 2 each start a track, and choosing one closes the player of the
        // one before.
        Phone.choosePage(2);
        Phone.apply(3);
        Phone.waitFor("the track", () -> player(editor) != null && player(editor).getState() == Player.STARTED);
        Player first = player(editor);
        assertEquals(50, ((VolumeControl) first.getControl("VolumeControl")).getLevel());
        Phone.apply(5);
        Phone.waitFor("the next track", () -> player(editor) != first && player(editor) != null
                && player(editor).getState() == Player.STARTED);
        assertEquals(Player.CLOSED, first.getState());
        Player ended = player(editor);
        // A player that was stopped is also closed and replaced when another track is chosen.
        ended.stop();
        Phone.apply(3);
        Phone.waitFor("the third track", () -> player(editor) != ended && player(editor) != null);
        assertEquals(Player.CLOSED, ended.getState());
        Phone.apply(5);
        String url = AvatarCanvas.avatar.buildRequestUrl();
        // The last choice, option 5, reaches the URL as a duration of 6000 and as the final audio
        // parameter "4D-6".
        assertTrue(url, url.contains("&duration=6000&") && url.endsWith("&audio=4D-6"));
    }
}
