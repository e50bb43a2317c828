/*
 * Runs the menu screens that lead to AvatarCanvas: a logo splash, the main menu, paged help text,
 * an about page, settings and an exit prompt, selected by screenState. setScreen swaps each
 * screen's images and soft-key labels, paint draws the current state, onTick drives the splash
 * timer and button blinking, and the touch handlers map points to button indices through hitTest.
 * A press only highlights a button; the action runs on release, and only if the release lands on
 * the same button. Background music is an AMR Player built in onEnter and onShow and torn down in
 * onHide and release.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MenuCanvas extends TimedPanel {
	
	 
	/**
	 * Current screen: 0 logo, 1 main menu, 2 help pages, 3 about page, 4 settings, 5 exit prompt;
	 * paint, hitTest and onPointerReleased all switch on it.
	 */
	private byte screenState;
	

	private Image[] moreIcons = new Image[2];
	private Image startImage;
	/**
	 * Copied from UiTheme.frame in onEnter; when it is above zero, start opens AvatarCanvas in
	 * state 0, otherwise in state 6.
	 */
	private int gameLevel;
	/**
	 * Blink counter for the main-menu buttons, kept in 0..15; animationFrame >> 3 is 0 for eight
	 * ticks and then 1 for eight, choosing which half of a two-frame button image is drawn.
	 */
	private int animationFrame;
	private String topLabel;

	private String bottomLabel;
	private Image logoImage;
	private Image titleImage;
	private Image pageImage;
	private Image[] alphaImages;
	private Image scrollBar;
	/**
	 * How far the help text is shifted up; each drag step changes it by a chapter-dependent
	 * amount, and it resets to 0 on a page change or when scrollY drops below 83.
	 */
	private int scrollOffset;
	/**
	 * Top of the draggable help band, kept within 83..243 by onDrag; the 240 px below it form the
	 * hit zone for index 8.
	 */
	private int scrollY = 83;
	/**
	 * Help chapters wrap around at this count when paging.
	 */
	private final int chapterCount = Strings.pageNames.length;
	private int chapterIndex;
	private Image backgroundImage;
	private Image helpImage;
	private Image aboutImage;
	private int helpHalfWidth;
	private int helpHeight;
	/**
	 * onEnter and onShow pick one of these by the parity of the current time in milliseconds.
	 */
	private String[] musicPaths = {
		"/music/Sound1.amr",
		"/music/Sound2.amr"
	};
	private InputStream musicStream;
	private Player player;
	private VolumeControl volumeControl;
	/**
	 * Set once the menu has started the music, so coming back to screen 1 does not start it again.
	 */
	private boolean musicStarted;
	/**
	 * Counts splash ticks; past 60 the logo gives way to the menu.
	 */
	private int frameCounter;
	/**
	 * previousY and lastY hold the y of the two latest drag events; comparing them gives the drag
	 * direction.
	 */
	private int previousY;
	private int lastY;
	/**
	 * Drags left of this x move the help text with the finger, drags at or right of it move it the
	 * other way, like a scroll thumb.
	 */
	private int splitX = 335;
	private Image setFrameImage;
	private Image titleFrame;
	private Image setTitleImage;
	private Image helpTitleImage;
	private int setFrameHalfWidth;
	private int setFrameHeight;
	/**
	 * buttonX, buttonY and buttonSpacing place the three settings rows, each buttonSpacing below
	 * the last; paint and hitTest both use them.
	 */
	private int buttonX = 180;
	private int buttonY = 220;
	private int buttonSpacing = 110;
	/**
	 * Static, so the choices outlive one MenuCanvas; both are 0 or 1 and index
	 * Strings.optionValues.
	 */
	private static int soundOption;
	private static int photoSizeOption;
	/**
	 * Highlight flags by button index as returned by hitTest; 14 slots cover indices 0..13.
	 */
	private boolean[] pressedButtons = new boolean[14];
	/**
	 * Index hit on press, compared with the index hit on release.
	 */
	private int hitIndex;

	/**
	 * state is the first screen to show; images and music are loaded in onEnter, not here.
	 */
	public MenuCanvas(byte state) {
		screenState = state;
	}

	/**
	 * Loads the music and main-menu images, then builds the requested screen; paint on screen 1
	 * relies on the images loaded here.
	 */
	public final void onEnter() {
		UiTheme.locked = false;
		// soundOption 0 means music on (UiTheme.soundOn true); photoSizeOption 0 means
		// UiTheme.photoSize is 360.
		soundOption = UiTheme.soundOn ? 0 : 1;
		photoSizeOption = UiTheme.photoSize == 360 ? 0 : 1;
		gameLevel = UiTheme.frame;
		// Time parity picks the track: an even millisecond count plays Sound1 and an odd one plays
		// Sound2.
		long temp = System.currentTimeMillis();
		System.out.println("temp = " + temp + "   (int)temp % 2 = " + ((int) (temp % 2)));
		musicStream = getClass().getResourceAsStream(musicPaths[((int) (temp % 2))]);

		// Audio errors are only printed, so a missing or failing track does not stop the menu
		// images below from loading.
		try {
			player = Manager.createPlayer(musicStream, "audio/amr");
			player.realize();
			player.prefetch();
			volumeControl = (VolumeControl) player.getControl("VolumeControl");
			volumeControl.setLevel(50);
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (MediaException e) {
			e.printStackTrace();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}

		try {
			backgroundImage = Image.createImage("/UI/tiger.png");
			moreIcons[0] = Image.createImage("/UI/more1.png");
			moreIcons[1] = Image.createImage("/UI/more2.png");
			startImage = Image.createImage("/UI/start.png");
			helpImage = Image.createImage("/UI/help.png");
			aboutImage = Image.createImage("/UI/about.png");
			// help and about are two-frame strips, so half the width is one frame; paint uses the
			// help sizes for both.
			helpHalfWidth = helpImage.getWidth() >> 1;
			helpHeight = helpImage.getHeight();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}

		setScreen(screenState);
		UiTheme.firstStart = false;
		System.out.println("CommonData.FIRST_PLAYING = " + UiTheme.firstStart);
	}

	/**
	 * Switches screenState and loads that screen's images and soft-key labels. Logo, title, page
	 * image and labels are cleared first so only the new screen's ones stay referenced, while
	 * alphaImages, titleFrame, helpTitleImage and setTitleImage are kept after their first load.
	 * Load errors are printed and leave the affected fields null.
	 */
	private void setScreen(byte state) {
		screenState = state;
		logoImage = null;
		titleImage = null;
		pageImage = null;
		topLabel = null;
		bottomLabel = null;

		try {
			switch (state) {
				case 0 :
					logoImage = Image.createImage("/logo.png");
					return;
				case 1 :
					titleImage = Image.createImage("/UI/ig.png");
					topLabel = Strings.setupLabel;
					bottomLabel = Strings.quitLabel;
					
					try {
						// Only on the first arrival at the menu with sound on; musicStarted blocks
						// later restarts.
						if (!musicStarted && UiTheme.soundOn && player != null) {
							// Music starts only when not already playing, prefetching first if needed.
							if (player.getState() != Player.STARTED) {
								if (player.getState() != Player.PREFETCHED) {
									player.prefetch();
								}
								
								player.start();
								musicStarted = true;
							}
							
							System.out.println("播放视频/音乐");
							return;
						} 
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					
					return;
				case 2 :
					titleImage = Image.createImage("/UI_new/title.png");
					pageImage = Image.createImage("/UI/page.png");
					Image barImage = Image.createImage("/UI/bar.png");
					// Builds a 42x240 bar from 80 strips of 3 px taken from bar.png: rows 0-2 form
					// the top cap, rows 6-8 the bottom cap, and rows 3-5 repeat in between; 80 x 3
					// = 240.
					this.scrollBar = Image.createImage(42, 240);
					Graphics g = this.scrollBar.getGraphics();

					for (int i = 0; i < 80; i++) {
						if (i == 0) {
							g.drawRegion(barImage, 0, 0, 42, 3, 0, 0, i * 3, 0);
						}
						else if (i == 79) {
							g.drawRegion(barImage, 0, 6, 42, 3, 0, 0, i * 3, 0);
						}
						else {
							g.drawRegion(barImage, 0, 3, 42, 3, 0, 0, i * 3, 0);
						}
					}

					topLabel = Strings.pageLabel;
					bottomLabel = Strings.backLabel;
					// These images are kept across screen switches and are dropped only by
					// release.
					if (this.alphaImages == null) {
						alphaImages = new Image[3];
						alphaImages[0] = Image.createImage("/UI/alpha0.png");
						alphaImages[1] = Image.createImage("/UI/alpha1.png");
						alphaImages[2] = Image.createImage("/UI/alpha2.png");
					}

					if (titleFrame == null) {
						titleFrame = Image.createImage("/UI/titleFrame.png");
					}

					if (helpTitleImage == null){
						helpTitleImage = Image.createImage("/UI/helpTitle.png");
					}
					return;
				case 3 :
					titleImage = Image.createImage("/UI_new/title.png");
					// logoImage was nulled above, so ig.png is reloaded on each visit, reusing the
					// logo field for the about page.
					if (logoImage == null) {
						logoImage = Image.createImage("/UI/ig.png");
					}
					topLabel = Strings.pageLabel;
					bottomLabel = Strings.backLabel;
					return;
				case 4 :
					titleImage = Image.createImage("/UI_new/title.png");
					setFrameImage = Image.createImage("/UI/setFrame.png");
					// setFrame.png holds two frames side by side, the left one normal and the
					// right one pressed.
					setFrameHalfWidth = setFrameImage.getWidth() >> 1;
					setFrameHeight = setFrameImage.getHeight();
					topLabel = Strings.setupTitle;
					bottomLabel = Strings.backLabel;
					if (setTitleImage == null) {
						setTitleImage = Image.createImage("/UI/setTitle.png");
					}

					if (titleFrame == null) {
						titleFrame = Image.createImage("/UI/titleFrame.png");
						return;
					}
					break;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the player and its stream and drops every image reference so the memory can be
	 * reclaimed.
	 */
	public final void release() {
		if (player != null) {
			player.deallocate();
			player.close();
			player = null;
		}
		if (musicStream != null) {
			try {
				musicStream.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			musicStream = null;
		}

		logoImage = null;
		titleImage = null;
		pageImage = null;
		alphaImages = null;
		backgroundImage = null;
		aboutImage = null;
		helpImage = null;
		startImage = null;
		setFrameImage = null;
		titleFrame = null;
		setTitleImage = null;
		helpTitleImage = null;
	}

	/**
	 * Screen 1 draws backgroundImage full-screen; every other state starts from black over
	 * 360x640, and screen 0 then paints white over that before centring the logo (anchor 3 is
	 * HCENTER|VCENTER).
	 */
	public final void paint(Graphics g) {
		if (screenState == 1)
			g.drawImage(backgroundImage, 0, 0, 0);
		else {
			g.setColor(0);
			g.fillRect(0, 0, 360, 640);
		}

		switch (screenState) {
			case 0 :
				g.setColor(0xFFFFFF);
				g.fillRect(0, 0, 360, 640);
				g.drawImage(logoImage, 180, 320, 3);
				return;
			case 1 :
				// A pressed button always shows frame 0; otherwise its frame follows
				// animationFrame.
				if (pressedButtons[4]) {
					g.drawRegion(helpImage, 0, 0, helpHalfWidth, helpHeight, 0, 74, 434, 0);
				}
				else {
					g.drawRegion(helpImage, helpHalfWidth * (animationFrame >> 3), 0, helpHalfWidth, helpHeight, 0, 74, 434, 0);
				}

				if (pressedButtons[5]) {
					g.drawRegion(aboutImage, 0, 0, helpHalfWidth, helpHeight, 0, 219, 434, 0);
				}
				else {
					// About blinks in the opposite phase: at animationFrame 10, 10 >> 3 = 1, so
					// help and start show their right frame while about shows 1 - 1 = 0, its left
					// frame.
					g.drawRegion(aboutImage, helpHalfWidth * (1 - (animationFrame >> 3)), 0, helpHalfWidth, helpHeight, 0, 219, 434, 0);
				}

				if (pressedButtons[0]) {
					g.drawRegion(startImage, 0, 0, startImage.getWidth() >> 1, startImage.getHeight(), 0, 39, 277, 0);
				}
				else {
					g.drawRegion(startImage, (startImage.getWidth() >> 1) * (animationFrame >> 3), 0, startImage.getWidth() >> 1, startImage.getHeight(), 0, 39, 277, 0);
				}

				// The soft keys use slots 7 and 8 for topLabel and bottomLabel, passed with
				// pressedButtons[2] and [3].
				UiTheme.drawButton(g, topLabel, 7, pressedButtons[2], false);
				UiTheme.drawButton(g, bottomLabel, 8, pressedButtons[3], false);
				return;
			case 2 :
				g.drawImage(titleImage, 0, 0, 0);
				g.drawImage(titleFrame, 180, titleImage.getHeight(), 17);
				g.drawImage(helpTitleImage, 180, titleImage.getHeight() + 20, 17);

				g.setFont(UiTheme.boldFont);
				// The clip limits drawing to y 135..475, so text shifted up by scrollOffset is cut
				// off at the window edges; the clip goes back to the full screen after the text.
				g.setClip(0, 135, 360, 340);
				g.setColor(0xFFFFFF);
				g.setFont(UiTheme.normalFont);
				g.drawString(Strings.helpPages[chapterIndex][0], 180, 135 - scrollOffset, Graphics.TOP | Graphics.HCENTER);
				g.setFont(UiTheme.smallFont);
				// The body starts 30 px below the chapter heading, wrapped to a 320 px width from
				// x 20.
				ImageUtils.drawWrappedText(g, Strings.helpPages[chapterIndex][1], 20, 165 - scrollOffset, 320, g.getFont(), "/");
				g.setClip(0, 0, 360, 640);

				if (pressedButtons[6]) {
					// pageImage holds two 70x75 arrow frames: the one at x 0 is normal and the one
					// at x 70 is pressed.
					g.drawRegion(pageImage, 70, 0, 70, 75, 0, 55, 493, 0);
				}
				else {
					g.drawRegion(pageImage, 0, 0, 70, 75, 0, 55, 493, 0);
				}
				
				g.drawString(Strings.pageNames[chapterIndex], 180, 523, Graphics.TOP | Graphics.HCENTER);

				if (pressedButtons[7]) {
					// Transform 2 is Sprite.TRANS_MIRROR, so the next-page arrow is the
					// previous-page arrow flipped.
					g.drawRegion(pageImage, 70, 0, 70, 75, 2, 234, 493, 0);
				}
				else {
					g.drawRegion(pageImage, 0, 0, 70, 75, 2, 234, 493, 0);
				}

				UiTheme.drawButton(g, bottomLabel, 8, pressedButtons[3], true);
				return;
			case 3 :
				g.drawImage(titleImage, 180, 0, 17);
				g.drawImage(logoImage, 180, titleImage.getHeight() + 100 + 50, 17);
				g.setFont(UiTheme.smallFont);
				g.setColor(0xFFFFFF);

				// The first three about lines sit 30 px apart starting 50 px below the title, and
				// the logo is 150 px below the title; the last three follow the logo, the first 90
				// px below it because i starts at 3.
				for (int i = 0; i < 3; i++) {
					g.drawString(Strings.aboutLines[i], 180, titleImage.getHeight() + i * 30 + 50, 17);
				}

				for (int i = 3; i < 6; i++) {
					g.drawString(Strings.aboutLines[i], 180, titleImage.getHeight() + 150 + logoImage.getHeight() + i * 30, 17);
				}

				UiTheme.drawButton(g, bottomLabel, 8, pressedButtons[3], true);
				return;
			case 4 :
				g.drawImage(titleImage, 0, 0, 0);
				g.drawImage(titleFrame, 180, titleImage.getHeight(), 17);
				g.drawImage(setTitleImage, 180, titleImage.getHeight() + 20, 17);

				// Each row shows the right half of setFrame.png when pressed and the left half
				// otherwise, anchored TOP|HCENTER at buttonX; with buttonY 220 and spacing 110 the
				// rows start at 220, 330 and 440.
				if (pressedButtons[10]) {
					g.drawRegion(setFrameImage, setFrameHalfWidth, 0, setFrameHalfWidth, setFrameHeight, 0, buttonX, buttonY, 17);
				}
				else {
					g.drawRegion(setFrameImage, 0, 0, setFrameHalfWidth, setFrameHeight, 0, buttonX, buttonY, 17);
				}

				if (pressedButtons[11]) {
					g.drawRegion(setFrameImage, setFrameHalfWidth, 0, setFrameHalfWidth, setFrameHeight, 0, buttonX, buttonY + buttonSpacing, 17);
				}
				else {
					g.drawRegion(setFrameImage, 0, 0, setFrameHalfWidth, setFrameHeight, 0, buttonX, buttonY + buttonSpacing, 17);
				}

				if (pressedButtons[12]) {
					g.drawRegion(setFrameImage, setFrameHalfWidth, 0, setFrameHalfWidth, setFrameHeight, 0, buttonX, buttonY + (buttonSpacing << 1), 17);
				}
				else {
					g.drawRegion(setFrameImage, 0, 0, setFrameHalfWidth, setFrameHeight, 0, buttonX, buttonY + (buttonSpacing << 1), 17);
				}

				g.setFont(UiTheme.smallFont);
				g.setColor(0xFFFFFF);
				// Option names sit 3 px above each row, anchored at the bottom; the current values
				// start 8 px into the row.
				g.drawString(Strings.optionNames[1], buttonX, buttonY - 3, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawString(Strings.optionNames[2], buttonX, buttonY + buttonSpacing - 3, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawString(Strings.optionNames[3], buttonX, buttonY + (buttonSpacing << 1) - 3, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawString(Strings.optionValues[1][photoSizeOption], buttonX, buttonY + 8, 17);
				g.drawString(Strings.optionValues[2][soundOption], buttonX, buttonY + buttonSpacing + 8, 17);
				// UiTheme.sensitivity cycles 0..2 and indexes its value row directly.
				g.drawString(Strings.optionValues[3][UiTheme.sensitivity], buttonX, buttonY + (buttonSpacing << 1) + 8, 17);

				UiTheme.drawButton(g, bottomLabel, 8, pressedButtons[3], true);
				break;
			case 5 :
				g.setColor(0xFFFFFF);
				g.drawString(Strings.exitPromptLine1, 180, 300, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawString(Strings.exitPromptLine2, 180, 340, 17);
				UiTheme.drawButton(g, Strings.okLabel, 7, pressedButtons[2], false);
				UiTheme.drawButton(g, Strings.backLabel, 8, pressedButtons[3], false);
				return;
		}
	}

	/**
	 * Only screens 0 and 1 animate: the 61st tick moves from the logo to the menu, and on the menu
	 * animationFrame wraps from 15 to 0.
	 */
	public final void onTick() {
		switch (screenState) {
			case 0 :
				++frameCounter;
				if (frameCounter > 60) {
					setScreen((byte) 1);
				}
				break;
			case 1 :
				++animationFrame;
				if (animationFrame >= 16) {
					animationFrame = 0;
				}
				break;
		}
	}

	// Returns the index of the button under the point, or -1 if none.
	private int hitTest(int x, int y) {
		int index = -1;

		// The soft-key strip below y 580 is checked first on every screen and split at x 180, so x
		// exactly 180 hits neither side; after that each screen tests its own regions, and the
		// first match wins.
		if (x < 180 && y > 580) {
			index = 2;
		}
		else if (x > 180 && y > 580) {
			index = 3;
		}
		else {
			switch (screenState) {
				case 1 :
					if (x > 74 && x < 137 && y > 434 && y < 503) {
						index = 4;
					}
					else if (x > 219 && x < 282 && y > 434 && y < 503) {
						index = 5;
					}
					else if (x > 7 && x < 102 && y > 4 && y < 30) {
						index = 13;
					}
					else if (x > 39 && x < 321 && y > 277 && y < 364) {
						index = 0;
					}
					break;
				case 2 :
					if (x > 55 && x < 125 && y > 493 && y < 570) {
						index = 6;
					}
					else if (x > 234 && x < 304 && y > 493 && y < 570) {
						index = 7;
					}
					else if (x > 80 && y > scrollY && y < scrollY + 240) {
						index = 8;
					}
					break;
				case 4 :
					// Row k accepts y strictly between buttonY + k * buttonSpacing and that plus
					// setFrameHeight, so row 1 needs y > 330; setFrameHeight stays 0 until screen
					// 4 loads its image, so no row matches before then.
					if (x > 40 && x < 320) {
						if (y > buttonY && y < buttonY + setFrameHeight) {
							index = 10;
						}
						else if (y > buttonY + buttonSpacing && y < buttonY + setFrameHeight + buttonSpacing) {
							index = 11;
						}
						else if (y > buttonY + (buttonSpacing << 1) && y < buttonY + setFrameHeight + (buttonSpacing << 1)) {
							index = 12;
						}
					}
					break;
			}
		}

		return index;
	}

	/**
	 * Only records and highlights the hit; the action waits for the release.
	 */
	public final void onPointerPressed(int x, int y) {
		hitIndex = hitTest(x, y);
		if (hitIndex >= 0) {
			pressedButtons[hitIndex] = true;
		}
	}

	/**
	 * Text shift per drag step for each chapter: 5, 6, 8, 6, 8 and 30 px for chapters 0..5, and no
	 * shift for any other chapter. scrollY travels from 83 to 243 in 32 steps of 5, so chapter 0
	 * moves 160 px in all and chapter 5 moves 960 px.
	 */
	private void increaseScroll() {
		switch (chapterIndex) {
			case 0 :
				scrollOffset += 5;
				return;
			case 1 :
				scrollOffset += 6;
				return;
			case 2 :
				scrollOffset += 8;
				return;
			case 3 :
				scrollOffset += 6;
				return;
			case 4 :
				scrollOffset += 8;
				return;
			case 5 :
				scrollOffset += 30;
				return;
		}
	}

	/**
	 * Mirrors increaseScroll with the same per-chapter steps.
	 */
	private void decreaseScroll() {
		switch (chapterIndex) {
			case 0 :
				scrollOffset -= 5;
				return;
			case 1 :
				scrollOffset -= 6;
				return;
			case 2 :
				scrollOffset -= 8;
				return;
			case 3 :
				scrollOffset -= 6;
				return;
			case 4 :
				scrollOffset -= 8;
				return;
			case 5 :
				scrollOffset -= 30;
				return;
		}
	}

	/**
	 * Only screen 2 scrolls, and only while the drag is inside the scroll area; equal y values
	 * change nothing. Since increases stop at the 243 clamp and a drop below 83 resets the offset,
	 * scrollOffset stays equal to the chapter step times (scrollY - 83) / 5.
	 */
	public final void onDrag(int x, int y) {
		previousY = lastY;
		lastY = y;

		if (screenState == 2) {
			if (x > 80 && y > scrollY && y < scrollY + 240) {
				pressedButtons[8] = true;
				if (x < splitX) {
					if (lastY > previousY) {
						scrollY -= 5;
						this.decreaseScroll();
						// Past the top, scrollY clamps to 83 and the text goes back to its start.
						if (scrollY < 83) {
							scrollY = 83;
							scrollOffset = 0;
						}
					}
					else if (lastY < previousY) {
						scrollY += 5;
						// Beyond 243, scrollY clamps and the text stops moving.
						if (scrollY <= 243) {
							increaseScroll();
						}
						else {
							scrollY = 243;
						}
					}
				}
				else if (lastY > previousY) {
					scrollY += 5;
					if (scrollY <= 243) {
						increaseScroll();
					}
					else {
						scrollY = 243;
					}
				}
				else if (lastY < previousY) {
					scrollY -= 5;
					this.decreaseScroll();
					if (scrollY < 83) {
						scrollY = 83;
						scrollOffset = 0;
					}
				}
			}
		}
	}

	/**
	 * Frees the player and stream while the canvas is hidden and asks for garbage collection; with
	 * a null player there is nothing to free, and onShow builds a new player.
	 */
	public final void onHide() {
		try {
			if (player == null) return;
			
			volumeControl = null;
			player.deallocate();
			player.close();
			player = null;
			musicStream.close();
			musicStream = null;
			System.gc();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the player only when onHide has dropped it, choosing the track by time parity
	 * again, and resumes the music only on screen 1 with sound on.
	 */
	public final void onShow() {
		try {
			if (player != null) return;
			
			long temp = System.currentTimeMillis();
			System.out.println("temp = " + temp + "   (int)temp % 2 = " + ((int) (temp % 2)));
			musicStream = getClass().getResourceAsStream(musicPaths[((int) (temp % 2))]);
			player = Manager.createPlayer(musicStream, "audio/amr");
			player.realize();
			player.prefetch();
			volumeControl = (VolumeControl) player.getControl("VolumeControl");
			volumeControl.setLevel(50);
			if (screenState == 1 && UiTheme.soundOn && player != null && player.getState() != Player.STARTED) {
				player.start();
			}
		} 
		catch (IOException e) {
			e.printStackTrace();
		} 
		catch (MediaException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every highlight clears on release; an action runs only when the release hits the same button
	 * as the press, so sliding off a button cancels it.
	 */
	public final void onPointerReleased(int x, int y) {
		int pressedIndex = this.hitIndex;
		hitIndex = hitTest(x, y);

		for (int i = 0; i < this.pressedButtons.length; i++) {
			pressedButtons[i] = false;
		}

		if (hitIndex != -1 && hitIndex == pressedIndex) {
			switch (screenState) {
				case 0 :
					break;
				case 1 :
					switch (pressedIndex) {
						case 0 :
							if (gameLevel > 0) {
								MainCanvas.switchTo(new AvatarCanvas((byte) 0));
								return;
							}

							MainCanvas.switchTo(new AvatarCanvas((byte) 6));
							return;
						case 2 :
							this.setScreen((byte) 4);
							return;
						case 3 :
							AvatarMIDlet.exitApp();
							return;
						case 4 :
							setScreen((byte) 2);
							return;
						case 5 :
							setScreen((byte) 3);
							return;
					}
					break;
				case 2 :
					switch (pressedIndex) {
						case 2 :
							break;
						case 3 :
							setScreen((byte) 1);
							return;
						case 6 :
							// Paging wraps: going back from chapter 0 reaches chapterCount - 1,
							// and going forward past the last reaches 0; either way the scroll
							// resets to the top.
							--chapterIndex;
							scrollOffset = 0;
							scrollY = 83;
							if (chapterIndex < 0) {
								chapterIndex = chapterCount - 1;
								break;
							}

							return;
						case 7 :
							++chapterIndex;
							scrollY = 83;
							scrollOffset = 0;
							if (chapterIndex >= chapterCount) {
								chapterIndex = 0;
								break;
							}

							return;
						case 8 :
							return;
					}
					break;
				case 3 :
					switch (pressedIndex) {
						case 2 :
							break;
						case 3 :
							setScreen((byte) 1);
							return;
						default :
							break;
					}

					return;
				case 4 :
					switch (pressedIndex) {
						case 3 :
							setScreen((byte) 1);
							return;
						case 9 :
							return;
						case 10 :
							// Flips between 0 and 1, then stores the matching photo size.
							if (photoSizeOption == 0) {
								photoSizeOption = 1;
							}
							else {
								photoSizeOption = 0;
							}

							// onEnter reads photoSize back into photoSizeOption, so 360 and 290 must
							// match the test there.
							if (photoSizeOption == 0) {
								UiTheme.photoSize = 360;
							}
							else {
								UiTheme.photoSize = 290;
							}

							return;
						case 11 :
							// Toggles music: starts it unless already STARTED, or stops it
							// if it is playing.
							UiTheme.soundOn = !UiTheme.soundOn;

							try {
								if (UiTheme.soundOn) {
									soundOption = 0;
									System.out.println("state = " + player.getState());
									if (player != null && player.getState() != Player.STARTED) {
										if (player.getState() != Player.PREFETCHED) {
											player.prefetch();
										}
										
										player.start();
									}
								}
								else {
									soundOption = 1;
									System.out.println("state = " + player.getState());
									if (player != null && player.getState() == Player.STARTED) {
										player.stop();
									}
								}
							}
							catch (Exception e) {
								e.printStackTrace();
							}

							return;
						case 12 :
							// Cycles the sensitivity through 0, 1, 2 and back to 0.
							++UiTheme.sensitivity;
							if (UiTheme.sensitivity <= 2) {
								break;
							}

							UiTheme.sensitivity = 0;
							break;
						default :
							break;
					}
					break;
				case 5 :
					switch (pressedIndex) {
						case 2 :
							// The left soft key sets openStoreOnExit before exiting; the right one
							// clears it and returns to the menu.
							AvatarMIDlet.openStoreOnExit = true;
							AvatarMIDlet.exitApp();
							return;
						case 3 :
							AvatarMIDlet.openStoreOnExit = false;
							setScreen((byte) 1);
							return;
					}
			}
		}
	}
}
