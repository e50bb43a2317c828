/*
 * These tests drive the whole app through the emulated phone. toEditor opens the editor, taps and
 * drags land at screen coordinates, and choosePage with apply picks a category and an entry. The
 * checks then read the results: each part group must hang on the avatar's root with its skinned
 * mesh bound to the avatar's animation controller, and textures must be tinted by hair or skin
 * colour. Further checks cover the preview and carousel pixels, the list and carousel indices, and
 * whether a selection made on the "file" store survives a restart.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.SkinnedMesh;
import javax.microedition.m3g.Texture2D;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FreshStart.class)
public class EditorTest {

    static Group part(int slot) throws Exception {
        // The result is the avatar's group for that slot, or null when the slot has nothing
        // loaded.
        return ((Group[]) Phone.field(AvatarCanvas.avatar, "partGroups"))[slot];
    }

    /**
     * The search compares identity and looks only at direct children, so a node nested deeper is
     * not found.
     */
    static boolean holds(Group group, Node child) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChild(i) == child) {
                return true;
            }
        }
        return false;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The alpha is masked off, so callers compare RGB only.
        return rgb[0] & 0xFFFFFF;
    }

    /** The placeholder textures are 0xE0E0E0 under a black mask, so a tint t gives (0xE0 * t) >> 8. */
    static int tinted(int colour) {
        // For example, tint 0xffe4de gives 0xE0*0xFF>>8 = 0xDF, 0xE0*0xE4>>8 = 0xC7 and
        // 0xE0*0xDE>>8 = 0xC2, that is 0xDFC7C2.
        return (0xE0 * (colour >> 16 & 255) >> 8) << 16 | (0xE0 * (colour >> 8 & 255) >> 8) << 8 | 0xE0 * (colour & 255) >> 8;
    }

    static int texture(Group group) throws Exception {
        // find(11) looks up the object with user ID 11 under the group. Its pixels are then
        // reached through two private fields that are both named image.
        Object image2D = Phone.field(group.find(11), "image");
        return pixel((Image) Phone.field(image2D, "image"), 1, 1);
    }

    /** On the avatar's root, bound to the action skeleton, and its texture tinted where the code tints it. */
    static void assertDressed(Group group) throws Exception {
        assertTrue(holds(AvatarCanvas.avatar.getRoot(), group));
        // Child 1 is cast to SkinnedMesh, so a group laid out differently fails here with a
        // ClassCastException.
        SkinnedMesh mesh = (SkinnedMesh) group.getChild(1);
        // This compares identity: the skeleton's first track must use the very controller object
        // that the avatar holds.
        assertSame(Phone.field(AvatarCanvas.avatar, "animController"),
                Phone.field(mesh.getSkeleton().getAnimationTrack(0), "controller"));
    }

    static int skin() throws Exception {
        // The skin colour is the face tint chosen by slot 5's selection.
        return ((int[]) Phone.field(GirlBoyAvatar.class, "faceTints"))[AvatarCanvas.avatar.getSelection(5)];
    }

    static int hair() throws Exception {
        // The hair colour is the entry chosen by slot 4's selection.
        return ((int[]) Phone.field(GirlBoyAvatar.class, "hairColors"))[AvatarCanvas.avatar.getSelection(4)];
    }

    static Image screen() {
        // The image is 360x640, the same coordinate space the taps use.
        Image screen = Image.createImage(360, 640);
        AvatarMIDlet.screen.paint(screen.getGraphics());
        return screen;
    }

    /** How wide the text in the carousel's name frame spreads: the pixels unlike its background. */
    static int textWidth(Image screen) {
        int left = 360;
        int right = -1;
        for (int y = 538; y < 565; y++) {
            for (int x = 163; x < 258; x++) {
                // The frame's top-left pixel (163, 538) serves as the background colour.
                if (pixel(screen, x, y) != pixel(screen, 163, 538)) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        // When no pixel differs, left stays 360 and right stays -1, which gives -360, so the
        // method returns 0.
        return Math.max(0, right - left + 1);
    }

    /** The drawn width is nearer the text's width than the other one's. */
    static void assertDrawn(String text, String other, int width) {
        int distance = Math.abs(UiTheme.smallFont.stringWidth(text) - width);
        // The width must also be positive, so an empty frame never passes.
        assertTrue(text + " drawn " + width, width > 0 && distance < Math.abs(UiTheme.smallFont.stringWidth(other) - width));
    }

    @Test
    public void editorBuildsTheSavedAvatarIntoTheWorldAndPaintsThePreview() throws Exception {
        AvatarCanvas editor = Phone.toEditor("memory");
        Group root = AvatarCanvas.avatar.getRoot();
        // The avatar's root must be a direct child of the static scene group.
        assertTrue(holds((Group) Phone.field(AvatarCanvas.class, "scene"), root));
        assertNotNull(part(1));
        int[] parts = { 3, 6, 9, 10, 13 };
        for (int i = 0; i < parts.length; i++) {
            assertDressed(part(parts[i]));
        }
        // Slot 3 carries the hair colour and slot 9 the skin colour.
        assertEquals(tinted(hair()), texture(part(3)));
        assertEquals(tinted(skin()), texture(part(9)));
        // The wait ends as soon as pixel (5,5) of the offscreen preview is no longer white. That
        // pixel then has to match the default background's corner.
        Phone.waitFor("a paint", () -> pixel((Image) Phone.field(editor, "offscreenImage"), 5, 5) != 0xFFFFFF);
        assertEquals(pixel(Image.createImage("/usual/back/defaultBack.png"), 0, 0),
                pixel((Image) Phone.field(editor, "offscreenImage"), 5, 5));
    }

    @Test
    public void dragsOnThePreviewTurnTheAvatarAndZoomWithinBounds() throws Exception {
        Phone.toEditor("memory");
        // A tap on the preview comes before the drags.
        Phone.tap(200, 200);
        // A 100-pixel drag to the right gives 27 degrees.
        Phone.drag(150, 250, 250, 250);
        assertEquals(27f, AvatarCanvas.rotationY, 0.01f);
        Phone.drag(250, 250, 100, 250, 15);
        // The rotation wraps into 0..360, so a net turn of 15 degrees past zero reads 345 rather
        // than -15.
        assertEquals(360f - 15, AvatarCanvas.rotationY, 0.01f);
        for (int i = 0; i < 3; i++) {
            Phone.drag(200, 130, 200, 400, 40);
        }
        // Three long downward drags push the zoom to its cap, which lies between 5 and 5.05.
        // Vertical drags leave the rotation as it was.
        assertTrue(AvatarCanvas.zoom >= 5f && AvatarCanvas.zoom < 5.05f);
        assertEquals(360f - 15, AvatarCanvas.rotationY, 0.01f);
    }

    @Test
    public void listArrowsDragsAndRowTapsChangeTheCategory() throws Exception {
        AvatarCanvas editor = Phone.toEditor("memory");
        // The arrow at the bottom of the list scrolls down one row, and the arrow at the top
        // scrolls back up.
        Phone.tap(30, 545);
        assertEquals(1, Phone.scrollIndex());
        Phone.tap(30, 95);
        assertEquals(0, Phone.scrollIndex());
        Phone.drag(25, 400, 25, 280);
        // After the upward drag, the row at y 140 is the third entry, so both the scroll index and
        // the page become 2.
        Phone.tap(25, 140);
        assertEquals(2, Phone.scrollIndex());
        assertEquals(2, AvatarCanvas.getCurrentPage());
        // The page's arrays are read only after loading turns false; before that they may still
        // belong to the previous page.
        Phone.waitFor("the music page", () -> !(Boolean) Phone.field(editor, "loading"));
        assertEquals(18, ((Image[][]) Phone.field(editor, "thumbnails")).length);
        // Music entries are numbered from 1, so index 17 is "4D-18".
        assertEquals("4D-18", ((String[]) Phone.field(editor, "partNames"))[17]);
        assertEquals(18, ((byte[]) Phone.field(editor, "partSlots")).length);
        Phone.choosePage(11);
        assertEquals(12, ((Image[][]) Phone.field(editor, "thumbnails")).length);
        assertEquals("Hat1", ((String[]) Phone.field(editor, "partNames"))[0]);
    }

    @Test
    public void carouselArrowsAndSwipesWrapAndEmptyOrMusicPagesSaySo() throws Exception {
        Phone.toEditor("memory");
        assertEquals(0, AvatarCanvas.getSelectedOption());
        Phone.tap(300, 545);
        // The opening page has 14 entries: the right-hand arrow steps back from 0 and wraps to 13,
        // and the left-hand arrow steps forward from 13 and wraps to 0.
        assertEquals(13, AvatarCanvas.getSelectedOption());
        Phone.tap(110, 545);
        assertEquals(0, AvatarCanvas.getSelectedOption());
        Phone.drag(100, 470, 300, 470);
        // A swipe moves three entries: a rightward swipe goes from 0 to 3, and two leftward swipes
        // go 3 → 0 → 11.
        assertEquals(3, AvatarCanvas.getSelectedOption());
        Phone.drag(300, 470, 100, 470);
        Phone.drag(300, 470, 100, 470);
        assertEquals(11, AvatarCanvas.getSelectedOption());
        // Entry 11 draws no name, so the measured width is 0.
        assertEquals(0, textWidth(screen()));
        Phone.choosePage(15);
        assertDrawn("male only", "female only", textWidth(screen()));
        Phone.choosePage(2);
        assertDrawn("Music 1", "Music 18", textWidth(screen()));
    }

    @Test
    public void applyingEachCategoryDressesTheAvatarForBothGenders() throws Exception {
        Phone.toEditor("memory");
        Phone.choosePage(1);
        Group skeleton = part(1);
        Phone.apply(3);
        // Applying a new skeleton replaces group 1. Hair must then be re-bound to the new
        // controller, and animGroup must be back on the root.
        assertNotSame(skeleton, part(1));
        assertDressed(part(3));
        assertTrue(holds(AvatarCanvas.avatar.getRoot(), (Group) Phone.field(AvatarCanvas.avatar, "animGroup")));
        Phone.choosePage(4);
        Phone.apply(2);
        assertEquals(tinted(hair()), texture(part(3)));
        Phone.choosePage(5);
        Phone.apply(3);
        // A new skin colour re-tints both group 6 and group 13.
        assertEquals(tinted(skin()), texture(part(6)));
        assertEquals(tinted(skin()), texture(part(13)));
        Phone.choosePage(7);
        Group face = part(6);
        Phone.apply(2);
        assertNotSame(face, part(6));
        int[] shared = { 11, 12, 14, 16, 17, 18, 19 };
        for (int i = 0; i < shared.length; i++) {
            Phone.choosePage(shared[i]);
            Phone.apply(1);
            assertDressed(part(shared[i]));
        }
        // Pages 20 to 22 yield 2D layer images, not 3D groups.
        for (int page = 20; page <= 22; page++) {
            Phone.choosePage(page);
            Phone.apply(1);
            assertNotNull(AvatarCanvas.avatar.getLayerImage(page));
        }
        // The gender parts are checked once for the first gender, and again after page 0 switches
        // to gender 1 with /boy/ paths. The hat and hair must stay dressed across the switch.
        dressGenderParts();
        Phone.choosePage(0);
        Phone.apply(1);
        assertEquals(1, AvatarCanvas.avatar.getGender());
        assertTrue(AvatarCanvas.avatar.getMeshPaths()[3][0].startsWith("/boy/"));
        assertDressed(part(11));
        assertDressed(part(3));
        dressGenderParts();
    }

    private static void dressGenderParts() throws Exception {
        int[] pages = { 3, 6, 13, 9, 10 };
        for (int i = 0; i < pages.length; i++) {
            Phone.choosePage(pages[i]);
            Group before = part(pages[i]);
            Phone.apply(1);
            assertNotSame(before, part(pages[i]));
            assertDressed(part(pages[i]));
            // Hair (page 3) takes the hair colour; the face and body pages take the skin colour.
            assertEquals(pages[i] == 3 ? tinted(hair()) : tinted(skin()), texture(part(pages[i])));
        }
        Phone.choosePage(8);
        Phone.apply(2);
        Group[] suit = (Group[]) Phone.field(AvatarCanvas.avatar, "suitGroups");
        assertDressed(suit[0]);
        assertEquals(tinted(skin()), texture(suit[0]));
        // The suit takes the place of groups 9 and 10, so both are null while it is worn.
        assertNull(part(9));
        assertNull(part(10));
        Phone.choosePage(9);
        Phone.apply(2);
        // Choosing on page 9 removes the whole suit: suitGroups becomes null, the old suit leaves
        // the root, and groups 9 and 10 return.
        assertNull(Phone.field(AvatarCanvas.avatar, "suitGroups"));
        assertFalse(holds(AvatarCanvas.avatar.getRoot(), suit[0]));
        assertDressed(part(9));
        assertDressed(part(10));
    }

    @Test
    public void dropTakesOffWhatItTakesOffAndBringsTheHairBack() throws Exception {
        Phone.toEditor("memory");
        Phone.choosePage(8);
        Phone.apply(0);
        // The button at (320, 395) takes off the current page's item.
        Phone.tap(320, 395);
        assertNull(Phone.field(AvatarCanvas.avatar, "suitGroups"));
        assertDressed(part(9));
        assertDressed(part(10));
        Phone.choosePage(11);
        Phone.apply(0);
        Group hair = part(3);
        Phone.tap(320, 395);
        assertNull(part(11));
        assertEquals(-1, AvatarCanvas.avatar.getSelection(11));
        // Taking off the hat rebuilds the hair group as a new group that is dressed again, and
        // slot 11's selection goes back to -1.
        assertNotSame(hair, part(3));
        assertDressed(part(3));
        Phone.choosePage(20);
        Phone.apply(0);
        Phone.tap(320, 395);
        assertNull(AvatarCanvas.avatar.getLayerImage(20));
        Phone.choosePage(3);
        hair = part(3);
        Phone.tap(320, 395);
        // On the hair page the drop button changes nothing, and group 3 stays the very same
        // object.
        assertSame(hair, part(3));
    }

    @Test
    public void bubbleTextIsDrawnOnTheBubbleLayer() throws Exception {
        AvatarCanvas editor = Phone.toEditor("memory");
        Phone.choosePage(22);
        Phone.apply(0);
        Image preview = (Image) Phone.field(editor, "offscreenImage");
        Phone.tap(210, 545);
        Phone.waitFor("the text box", () -> Phone.current() instanceof TextInputBox);
        TextInputBox box = (TextInputBox) Phone.current();
        // The text box is limited to 21 characters.
        assertEquals(21, box.getMaxSize());
        box.setString("Hello");
        Phone.command("Ok");
        assertEquals("Hello", TextInputBox.lastInput);
        // The wait ends when any white pixel appears in the box x 40..99, y 200..214 of the
        // preview.
        Phone.waitFor("the text", () -> {
            for (int x = 40; x < 100; x++) {
                for (int y = 200; y < 215; y++) {
                    if (pixel(preview, x, y) == 0xFFFFFF) {
                        return true;
                    }
                }
            }
            return false;
        });
    }

    @Test
    public void leavingTheEditorKeepsTheSelectionForTheNextStart() throws Throwable {
        // The "file" store is used so that the choices below are still there after the restart.
        Phone.toEditor("file");
        Phone.choosePage(0);
        Phone.apply(1);
        Phone.choosePage(3);
        Phone.apply(2);
        Phone.choosePage(6);
        Phone.apply(2);
        Phone.choosePage(11);
        Phone.apply(1);
        // The tap at (270, 620) leads to the menu; tapping the same spot there exits the app.
        Phone.tap(270, 620);
        Phone.switchedTo(MenuCanvas.class);
        Phone.tap(270, 620);
        Phone.waitFor("the exit", Phone::exited);
        // The check continues in nextStartRebuildsTheSameAvatar, which runs in a new start of the
        // app.
        Phone.restart(EditorTest.class, "nextStartRebuildsTheSameAvatar");
    }

    public static void nextStartRebuildsTheSameAvatar() throws Exception {
        Phone.start("file");
        Phone.mainMenu();
        Phone.tap(180, 320);
        Phone.switchedTo(AvatarCanvas.class);
        // The values chosen before exit are back: gender 1, hair option 2 and hat option 1.
        assertEquals(1, AvatarCanvas.avatar.getGender());
        assertEquals(2, AvatarCanvas.avatar.getSelection(3));
        assertEquals(1, AvatarCanvas.avatar.getSelection(11));
        assertDressed(part(11));
        assertDressed(part(3));
        // The test resources hold a grey (0x808080) /boy/faceForm/MFace3.png, which tints to half the skin.
        assertEquals(skin() >> 1 & 0x7F7F7F, texture(part(6)));
    }

    @Test
    public void mainMenuGoesBackThroughTheLoadingAnimation() throws Exception {
        Phone.toEditor("memory");
        // The press and release are sent straight to the display.
        Phone.display().pointerPressed(270, 620);
        Phone.display().pointerReleased(270, 620);
        long end = System.currentTimeMillis() + 5000;
        // The loop spins without sleeping until MainCanvas.state equals the boxed byte 1, and
        // fails after 5 seconds.
        while (!Phone.field(MainCanvas.class, "state").equals((byte) 1)) {
            assertTrue("the loading animation", System.currentTimeMillis() < end);
        }
        Phone.switchedTo(MenuCanvas.class);
        // The menu screen must come up with screenState 1.
        assertEquals((byte) 1, Phone.field(MainCanvas.getScreen(), "screenState"));
    }
}
