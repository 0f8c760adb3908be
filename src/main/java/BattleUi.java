/*
 * Draws the screens of a battle game on a 176 by 204 pixel MIDP Graphics: the title prompt, map,
 * menus, list dialogs, battle bar, message boxes, scrolling toasts and the pause screen. The
 * constructor loads fixed image atlases and cuts them into SpriteFrame regions that the draw
 * methods paint. The title, map, player and enemy images are loaded and dropped through separate
 * load and unload pairs, so each draw method that uses one of them needs its load call first.
 * Larger screens are built from shared helpers such as drawFrame, drawTopBar, drawBorderedBox and
 * drawHighlightBox, and message text goes through parseMarkup before it is wrapped or scrolled.
 * Layout code treats every character as 16 pixels wide when it centres or wraps text, and most
 * GameData tables are indexed from 1.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleUi {
	/**
	 * Only filled by loadTitleImage and read by drawMusicPrompt.
	 */
	private Image titleImage;
	private Image tileImage;
	private Image uiAtlas;
	private Image hudAtlas;
	private Image iconAtlas;
	private Image playerImage;
	private Image enemyImage;
	private Image effectAtlas;
	/**
	 * Only filled by loadMapImage and read by drawMapBackground.
	 */
	private Image mapImage;

    
	/**
	 * Regions cut from the atlases in the constructor; paired fields such as cornerTopLeft and
	 * cornerTopRight share one source rectangle and differ only in the last constructor argument.
	 */
	private SpriteFrame cornerTopLeft;
	private SpriteFrame cornerTopRight;
	private SpriteFrame buttonNormal;
	private SpriteFrame buttonSelected;
	private SpriteFrame slotDisabled;
	private SpriteFrame topBar;
	/**
	 * Five-entry arrays indexed by slot number 0 to 4; the HUD draws slot i at x = i * 35 + 2.
	 */
	private SpriteFrame[] slotOn;
	private SpriteFrame[] slotOff;
	private SpriteFrame dividerTop;
	private SpriteFrame dividerBottom;
	private SpriteFrame dividerSmall;
	private SpriteFrame listItemBg;
	private SpriteFrame checkbox;
	private SpriteFrame cursorArrow;
	private SpriteFrame dotFilled;
	private SpriteFrame dotEmpty;
	private SpriteFrame selectorLeft;
	private SpriteFrame selectorRight;
	private SpriteFrame indicatorBig;
	private SpriteFrame indicatorSmall;
	private SpriteFrame arrowLeft;
	private SpriteFrame arrowLeftAlt;
	private SpriteFrame frameTopLeft;
	private SpriteFrame frameTopLeftAlt;
	private SpriteFrame frameBottomLeft;
	private SpriteFrame frameBottomLeftAlt;
	private SpriteFrame frameTopRight;
	private SpriteFrame frameTopRightAlt;
	private SpriteFrame frameBottomRight;
	private SpriteFrame frameBottomRightAlt;
	private SpriteFrame effectSmall;
	private SpriteFrame effectLarge;
	/**
	 * overlay is painted over menus by drawOverlay and drawMenuWithOptions; effectOverlay is the
	 * configurable popup driven by setOverlay and clearOverlay.
	 */
	private CharacterSprite overlay;
	private CharacterSprite effectOverlay;

	public BattleUi() {
		// A failed load is only printed, so the constructor goes on and builds the frames below
		// from whatever images did load.
		try {
			tileImage = Image.createImage("/img/temp4.png");
			uiAtlas = Image.createImage("/img/temp3.png");
			hudAtlas = Image.createImage("/img/temp2.png");
			iconAtlas = Image.createImage("/img/temp1.png");
			effectAtlas = Image.createImage("/img/effect.png");
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		cornerTopLeft = new SpriteFrame(uiAtlas, 0, 0, 39, 62, 2);
		cornerTopRight = new SpriteFrame(uiAtlas, 0, 0, 39, 62, 0);
		buttonNormal = new SpriteFrame(uiAtlas, 0, 62, 46, 16, 0);
		buttonSelected = new SpriteFrame(uiAtlas, 0, 62, 46, 16, 2);
		slotDisabled = new SpriteFrame(hudAtlas, 146, 46, 32, 19, 0);
		topBar = new SpriteFrame(hudAtlas, 0, 0, 176, 19, 0);
		slotOn = new SpriteFrame[5];
		slotOff = new SpriteFrame[5];

		// The atlas slots sit 35 pixels apart and are 32 wide, giving x = 2, 37, 72, 107, 142; lit
		// slots come from row y 19 and dimmed ones from row y 65.
		for (int i = 0; i < 5; i++) {
			slotOn[i] = new SpriteFrame(hudAtlas, 2 + i * 35, 19, 32, 19, 0);
			slotOff[i] = new SpriteFrame(hudAtlas, 2 + i * 35, 65, 32, 19, 0);
		}

		cursorArrow = new SpriteFrame(hudAtlas, 135, 46, 11, 13, 0);

		dividerTop = new SpriteFrame(hudAtlas, 0, 38, 176, 4, 0);
		dividerBottom = new SpriteFrame(hudAtlas, 0, 42, 176, 4, 0);
		dividerSmall = new SpriteFrame(hudAtlas, 121, 58, 8, 2, 0);
		listItemBg = new SpriteFrame(hudAtlas, 0, 46, 121, 19, 0);
		dotFilled = new SpriteFrame(iconAtlas, 45, 48, 7, 7, 0);
		dotEmpty = new SpriteFrame(iconAtlas, 52, 48, 7, 7, 0);
		checkbox = new SpriteFrame(uiAtlas, 39, 0, 9, 16, 0);
		selectorLeft = new SpriteFrame(iconAtlas, 22, 33, 13, 13, 2);
		selectorRight = new SpriteFrame(iconAtlas, 22, 33, 13, 13, 0);
		indicatorBig = new SpriteFrame(iconAtlas, 36, 23, 21, 25, 0);
		indicatorSmall = new SpriteFrame(iconAtlas, 34, 0, 25, 23, 0);
		arrowLeft = new SpriteFrame(iconAtlas, 0, 33, 22, 24, 0);
		arrowLeftAlt = new SpriteFrame(iconAtlas, 0, 33, 22, 24, 2);
		frameTopLeft = new SpriteFrame(iconAtlas, 0, 0, 17, 17, 0);
		frameTopLeftAlt = new SpriteFrame(iconAtlas, 0, 0, 17, 17, 2);
		frameBottomLeft = new SpriteFrame(iconAtlas, 0, 16, 17, 17, 0);
		frameBottomLeftAlt = new SpriteFrame(iconAtlas, 0, 16, 17, 17, 2);
		frameTopRight = new SpriteFrame(iconAtlas, 17, 0, 17, 17, 0);
		frameTopRightAlt = new SpriteFrame(iconAtlas, 17, 0, 17, 17, 2);
		frameBottomRight = new SpriteFrame(iconAtlas, 17, 16, 17, 17, 0);
		frameBottomRightAlt = new SpriteFrame(iconAtlas, 17, 16, 17, 17, 2);
		effectSmall = new SpriteFrame(effectAtlas, 21, 0, 12, 24, 0);
		effectLarge = new SpriteFrame(effectAtlas, 0, 0, 21, 24, 0);
		overlay = new CharacterSprite();
		// The menu overlay starts as type 0, while effectOverlay keeps its default until
		// setOverlay is called.
		overlay.setType(0);
		effectOverlay = new CharacterSprite();
	}

	/**
	 * Loaded on demand so the title art is held only while the title prompt is shown; call
	 * unloadTitleImage to drop it.
	 */
	public void loadTitleImage() {
		try {
			titleImage = Image.createImage("/img/title.png");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public void unloadTitleImage() {
		titleImage = null;
	}

	public void loadMapImage() {
		try {
			mapImage = Image.createImage("/img/map.png");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public void unloadMapImage() {
		mapImage = null;
	}

	/**
	 * Needs loadMapImage first; areaId is 1-based, so area 1 reads the first entry of
	 * GameData.indicatorX and indicatorY.
	 */
	public void drawMapBackground(Graphics graphics, int areaId, int width, int height, boolean showIndicator) {
		graphics.drawImage(mapImage, width, height, 0);
		if (showIndicator) {
			indicatorBig.paintFrame(graphics, GameData.indicatorX[areaId - 1], GameData.indicatorY[areaId - 1]);
		}
	}

	/**
	 * The path is built from the id, so playerId 3 loads "/img/P3.png"; a missing file leaves the
	 * previous image in place and only prints the error.
	 */
	public void loadPlayerImage(int playerId) {
		try {
			playerImage = Image.createImage("/img/P" + playerId + ".png");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public void unloadPlayerImage() {
		playerImage = null;
	}

	/**
	 * Works like loadPlayerImage with an "E" prefix; drawEnemyImage reads the loaded image.
	 */
	public void loadEnemyImage(int enemyId) {
		try {
			enemyImage = Image.createImage("/img/E" + enemyId + ".png");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public void unloadEnemyImage() {
		enemyImage = null;
	}

	/**
	 * Nulls the listed images and frames so they can be collected; no load method rebuilds the
	 * atlases or frames, so this is meant for teardown.
	 */
	public void releaseAllImages() {
		titleImage = null;
		tileImage = null;
		uiAtlas = null;
		hudAtlas = null;
		iconAtlas = null;
		playerImage = null;
		enemyImage = null;
		cornerTopLeft = null;
		cornerTopRight = null;
		buttonNormal = null;
		buttonSelected = null;
		slotDisabled = null;
		topBar = null;
		slotOn = null;
		slotOff = null;
		dividerTop = null;
		dividerBottom = null;
		dividerSmall = null;
		listItemBg = null;
		checkbox = null;
		cursorArrow = null;
		dotFilled = null;
		dotEmpty = null;
		selectorLeft = null;
		selectorRight = null;
		indicatorBig = null;
		indicatorSmall = null;
		arrowLeft = null;
		arrowLeftAlt = null;
		frameTopLeft = null;
		frameTopLeftAlt = null;
		frameBottomLeft = null;
		frameBottomLeftAlt = null;
		frameTopRight = null;
		frameTopRightAlt = null;
		frameBottomRight = null;
		frameBottomRightAlt = null;
        overlay = null;
		effectOverlay = null;
	}

	/**
	 * The order matters because later calls paint over earlier ones: the top 64 pixels are
	 * cleared, the corner buttons and the slot bar at y 185 follow, then the player image at y 64
	 * and the closed action divider at y 113.
	 */
	public void drawBattleScreen(Graphics graphics, int activeSlot) {
		fillRectWithColor(graphics, 0, 0, 176, 64, 0);
		drawCornerButtons(graphics);
		drawTopBar(graphics, activeSlot);
		drawPlayerImage(graphics);
		drawActionBar(graphics, false, 0);
	}

	/**
	 * When visible, slotCount marks 8 by 2 pixels in size are spaced 10 pixels apart from x 4; for
	 * example 3 marks land at x 4, 14 and 24.
	 */
	public void drawActionBar(Graphics graphics, boolean visible, int slotCount) {
		if (visible) {
			dividerBottom.paintFrame(graphics, 0, 113);

			for (int i = 0; i < slotCount; i++) {
				dividerSmall.paintFrame(graphics, 4 + i * 10, 114);
			}
		} else {
			dividerTop.paintFrame(graphics, 0, 113);
		}
	}

	public void drawListDialog(
		Graphics graphics,
		String title,
		String[] entries,
		int startIndex
	) {
		int leftMargin = 8;
		int count = entries.length;
		int rowCount = 11;
		// With 11 rows the nine text rows take 162 pixels, so dialogTop = (204 - 162) / 2 = 21 and
		// the separators fall at y 21, 39 and so on down to 183.
		int dialogTop = (204 - (rowCount - 2) * 18) / 2;
		int visibleRows = rowCount - 2;

		drawTiledBackground(graphics);
		drawFrame(graphics, 0, 0, 176, 203, false);

		// Ten separators bound the nine visible rows.
		for (int i = 0; i < rowCount - 1; i++) {
			graphics.setColor(1723468);
			graphics.drawLine(4, dialogTop + i * 18, 172, dialogTop + i * 18);
		}

		// Face 0, style 0 and size 8 in MIDP mean the system face, plain style and large size;
		// later text in this method uses this font.
		graphics.setFont(Font.getFont(0, 0, 8));
		graphics.setColor(9744303);
		// The title is centred using 16 pixels per character and placed above the first separator:
		// (21 - 16) / 2 = 2, so a four-character title is drawn at (56, 2).
		graphics.drawString(
			title,
			(176 - 16 * title.length()) / 2,
			(dialogTop - 16) / 2,
			0
		);

		// Rows stop at the end of the array, and a startIndex past the end draws no rows;
		// entries[startIndex] is the first row, so scrolling means calling again with a larger
		// startIndex.
		for (int i = 0; i < visibleRows && i < count - startIndex; i++) {
			graphics.drawString(
				entries[i + startIndex],
				leftMargin,
				dialogTop + 2 + i * 18,
				0
			);
		}

		// The page hint appears only when the list is longer than one page, centred in the band
		// below the last separator at y 204 - 37 / 2 = 186.
		if (count > visibleRows) {
			String hint = "按上下键翻页";
			graphics.drawString(
				hint,
				(176 - 16 * hint.length()) / 2,
				204 - (dialogTop + 16) / 2,
				0
			);
		}
	}

	public void drawPlayerImage(Graphics graphics) {
		graphics.drawImage(playerImage, 0, 64, 0);
	}

	/**
	 * State 0 asks whether to turn music on, with "否" on the left and "是" on the right; state 1
	 * shows the continue prompt; any other state draws only the title image, which needs
	 * loadTitleImage first.
	 */
	public void drawMusicPrompt(Graphics graphics, int state) {
		int promptY = 172;
		graphics.drawImage(titleImage, 0, 0, 0);
		graphics.setFont(Font.getFont(0, 0, 8));
		graphics.setColor(16777215);

		if (state == 0) {
			graphics.drawString(
				"是否打开音乐",
				(176 - "是否打开音乐".length() * 16) / 2,
				promptY,
				0
			);
			graphics.drawString("否", 4, promptY + 8, 0);
			graphics.drawString("是", 156, promptY + 8, 0);
		} else if (state == 1) {
			graphics.drawString(
				"按右软键继续",
				(176 - "按右软键继续".length() * 16) / 2,
				promptY,
				0
			);
		}
	}

	/**
	 * enemyId is 1-based and picks the screen position from GameData.enemyX and enemyY; the image
	 * comes from loadEnemyImage.
	 */
	public void drawEnemyImage(Graphics graphics, int enemyId) {
		graphics.drawImage(enemyImage, GameData.enemyX[enemyId - 1], GameData.enemyY[enemyId - 1], 0);
	}

	/**
	 * Uses the same 35-pixel slot spacing as the bar, so slot 0 gets the arrow at x 26 and slot 4
	 * at x 166.
	 */
	public void drawSlotMarker(Graphics graphics, int slotIndex) {
		cursorArrow.paintFrame(graphics, 26 + slotIndex * 35, 192);
	}

	public void drawOverlay(Graphics graphics) {
		overlay.paint(graphics, 0, 0);
	}

	/**
	 * A type of 0 means hidden, so the popup is skipped until setOverlay sets another type.
	 */
	public void drawPopupIfVisible(Graphics graphics) {
		if (effectOverlay.getType() != 0) {
			effectOverlay.paint(graphics, 0, 0);
		}
	}

	public void setOverlay(int mode, int color) {
		effectOverlay.setType(mode);
		effectOverlay.setPartMode(color);
	}

	public void clearOverlay() {
		effectOverlay.releaseImage();
	}

	/**
	 * Frame 1 adds the small piece 7 pixels to the left, just below the 24-pixel-high large frame;
	 * any other frame value draws only the large piece.
	 */
	public void drawCursor(Graphics graphics, int x, int y, int frame) {
		effectLarge.paintFrame(graphics, x, y);

		if (frame == 1) {
			effectSmall.paintFrame(graphics, x - 7, y + 24);
		}
	}

	/**
	 * The 17 by 17 corner pieces sit at the four corners and lines fill the edges between them;
	 * headerVisible only selects the other set of corner frames. For example, a 176 by 203 frame
	 * at (0, 0) has corners at (0, 0), (159, 0), (0, 186) and (159, 186).
	 */
	public void drawFrame(
		Graphics graphics,
		int x,
		int y,
		int width,
		int height,
		boolean headerVisible
	) {
		if (headerVisible) {
			frameTopRight.paintFrame(graphics, x, y);
			frameTopRightAlt.paintFrame(graphics, x + width - 17, y);
			frameBottomRight.paintFrame(graphics, x, y + height - 17);
			frameBottomRightAlt.paintFrame(graphics, x + width - 17, y + height - 17);
		} else {
			frameTopLeft.paintFrame(graphics, x, y);
			frameTopLeftAlt.paintFrame(graphics, x + width - 17, y);
			frameBottomLeft.paintFrame(graphics, x, y + height - 17);
			frameBottomLeftAlt.paintFrame(graphics, x + width - 17, y + height - 17);
		}

		// The top, left and right edges are two lines deep, each in its own colour, while the
		// bottom edge is one line in a third colour.
		graphics.setColor(5405820);
		graphics.drawLine(x + 17, y, x + width - 17, y);
		graphics.drawLine(x, y + 17, x, y + height - 17);
		graphics.drawLine(x + width - 1, y + 17, x + width - 1, y + height - 17);
		graphics.setColor(13107);
		graphics.drawLine(x + 17, y + 1, x + width - 17, y + 1);
		graphics.drawLine(x + 1, y + 17, x + 1, y + height - 17);
		graphics.drawLine(x + width - 2, y + 17, x + width - 2, y + height - 17);
		graphics.setColor(1723468);
		graphics.drawLine(x + 17, y + height - 1, x + width - 17, y + height - 1);
	}

	public void drawSkillList(
		Graphics graphics,
		int[] skillIds,
		int count,
		int selectedIndex
	) {
		int left = 17;
		int top = 116;
		int width = 146;
		int height = 69;
		// The frame is 146 wide, so the three separators below run from x 21 to x 159 at y 133,
		// 150 and 167, splitting it into four 17-pixel rows.
		drawFrame(graphics, left, top, width, height, false);

		for (int i = 0; i < 3; i++) {
			graphics.setColor(1723468);
			graphics.drawLine(
				left + 4,
				top + (i + 1) * 17,
				left + 80 + 62,
				top + (i + 1) * 17
			);
		}

		// skillIds holds 1-based item ids, and only the first count of them are drawn, each
		// centred in the frame: a four-character name starts at 17 + (146 - 64) / 2 = 58.
		for (int i = 0; i < count; i++) {
			graphics.setColor(5405820);
			graphics.drawString(
				GameData.itemNames[skillIds[i] - 1],
				left + (width - GameData.itemNames[skillIds[i] - 1].length() * 16) / 2,
				top + 1 + i * 17,
				0
			);
		}

		// The selected row is drawn again in a highlight colour over its plain copy, then
		// bracketed by the selectors at x 29 and x 138; selectedIndex must point at a filled entry
		// of skillIds.
		graphics.setColor(12705759);
		graphics.drawString(
			GameData.itemNames[skillIds[selectedIndex] - 1],
			left + (width - GameData.itemNames[skillIds[selectedIndex] - 1].length() * 16) / 2,
			top + 1 + selectedIndex * 17,
			0
		);
		selectorLeft.paintFrame(graphics, left + 12, top - 1 + selectedIndex * 17);
		selectorRight.paintFrame(graphics, left + 80 + 41, top - 1 + selectedIndex * 17);
	}

	public void drawStatBars(Graphics graphics, int[] values) {
		int top = 116;

		int left = 16;
		int width = 146;
		int height = 69;
		drawFrame(graphics, left, top, width, height, false);

		for (int i = 0; i < 3; i++) {
			graphics.setColor(1723468);
			graphics.drawLine(
				left + 4,
				top + (i + 1) * 17,
				left + 80 + 62,
				top + (i + 1) * 17
			);
		}

		graphics.setFont(Font.getFont(0, 0, 8));

		// Names come from GameData.partyNames entries 1 to 4, so index 0 of that table is not
		// shown here.
		for (int i = 0; i < 4; i++) {
			graphics.setColor(12705759);
			graphics.drawString(GameData.partyNames[i + 1], left + 12, top + 1 + i * 17, 0);
		}

		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 5; j++) {
				// A dot j is filled when the value reaches 17 * (j + 1) / 5 with integer division,
				// giving thresholds 3, 6, 10, 13 and 17; a value of 10 therefore shows three
				// filled and two empty dots.
				if (values[i] >= 17 * (j + 1) / 5) {
					dotFilled.paintFrame(graphics, left + 14 + 80 + j * 8, top - 9 + (i + 1) * 17);
				} else {
					dotEmpty.paintFrame(graphics, left + 14 + 80 + j * 8, top - 9 + (i + 1) * 17);
				}
			}
		}
	}

	/**
	 * Two 33-pixel boxes side by side at x 100 and x 134; the side whose turn it is gets the
	 * header corners, and turnState % 4 animates that side's icon.
	 */
	public void drawTurnIndicator(Graphics graphics, boolean playerTurn, int turnState) {
		int left = 100;
		int top = 134;

		if (playerTurn) {
			drawFrame(graphics, left, top, 33, 33, true);
			drawFrame(graphics, left + 34, top, 33, 33, false);

			// During the player's turn, phases 0 and 1 show the big indicator and phases 2 and 3
			// the small one; a negative turnState gives a negative remainder in Java and so also
			// shows the small one.
			if (turnState % 4 != 0 && turnState % 4 != 1) {
				indicatorSmall.paintFrame(graphics, left + 4, top + 4);
			} else {
				indicatorBig.paintFrame(graphics, left + 6, top + 3);
			}

			indicatorBig.paintFrame(graphics, left + 40, top + 3);
		} else {
			drawFrame(graphics, left, top, 33, 33, false);
			drawFrame(graphics, left + 34, top, 33, 33, true);

			// During the enemy's turn, phases 0 and 2 show the big indicator while phases 1 and 3
			// swap between the two arrow frames; a negative turnState matches none of these and
			// leaves the right box without an icon.
			if (turnState % 4 == 0 || turnState % 4 == 2) {
				indicatorBig.paintFrame(graphics, left + 40, top + 3);
			} else if (turnState % 4 == 1) {
				arrowLeftAlt.paintFrame(graphics, left + 39, top + 5);
			} else if (turnState % 4 == 3) {
				arrowLeft.paintFrame(graphics, left + 39, top + 5);
			}

			indicatorBig.paintFrame(graphics, left + 6, top + 3);
		}
	}

	/**
	 * Only visibleRows values of 2 and 3 draw anything, and entries must hold at least that many
	 * strings. With 2 rows the rows sit at y 126 and 146; with 3 rows at y 116, 136 and 156.
	 */
	public void drawSelectionList(
		Graphics graphics,
		String[] entries,
		int visibleRows,
		int selectedIndex
	) {
		int left = 48;
		int top = 116;
		int rowCount = 3;
		int rowWidth = 121;

		if (visibleRows == 2) {
			for (int i = 0; i < 2; i++) {
				listItemBg.paintFrame(graphics, left, top + 10 + i * 20);
				graphics.setColor(9744303);
				graphics.drawString(
					entries[i],
					left + (rowWidth - entries[i].length() * 16) / 2,
					top + 10 + i * 20,
					0
				);
			}

			// The arrow sits at the right end of the row background, at x 48 + 121 - 9 = 160, and
			// 8 pixels lower than the row text.
			cursorArrow.paintFrame(graphics, left + rowWidth - 9, top + 18 + selectedIndex * 20);
			graphics.setColor(6179100);
			graphics.drawString(
				entries[selectedIndex],
				left + (rowWidth - entries[selectedIndex].length() * 16) / 2,
				top + 10 + selectedIndex * 20,
				0
			);
		} else if (visibleRows == 3) {
			for (int i = 0; i < rowCount; i++) {
				listItemBg.paintFrame(graphics, left, top + i * 20);
				graphics.setColor(9744303);
				graphics.drawString(
					entries[i],
					left + (rowWidth - entries[i].length() * 16) / 2,
					top + i * 20,
					0
				);
			}

			cursorArrow.paintFrame(graphics, left + rowWidth - 9, top + 8 + selectedIndex * 20);
			graphics.setColor(6179100);
			graphics.drawString(
				entries[selectedIndex],
				left + (rowWidth - entries[selectedIndex].length() * 16) / 2,
				top + selectedIndex * 20,
				0
			);
		}
	}

	public void drawMessageBox(
		Graphics graphics,
		int speakerId,
		String text,
		int textColor,
		boolean showSpeakerTag
	) {
		// The box is 8 * 16 + 4 = 132 wide and 3 * 17 + 5 = 56 high, sized for eight characters
		// per row and three rows.
		int charsPerRow = 8;
		int contentRows = 3;
		int boxX = 42;
		int boxY = 122;
		String markedText = parseMarkup(text);
		graphics.setFont(Font.getFont(0, 0, 8));

		// Speaker 0 means a system message near the lower middle of the screen; any other id draws
		// a speaker box at the top left titled with GameData.partyNames[speakerId].
		if (speakerId == 0) {
			if (showSpeakerTag) {
				drawBorderedBox(graphics, boxX, boxY, charsPerRow * 16 + 4, contentRows * 17 + 5, 13158, 10079487, 2);
				graphics.setColor(16777113);
				graphics.drawString("[战斗信息]", boxX + 3, boxY + 3, 0);
				graphics.setColor(textColor);

				// The tagged variant starts text one row lower so the tag fills row 0. The loop
				// runs length / 8 + 1 times, so a 10-character text gives rows of 8 and 2
				// characters, and a 16-character text gives two full rows and an empty third
				// substring.
				for (int i = 0; i < markedText.length() / charsPerRow + 1; i++) {
					graphics.drawString(
						markedText.substring(
							i * charsPerRow,
							i * charsPerRow + charsPerRow > markedText.length()
								? markedText.length()
								: i * charsPerRow + charsPerRow
						),
						boxX + 3,
						boxY + 3 + (i + 1) * 17,
						0
					);
				}
			} else {
				drawBorderedBox(graphics, boxX, boxY, charsPerRow * 16 + 4, contentRows * 17 + 5, 13158, 10079487, 2);
				graphics.setColor(textColor);

				for (int i = 0; i < markedText.length() / charsPerRow + 1; i++) {
					graphics.drawString(
						markedText.substring(
							i * charsPerRow,
							i * charsPerRow + charsPerRow > markedText.length()
								? markedText.length()
								: i * charsPerRow + charsPerRow
						),
						boxX + 3,
						boxY + 3 + i * 17,
						0
					);
				}
			}
		} else {
			int speakerX = 0;
			int speakerY = 0;

			// Style 1 puts the box's pointer below its bottom edge, two thirds of the way along.
			drawBorderedBox(graphics, speakerX, speakerY, charsPerRow * 16 + 4, contentRows * 17 + 5, 3285523, 10127995, 1);
			graphics.setColor(16777113);
			graphics.drawString(GameData.partyNames[speakerId] + ":", speakerX + 3, speakerY + 3, 0);
			graphics.setColor(textColor);

			for (int i = 0; i < markedText.length() / charsPerRow + 1; i++) {
				graphics.drawString(
					markedText.substring(
						i * charsPerRow,
						i * charsPerRow + charsPerRow > markedText.length()
							? markedText.length()
							: i * charsPerRow + charsPerRow
					),
					speakerX + 3,
					speakerY + 3 + (i + 1) * 17,
					0
				);
			}
		}
	}

	/**
	 * Draws one line of scrolling text inside the highlight box; scroll is the pixel offset the
	 * caller advances between frames.
	 */
	public void drawToast(Graphics graphics, String text, int scroll) {
		int alertY = 166;
		drawHighlightBox(graphics);
		String parsedText = parseMarkup(text);
		// The text starts 48 pixels, three character widths, after the label, so textWidth covers
		// that gap plus the text; a 5-character text gives (5 + 3) * 16 = 128.
		int textWidth = (parsedText.length() + 3) * 16;

		// The clip keeps the scrolled text inside the box and is reset to the full screen at the
		// end, so later drawing is not clipped.
		graphics.setClip(5, alertY, 166, alertY + 16);
		graphics.setColor(13342976);
		graphics.drawString("[提示]", 5 - scroll, alertY, 0);
		graphics.setColor(16763904);
		graphics.drawString(parsedText, 53 - scroll, alertY, 0);

		// A second copy of the label and text follows one period of textWidth + 48 behind the
		// first, so the strip loops. With textWidth 128 the copy appears once scroll passes 10,
		// starting at x 5 + 176 - scroll.
		if (
			textWidth + 48 - scroll < 166
			&& scroll != 0
		) {
			graphics.setColor(13342976);
			graphics.drawString("[提示]", 5 + textWidth + 48 - scroll, alertY, 0);
			graphics.setColor(16763904);
			graphics.drawString(
				parsedText,
				53 + textWidth + 48 - scroll,
				alertY,
				0
			);
		}

		graphics.setClip(0, 0, 176, 204);
	}

	/**
	 * Shared by drawToast and the description line of drawMenuWithOptions, both of which draw text
	 * at y 166 inside it.
	 */
	public void drawHighlightBox(Graphics graphics) {
		int top = 166;
		graphics.setColor(10903577);
		graphics.drawRoundRect(2, top, 172, 18, 4, 4);
	}

	// Drops the leading marker prefix, moves a "%" run behind its "{...}" text
	// and replaces "[Xnn]" references with the matching name.
	public String parseMarkup(String input) {
		// The input must be at least one character long, because substring(0, 1) throws on an
		// empty string; each recognised prefix removes two characters.
		if (input.substring(0, 1).equals("#") || input.substring(0, 1).equals("$")) {
			input = input.substring(2);
		}

		if (input.substring(0, 1).equals("@")) {
			input = input.substring(2);
		}

		for (int i = 0; i < input.length(); i++) {
			// The chars after "%" up to the next "{" are moved behind the braced text and the
			// marker chars are dropped: "a%xy{bc}d" becomes "abcxyd".
			if (input.substring(i, i + 1).equals("%")) {
				int braceStart = i + 1;
				int braceEnd;

				while (i < input.length()) {
					if (input.substring(braceStart, braceStart + 1).equals("{")) {
						braceEnd = braceStart + 1;

						while (!input.substring(braceEnd, braceEnd + 1).equals("}")) {
							braceEnd++;
						}

						input = input.substring(0, i)
							+ input.substring(braceStart + 1, braceEnd)
							+ input.substring(i + 1, braceStart)
							+ input.substring(braceEnd + 1);
						break;
					}

					braceStart++;
				}
			}

			// Tags are five chars, "[", a letter and two digits, then one closing char; the two
			// digits pick a table entry, so "[M03]" becomes GameData.mapNames[2].
			if (input.substring(i, i + 1).equals("[")) {
				if (input.substring(i + 1, i + 2).equals("C")) {
					// Unlike the other tags, "C" uses its number directly as the partyNames index,
					// without subtracting 1.
					input = input.substring(0, i)
						+ GameData.partyNames[Integer.parseInt(input.substring(i + 2, i + 4))]
						+ input.substring(i + 5);
				} else if (input.substring(i + 1, i + 2).equals("M")) {
					input = input.substring(0, i)
						+ GameData.mapNames[Integer.parseInt(input.substring(i + 2, i + 4)) - 1]
						+ input.substring(i + 5);
					// For the M, H and B tags the index is stepped back so the replacement is
					// scanned again from the same position on the next pass.
					i--;
				} else if (input.substring(i + 1, i + 2).equals("H")) {
					input = input.substring(0, i)
						+ GameData.heroNames[Integer.parseInt(input.substring(i + 2, i + 4)) - 1]
						+ input.substring(i + 5);
					i--;
				} else if (input.substring(i + 1, i + 2).equals("B")) {
					input = input.substring(0, i)
						+ GameData.buffNames[Integer.parseInt(input.substring(i + 2, i + 4)) - 1]
						+ input.substring(i + 5);
					i--;
				} else if (input.substring(i + 1, i + 2).equals("I")) {
					input = input.substring(0, i)
						+ GameData.monsterNames[Integer.parseInt(input.substring(i + 2, i + 4)) - 1]
						+ input.substring(i + 5);
				} else if (input.substring(i + 1, i + 2).equals("S")) {
					input = input.substring(0, i)
						+ GameData.skillNames[Integer.parseInt(input.substring(i + 2, i + 4)) - 1]
						+ input.substring(i + 5);
				} else if (input.substring(i + 1, i + 2).equals("P")) {
					input = input.substring(0, i)
						+ GameData.itemNames[Integer.parseInt(input.substring(i + 2, i + 4)) - 1]
						+ input.substring(i + 5);
				} else if (input.substring(i + 1, i + 2).equals("E")) {
					input = input.substring(0, i)
						+ GameData.effectNames[Integer.parseInt(input.substring(i + 2, i + 4)) - 1]
						+ input.substring(i + 5);
				}
			}
		}

		return input;
	}

	public void drawBorderedBox(
		Graphics graphics,
		int x,
		int y,
		int width,
		int height,
		int fillColor,
		int borderColor,
		int style
	) {
		// Every style fills the rectangle and outlines it with lines that cut each corner
		// diagonally by 2 pixels. Style 0 leaves a gap in the left edge with a pointer reaching 8
		// pixels left, style 1 leaves a gap in the bottom edge with a pointer below, and style 2
		// has no pointer. Any other style draws nothing.
		switch (style) {
			case 0:
				graphics.setColor(fillColor);
				graphics.fillRect(x, y, width, height);
				graphics.setColor(borderColor);
				graphics.drawLine(x + 2, y, x + width - 2, y);
				graphics.drawLine(x + 2, y + height, x + width - 2, y + height);
				// The right and bottom outline lines sit at x + width and y + height, one pixel
				// outside the filled area.
				graphics.drawLine(x + width, y + 2, x + width, y + height - 2);
				graphics.drawLine(x, y + 2, x, y + height / 2);
				graphics.drawLine(x, y + height / 2 + 6, x, y + height - 2);
				graphics.drawLine(x + 2, y, x, y + 2);
				graphics.drawLine(x + 2, y + height, x, y + height - 2);
				graphics.drawLine(x + width - 2, y, x + width, y + 2);
				graphics.drawLine(x + width - 2, y + height, x + width, y + height - 2);
				graphics.drawLine(x - 8, y + height / 2, x, y + height / 2);
				graphics.drawLine(x - 8, y + height / 2, x, y + height / 2 + 5);
				break;
			case 1:
				graphics.setColor(fillColor);
				graphics.fillRect(x, y, width, height);
				graphics.setColor(borderColor);
				graphics.drawLine(x + 2, y, x + width - 2, y);
				graphics.drawLine(x + 2, y + height, x + width * 2 / 3, y + height);
				graphics.drawLine(
					x + width * 2 / 3 + 6,
					y + height,
					x + width - 2,
					y + height
				);
				graphics.drawLine(x + width, y + 2, x + width, y + height - 2);
				graphics.drawLine(x, y + 2, x, y + height - 2);
				graphics.drawLine(x + 2, y, x, y + 2);
				graphics.drawLine(x + 2, y + height, x, y + height - 2);
				graphics.drawLine(x + width - 2, y, x + width, y + 2);
				graphics.drawLine(x + width - 2, y + height, x + width, y + height - 2);
				graphics.drawLine(x + width * 2 / 3, y + height, x + width * 2 / 3 + 9, y + height + 4);
				graphics.drawLine(x + width * 2 / 3 + 6, y + height, x + width * 2 / 3 + 9, y + height + 4);
				break;
			case 2:
				graphics.setColor(fillColor);
				graphics.fillRect(x, y, width, height);
				graphics.setColor(borderColor);
				graphics.drawLine(x + 2, y, x + width - 2, y);
				graphics.drawLine(x + 2, y + height, x + width - 2, y + height);
				graphics.drawLine(x, y + 2, x, y + height - 2);
				graphics.drawLine(x + width, y + 2, x + width, y + height - 2);
				graphics.drawLine(x + 2, y, x, y + 2);
				graphics.drawLine(x + 2, y + height, x, y + height - 2);
				graphics.drawLine(x + width - 2, y, x + width, y + 2);
				graphics.drawLine(x + width - 2, y + height, x + width, y + height - 2);
		}
	}

	public void drawMenuWithOptions(
		Graphics graphics,
		String[] labels,
		String[] descriptions,
		int selectedIndex,
		int toggleIndex,
		boolean enabled
	) {
		int count = labels.length;
		// The menu is centred vertically on its height of 18 pixels per row plus 2: four labels
		// give (204 - 74) / 2 = 65.
		int menuY = (204 - (18 * count + 2)) / 2;

		drawTiledBackground(graphics);
		drawCornerButtons(graphics);
		drawTopBar(graphics, -1);
		drawHighlightBox(graphics);
		drawFrame(graphics, 24, menuY, 128, 18 * count + 2, false);

		for (int i = 0; i < count - 1; i++) {
			graphics.setColor(1723468);
			graphics.drawLine(28, menuY + 1 + (i + 1) * 18, 148, menuY + 1 + (i + 1) * 18);
		}

		graphics.setFont(Font.getFont(0, 0, 8));

		for (int i = 0; i < count; i++) {
			graphics.setColor(9744303);

			// Only the row at toggleIndex shows the on or off state at x 104, so a toggleIndex
			// outside the labels shows none.
			if (i == toggleIndex) {
				if (enabled) {
					graphics.drawString("开", 104, menuY + 2 + i * 18, 0);
				} else {
					graphics.drawString("关", 104, menuY + 2 + i * 18, 0);
				}
			}

			graphics.drawString(labels[i], (176 - labels[i].length() * 16) / 2, menuY + 2 + i * 18, 0);
		}

		// The selected row and its toggle state are drawn again in the highlight colour, and its
		// description is centred inside the highlight box at y 166.
		graphics.setColor(16777215);

		if (selectedIndex == toggleIndex) {
			if (enabled) {
				graphics.drawString("开", 104, menuY + 2 + selectedIndex * 18, 0);
			} else {
				graphics.drawString("关", 104, menuY + 2 + selectedIndex * 18, 0);
			}
		}

		graphics.drawString(labels[selectedIndex], (176 - labels[selectedIndex].length() * 16) / 2, menuY + 2 + selectedIndex * 18, 0);
		graphics.setColor(16763904);
		graphics.drawString(
			descriptions[selectedIndex],
			(176 - descriptions[selectedIndex].length() * 16) / 2,
			166,
			0
		);
		checkbox.paintFrame(graphics, 124, menuY - 6 + selectedIndex * 18);
		// The overlay is painted last so it sits on top of the whole menu.
		overlay.paint(graphics, 0, 0);
	}

	/**
	 * collected needs at least five entries; a marked slot shows its dimmed frame at the same
	 * spacing as drawTopBar.
	 */
	public void drawCollectedMarks(Graphics graphics, boolean[] collected) {
		for (int i = 0; i < 5; i++) {
			if (collected[i]) {
				slotOff[i].paintFrame(graphics, i * 35 + 2, 185);
			}
		}
	}

	/**
	 * An activeSlot of 0 to 4 lights that one slot, -1 greys out all five, and any other negative
	 * value draws only the bar.
	 */
	public void drawTopBar(Graphics graphics, int activeSlot) {
		topBar.paintFrame(graphics, 0, 185);

		if (activeSlot >= 0) {
			slotOn[activeSlot].paintFrame(graphics, activeSlot * 35 + 2, 185);
		}

		if (activeSlot == -1) {
			for (int i = 0; i < 5; i++) {
				slotDisabled.paintFrame(graphics, i * 35 + 2, 185);
			}
		}
	}

	public void drawTiledBackground(Graphics graphics) {
		// Six columns and seven rows of 32-pixel tiles cover 192 by 224, more than the whole 176
		// by 204 screen.
		for (int row = 0; row < 7; row++) {
			for (int col = 0; col < 6; col++) {
				graphics.drawImage(tileImage, col * 32, row * 32, 0);
			}
		}
	}

	public void drawCornerButtons(Graphics graphics) {
		cornerTopLeft.paintFrame(graphics, 0, 0);
		cornerTopRight.paintFrame(graphics, 136, 0);
		buttonNormal.paintFrame(graphics, 43, 1);
		buttonSelected.paintFrame(graphics, 88, 1);
	}

	public void drawTimeBanner(Graphics graphics, int timeIndex, int halfHour, int convertBtnIndex) {
		int bannerX = 39;
		int bannerY = 20;

		graphics.setFont(Font.getFont(0, 1, 8));
		graphics.setColor(16777215);
		// halfHour counts half hours from 6:30: 0 gives 6:30, 1 gives 7:00, 2 gives 7:30 and 3
		// gives 8:00. timeIndex picks the prefix from GameData.hourNames.
		graphics.drawString(
			GameData.hourNames[timeIndex]
			+ " 晚 "
			+ (6 + (halfHour + 1) / 2)
			+ ":"
			+ (halfHour % 2 == 0 ? "30" : "00"),
			bannerX,
			bannerY,
			0
		);

		graphics.setFont(Font.getFont(0, 0, 8));
		graphics.setColor(16764006);
		graphics.drawString(
			GameData.itemNames[convertBtnIndex - 1],
			(176 - GameData.itemNames[convertBtnIndex - 1].length() * 16) / 2,
			bannerY + 16 + 2,
			0
		);
	}

	/**
	 * worldY shifts the portrait, the box and the popup down together. Hint mode 0 wraps the text
	 * seven characters per row in a box at (53, 124); any other mode draws a box at (10, 14) whose
	 * first two characters form a centred heading.
	 */
	public void drawStatusPanel(Graphics graphics, int partyId, int worldY) {
		graphics.drawImage(playerImage, 0, worldY + 64, 0);
		int charsPerRow = 7;
		int contentRows = 3;
		int boxX = 53;
		int boxY = 124;
		int altX = 10;
		int altBoxY = 14;
		String text = GameData.hints[partyId];
		int style = GameData.hintModes[partyId];
		int textColor = 16777215;

		graphics.setFont(Font.getFont(0, 1, 8));

		if (style == 0) {
			drawBorderedBox(graphics, boxX, worldY + boxY, charsPerRow * 16 + 4, contentRows * 17 + 5, 13158, 10079487, 0);
			graphics.setColor(textColor);

			for (int i = 0; i < text.length() / charsPerRow + 1; i++) {
				graphics.drawString(
					text.substring(
						i * charsPerRow,
						i * charsPerRow + charsPerRow > text.length()
							? text.length()
							: i * charsPerRow + charsPerRow
					),
					boxX + 3,
					worldY + boxY + 3 + i * 17,
					0
				);
			}
		} else {
			drawBorderedBox(graphics, altX, worldY + altBoxY, charsPerRow * 16 + 4, contentRows * 17 + 5, 3285523, 10127995, 1);
			graphics.setColor(textColor);
			// The heading is centred as if it were two characters wide, giving x = 10 + 3 + 5 * 16
			// / 2 = 53; this branch needs a hint text at least two characters long.
			graphics.drawString(
				text.substring(0, 2),
				altX + 3 + (charsPerRow - 2) * 16 / 2,
				worldY + altBoxY + 6,
				0
			);
			graphics.drawString(
				text.substring(2),
				altX + 3 + (charsPerRow - text.substring(2).length()) * 16 / 2,
				worldY + altBoxY + 11 + 17,
				0
			);
		}

		// The popup is painted last and shifted by worldY so it stays lined up with the panel.
		effectOverlay.paint(graphics, 0, worldY);
	}

	/**
	 * xs and ys are parallel arrays; ys must be at least as long as xs, and each dot is offset by
	 * (60, 95).
	 */
	public void drawPointMarkers(Graphics graphics, int[] xs, int[] ys) {
		for (int i = 0; i < xs.length; i++) {
			dotFilled.paintFrame(graphics, xs[i] + 60, ys[i] + 95);
		}
	}

	/**
	 * Draws a pair of 7-pixel markers at mirrored positions, one from the top-left and one from
	 * the bottom-right, with odd rows flipping the horizontal side. It blanks a 14 by 7 block two
	 * cells behind each marker: column 5 on row 2 gives dots at (35, 14) and (141, 183) and blanks
	 * from (21, 14) and (155, 183).
	 */
	public void drawEdgeMarkers(Graphics graphics, int column, int row, boolean showDots) {
		if (row % 2 == 0) {
			if (showDots) {
				dotFilled.paintFrame(graphics, column * 7, row * 7);
				dotFilled.paintFrame(graphics, 176 - column * 7, 204 - row * 7 - 7);
			}

			fillRectWithColor(graphics, (column - 2) * 7, row * 7, 14, 7, 0);
			fillRectWithColor(graphics, 176 - (column - 2) * 7, 204 - row * 7 - 7, 14, 7, 0);
		} else {
			if (showDots) {
				dotFilled.paintFrame(graphics, 176 - column * 7, row * 7);
				dotFilled.paintFrame(graphics, column * 7, 204 - row * 7 - 7);
			}

			fillRectWithColor(graphics, 176 - (column - 2) * 7, row * 7, 14, 7, 0);
			fillRectWithColor(graphics, (column - 2) * 7, 204 - row * 7 - 7, 14, 7, 0);
		}
	}

	public void drawPausedScreen(Graphics graphics) {
		String pauseText = "游戏暂停中";
		String resumeText = "按右软键继续";

		// Clears the whole screen, then centres both lines at 16 pixels per character: five
		// characters start at x 48 and six at x 40.
		fillRectWithColor(graphics, 0, 0, 176, 204, 0);
		graphics.setFont(Font.getFont(0, 0, 8));
		graphics.setColor(16777215);
		graphics.drawString(
			pauseText,
			(176 - pauseText.length() * 16) / 2,
			70,
			0
		);
		graphics.drawString(
			resumeText,
			(176 - resumeText.length() * 16) / 2,
			118,
			0
		);
	}

	public void fillRectWithColor(
		Graphics graphics,
		int x,
		int y,
		int width,
		int height,
		int color
	) {
		// The caller's current colour is saved and put back, so helpers that call this do not
		// change the colour of later drawing.
		int previous = graphics.getColor();
		graphics.setColor(color);
		graphics.fillRect(x, y, width, height);
		graphics.setColor(previous);
	}
}
