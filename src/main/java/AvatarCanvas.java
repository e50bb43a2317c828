/*
 * Runs the avatar editor screen on a fixed 360×640 touch layout: a 290-pixel preview of the 3D
 * avatar, a scrolling category list, a thumbnail carousel, an export menu, a mail form and modal
 * popups. onEnter loads images and builds the shared avatar and world. onTick animates and paces
 * the loop, and paint composes each frame. The pointer handlers turn touches into zone numbers,
 * and onPointerReleased acts on them. The statics screenState, popupType, currentPage and
 * selectedOption decide what is drawn and which taps are accepted; static helpers taking the
 * canvas as a parameter save GIFs, post mail and start music while changing the same fields.
 */
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.World;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * onTick reads the inherited shown flag and getElapsed, and sendEmail and the two save methods
 * call the inherited markStart before their slow work.
 */
public final class AvatarCanvas extends TimedPanel {
	/**
	 * Icons for rows that are not selected. Entry i must match iconPaths[i], because onEnter loads
	 * both tables in one loop bounded by the item count; each table holds 23 paths.
	 */
	private static String[] smallIconPaths
    = { "/options/optionsmall0.png", "/options/optionsmall1.png", "/options/optionsmall2.png",
        "/options/optionsmall4.png", "/options/hair50x50.png", "/options/skin50x50.png",
        "/options/faceFormsmall.png", "/options/optionsmall5.png", "/options/optionsmall6.png",
        "/options/optionsmall7.png", "/options/optionsmall8.png", "/options/optionsmall9.png",
        "/options/optionsmall10.png", "/options/optionsmall11.png", "/options/optionsmall12.png",
        "/options/optionsmall14.png", "/options/optionsmall15.png", "/options/optionsmall16.png",
        "/options/optionsmall17.png", "/options/optionsmall18.png", "/options/optionsmall19.png",
        "/options/optionsmall20.png", "/options/optionsmall22.png" };
	/**
	 * Icons for the selected row. Its length sets itemCount. With 8 rows visible at once,
	 * scrollIndex runs from 0 to 23 − 8 = 15, and at 15 paint shows the down arrow in its second
	 * state.
	 */
	private static String[] iconPaths
    = { "/options/options0.png", "/options/options1.png", "/options/options2.png",
        "/options/options4.png", "/options/hair77x77.png", "/options/skin77x77.png",
        "/options/faceForm.png", "/options/options5.png", "/options/options6.png",
        "/options/options7.png", "/options/options8.png", "/options/options9.png",
        "/options/options10.png", "/options/options11.png", "/options/options12.png",
        "/options/options14.png", "/options/options15.png", "/options/options16.png",
        "/options/options17.png", "/options/options18.png", "/options/options19.png",
        "/options/options20.png", "/options/options22.png" };
	/**
	 * Fixed when the canvas is built; the scroll clamps in onPointerReleased, the drag limits in
	 * onDrag and the paint loop all bound the list with it.
	 */
	private final int itemCount = iconPaths.length;
    /**
     * These statics outlive each AvatarCanvas. The constructor does not reset scrollIndex,
     * currentPage or selectedOption.
     */
    private static int scrollIndex = 0;
    /**
     * Selected row of the category list, starting at row 3. It is passed to the avatar to fetch
     * thumbnails, names and slots, and a change seen in onPointerReleased starts a ResourceLoader.
     * Row 22 adds a label and the text-input zone.
     */
    private static int currentPage = 3;
    /**
     * Shared model, created in onEnter when null and kept across canvases; paint, onDrag and the
     * mail and save helpers all reach it.
     */
    public static GirlBoyAvatar avatar;
    /**
     * M3G world loaded once from the jar. The avatar root is added as its child, so rendering the
     * world draws the avatar.
     */
    private static World scene;
    /**
     * M3G renderer used by paint; onEnter fetches the instance again when this is null.
     */
    private static Graphics3D graphics3D = Graphics3D.getInstance();

    /**
     * Set by playMusic, stopped in onHide, prepared again in onShow, and deallocated and closed in
     * release.
     */
    private Player player;
    private String[] musicPaths;
    /**
     * Graphics of the 290×290 preview image. paint redraws the preview every frame, and the save
     * methods copy the image, so they capture whatever the last paint drew.
     */
    private Graphics offscreenGraphics;
    private Image offscreenImage;
    private Image[] iconImages;
    private Image titleImage;
    private Image frameImage;
    /**
     * The frame sits 42 pixels above the preview: originY 119 − 42 = 77, the same y as the option
     * frame.
     */
    private int titleOffsetY;
    private Image arrowUpImage;
    /**
     * arrowup.png holds two states stacked vertically, each arrowHalfHeight tall. The top one is
     * drawn normally, the lower one when the list is at that end or the arrow is pressed.
     */
    private int arrowWidth;
    private int arrowHalfHeight;
    private Image dropImage;
    /**
     * Two states side by side, each arrowHalfWidth wide; the right half is drawn while zone 9 or
     * 10 is pressed.
     */
    private Image arrowLeftImage;
    private Image nameFrameImage;
    private Image labelImage;
    private Image[] itemImages;
    private Image[] itemSmallImages;
    /**
     * Cut into three equal horizontal slices (top cap, middle, bottom cap) by alphaSegmentHeight;
     * paintScrollbar stacks them.
     */
    private Image alphaImage;
    private int alphaWidth;
    private int alphaSegmentHeight;
    private Image popupFrameImage;
    /**
     * Rows follow selectedOption, which wraps within the row count. When currentPage is 1, column
     * 0 of a row is a strip of 100-pixel frames instead of a single image.
     */
    private Image[][] thumbnails;
    private Image arrowDragImage;
    /**
     * Top-left of the 290×290 preview, so it covers x 69..359 and y 119..409; hitTest zone 24 and
     * the preview branch of onDrag use the same box.
     */
    private int originX;
    private int originY;
    /**
     * Anchors for the four drag arrows: top (214, 107), bottom (214, 364), left (88, 237) and
     * right (340, 237), all taken from originY 119.
     */
    private int[][] touchZones;
    /**
     * Flips between 0 and 2 on each tick while the preview is held without dragging; paint moves
     * each arrow toward the centre by it, so the arrows bob.
     */
    private int dragShift;
    private String[] partNames;
    /**
     * partSlots maps an option index to a byte offset in rawData; popup 1 compares that byte with
     * UiTheme.maxLength before zeroing it and saving rawData.
     */
    private byte[] partSlots;
    private byte[] rawData;
    private StringBuffer textBuffer;
    public static int progress;
    private boolean mirrored;
    private int centerX;
    private int touchX;
    private int touchY;
    /**
     * Shared by all instances. Values handled here: 0 editing, 1 busy saving behind a progress
     * popup, 3 (no list or carousel, own hit zones), 5 export menu, 6, and 7 mail form. While it
     * is 1, both touch handlers ignore input.
     */
    private static byte screenState;
    private boolean popupVisible;
    /**
     * Picks the popup text and buttons while popupVisible is true; paint draws types 0 and 3 to
     * 10, and onPointerReleased also reacts to types 1 and 2.
     */
    private static byte popupType;
    /**
     * True from a page change until clearLoading. It blocks touches, replaces the carousel with
     * the loading animation and adds 150 ms to each tick.
     */
    private boolean loading;
    /**
     * True while an outfit change started from zone 20 runs, until clearChanging. paint then shows
     * the loading animation inside the preview instead of rendering, and onTick sleeps instead of
     * animating the world.
     */
    private boolean changing;
    private Image blackTile;
    private Image[] exportImages;
    private Image mailIcon;
    private Font font;
    private Image color50Image;
    private Image color60Image;
    private Image optionFrameImage;
    /**
     * Band heights in the colour strips. color50 and color60 are picked by i % 11, so rows 11 and
     * 22 reuse the colour of row 0.
     */
    private int itemSize;
    private int itemSelectedSize;
    private EmailInputForm emailForm;
    private EditTextBox messageBox;
    private byte[] audioData;
    /**
     * Top of the first export entry; entries sit every 100 pixels and their touch bands are 90
     * pixels high.
     */
    private int menuY;
    /**
     * Mail-form rows start here and step by menuSpacing: y 105, 185 and 265.
     */
    private int menuTop;
    private int menuSpacing;
    private int arrowHalfWidth;
    private int arrowHeight;
    private Image defaultBackImage;
    /**
     * Top-left for wrapping TextInputBox.lastInput over the preview when layer 22 is present;
     * lines wrap at 210 pixels.
     */
    private static int textX = 40;
    private static int textY = 200;
    /**
     * Horizontal strip of square frames: frameSize is its height and frameCount its width divided
     * by its height, and animFrame picks the frame.
     */
    private Image loadingFrames;
    private int frameSize;
    private int frameCount;
    private int animStep;
    /**
     * Running push along z from vertical drags, checked against −3 and 5 in onDrag before each
     * step.
     */
    public static float zoom;
    /**
     * Running turn in degrees from horizontal drags.
     */
    public static float rotationY;
    public static final float[] zoomSteps;
    public static final float[] rotateSteps;
    /**
     * Counts 0..19 while row 1 is selected; paint uses animIndex >> 1, so each of 10 frames shows
     * for two ticks.
     */
    private int animIndex;
    /**
     * Marquee offsets for the three mail fields whose text is 350 pixels or wider.
     */
    private int scrollX1;
    private int scrollX2;
    private int scrollX3;
    private int listTop;
    /**
     * Pixel offset of the list during a drag; onPointerReleased turns it into whole rows and
     * resets it to 0.
     */
    private int listScroll;
    private static int returnTarget;
    private static int nextTarget;
    /**
     * While true, hitTest answers only the two soft keys; paint sets it back to false at the end
     * of every frame.
     */
    private boolean skipInput;
    private int[] zoneWidths;
    private int[] zoneCounts;
    /**
     * Index of the centred carousel thumbnail, wrapping in both directions and shared by all
     * canvases.
     */
    private static int selectedOption;
    private static int tmpIndex;
    private long postElapsed;
    /**
     * True while sendEmail runs. onTick then copies the elapsed time into postElapsed and raises
     * popup 10 after 60 000 ms.
     */
    private boolean posting;
    private String postResult;
    private boolean enabled;
    /**
     * Text row under the carousel at y 545; avatarY 469 is the carousel's vertical centre.
     */
    private int textRow;
    private int avatarY;
    /**
     * 119 + 292 = 411, the base of the state-3 hit bands; buttonY 520 is the top of its buttons.
     */
    private int yBase;
    private int buttonY;
    /**
     * Frames captured so far by saveAnimation, 0..15.
     */
    private int frameIndex;
    /**
     * Open while a GIF is written; closed and nulled after finish, and again in the save methods'
     * finally blocks when still set.
     */
    private DataOutputStream imageOut;
    private FileConnection fileConnection;
    /**
     * Buffer for the 15 frames saveAnimation captures before encoding; its finally block drops it.
     */
    private Image[] frames;
    /**
     * Previous drag sample; onDrag measures each step against it and stores the new point when it
     * returns.
     */
    private int dragStartX;
    private int dragStartY;
    /**
     * First sample of the current drag, −1 after a release. The 5-pixel drag threshold and the
     * 50-pixel carousel step are measured from it.
     */
    private int pressX;
    private int pressY;
    /**
     * Set once a drag passes its threshold; it hides the bobbing arrows and keeps later small
     * moves counted as dragging.
     */
    private boolean dragged;
    /**
     * Zone of the last accepted press; a release acts only when hitTest gives the same zone again.
     */
    private int hitZone;
    /**
     * Press highlights indexed by zone number, so 41 entries cover zones up to 40; every entry is
     * cleared on release.
     */
    private boolean[] pressed;
    /**
     * Row pitch of the option list; the selected row is 10 pixels taller.
     */
    private int listItemSpacing;
    /**
     * Frame of the loading strip, wrapped at frameCount each tick.
     */
    private int animFrame;
    
  
    /**
     * Nulls the icon path tables and, when an avatar exists, detaches its root from the world and
     * drops avatar, world and renderer, so the next onEnter loads them afresh.
     */
    public static void dispose()
    {
    	smallIconPaths = null;
    	iconPaths = null;
    	if(avatar!=null){
    		scene.removeChild(avatar.getRoot());
    		avatar = null;
    		scene = null;
    		graphics3D = null;
    		System.gc();
    	}
    }
    
    static {
        rotationY = 0.0F;
        // Both arrays are indexed by UiTheme.sensitivity: zoom step per drag event, and rotation step in
        // degrees.
        zoomSteps = new float[] { 0.03F, 0.05F, 0.07F };
        rotateSteps = new float[] { 2.0F, 3.0F, 4.0F };
    }

    /**
     * The argument becomes the shared screenState; zoom and rotationY start again at 0.
     */
    public AvatarCanvas(final byte state) {
        titleOffsetY = 42;
        originX = 69;
        originY = 119;
        touchZones = new int[][] {{ 214, originY - 12
            }, { 214, originY + 245
            }, { 88, originY + 118
            }, { 340, originY + 118
            }
        };
        mirrored = true;
        centerX = 214;
        touchX = 200;
        touchY = 300;
        popupVisible = false;
        loading = false;
        changing = false;
        itemSize = 50;
        itemSelectedSize = 60;
        menuY = 50;
        menuTop = 105;
        menuSpacing = 80;
        animIndex = 0;
        listTop = 115;
        skipInput = false;
        zoneWidths = new int[] { 250, 370, 370, 413, 250
        };
        zoneCounts = new int[] { 7, 4, 4, 3, 7
        };
        enabled = true;
        textRow = 545;
        avatarY = 469;
        // 119 + 292 = 411.
        yBase = originY + 292;
        buttonY = 520;
        pressed = new boolean[41];
        listItemSpacing = 50;
        AvatarCanvas.screenState = state;
        AvatarCanvas.zoom = 0.0F;
        AvatarCanvas.rotationY = 0.0F;
    }

    /**
     * Saves the selection table and records the gender in UiTheme.female (gender 0 gives true).
     * It then parks the avatar root at a fixed pose and drops this instance's images and player.
     * avatar and scene are static and survive. avatar must be non-null here.
     */
    public final void release() {
        // The selection table is saved and printed only when the store opens; a failed open skips
        // both.
        if (SaveStorage.openStore()) {
            SaveStorage.saveIntTable(GirlBoyAvatar.selection);
            for (int i = 0; i < GirlBoyAvatar.selection.length; ++i) {
                for (int j = 0; j < GirlBoyAvatar.selection[i].length; ++j) {
                    System.out.print(new StringBuffer(String.valueOf(j)).append("  ").append(GirlBoyAvatar.selection[i][j]).toString());
                }
                System.out.println();
            }
            SaveStorage.closeStore();
        }
        UiTheme.female = (avatar.getGender() == 0);
        avatar.getRoot().setTranslation(0.95F, -0.98F, -0.9F);
        avatar.getRoot().setOrientation(0.0F, 0.0F, 0.0F, 0.0F);
        // Images are nulled for the collector; paint reads most of them, so onEnter has to run
        // again before the next frame.
        offscreenGraphics = null;
        offscreenImage = null;
        if (player != null) {
            // deallocate frees the player's resources before close ends it; nulling player makes
            // onHide and onShow skip it.
            player.deallocate();
            player.close();
            player = null;
        }
        arrowUpImage = null;
        iconImages = null;
        titleImage = null;
        frameImage = null;
        dropImage = null;
        arrowLeftImage = null;
        alphaImage = null;
        itemImages = null;
        itemSmallImages = null;
        thumbnails = null;
        blackTile = null;
        exportImages = null;
        mailIcon = null;
        audioData = null;
        optionFrameImage = null;
        color60Image = null;
        color50Image = null;
        defaultBackImage = null;
        loadingFrames = null;
    }
    
    /**
     * Loads every image, then the avatar, its page data and the world. All steps share one try
     * block, so an exception stops loading at that step, is printed, and leaves the later fields
     * as they were.
     */
    public final void onEnter() {
        try {
            frameImage = Image.createImage("/UI_new/frame.png");
            // Preview buffer; its centre (145, 145) is the anchor paint uses for the back and
            // front layers.
            offscreenImage = Image.createImage(290, 290);
            offscreenGraphics = offscreenImage.getGraphics();
            iconImages = new Image[5];
            iconImages[0] = Image.createImage("/UI_new/Icon100.png");
            iconImages[1] = Image.createImage("/UI_new/Icon85.png");
            iconImages[2] = Image.createImage("/UI_new/Icon70.png");
            iconImages[3] = Image.createImage("/UI_new/Icon100_85.png");
            iconImages[4] = Image.createImage("/UI_new/Icon100_70.png");
            titleImage = Image.createImage("/UI_new/title.png");
            dropImage = Image.createImage("/UI_new/drop.png");
            arrowUpImage = Image.createImage("/UI_new/arrowup.png");
            arrowWidth = arrowUpImage.getWidth();
            arrowHalfHeight = arrowUpImage.getHeight() >> 1;
            arrowLeftImage = Image.createImage("/UI_new/arrowLeft.png");
            nameFrameImage = Image.createImage("/UI_new/nameFrame.png");
            labelImage = Image.createImage("/UI/T.png");
            arrowHalfWidth = arrowLeftImage.getWidth() >> 1;
            arrowHeight = arrowLeftImage.getHeight();
            alphaImage = Image.createImage("/UI_new/alpha.png");
            alphaWidth = alphaImage.getWidth();
            alphaSegmentHeight = alphaImage.getHeight() / 3;
            itemImages = new Image[AvatarCanvas.iconPaths.length];
            itemSmallImages = new Image[AvatarCanvas.smallIconPaths.length];
            arrowDragImage = Image.createImage("/UI/arrowDrag.png");
            // Both icon tables are loaded by the same index, bounded by itemImages.length.
            for (int i = 0; i < itemImages.length; ++i) {
                itemImages[i] = Image.createImage(AvatarCanvas.iconPaths[i]);
                itemSmallImages[i] = Image.createImage(AvatarCanvas.smallIconPaths[i]);
            }
            color50Image = Image.createImage("/UI_new/color50.png");
            color60Image = Image.createImage("/UI_new/color60.png");
            optionFrameImage = Image.createImage("/UI_new/optionFrame.png");
            exportImages = new Image[6];
            exportImages[0] = Image.createImage("/UI/new/Wallpaper.png");
            exportImages[1] = Image.createImage("/UI/new/Animated_Icon.png");
            exportImages[2] = Image.createImage("/UI/new/Animation.png");
            exportImages[3] = Image.createImage("/UI/new/Video_for_Nokia.png");
            exportImages[4] = Image.createImage("/UI/new/Video_for_iPhone.png");
            exportImages[5] = Image.createImage("/UI/new/pressed.png");
            blackTile = Image.createImage("/UI/new/black.png");
            loadingFrames = ImageLoader.loadImage("/UI/loading1.png");
            frameSize = loadingFrames.getHeight();
            // Example: a 480×48 strip gives frameSize 48 and frameCount 10.
            frameCount = loadingFrames.getWidth() / loadingFrames.getHeight();
            if (AvatarCanvas.graphics3D == null) {
                AvatarCanvas.graphics3D = Graphics3D.getInstance();
            }
            // The avatar is created once, with its gender taken from UiTheme.female (true gives
            // 0), and is reused by later canvases.
            if (AvatarCanvas.avatar == null) {
            	System.out.println("造型为空,创建新造型");
                if (UiTheme.female) {
                    AvatarCanvas.avatar = GirlBoyAvatar.getInstance((byte) 0);
                    System.out.println("女===============================");
                }
                else {
                	 System.out.println("男===============================");
                    AvatarCanvas.avatar = GirlBoyAvatar.getInstance((byte) 1);
                }
                // Only a newly built avatar is moved by this offset; a reused one keeps its
                // current transform.
                AvatarCanvas.avatar.translate(0.88f, -0.98f, -0.9f);
            }else{
            	System.out.println("造型为空,创建新造型");
            }
            // checkGender is a one-shot request to bring an existing avatar's gender in line with
            // UiTheme.female, and it is cleared here.
            if (UiTheme.checkGender) {
                UiTheme.checkGender = false;
                if (UiTheme.female) {
                    if (AvatarCanvas.avatar.getGender() != 0) {
                    	 System.out.println("变女===============================");
                        AvatarCanvas.avatar.setGender((byte) 0);
                    }
                }
                else if (AvatarCanvas.avatar.getGender() != 1) {
                	 System.out.println("变男===============================");
                    AvatarCanvas.avatar.setGender((byte) 1);
                }
            }
            // The three page lookups use the static currentPage, so a new canvas opens on the
            // category the previous one left.
            thumbnails = AvatarCanvas.avatar.loadThumbnails(AvatarCanvas.currentPage);
            partNames = AvatarCanvas.avatar.getOptionNames(AvatarCanvas.currentPage);
            partSlots = AvatarCanvas.avatar.matchPartKeys(AvatarCanvas.currentPage);
            // Refers to the same array as GirlBoyAvatar.rawData, so zeroing a byte through popup 1
            // changes the shared table too.
            rawData = GirlBoyAvatar.rawData;
            textBuffer = new StringBuffer(8);
            // Music paths are read only with sound on when not locked. Otherwise musicPaths stays
            // null and playMusic returns at once.
            if (UiTheme.soundOn && !UiTheme.locked) {
                musicPaths = AvatarCanvas.avatar.getMeshPaths()[2];
            }
            if (AvatarCanvas.scene == null) {
                AvatarCanvas.scene = ModelLoader.loadWorld("/sce0.m3g");
                AvatarCanvas.scene.addChild(AvatarCanvas.avatar.getRoot());
                final Background background = new Background();
                // With colour clearing off, render keeps the white fill and back layer that paint
                // draws into the preview first.
                background.setColorClearEnable(false);
                AvatarCanvas.scene.setBackground(background);
                final Camera activeCamera = AvatarCanvas.scene.getActiveCamera();
                // 50-degree field of view with aspect 0.8, close to the 290 ÷ 360 ≈ 0.81 viewport
                // paint sets; near and far planes at 0.1 and 1000.
                activeCamera.setPerspective(50.0f, 0.8f, 0.1f, 1000.0f);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Per-frame step: animates the world, advances the small animation counters and sleeps to pace
     * the loop. Any exception, including an interrupted sleep, is printed and ends the tick early.
     */
    public final void onTick() {
        try {
            shown = true;
            if (!this.changing) {
                if (!shown) {
                    resume();
                }
                // animate returns the world's validity interval in milliseconds, and values above
                // 1 are slept off. While changing, the world is not animated and a fixed 30 ms
                // sleep stands in.
                final int animate = AvatarCanvas.scene.animate(getElapsed());
                if (animate > 1) {
                    Thread.sleep(animate);
                }
            }
            else {
                Thread.sleep(30L);
            }
            switch (screenState) {
                case 0: {
                    if (currentPage == 1) {
                        if (++animIndex >= 20) {
                            animIndex = 0;
                        }
                    }
                    if (pressed[24] && !dragged) {
                        dragShift = ((dragShift == 2) ? 0 : 2);
                        break;
                    }
                    break;
                }
                case 1: {
                    if (currentPage == 1 && ++animIndex >= 20) {
                        animIndex = 0;
                        break;
                    }
                    break;
                }
            }
            // Busy states tick slowly: an extra 150 ms while saving, loading or changing.
            if (screenState == 1 || loading || changing) {
                Thread.sleep(150L);
            }
            if (posting) {
                postElapsed = getElapsed();
                // give up waiting for the mail service after one minute
                if (postElapsed > 60000L) {
                    popupVisible = true;
                    AvatarCanvas.popupType = 10;
                    posting = false;
                }
                // animStep runs 0..8, so animStep / 3 picks loadingDots 0, 1 or 2 for three ticks
                // each.
                if (++animStep >= 9) {
                    animStep = 0;
                }
            }
            ++animFrame;
            if (animFrame >= frameCount) {
                animFrame = 0;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
  
    /**
     * Draws back to front: title and frame; except in state 3, the list, arrows, name frame and
     * carousel; then the preview with its layers and 3D render, state buttons and the popup.
     * Anchors are MIDP Graphics flags: 0 top-left, 3 centre, 17 top-centre, 33 bottom-centre, 40
     * bottom-right.
     */
    public final void paint(final Graphics graphics) {
        graphics.setFont(UiTheme.normalFont);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 360, 640);
        graphics.drawImage(titleImage, 0, 0, 0);
        graphics.setFont(UiTheme.normalFont);
        graphics.setColor(16777215);
        graphics.drawImage(frameImage, 214, originY - titleOffsetY, 17);
        if (AvatarCanvas.screenState != 3) {
            graphics.drawImage(optionFrameImage, 0, 77, 0);
            // Eight 50-pixel rows fill 400 pixels; when the 60-pixel selected row is on screen the
            // clip grows by 10 so the last row is not cut.
            if (AvatarCanvas.currentPage >= AvatarCanvas.scrollIndex && AvatarCanvas.currentPage < AvatarCanvas.scrollIndex + 8) {
                graphics.setClip(0, listTop, 78, 410);
            }
            else {
                graphics.setClip(0, listTop, 78, 400);
            }
            // Rows from currentPage on are pushed 10 pixels down when the selected row is at or
            // below the first visible row. Example: scrollIndex 0 and currentPage 3 put rows 0..2
            // at y 115, 165 and 215, row 3 at 265 with height 60, and row 4 at 325.
            for (int i = 0; i < itemCount; ++i) {
                if (AvatarCanvas.currentPage >= AvatarCanvas.scrollIndex && i >= AvatarCanvas.currentPage) {
                    if (i == AvatarCanvas.currentPage) {
                        // The colour band comes from band i % 11 of the strip, with the icon drawn
                        // over it at the same point.
                        graphics.drawRegion(color60Image, 0, itemSelectedSize * (i % 11), itemSelectedSize, itemSelectedSize, 0, 0, listTop + listItemSpacing * (i - AvatarCanvas.scrollIndex) + listScroll, 0);
                        graphics.drawImage(itemImages[i], 0, listTop + listItemSpacing * (i - AvatarCanvas.scrollIndex) + listScroll, 0);
                        continue;
                    }
                    graphics.drawRegion(color50Image, 0, itemSize * (i % 11), itemSize, itemSize, 0, 0, listTop + 10 + listItemSpacing * (i - AvatarCanvas.scrollIndex) + listScroll, 0);
                    graphics.drawImage(itemSmallImages[i], 0, listTop + 10 + listItemSpacing * (i - AvatarCanvas.scrollIndex) + listScroll, 0);
                }
                else {
                    graphics.drawRegion(color50Image, 0, itemSize * (i % 11), itemSize, itemSize, 0, 0, listTop + listItemSpacing * (i - AvatarCanvas.scrollIndex) + listScroll, 0);
                    graphics.drawImage(itemSmallImages[i], 0, listTop + listItemSpacing * (i - AvatarCanvas.scrollIndex) + listScroll, 0);
                }
            }
            graphics.setClip(0, 0, 360, 640);
            // The up arrow switches to its second state at the top of the list or while zone 2 is
            // pressed.
            if (AvatarCanvas.scrollIndex != 0 && !pressed[2]) {
                graphics.drawRegion(arrowUpImage, 0, 0, arrowWidth, arrowHalfHeight, 0, 11, 85, 0);
            }
            else {
                graphics.drawRegion(arrowUpImage, 0, arrowHalfHeight, arrowWidth, arrowHalfHeight, 0, 11, 85, 0);
            }
            if (AvatarCanvas.scrollIndex != AvatarCanvas.iconPaths.length - 8 && !pressed[3]) {
                // Transform 3 rotates the up arrow 180 degrees into the down arrow, which switches
                // state at scrollIndex 15, the last full page of 23 rows.
                graphics.drawRegion(arrowUpImage, 0, 0, arrowWidth, arrowHalfHeight, 3, 11, 535, 0);
            }
            else {
                graphics.drawRegion(arrowUpImage, 0, arrowHalfHeight, arrowWidth, arrowHalfHeight, 3, 11, 535, 0);
            }
            if (pressed[9]) {
                graphics.drawRegion(arrowLeftImage, arrowHalfWidth, 0, arrowHalfWidth, arrowHeight, 0, 64, 522, 0);
            }
            else {
                graphics.drawRegion(arrowLeftImage, 0, 0, arrowHalfWidth, arrowHeight, 0, 64, 522, 0);
            }
            if (pressed[10]) {
                // Transform 2 mirrors the left arrow into the right one.
                graphics.drawRegion(arrowLeftImage, arrowHalfWidth, 0, arrowHalfWidth, arrowHeight, 2, 258, 522, 0);
            }
            else {
                graphics.drawRegion(arrowLeftImage, 0, 0, arrowHalfWidth, arrowHeight, 2, 258, 522, 0);
            }
            graphics.drawImage(nameFrameImage, 64 + arrowHalfWidth, 522, 0);
            if (AvatarCanvas.currentPage == 22) {
                graphics.drawImage(labelImage, 196, 533, 0);
            }
            if (loading) {
                graphics.drawRegion(loadingFrames, frameSize * animFrame, 0, frameSize, frameSize, 0, centerX, 464, 3);
            }
            else {
                graphics.setFont(UiTheme.smallFont);
                if (thumbnails.length > 1) {
                    // Neighbours wrap with a single adjustment, which holds for two or more
                    // thumbnails. The item two before the selection goes at +101 and two after at
                    // −101; with 5 thumbnails and selection 0 the right slot shows 3 and the left
                    // slot 2.
                    if ((AvatarCanvas.tmpIndex = AvatarCanvas.selectedOption - 2) < 0) {
                        AvatarCanvas.tmpIndex = thumbnails.length + AvatarCanvas.tmpIndex;
                    }
                    // Each slot is drawn as back plate, thumbnail, then front frame. Column 2 of
                    // thumbnails is the 70 px thumbnail, column 1 the 85 px one and column 0 the
                    // full-size one.
                    graphics.drawImage(iconImages[4], centerX + 101, avatarY, 3);
                    graphics.drawRegion(thumbnails[AvatarCanvas.tmpIndex][2], 0, 0, 70, 70, 0, centerX + 101, avatarY, 3);
                    graphics.drawImage(iconImages[2], centerX + 101, avatarY, 3);
                    if ((AvatarCanvas.tmpIndex = AvatarCanvas.selectedOption + 2) >= thumbnails.length) {
                        AvatarCanvas.tmpIndex -= thumbnails.length;
                    }
                    graphics.drawImage(iconImages[4], centerX - 101, avatarY, 3);
                    graphics.drawRegion(thumbnails[AvatarCanvas.tmpIndex][2], 0, 0, 70, 70, 0, centerX - 101, avatarY, 3);
                    graphics.drawImage(iconImages[2], centerX - 101, avatarY, 3);
                    if ((AvatarCanvas.tmpIndex = AvatarCanvas.selectedOption - 1) < 0) {
                        AvatarCanvas.tmpIndex = thumbnails.length + AvatarCanvas.tmpIndex;
                    }
                    graphics.drawImage(iconImages[3], centerX + 55, avatarY, 3);
                    graphics.drawRegion(thumbnails[AvatarCanvas.tmpIndex][1], 0, 0, 85, 85, 0, centerX + 55, avatarY, 3);
                    graphics.drawImage(iconImages[1], centerX + 55, avatarY, 3);
                    if ((AvatarCanvas.tmpIndex = AvatarCanvas.selectedOption + 1) >= thumbnails.length) {
                        AvatarCanvas.tmpIndex -= thumbnails.length;
                    }
                    graphics.drawImage(iconImages[3], centerX - 55, avatarY, 3);
                    graphics.drawRegion(thumbnails[AvatarCanvas.tmpIndex][1], 0, 0, 85, 85, 0, centerX - 55, avatarY, 3);
                    graphics.drawImage(iconImages[1], centerX - 55, avatarY, 3);
                    graphics.drawImage(iconImages[0], centerX, avatarY, 3);
                    AvatarCanvas.tmpIndex = AvatarCanvas.selectedOption;
                    if (AvatarCanvas.currentPage == 1 && AvatarCanvas.tmpIndex < AvatarCanvas.avatar.getOptionCount(AvatarCanvas.currentPage)) {
                        // On row 1 the centre thumbnail is a 10-frame strip, and animIndex >> 1
                        // selects the frame at x 0, 100, … 900.
                        graphics.drawRegion(thumbnails[AvatarCanvas.tmpIndex][0], 100 * (animIndex >> 1), 0, 100, 100, 0, centerX, avatarY, 3);
                    }
                    else {
                        graphics.drawImage(thumbnails[AvatarCanvas.tmpIndex][0], centerX, avatarY, 3);
                    }
                    // Row 2 labels the option Music 1, Music 2 and so on, one more than the index.
                    if (AvatarCanvas.selectedOption < partNames.length && AvatarCanvas.currentPage == 2) {
                        graphics.setColor(0);
                        graphics.drawString(new StringBuffer("Music ").append(AvatarCanvas.selectedOption + 1).toString(), centerX, textRow + 10, 33);
                    }
                }
                else if (thumbnails.length == 1) {
                    graphics.drawImage(iconImages[0], centerX, avatarY, 3);
                    graphics.drawImage(thumbnails[AvatarCanvas.tmpIndex = AvatarCanvas.selectedOption][0], centerX, avatarY, 3);
                }
                else {
                    // With no options, an empty frame and a notice chosen by gender:
                    // femaleOnlyText for gender 1, maleOnlyText otherwise.
                    graphics.drawImage(iconImages[0], centerX, avatarY, 3);
                    if (AvatarCanvas.avatar.getGender() == 1) {
                        graphics.drawString(Strings.femaleOnlyText, centerX, textRow, 17);
                    }
                    else {
                        graphics.drawString(Strings.maleOnlyText, centerX, textRow, 17);
                    }
                }
                paintScrollbar(graphics);
            }
        }
        // Preview layers, back to front: white fill, layer 20 or the default back, the 3D world,
        // layer 21 centred, and layer 22 aligned to the bottom with the typed text wrapped over
        // it.
        offscreenGraphics.setColor(16777215);
        offscreenGraphics.fillRect(0, 0, 290, 290);
        if (AvatarCanvas.avatar.getLayerImage(20) != null) {
            offscreenGraphics.drawImage(AvatarCanvas.avatar.getLayerImage(20), 145, 145, 3);
        }
        else {
            if (defaultBackImage == null) {
                // Loaded on first use and kept until release.
                defaultBackImage = ImageLoader.loadImage("/usual/back/defaultBack.png");
            }
            offscreenGraphics.drawImage(defaultBackImage, 145, 145, 3);
        }
        if (changing) {
            offscreenGraphics.drawRegion(loadingFrames, frameSize * animFrame, 0, frameSize, frameSize, 0, 145, 145, 3);
        }
        else {
            // bindTarget and releaseTarget bracket the render. The 360-high viewport starting at y
            // −36 on the 290-high image crops 36 pixels above and 34 below the rendered frame.
            AvatarCanvas.graphics3D.bindTarget(offscreenGraphics);
            AvatarCanvas.graphics3D.setViewport(0, -36, 290, 360);
            AvatarCanvas.graphics3D.render(AvatarCanvas.scene);
            AvatarCanvas.graphics3D.releaseTarget();
        }
        if (AvatarCanvas.avatar.getLayerImage(21) != null) {
            offscreenGraphics.drawImage(AvatarCanvas.avatar.getLayerImage(21), 145, 145, 3);
        }
        if (AvatarCanvas.avatar.getLayerImage(22) != null) {
            offscreenGraphics.drawImage(AvatarCanvas.avatar.getLayerImage(22), 145, 290, 33);
            if (TextInputBox.lastInput != null) {
                offscreenGraphics.setFont(UiTheme.smallFont);
                ImageUtils.drawWrapped(offscreenGraphics, TextInputBox.lastInput, AvatarCanvas.textX, AvatarCanvas.textY, 210);
            }
        }
        graphics.setColor(4210753);
        // A two-pixel 0x404041 border around the preview, which is then copied in at originX,
        // originY.
        graphics.fillRect(originX - 2, originY - 2, 293, 294);
        graphics.drawImage(offscreenImage, originX, originY, 0);
        if (pressed[24] && !dragged) {
            // Each of the four 36-pixel arrow cells moves toward the preview centre by dragShift.
            graphics.drawRegion(arrowDragImage, 36, 0, 36, 36, 3, touchZones[0][0], touchZones[0][1] + dragShift + 10, 17);
            graphics.drawRegion(arrowDragImage, 0, 0, 36, 36, 3, touchZones[1][0], touchZones[1][1] - dragShift + 10, 17);
            graphics.drawRegion(arrowDragImage, 72, 0, 36, 36, 0, touchZones[2][0] + dragShift, touchZones[2][1] + 10, 17);
            graphics.drawRegion(arrowDragImage, 108, 0, 36, 36, 0, touchZones[3][0] - dragShift, touchZones[3][1] + 10, 17);
        }
        graphics.setColor(0);
        // The drop button appears only while editing rows that GirlBoyAvatar.isLayerSlot accepts,
        // anchored at the preview's lower-right corner (359, 409); its left or right half shows
        // the pressed state.
        if (AvatarCanvas.screenState == 0 && GirlBoyAvatar.isLayerSlot(AvatarCanvas.currentPage)) {
            if (pressed[16]) {
                graphics.drawRegion(dropImage, dropImage.getWidth() >> 1, 0, dropImage.getWidth() >> 1, dropImage.getHeight(), 0, 359, originY + 290, 40);
            }
            else {
                graphics.drawRegion(dropImage, 0, 0, dropImage.getWidth() >> 1, dropImage.getHeight(), 0, 359, originY + 290, 40);
            }
        }
        switch (AvatarCanvas.screenState) {
            case 0: {
                if (!popupVisible) {
                    UiTheme.drawButton(graphics, Strings.doneLabel, 7, pressed[7], false);
                    UiTheme.drawButton(graphics, Strings.mainMenuLabel, 8, pressed[8], false);
                    break;
                }
                break;
            }
            case 1: {
                if (popupFrameImage == null) {
                    popupFrameImage = ImageLoader.loadImage("/UI/tframe.png");
                }
                graphics.setColor(16777215);
                graphics.drawImage(popupFrameImage, 180, 320, 3);
                graphics.drawString(Strings.creatingImageText, 180, 310, 33);
                // Progress comes from the static progress, which the save methods raise in steps.
                graphics.drawString(new StringBuffer(String.valueOf(Strings.pleaseWaitText)).append(AvatarCanvas.progress).append("%").toString(), 190, 320, 17);
                UiTheme.drawButton(graphics, null, 7, false, false);
                UiTheme.drawButton(graphics, null, 8, false, false);
                break;
            }
            case 5: {
                // Ten by ten tiles of 36×64 cover the 360×640 screen.
                for (int i = 0; i < 10; ++i) {
                    for (int j = 0; j < 10; ++j) {
                        graphics.drawImage(blackTile, i * 36, j * 64, 0);
                    }
                }
                for (int i = 0; i < 5; ++i) {
                    graphics.drawImage(exportImages[i], 180, menuY + i * 100, 17);
                    // Entries 0..2 light up for zones 21..23, entries 3 and 4 for zones 33 and 34
                    // (i + 30).
                    if (i <= 2) {
                        if (pressed[i + 21]) {
                            graphics.drawImage(exportImages[5], 180, menuY + i * 100, 17);
                        }
                    }
                    else if (pressed[i + 21 + 9]) {
                        graphics.drawImage(exportImages[5], 180, menuY + i * 100, 17);
                    }
                }
                UiTheme.drawButton(graphics, Strings.backLabel, 8, pressed[8], true);
                break;
            }
            case 7: {
                paintMail(graphics);
                break;
            }
        }
        // Popups are drawn last so they cover every state's content.
        if (popupVisible) {
            if (popupFrameImage == null) {
                popupFrameImage = ImageLoader.loadImage("/UI/tframe.png");
            }
            graphics.setColor(16777215);
            graphics.drawImage(popupFrameImage, 180, 320, 3);
            switch (AvatarCanvas.popupType) {
                case 0: {
                    graphics.drawString(Strings.errorTitle, 180, 315, 33);
                    graphics.drawString(Strings.tryLaterText, 180, 320, 17);
                    UiTheme.drawButton(graphics, Strings.mainMenuLabel, 8, pressed[8], true);
                    break;
                }
                case 3: {
                    graphics.drawString(Strings.gifFailedText, 180, 315, 33);
                    UiTheme.drawButton(graphics, Strings.mainMenuLabel, 8, pressed[8], true);
                    break;
                }
                case 4: {
                    graphics.drawString(Strings.savedAtText, 180, 315, 33);
                    graphics.drawString(Strings.savePath, 180, 320, 17);
                    UiTheme.drawButton(graphics, Strings.okLabel, 7, pressed[7], false);
                    UiTheme.drawButton(graphics, Strings.mainMenuLabel, 8, pressed[8], false);
                    break;
                }
                case 5: {
                    graphics.drawString(Strings.noticeText, 180, 310, 33);
                    UiTheme.drawButton(graphics, Strings.okLabel, 7, pressed[7], false);
                    UiTheme.drawButton(graphics, Strings.mainMenuLabel, 8, pressed[8], false);
                    break;
                }
                case 6: {
                    graphics.drawString(Strings.sendingText, 180, 315, 33);
                    graphics.drawString(new StringBuffer(String.valueOf(Strings.waitingText)).append(Strings.loadingDots[animStep / 3]).toString(), 180, 320, 17);
                    UiTheme.drawButton(graphics, null, 7, false, false);
                    UiTheme.drawButton(graphics, null, 8, false, false);
                    break;
                }
                case 7: {
                    graphics.drawString(Strings.mailSentText, 180, 320, 33);
                    UiTheme.drawButton(graphics, Strings.okLabel, 7, pressed[7], false);
                    UiTheme.drawButton(graphics, Strings.backLabel, 8, pressed[8], false);
                    break;
                }
                case 8: {
                    graphics.drawString(Strings.mailFailText, 180, 320, 33);
                    UiTheme.drawButton(graphics, Strings.okLabel, 7, pressed[7], false);
                    UiTheme.drawButton(graphics, Strings.backLabel, 8, pressed[8], false);
                    break;
                }
                case 9: {
                    graphics.drawString(Strings.checkNetText, 180, 320, 33);
                    UiTheme.drawButton(graphics, Strings.okLabel, 7, pressed[7], false);
                    UiTheme.drawButton(graphics, Strings.backLabel, 8, pressed[8], false);
                    break;
                }
                case 10: {
                    graphics.drawString(Strings.slowNetText, 180, 320, 33);
                    UiTheme.drawButton(graphics, Strings.okLabel, 7, pressed[7], false);
                    UiTheme.drawButton(graphics, Strings.backLabel, 8, pressed[8], false);
                    break;
                }
            }
        }
        skipInput = false;
    }
    
    /**
     * Three fields sit at menuTop, menuTop + menuSpacing and menuTop + 2 × menuSpacing. They are
     * the address (title 0, zone 35), subject (title 2, zone 36) and lastText (title 3, zone
     * 37). k 1 draws nothing.
     */
    private void paintMail(final Graphics graphics) {
        // Same black tiling as the export menu.
        for (int i = 0; i < 10; ++i) {
            for (int j = 0; j < 10; ++j) {
                graphics.drawImage(blackTile, i * 36, j * 64, 0);
            }
        }
        if (mailIcon == null) {
            mailIcon = ImageLoader.loadImage("/UI/new/Icon_mailad.png");
        }
        if (font == null) {
            // The font is taken from the first Graphics seen and reused for every width check.
            font = graphics.getFont();
        }
        for (int k = 0; k < 4; ++k) {
            switch (k) {
                case 0: {
                    graphics.setColor(16777215);
                    graphics.drawString(Strings.emailFieldLabels[k], 180, menuTop + menuSpacing * k - 5, 33);
                    graphics.drawImage(mailIcon, 0, menuTop + menuSpacing * k, 0);
                    if (EmailInputForm.selectedEmail != null) {
                        graphics.setColor(0);
                        final int stringWidth = font.stringWidth(EmailInputForm.selectedEmail);
                        // Text under 350 pixels wide is centred. Wider text moves left 3 pixels
                        // per paint and restarts once its end is within 355; text 500 pixels wide
                        // restarts after 49 paints, at offset −147.
                        if (stringWidth < 350) {
                            graphics.drawString(EmailInputForm.selectedEmail, 180, menuTop + menuSpacing * k + 10, 17);
                            break;
                        }
                        // text too wide: scroll it inside a clipped strip
                        scrollX1 -= 3;
                        graphics.setClip(5, menuTop + menuSpacing * k, 350, 40);
                        graphics.drawString(EmailInputForm.selectedEmail, 5 + scrollX1, menuTop + menuSpacing * k + 10, 0);
                        graphics.setClip(0, 0, 360, 640);
                        if (scrollX1 + stringWidth <= 355) {
                            scrollX1 = 0;
                        }
                    }
                    break;
                }
                case 2: {
                    graphics.setColor(16777215);
                    // The subject is drawn in the second row, though its label index is 2.
                    graphics.drawString(Strings.emailFieldLabels[k], 180, menuTop + menuSpacing - 5, 33);
                    graphics.drawImage(mailIcon, 0, menuTop + menuSpacing, 0);
                    if (EmailInputForm.subject != null) {
                        graphics.setColor(0);
                        final int stringWidth2 = font.stringWidth(EmailInputForm.subject);
                        if (stringWidth2 < 350) {
                            graphics.drawString(EmailInputForm.subject, 180, menuTop + menuSpacing + 10, 17);
                            break;
                        }
                        scrollX2 -= 3;
                        graphics.setClip(5, menuTop + menuSpacing, 350, 40);
                        graphics.drawString(EmailInputForm.subject, 5 + scrollX2, menuTop + menuSpacing + 10, 0);
                        graphics.setClip(0, 0, 360, 640);
                        if (scrollX2 + stringWidth2 <= 355) {
                            scrollX2 = 0;
                        }
                    }
                    break;
                }
                case 3: {
                    graphics.setColor(16777215);
                    graphics.drawString(Strings.emailFieldLabels[k], 180, menuTop + (menuSpacing << 1) - 5, 33);
                    graphics.drawImage(mailIcon, 0, menuTop + (menuSpacing << 1), 0);
                    if (EditTextBox.lastText != null) {
                        graphics.setColor(0);
                        final int stringWidth3 = font.stringWidth(EditTextBox.lastText);
                        if (stringWidth3 < 350) {
                            graphics.drawString(EditTextBox.lastText, 180, menuTop + (menuSpacing << 1) + 10, 17);
                            break;
                        }
                        // The message moves one pixel per paint, slower than the other two fields.
                        --scrollX3;
                        graphics.setClip(5, menuTop + (menuSpacing << 1), 350, 40);
                        graphics.drawString(EditTextBox.lastText, 5 + scrollX3, menuTop + (menuSpacing << 1) + 10, 0);
                        graphics.setClip(0, 0, 360, 640);
                        if (scrollX3 + stringWidth3 <= 355) {
                            scrollX3 = 0;
                        }
                    }
                    break;
                }
            }
        }
        graphics.setColor(16777215);
        // Help text starts 20 pixels above a fourth row: 105 + 240 − 20 = 325, wrapped to 340
        // pixels.
        ImageUtils.drawWrappedText(graphics, Strings.emailHelpText, 10, menuTop + menuSpacing * 3 - 20, 340, graphics.getFont(), "/");
        graphics.setColor(0);
        if (!popupVisible) {
            UiTheme.drawButton(graphics, Strings.okLabel, 7, pressed[7], false);
            UiTheme.drawButton(graphics, Strings.backLabel, 8, pressed[8], false);
        }
    }
    
    /**
     * Handles a tap: clears drag and press state, hit-tests the release point and runs the action
     * for its zone, in the popup if one is shown and otherwise for the screen state. A changed
     * currentPage then starts loading the new page.
     */
    public final void onPointerReleased(final int x, final int y) {
        pressX = -1;
        pressY = -1;
        dragged = false;
        for (int i = 0; i < pressed.length; ++i) {
            pressed[i] = false;
        }
        final int previousHit = hitZone;
        hitZone = hitTest(x, y);
        // only act when the release lands on the zone that was pressed
        if (previousHit != hitZone) {
            return;
        }
        final int previousPage = AvatarCanvas.currentPage;
        // Press state is already cleared, so a tap while posting, saving or loading only removes
        // the highlight.
        if (posting || AvatarCanvas.screenState == 1 || loading) {
            return;
        }
        if (hitZone >= 0) {
            if (popupVisible) {
                final AvatarCanvas canvas = this;
                switch (AvatarCanvas.popupType) {
                    case 0:
                    case 3: {
                        switch (canvas.hitZone) {
                            case 8: {
                                MainCanvas.switchTo(new MenuCanvas((byte) 1));
                                break;
                            }
                        }
                        break;
                    }
                    case 1: {
                        switch (canvas.hitZone) {
                            case 7: {
                                // The byte at this option's slot is compared with
                                // UiTheme.maxLength. When it fits, the byte is zeroed and both
                                // values are stored; otherwise popup 2 replaces popup 1.
                                if (UiTheme.maxLength >= canvas.rawData[canvas.partSlots[AvatarCanvas.selectedOption]]) {
                                    // With showHint set and maxLength under 50, maxLength becomes
                                    // 999 before it is saved.
                                    if (UiTheme.showHint && UiTheme.maxLength < 50) {
                                        UiTheme.maxLength = 999;
                                    }
                                    canvas.rawData[canvas.partSlots[AvatarCanvas.selectedOption]] = 0;
                                    if (SaveStorage.openStore()) {
                                        SaveStorage.saveRecord4(canvas.rawData);
                                        SaveStorage.saveRecord9(UiTheme.maxLength);
                                        SaveStorage.closeStore();
                                    }
                                    AvatarCanvas.screenState = 0;
                                    canvas.popupVisible = false;
                                    break;
                                }
                                AvatarCanvas.popupType = 2;
                                canvas.popupVisible = true;
                                break;
                            }
                            case 8: {
                                AvatarCanvas.screenState = 0;
                                canvas.popupVisible = false;
                                break;
                            }
                        }
                        break;
                    }
                    case 2: {
                        switch (canvas.hitZone) {
                            case 8: {
                                canvas.popupVisible = false;
                                break;
                            }
                        }
                        break;
                    }
                    case 4:
                    case 5: {
                        switch (canvas.hitZone) {
                            case 7: {
                                AvatarCanvas.screenState = 0;
                                canvas.popupVisible = false;
                                break;
                            }
                            case 8: {
                                MainCanvas.switchTo(new MenuCanvas((byte) 1));
                                break;
                            }
                        }
                        break;
                    }
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10: {
                        switch (canvas.hitZone) {
                            case 7: {
                                AvatarCanvas.screenState = 0;
                                canvas.popupVisible = false;
                                break;
                            }
                            case 8: {
                                canvas.popupVisible = false;
                                break;
                            }
                        }
                        break;
                    }
                }
            }
            else {
                switch (AvatarCanvas.screenState) {
                    case 0: {
                        // A pending list drag is first turned into whole rows; integer division
                        // truncates toward zero. Example: listScroll 120 moves scrollIndex up by
                        // 2, and the result is clamped to 0..itemCount − 8.
                        if (listScroll != 0) {
                            AvatarCanvas.scrollIndex -= listScroll / listItemSpacing;
                            if (AvatarCanvas.scrollIndex > itemCount - 8) {
                                AvatarCanvas.scrollIndex = itemCount - 8;
                            }
                            else if (AvatarCanvas.scrollIndex < 0) {
                                AvatarCanvas.scrollIndex = 0;
                            }
                            listScroll = 0;
                        }
                        // The preview, zone 24, has no tap action; it responds only to drags.
                        if (hitZone != 24) {
                            switch (hitZone) {
                                case 2: {
                                    if (--AvatarCanvas.scrollIndex < 0) {
                                        AvatarCanvas.scrollIndex = 0;
                                    }
                                    break;
                                }
                                case 3: {
                                    if (++AvatarCanvas.scrollIndex > itemCount - 8) {
                                        AvatarCanvas.scrollIndex = itemCount - 8;
                                    }
                                    break;
                                }
                                case 6: {
                                    mirrored = !mirrored;
                                    break;
                                }
                                case 7: {
                                    AvatarCanvas.screenState = 5;
                                    break;
                                }
                                case 8: {
                                    MainCanvas.switchTo(new MenuCanvas((byte) 1));
                                    break;
                                }
                                case 9: {
                                    // The left arrow steps forward and the right arrow back,
                                    // matching the carousel, which shows later items on its left.
                                    if (++AvatarCanvas.selectedOption >= thumbnails.length) {
                                        AvatarCanvas.selectedOption = 0;
                                    }
                                    break;
                                }
                                case 10: {
                                    if (--AvatarCanvas.selectedOption < 0) {
                                        AvatarCanvas.selectedOption = thumbnails.length - 1;
                                    }
                                    break;
                                }
                                case 20: {
                                    // A second tap during a change is ignored. Row 2 starts the
                                    // thread without setting changing, so the preview keeps
                                    // rendering.
                                    if (changing) {
                                    	System.out.println("换装中,请稍后再试");
                                        break;
                                    }
                                    if (AvatarCanvas.currentPage != 2) {
                                        changing = true;
                                    }
                                    new PlaybackThread(this).start();
                                    break;
                                }
                                case 25:
                                case 26:
                                case 27:
                                case 28:
                                case 29:
                                case 30:
                                case 31:
                                case 32: {
                                    // zones 25..32 are the visible rows of the option list
                                    AvatarCanvas.currentPage = hitZone - 25 + AvatarCanvas.scrollIndex;
                                    break;
                                }
                                case 39: {
                                    AvatarMIDlet.showDisplayable(new TextInputBox(null, 21, 0));
                                    break;
                                }
                                case 40: {
                                    new FlagResetThread(this).start();
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    case 5: {
                        switch (hitZone) {
                            case 8: {
                                AvatarCanvas.screenState = 0;
                                break;
                            }
                            case 21: {
                                new FlagResetThread(this).start();
                                break;
                            }
                            case 22: {
                                new FlagClearThread(this).start();
                                break;
                            }
                            case 23: {
                                // The three video entries differ only in UiTheme.videoType (0, 1
                                // or 2) and then open the mail form.
                                UiTheme.videoType = 0;
                                AvatarCanvas.screenState = 7;
                                break;
                            }
                            case 33: {
                                UiTheme.videoType = 1;
                                AvatarCanvas.screenState = 7;
                                break;
                            }
                            case 34: {
                                UiTheme.videoType = 2;
                                AvatarCanvas.screenState = 7;
                                break;
                            }
                        }
                        break;
                    }
                    case 6: {
                        if (hitZone == 7) {
                            AvatarCanvas.screenState = 0;
                            AvatarCanvas.returnTarget = 1;
                            break;
                        }
                        if (hitZone == 8) {
                            MainCanvas.switchTo(new MenuCanvas((byte) 1));
                        }
                        break;
                    }
                    case 7: {
                        switch (hitZone) {
                            case 7: {
                                new InitPlayerThread(this).start();
                                break;
                            }
                            case 8: {
                                AvatarCanvas.screenState = 5;
                                break;
                            }
                            case 35: {
                                emailForm = new EmailInputForm(Strings.emailFieldLabels[0], 0, null);
                                AvatarMIDlet.showDisplayable(emailForm);
                                break;
                            }
                            case 36: {
                                emailForm = new EmailInputForm(Strings.emailFieldLabels[2], 2, null);
                                AvatarMIDlet.showDisplayable(emailForm);
                                break;
                            }
                            case 37: {
                                messageBox = new EditTextBox(Strings.emailFieldLabels[3], EditTextBox.lastText, 250, 0);
                                AvatarMIDlet.showDisplayable(messageBox);
                                break;
                            }
                            case 38: {
                                emailForm = new EmailInputForm(Strings.emailFieldLabels[1], 1, null);
                                AvatarMIDlet.showDisplayable(emailForm);
                                break;
                            }
                        }
                        break;
                    }
                }
            }
        }
        // loading is set and a repaint requested before the loader thread starts, so the spinner
        // shows and input stays blocked until clearLoading.
        if (previousPage != AvatarCanvas.currentPage) {
            loading = true;
            AvatarMIDlet.screen.repaint();
            new ResourceLoader(this).start();
        }
        // Zone 16 clears the current row's slot after any other handling, including while a popup
        // is shown.
        if (hitZone == 16) {
            AvatarCanvas.avatar.clearSlot(AvatarCanvas.currentPage);
        }
    }
    
    /**
     * Stacks eight slices of alpha.png 20 pixels apart at x centerX − 150 = 64 from y 413: the top
     * cap, six middle slices and the bottom cap.
     */
    private void paintScrollbar(final Graphics graphics) {
        for (int i = 0; i < 8; ++i) {
            if (i == 0) {
                graphics.drawRegion(alphaImage, 0, 0, alphaWidth, alphaSegmentHeight, 0, centerX - 150, 413 + i * 20, 0);
            }
            else if (i == 7) {
                graphics.drawRegion(alphaImage, 0, alphaSegmentHeight << 1, alphaWidth, alphaSegmentHeight, 0, centerX - 150, 413 + i * 20, 0);
            }
            else {
                graphics.drawRegion(alphaImage, 0, alphaSegmentHeight, alphaWidth, alphaSegmentHeight, 0, centerX - 150, 413 + i * 20, 0);
            }
        }
    }
    
    /**
     * Works only while editing. Drags on the preview turn or zoom the avatar, vertical drags on
     * the left strip scroll the list, and horizontal drags across the carousel band step the
     * selection. Each call measures against the previous sample in dragStartX and dragStartY.
     */
    public final void onDrag(final int x, final int y) {
        if (AvatarCanvas.screenState != 0) {
            return;
        }
        if (x > originX && x < originX + 290 && y > originY && y < originY + 290) {
            if (pressX == -1) {
                pressX = x;
            }
            if (pressY == -1) {
                pressY = y;
            }
            // dragging on the model: horizontal rotates, vertical zooms
            if (Math.abs(x - pressX) > 5 || Math.abs(y - pressY) > 5 || dragged) {
                dragged = true;
                // Direction comes from this step alone; a step with equal horizontal and vertical
                // movement does nothing.
                final int dx = x - dragStartX;
                final int dy = y - dragStartY;
                final int abs = Math.abs(dx);
                final int abs2 = Math.abs(dy);
                if (abs > abs2) {
                    if (dx > 0) {
                        // UiTheme.sensitivity must be 0..2 to index rotateSteps and zoomSteps. rotationY
                        // tracks the avatar's turn in degrees and is kept in [0, 360).
                        AvatarCanvas.rotationY += AvatarCanvas.rotateSteps[UiTheme.sensitivity];
                        // Example: sensitivity 1 turns 3 degrees per event, so rotationY 359
                        // becomes 362 and then wraps to 2.
                        AvatarCanvas.avatar.rotate(AvatarCanvas.rotateSteps[UiTheme.sensitivity], 0.0f, 1.0f, 0.0f);
                    }
                    else {
                        AvatarCanvas.rotationY -= AvatarCanvas.rotateSteps[UiTheme.sensitivity];
                        AvatarCanvas.avatar.rotate(-AvatarCanvas.rotateSteps[UiTheme.sensitivity], 0.0f, 1.0f, 0.0f);
                    }
                    if (AvatarCanvas.rotationY >= 360.0f) {
                        AvatarCanvas.rotationY -= 360.0f;
                    }
                    else if (AvatarCanvas.rotationY < 0.0f) {
                        AvatarCanvas.rotationY += 360.0f;
                    }
                }
                else if (abs < abs2) {
                    if (dy > 0) {
                        // The limit is checked before adding, so zoom can pass 5 or −3 by up to
                        // one step; 4.98 plus 0.05 gives 5.03.
                        if (AvatarCanvas.zoom < 5.0f) {
                            AvatarCanvas.zoom += AvatarCanvas.zoomSteps[UiTheme.sensitivity];
                            // Dragging down moves the avatar by +step along z, dragging up by
                            // −step.
                            AvatarCanvas.avatar.translate(0.0f, 0.0f, AvatarCanvas.zoomSteps[UiTheme.sensitivity]);
                        }
                    }
                    else if (AvatarCanvas.zoom > -3.0f) {
                        AvatarCanvas.zoom -= AvatarCanvas.zoomSteps[UiTheme.sensitivity];
                        AvatarCanvas.avatar.translate(0.0f, 0.0f, -AvatarCanvas.zoomSteps[UiTheme.sensitivity]);
                    }
                }
            }
        }
        else if (x <= 50 && y > 115 && y < 520) {
            if (pressX == -1) {
                pressX = x;
            }
            if (pressY == -1) {
                pressY = y;
            }
            // Only vertical movement of more than 5 pixels starts a list drag.
            if (Math.abs(y - pressY) > 5 || dragged) {
                dragged = true;
                final int dx = x - dragStartX;
                final int dy = y - dragStartY;
                if (Math.abs(dy) > Math.abs(dx)) {
                    listScroll += dy;
                }
                // listScroll is clamped so the list cannot pass its ends: at most scrollIndex × 50
                // down and (itemCount − scrollIndex − 8) × 50 up. With scrollIndex 0 the range is
                // −750..0.
                if (listScroll > AvatarCanvas.scrollIndex * listItemSpacing) {
                    listScroll = AvatarCanvas.scrollIndex * listItemSpacing;
                }
                else if (listScroll < -(itemCount - AvatarCanvas.scrollIndex - 8) * listItemSpacing) {
                    listScroll = -(itemCount - AvatarCanvas.scrollIndex - 8) * listItemSpacing;
                }
            }
        }
        else if (x > 80 && x < 353 && y > 430 && y < 500) {
            if (pressX == -1) {
                pressX = x;
            }
            if (pressY == -1) {
                pressY = y;
            }
            // Each 50 pixels of horizontal travel moves the selection one step and re-anchors
            // pressX; the sign of the latest step picks the direction.
            if (Math.abs(x - pressX) > 50) {
                System.out.println("移动超过50一次");
                pressX = x;
                final int dx = x - dragStartX;
                final int dy = y - dragStartY;
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (dx > 0) {
                        if (++AvatarCanvas.selectedOption >= thumbnails.length) {
                            AvatarCanvas.selectedOption = 0;
                        }
                    }
                    else if (--AvatarCanvas.selectedOption < 0) {
                        AvatarCanvas.selectedOption = thumbnails.length - 1;
                    }
                }
            }
        }
        dragStartX = x;
        dragStartY = y;
    }
    
    /**
     * Records the pressed zone for the highlight and for the check on release; touches are ignored
     * while posting, saving or loading.
     */
    public final void onPointerPressed(final int x, final int y) {
        touchX = x - 15;
        touchY = y - 15;
        if (posting || AvatarCanvas.screenState == 1 || loading) {
            return;
        }
        hitZone = hitTest(x, y);
        if (hitZone >= 0) {
            pressed[hitZone] = true;
        }
    }
    
    /**
     * Maps a point to a zone number, or −1. The soft-key band below y 580 is tested first in every
     * state; other areas depend on screenState, and in state 0 they are tested in order, so
     * earlier areas win overlaps.
     */
    private int hitTest(final int x, final int y) {
        int hitZone = -1;
        // Left soft key is zone 7 and right is zone 8; x exactly 180 hits neither.
        if (x < 180 && y > 580) {
            hitZone = 7;
        }
        else if (x > 180 && y > 580) {
            hitZone = 8;
        }
        else {
            if (skipInput) {
                return -1;
            }
            switch (AvatarCanvas.screenState) {
                case 0: {
                    if (x > 13 && x < 48 && y > 86 && y < 105) {
                        hitZone = 2;
                        break;
                    }
                    if (x > 13 && x < 48 && y > 535 && y < 554) {
                        hitZone = 3;
                        break;
                    }
                    if (x > 64 && x < 162 && y > 522 && y < 573) {
                        hitZone = 9;
                        break;
                    }
                    if (x > 258 && x < 356 && y > 522 && y < 573) {
                        hitZone = 10;
                        break;
                    }
                    if (x <= 50 && y > 115 && y < 525) {
                        // map the touch to a list row; the selected row is taller than the others
                        System.out.println("==================1");
                        if (loading) {
                            hitZone = -1;
                            break;
                        }
                        System.out.println("==================2");
                        // Top of the selected row. Example: scrollIndex 0 and currentPage 3 give
                        // 265; y 300 maps to zone 28 (row 3), y 340 to zone 29 (row 4), and y 200
                        // to zone 26 (row 1).
                        final int selectedTop = 115 + (AvatarCanvas.currentPage - AvatarCanvas.scrollIndex) * listItemSpacing;
                        int row;
                        if (AvatarCanvas.currentPage >= AvatarCanvas.scrollIndex && AvatarCanvas.currentPage < AvatarCanvas.scrollIndex + 8) {
                        	System.out.println("当前选中的选项能够显示");
                            if (y < selectedTop) {
                                System.out.println("当前选中的选项能够显示1");
                                row = (y - 115) / listItemSpacing + 25;
                            }
                            else if (y > selectedTop + itemSelectedSize) {
                                System.out.println("当前选中的选项能够显示2");
                                row = AvatarCanvas.currentPage + 1 + (y - (selectedTop + itemSelectedSize)) / listItemSpacing + 25 - AvatarCanvas.scrollIndex;
                            }
                            else {
                                row = AvatarCanvas.currentPage - AvatarCanvas.scrollIndex + 25;
                            }
                        }
                        else {
                            // With the selected row off screen every row is 50 pixels high, and
                            // both formulas below reduce to (y − 115) / 50 + 25.
                            System.out.println("当前选中的选项没有显示");
                            if (y < selectedTop) {
                                System.out.println("当前选中的选项没有显示1");
                                row = (y - 115) / listItemSpacing + 25;
                            }
                            else if (y > selectedTop + 50) {
                                System.out.println("当前选中的选项没有显示2");
                                row = AvatarCanvas.currentPage + 1 + (y - (selectedTop + 50)) / listItemSpacing + 25 - AvatarCanvas.scrollIndex;
                            }
                            else {
                                row = AvatarCanvas.currentPage - AvatarCanvas.scrollIndex + 25;
                            }
                        }
                        // Clamped to zones 25..32, the eight visible rows.
                        if (row > 32) {
                            row = 32;
                        }
                        else if (row < 25) {
                            row = 25;
                        }
                        hitZone = row;
                        break;
                    }
                    // The drop button overlaps the preview's lower-right corner and is tested
                    // first, so it wins there.
                    if (x >= 288 && y >= 380 && y <= 409 && GirlBoyAvatar.isLayerSlot(AvatarCanvas.currentPage)) {
                        hitZone = 16;
                        break;
                    }
                    if (x > originX && x < originX + 290 && y > originY && y < originY + 290) {
                        hitZone = 24;
                        break;
                    }
                    // Zone 20 is a 90-pixel square near the centre thumbnail.
                    if (x >= 165 && x <= 255 && y > 425 && y < 515) {
                        hitZone = 20;
                        break;
                    }
                    if (x >= 64 + arrowHalfWidth && x <= 64 + (arrowHalfWidth << 1) && y > 522 && y < 573 && AvatarCanvas.currentPage == 22) {
                        hitZone = 39;
                    }
                    break;
                }
                case 3: {
                    // State-3 bands hang off yBase 411 and buttonY 520: two 256-pixel-wide rows
                    // and three buttons side by side, the middle one 60 pixels wide.
                    if (x > 85 && x < 341 && y > this.yBase + 27 && y < this.yBase + 57) {
                        hitZone = 11;
                        break;
                    }
                    if (x > 85 && x < 341 && y > this.yBase + 88 && y < this.yBase + 118) {
                        hitZone = 12;
                        break;
                    }
                    if (x > 106 && x < 187 && y > this.buttonY && y < this.buttonY + 59) {
                        hitZone = 17;
                        break;
                    }
                    if (x > 247 && x < 328 && y > this.buttonY && y < this.buttonY + 59) {
                        hitZone = 18;
                        break;
                    }
                    if (x > 187 && x < 247 && y > this.buttonY && y < this.buttonY + 59) {
                        hitZone = 19;
                    }
                    break;
                }
                case 5: {
                    // Five 90-pixel bands matching the export entries drawn 100 pixels apart; x is
                    // not checked.
                    if (y > menuY && y < menuY + 90) {
                        hitZone = 21;
                        break;
                    }
                    if (y > menuY + 100 && y < menuY + 100 + 90) {
                        hitZone = 22;
                        break;
                    }
                    if (y > menuY + 200 && y < menuY + 200 + 90) {
                        hitZone = 23;
                        break;
                    }
                    if (y > menuY + 300 && y < menuY + 300 + 90) {
                        hitZone = 33;
                        break;
                    }
                    if (y > menuY + 400 && y < menuY + 400 + 90) {
                        hitZone = 34;
                    }
                    break;
                }
                case 7: {
                    // Three 40-pixel bands, one per mail-field row.
                    if (y > menuTop && y < menuTop + 40) {
                        hitZone = 35;
                        break;
                    }
                    if (y > menuTop + menuSpacing && y < menuTop + menuSpacing + 40) {
                        hitZone = 36;
                        break;
                    }
                    if (y > menuTop + (menuSpacing << 1) && y < menuTop + (menuSpacing << 1) + 40) {
                        hitZone = 37;
                    }
                    break;
                }
            }
        }
        return hitZone;
    }
    
    /**
     * While posting, pause here pairs with resume in onShow. Stopping keeps the player, so onShow
     * can prepare it again.
     */
    public final void onHide() {
        if (posting) {
            pause();
        }
        // Only a playing player is stopped.
        if (this.player != null && this.player.getState() == Player.STARTED) {
            try {
                this.player.stop();
            }
            catch (MediaException ex) {
                System.out.println("音乐初始化失败2");
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * The player is only realized and prefetched here; start happens in playMusic.
     */
    public final void onShow() {
        if (posting) {
            resume();
        }
        if (UiTheme.soundOn && this.player != null) {
            try {
                this.player.realize();
                this.player.prefetch();
            }
            catch (MediaException ex) {
                System.out.println("音乐初始化失败3");
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Posts the avatar mail request and blocks until it ends; without an address it only prints a
     * message. posting and popup 6 are set first, so onTick times the request and the touch
     * handlers ignore taps.
     */
    static void sendEmail(final AvatarCanvas self) {
        if (EmailInputForm.selectedEmail != null) {
            self.enabled = !self.enabled;
            self.popupVisible = true;
            AvatarCanvas.popupType = 6;
            self.posting = true;
            HttpConnection httpConnection = null;
            DataOutputStream dataOutputStream = null;
            try {
                // markStart comes before the request; onTick compares getElapsed with 60 000 while
                // posting.
                self.markStart();
                final String host = "mail-service.example";
                final String query = AvatarCanvas.avatar.buildRequestUrl();
                String body = AvatarCanvas.avatar.buildMailBody(TextInputBox.lastInput, UiTheme.smallFont);
                final String url = new StringBuffer("http://").append(host).append(query).toString();
                httpConnection = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
                httpConnection.setRequestMethod("POST");
                dataOutputStream = httpConnection.openDataOutputStream();
                // A null body is sent as an empty POST.
                if (body == null) {
                    body = "";
                }
                dataOutputStream.write(body.getBytes("UTF-8"));
                System.out.println(new StringBuffer("拼成的url = ").append(url).toString());
                // Any status other than 200 becomes an IOException and shows popup 9.
                if (httpConnection.getResponseCode() != HttpConnection.HTTP_OK) {
                    throw new IOException(new StringBuffer("HttpConnection err code:").append(httpConnection.getResponseCode()).toString());
                }
                final byte[] reply = ImageUtils.readResponse(httpConnection);
                System.out.println(new StringBuffer("post发送内容:").append(AvatarCanvas.avatar.buildMailBody(TextInputBox.lastInput, UiTheme.smallFont)).toString());
                self.postResult = new String(reply, "UTF-8");
                self.popupVisible = true;
                // A reply starting with OK or equal to sent shows popup 7; any other reply shows
                // popup 8.
                if (!self.postResult.startsWith("OK") && !self.postResult.equals("sent")) {
                    AvatarCanvas.popupType = 8;
                }
                else {
                    AvatarCanvas.popupType = 7;
                }
                System.out.println(new StringBuffer("返回结果b.length = ").append(reply.length).append("  postResult = ").append(self.postResult).toString());
            }
            catch (SecurityException ex) {
                ex.printStackTrace();
                self.popupVisible = false;
                AvatarCanvas.popupType = 0;
                AvatarMIDlet.showIntroScreen();
                return;
            }
            catch (IOException ex2) {
                ex2.printStackTrace();
                AvatarCanvas.popupType = 9;
                return;
            }
            catch (Exception ex3) {
                AvatarCanvas.popupType = 8;
                ex3.printStackTrace();
                return;
            }
            finally {
                // Connection and stream are closed on every path. This block also sets
                // popupVisible and ends posting, so a popup is shown afterwards even on the
                // SecurityException path. If the timeout in onTick fired first, the type set here
                // replaces type 10.
                try {
                    if (httpConnection != null) {
                        httpConnection.close();
                    }
                    if (dataOutputStream != null) {
                        dataOutputStream.close();
                    }
                }
                catch (IOException ex4) {
                    ex4.printStackTrace();
                }
                self.popupVisible = true;
                self.posting = false;
                System.out.println("发送完毕");
            }
        }
        else {
            System.out.println("请先输入邮件地址");
        }
    }
    
    /**
     * Accessors for code outside the class that hand in newly loaded page data and read or set the
     * shared page and selection.
     */
    static void setThumbnails(final AvatarCanvas avatarCanvas, final Image[][] thumbnails) {
        avatarCanvas.thumbnails = thumbnails;
    }
    
    static void setPartNames(final AvatarCanvas avatarCanvas, final String[] partNames) {
        avatarCanvas.partNames = partNames;
    }
    
    static void setPartSlots(final AvatarCanvas avatarCanvas, final byte[] partSlots) {
        avatarCanvas.partSlots = partSlots;
    }
    
    static int getCurrentPage() {
        return AvatarCanvas.currentPage;
    }
    
    static void setSelectedOption(final int selectedOption) {
        AvatarCanvas.selectedOption = selectedOption;
    }
    
    static int getSelectedOption() {
        return AvatarCanvas.selectedOption;
    }
    
    /**
     * Ends the loading state that a page change started.
     */
    static void clearLoading(final AvatarCanvas avatarCanvas, final boolean value) {
        avatarCanvas.loading = false;
    }
    
    /**
     * Writes a single-frame GIF of a background with the preview on it. screenState 1 shows the
     * progress popup and blocks touches; the progress values are fixed milestones, not measured
     * work.
     */
    static void saveImage(final AvatarCanvas self, final boolean animated) {
        AvatarCanvas.screenState = 1;
        AvatarCanvas.progress = 0;
        self.markStart();
        final GifEncoder gifEncoder = new GifEncoder();
        try {
            try {
                AvatarCanvas.progress = 1;
                // A 360×640 image gets Bg0, then the preview at (36, 148).
                final Image image = Image.createImage(360, 640);
                AvatarCanvas.progress = 15;
                final Graphics graphics = image.getGraphics();
                AvatarCanvas.progress = 18;
                final Image background = Image.createImage("/UI/new/Bg0.png");
                AvatarCanvas.progress = 27;
                graphics.drawImage(background, 0, 0, 0);
                graphics.drawImage(self.offscreenImage, 36, 148, 0);
                // The file name uses the picture counter, which is raised and stored before
                // writing, so a failed save still uses up its number.
                final String path = new StringBuffer("file:///E:/Images/Avatar/pic").append(UiTheme.pictureNumber).append(".gif").toString();
                ++UiTheme.pictureNumber;
                AvatarCanvas.progress = 29;
                if (SaveStorage.openStore()) {
                    SaveStorage.saveRecord13(UiTheme.pictureNumber);
                    SaveStorage.closeStore();
                }
                AvatarCanvas.progress = 40;
                ImageUtils.ensureDirectory("file:///E:/Images/Avatar/");
                AvatarCanvas.progress = 47;
                ImageUtils.recreateFile(path);
                AvatarCanvas.progress = 55;
                self.fileConnection = (FileConnection)Connector.open(path);
                AvatarCanvas.progress = 65;
                self.imageOut = new DataOutputStream(self.fileConnection.openDataOutputStream());
                AvatarCanvas.progress = 71;
                gifEncoder.start(self.imageOut);
                gifEncoder.setDelay(400);
                AvatarCanvas.progress = 73;
                gifEncoder.setRepeat(0);
                AvatarCanvas.progress = 80;
                gifEncoder.addFrame(image);
                AvatarCanvas.progress = 89;
                AvatarCanvas.progress = 89 + 2;
                gifEncoder.finish();
                AvatarCanvas.progress = 98;
                self.imageOut.close();
                self.imageOut = null;
                System.gc();
                // Success returns to editing with popup 4, which shows the save path.
                AvatarCanvas.screenState = 0;
                AvatarCanvas.nextTarget = 2;
                AvatarCanvas.returnTarget = 3;
                self.popupVisible = true;
                AvatarCanvas.popupType = 4;
            }
            catch (IOException ex) {
                // An IOException shows popup 3 and other exceptions popup 0, while a
                // SecurityException goes to the intro screen without a popup; each returns to
                // state 0.
                AvatarCanvas.popupType = 3;
                self.popupVisible = true;
                AvatarCanvas.screenState = 0;
                ex.printStackTrace();
            }
            catch (SecurityException ex2) {
                AvatarMIDlet.showIntroScreen();
                AvatarCanvas.screenState = 0;
                ex2.printStackTrace();
            }
            catch (Exception ex3) {
                AvatarCanvas.popupType = 0;
                self.popupVisible = true;
                AvatarCanvas.screenState = 0;
                ex3.printStackTrace();
            }
        }
        finally {
            // The stream and the connection are closed here on every path.
            try {
                self.frames = null;
                if (self.imageOut != null) {
                    self.imageOut.close();
                    self.imageOut = null;
                }
                if (self.fileConnection != null) {
                    self.fileConnection.close();
                    self.fileConnection = null;
                }
            }
            catch (Exception ex4) {
                ex4.printStackTrace();
            }
        }
    }
    
    /**
     * Records 15 preview frames 300 ms apart, about 4.5 s, and writes them as a GIF.
     * encodeDirectly is false, so frames are buffered first and encoded after capture.
     */
    static void saveAnimation(final AvatarCanvas self, final boolean animated) {
        boolean encodeDirectly = false;
        AvatarCanvas.screenState = 1;
        AvatarCanvas.progress = 0;
        self.markStart();
        final GifEncoder gifEncoder = new GifEncoder();
        try {
            try {
                if (!encodeDirectly) {
                    self.frames = null;
                    self.frames = new Image[15];
                }
                AvatarCanvas.progress = 1;
                final String path = new StringBuffer("file:///E:/Images/Avatar/pic").append(UiTheme.pictureNumber).append(".gif").toString();
                ++UiTheme.pictureNumber;
                if (SaveStorage.openStore()) {
                    SaveStorage.saveRecord13(UiTheme.pictureNumber);
                    SaveStorage.closeStore();
                }
                AvatarCanvas.progress = 2;
                ImageUtils.ensureDirectory("file:///E:/Images/Avatar/");
                AvatarCanvas.progress = 3;
                ImageUtils.recreateFile(path);
                self.fileConnection = (FileConnection)Connector.open(path);
                self.imageOut = new DataOutputStream(self.fileConnection.openDataOutputStream());
                AvatarCanvas.progress = 4;
                gifEncoder.start(self.imageOut);
                gifEncoder.setDelay(400);
                gifEncoder.setRepeat(0);
                AvatarCanvas.progress = 5;
                self.frameIndex = 0;
                // capture 15 frames, stopping early when a popup interrupts
                do {
                    // Frames are copied at full size when UiTheme.photoSize equals the preview width
                    // (290), otherwise scaled to photoSize × photoSize.
                    if (UiTheme.photoSize == self.offscreenImage.getWidth()) {
                        if (!encodeDirectly) {
                            // createImage(Image) makes an immutable copy, so each frame keeps the
                            // preview as paint last drew it.
                            self.frames[self.frameIndex] = Image.createImage(self.offscreenImage);
                            Thread.sleep(300L);
                        }
                        else {
                            gifEncoder.addFrame(self.offscreenImage);
                        }
                    }
                    else if (!encodeDirectly) {
                        self.frames[self.frameIndex] = Image.createImage(ImageUtils.scale(self.offscreenImage, UiTheme.photoSize, UiTheme.photoSize));
                        Thread.sleep(300L);
                    }
                    else {
                        gifEncoder.addFrame(ImageUtils.scale(self.offscreenImage, UiTheme.photoSize, UiTheme.photoSize));
                    }
                    // progress runs from 5 to 20 over the 15 frames, then reaches 22 before finish
                    // and 23 after it.
                    ++AvatarCanvas.progress;
                    ++self.frameIndex;
                } while (self.frameIndex < 15 && !self.popupVisible);
                // When a popup ended the capture early, no frames are encoded and the stream is
                // left to the finally block; popup 4 is still set afterwards.
                if (!self.popupVisible) {
                    if (!encodeDirectly) {
                        for (int i = 0; i < 15; ++i) {
                            gifEncoder.addFrame(self.frames[i]);
                        }
                    }
                    AvatarCanvas.progress += 2;
                    gifEncoder.finish();
                    ++AvatarCanvas.progress;
                    self.imageOut.close();
                    self.imageOut = null;
                }
                AvatarCanvas.screenState = 0;
                AvatarCanvas.nextTarget = 2;
                AvatarCanvas.returnTarget = 3;
                self.popupVisible = true;
                AvatarCanvas.popupType = 4;
            }
            catch (IOException ex) {
                AvatarCanvas.popupType = 3;
                self.popupVisible = true;
                AvatarCanvas.screenState = 0;
                ex.printStackTrace();
            }
            catch (SecurityException ex2) {
                AvatarMIDlet.showIntroScreen();
                AvatarCanvas.screenState = 0;
                ex2.printStackTrace();
            }
            catch (Exception ex3) {
                AvatarCanvas.popupType = 0;
                self.popupVisible = true;
                AvatarCanvas.screenState = 0;
                ex3.printStackTrace();
            }
        }
        finally {
            try {
                self.frames = null;
                if (self.imageOut != null) {
                    self.imageOut.close();
                    self.imageOut = null;
                }
                if (self.fileConnection != null) {
                    self.fileConnection.close();
                    self.fileConnection = null;
                }
            }
            catch (Exception ex4) {
                ex4.printStackTrace();
            }
        }
    }
    
    /**
     * Ends the outfit-change state so the preview renders the world again.
     */
    static void clearChanging(final AvatarCanvas avatarCanvas, final boolean value) {
        avatarCanvas.changing = false;
    }
    
    static Player getPlayer(final AvatarCanvas avatarCanvas) {
        return avatarCanvas.player;
    }
    
    /**
     * Only forgets the reference; the player itself is not closed here.
     */
    static void clearPlayer(final AvatarCanvas avatarCanvas, final Player player) {
        avatarCanvas.player = null;
    }
    
    /**
     * n must index musicPaths. Paths starting with "file:" are read once into audioData and played
     * from that locator; others are AMR resources in the jar. Volume is set to 50 on the 0..100
     * scale, and playback starts only with sound on.
     */
    static void playMusic(final AvatarCanvas self, final int n) {
        if (self.musicPaths == null) {
            return;
        }
        if (self.musicPaths.length <= 0) {
            return;
        }
        final String path = self.musicPaths[n];
        if (path.startsWith("file:")) {
            try {
                try {
                    if (self.audioData == null) {
                        self.audioData = ImageUtils.readFile(path);
                    }
                    self.player = Manager.createPlayer(path);
                }
                catch (SecurityException ex) {
                    ex.printStackTrace();
                }
                catch (IOException ex2) {
                    ex2.printStackTrace();
                    System.out.println("尚未录制音乐");
                }
                catch (Exception ex3) {
                    ex3.printStackTrace();
                }
            }
            finally {
                // This return ends the method when no player was made, whichever exception was
                // caught above.
                if (self.player == null) {
                    return;
                }
            }
        }
        else {
            try {
                self.player = Manager.createPlayer(self.getClass().getResourceAsStream(path), "audio/amr");
            }
            catch (IOException ex4) {
                ex4.printStackTrace();
            }
            catch (Exception ex5) {
                ex5.printStackTrace();
            }
            if (self.player == null) {
                return;
            }
        }
        try {
            self.player.realize();
            self.player.prefetch();
            final VolumeControl volumeControl = (VolumeControl) self.player.getControl("VolumeControl");
            volumeControl.setLevel(50);
            // With sound off the method returns here, leaving the player realized and prefetched
            // but not started.
            if (!UiTheme.soundOn) {
                return;
            }
            self.player.start();
        }
        catch (MediaException ex6) {
            ex6.printStackTrace();
        }
    }
}
