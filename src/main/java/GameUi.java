/*
 * Draws the game's screens on a 128 by 149 pixel canvas from preloaded images: the HUD strip and
 * tab row, list and option menus, framed boxes, dialogue boxes, a scrolling hint strip, a time
 * header, credits pages and a block transition. The constructor loads five sprite sheets and cuts
 * fixed rectangles from them into PositionedSprite fields, so later draw methods only place those
 * pieces at hard-coded coordinates. The title, page and event images are loaded on demand by their
 * load methods and must be loaded before the draw methods that read them. Text layout assumes
 * about 15 px per character and rows 16 or 17 px apart, and centres strings with (width - length *
 * 15) / 2. expandMarkup rewrites tagged message text before drawMessageBox and drawToast split or
 * scroll it.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameUi
{
    /**
     * Set only by loadTitleImage and drawn full screen by drawOptionPrompt.
     */
    private Image titleImage;
    private Image backgroundImage;
    private Image buttonSheet;
    private Image iconSheet;
    private Image uiSheet;
    /**
     * Holds one page at a time; each loadPageImage call replaces it. drawPageImage and drawCredits
     * both draw it.
     */
    private Image pageImage;
    /**
     * Set by loadEventImage and read by drawEventPortrait.
     */
    private Image eventImage;
    private Image effectSheet;
    /**
     * Both toggle sprites cut the same 22 by 25 rectangle of buttonSheet and differ only in the
     * last constructor argument.
     */
    private PositionedSprite toggleOnButton;
    private PositionedSprite toggleOffButton;
    private PositionedSprite tabButton;
    private PositionedSprite tabButtonActive;
    /**
     * Five 24 by 13 frames each; the plain, active and marked sets come from rows at y 0, 13 and
     * 26 of iconSheet.
     */
    private PositionedSprite[] numberButtons;
    private PositionedSprite[] numberButtonsActive;
    private PositionedSprite[] numberButtonsMarked;
    private PositionedSprite scrollUp;
    private PositionedSprite scrollTrack;
    private PositionedSprite scrollDown;
    private PositionedSprite scrollUpActive;
    private PositionedSprite scrollTrackActive;
    private PositionedSprite scrollDownActive;
    private PositionedSprite sliderHandle;
    private PositionedSprite listItemFrame;
    private PositionedSprite arrowMarker;
    private PositionedSprite cursorIcon;
    private PositionedSprite pipFilled;
    private PositionedSprite pipEmpty;
    private PositionedSprite leftArrow;
    private PositionedSprite rightArrow;
    private PositionedSprite confirmButton;
    private PositionedSprite cancelButton;
    private PositionedSprite cornerTopLeft;
    private PositionedSprite cornerTopRight;
    private PositionedSprite cornerBottomLeft;
    private PositionedSprite cornerBottomRight;
    private PositionedSprite cornerTopLeftActive;
    private PositionedSprite cornerTopRightActive;
    private PositionedSprite cornerBottomLeftActive;
    private PositionedSprite cornerBottomRightActive;
    private PositionedSprite hitEffectBottom;
    private PositionedSprite hitEffectTop;
    /**
     * The constructor sets menuPanel to type 0. sidePanel's type is set by setSidePanelState, and
     * type 0 keeps drawSidePanelIfVisible from painting it.
     */
    private CharacterSprite menuPanel;
    private CharacterSprite sidePanel;
    
    public GameUi()
    {
        // All five sheets load in one try block, so an IOException leaves the failing sheet and
        // every sheet after it unassigned, and the sprites below are then built from those
        // unassigned references.
        try
        {
            backgroundImage = Image.createImage(GameConfig.TEMP4_IMAGE_PATH);
            buttonSheet = Image.createImage(GameConfig.TEMP3_IMAGE_PATH);
            iconSheet = Image.createImage(GameConfig.TEMP2_IMAGE_PATH);
            uiSheet = Image.createImage(GameConfig.TEMP1_IMAGE_PATH);
            effectSheet = Image.createImage(GameConfig.EFFECT_IMAGE_PATH);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        toggleOnButton = new PositionedSprite(buttonSheet, 0, 0, 22, 25, 2);
        toggleOffButton = new PositionedSprite(buttonSheet, 0, 0, 22, 25, 0);
        tabButton = new PositionedSprite(iconSheet, 0, 39, 32, 17, 0);
        tabButtonActive = new PositionedSprite(iconSheet, 32, 39, 32, 17, 0);
        numberButtonsActive = new PositionedSprite[5];
        numberButtons = new PositionedSprite[5];
        numberButtonsMarked = new PositionedSprite[5];
        // Each column steps 24 px across the sheet, so column 3 reads from x 72 in all three rows.
        int col = 0;
        while (col < 5)
        {
            numberButtons[col] = new PositionedSprite(iconSheet, col * 24, 0, 24, 13, 0);
            numberButtonsActive[col] = new PositionedSprite(iconSheet, col * 24, 13, 24, 13, 0);
            numberButtonsMarked[col] = new PositionedSprite(iconSheet, col * 24, 26, 24, 13, 0);
            col++;
        }
        // Shared by drawCursor and drawChoiceList.
        cursorIcon = new PositionedSprite(iconSheet, 85, 56, 11, 13, 0);
        scrollUp = new PositionedSprite(iconSheet, 64, 39, 4, 4, 0);
        scrollTrack = new PositionedSprite(iconSheet, 68, 39, 10, 4, 0);
        scrollDown = new PositionedSprite(iconSheet, 88, 39, 4, 4, 0);
        scrollUpActive = new PositionedSprite(iconSheet, 64, 43, 4, 4, 0);
        scrollTrackActive = new PositionedSprite(iconSheet, 68, 43, 10, 4, 0);
        scrollDownActive = new PositionedSprite(iconSheet, 88, 43, 4, 4, 0);
        sliderHandle = new PositionedSprite(iconSheet, 85, 69, 8, 2, 0);
        listItemFrame = new PositionedSprite(iconSheet, 0, 56, 85, 17, 0);
        pipFilled = new PositionedSprite(uiSheet, 56, 0, 7, 7, 0);
        pipEmpty = new PositionedSprite(uiSheet, 56, 7, 7, 7, 0);
        arrowMarker = new PositionedSprite(uiSheet, 47, 0, 9, 17, 0);
        leftArrow = new PositionedSprite(uiSheet, 19, 0, 13, 13, 2);
        rightArrow = new PositionedSprite(uiSheet, 34, 0, 13, 13, 0);
        confirmButton = new PositionedSprite(uiSheet, 34, 16, 16, 14, 0);
        cancelButton = new PositionedSprite(uiSheet, 50, 16, 16, 14, 0);
        // Corners are 17 by 17, and drawFramedBox places the right and bottom ones 17 px in from
        // the far edges to match.
        cornerTopLeft = new PositionedSprite(uiSheet, 0, 0, 17, 17, 0);
        cornerTopRight = new PositionedSprite(uiSheet, 50, 0, 17, 17, 2);
        cornerBottomLeft = new PositionedSprite(uiSheet, 0, 16, 17, 17, 0);
        cornerBottomRight = new PositionedSprite(uiSheet, 50, 16, 17, 17, 2);
        cornerTopLeftActive = new PositionedSprite(uiSheet, 17, 0, 17, 17, 0);
        cornerTopRightActive = new PositionedSprite(uiSheet, 33, 0, 17, 17, 2);
        cornerBottomLeftActive = new PositionedSprite(uiSheet, 17, 16, 17, 17, 0);
        cornerBottomRightActive = new PositionedSprite(uiSheet, 33, 16, 17, 17, 2);
        hitEffectBottom = new PositionedSprite(effectSheet, 21, 0, 12, 24, 0);
        hitEffectTop = new PositionedSprite(effectSheet, 0, 0, 21, 24, 0);
        menuPanel = new CharacterSprite();
        menuPanel.setType(0);
        sidePanel = new CharacterSprite();
    }
    
    /**
     * Replaces titleImage. If the load fails the previous value stays.
     */
    public void loadTitleImage()
    {
        try
        {
            titleImage = Image.createImage(GameConfig.TITLE_IMAGE_PATH);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    public void releaseTitleImage()
    {
        titleImage = null;
    }
    
    /**
     * Builds the path from the prefix, the page number and ".png", so page 3 gives the prefix
     * followed by "3.png". A failed load keeps the previous page image.
     */
    public void loadPageImage(int page)
    {
        try
        {
            pageImage = Image.createImage(GameConfig.PLACE_IMAGE_PREFIX + page + ".png");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    public void releasePageImage()
    {
        pageImage = null;
    }
    
    /**
     * Same naming scheme as loadPageImage, with EVENT_IMAGE_PREFIX. A failed load keeps the
     * previous event image.
     */
    public void loadEventImage(int event)
    {
        try
        {
            eventImage = Image.createImage(GameConfig.EVENT_IMAGE_PREFIX + event + ".png");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    public void releaseEventImage()
    {
        eventImage = null;
    }
    
    /**
     * Clears the sheets and most sprites, so the draw methods that use them throw
     * NullPointerException afterwards. The effect sheet, hit-effect sprites, tab sprites and
     * number-button arrays are kept, so drawHitEffect and drawNumberRow still work.
     */
    public void releaseAllImages()
    {
        titleImage = null;
        backgroundImage = null;
        buttonSheet = null;
        iconSheet = null;
        uiSheet = null;
        pageImage = null;
        eventImage = null;
        toggleOnButton = null;
        toggleOffButton = null;
        scrollUp = null;
        scrollTrack = null;
        scrollDown = null;
        scrollUpActive = null;
        scrollTrackActive = null;
        scrollDownActive = null;
        sliderHandle = null;
        listItemFrame = null;
        arrowMarker = null;
        cursorIcon = null;
        pipFilled = null;
        pipEmpty = null;
        leftArrow = null;
        rightArrow = null;
        confirmButton = null;
        cancelButton = null;
        cornerTopLeft = null;
        cornerTopRight = null;
        cornerBottomLeft = null;
        cornerBottomRight = null;
        cornerTopLeftActive = null;
        cornerTopRightActive = null;
        cornerBottomLeftActive = null;
        cornerBottomRightActive = null;
        menuPanel = null;
        sidePanel = null;
    }
    
    /**
     * Blacks out the top 38 px strip, draws the toggles over it, the number row at the bottom, the
     * page image from y 38 down, and finally the inactive slider at y 127.
     */
    public void drawHud(Graphics g, int slot)
    {
        fillRectWithColor(g, 0, 0, 128, 38, 0);
        drawToggles(g);
        drawNumberRow(g, slot);
        drawPageImage(g);
        drawSlider(g, false, 0);
    }
    
    /**
     * The track is a 4 px cap at x 0, twelve 10 px segments from x 4 to 123 and a 4 px cap at x
     * 124, filling all 128 px. Handles appear only when active, one per filled unit at x 5 + col *
     * 10: filled 3 gives handles at 5, 15 and 25. Values above 12 place handles beyond the track.
     */
    public void drawSlider(Graphics g, boolean active, int filled)
    {
        int col;
        if (active)
        {
            scrollUpActive.draw(g, 0, 127);
            col = 0;
            while (col < 12)
            {
                scrollTrackActive.draw(g, 4 + col * 10, 127);
                col++;
            }
            scrollDownActive.draw(g, 124, 127);
            col = 0;
            while (col < filled)
            {
                sliderHandle.draw(g, 5 + col * 10, 128);
                col++;
            }
        }
        else
        {
            scrollUp.draw(g, 0, 127);
            col = 0;
            while (col < 12)
            {
                scrollTrack.draw(g, 4 + col * 10, 127);
                col++;
            }
            scrollDown.draw(g, 124, 127);
        }
    }
    
    /**
     * With visibleCount 8 the list shows 6 rows, and y = (149 - 102) / 2 = 23, so the seven
     * separators fall at y 23, 40, ... , 125. The title sits at (23 - 15) / 2 = 4 and the flip
     * hint at 149 - 38 / 2 = 130.
     */
    public void drawTitledList(Graphics g, String title, String[] items, int offset)
    {
        int row;
        int x = 4;
        int totalCount = items.length;
        int visibleCount = 8;
        int listHeight = visibleCount - 2;
        int y = (149 - listHeight * 17) / 2;
        drawBackgroundTiles(g);
        drawFramedBox(g, 0, 0, 128, 148, false);
        row = 0;
        while (row < visibleCount - 1)
        {
            g.setColor(0x1a4c4c);
            g.drawLine(x, y + row * 17, 124, y + row * 17);
            row++;
        }
        g.setFont(Font.getFont(0, 0, 8));
        g.setColor(0x94afaf);
        // Centres on 15 px per character: a 4-character title starts at (128 - 60) / 2 = 34.
        // Titles over 8 characters get a negative x.
        g.drawString(title, (128 - 15 * title.length()) / 2, (y - 15) / 2, 0);
        row = 0;
        // Stops at 6 rows or at the end of items, whichever comes first: 9 items at offset 6 draw
        // 3 rows. offset must be no greater than items.length.
        while (row < visibleCount - 2 && row < totalCount - offset)
        {
            g.drawString(items[row + offset], x, y + 2 + row * 17, 0);
            row++;
        }
        // The hint appears only when there are more than the 6 rows one page can show.
        if (totalCount > visibleCount - 2)
        {
            String hint = GameConfig.PAGE_FLIP_HINT;
            g.drawString(hint, (128 - 15 * hint.length()) / 2, 149 - (y + 15) / 2, 0);
        }
    }
    
    public void drawPageImage(Graphics g)
    {
        // Draws below the 38 px HUD strip; loadPageImage must have run first.
        g.drawImage(pageImage, 0, 38, 0);
    }
    
    /**
     * The title image fills the screen first. Type 0 adds a centred prompt with two one-character
     * labels 7 px lower at x 4 and x 109, type 1 a centred continue hint, and other types leave
     * only the image.
     */
    public void drawOptionPrompt(Graphics g, int optionType)
    {
        int y = 126;
        g.drawImage(titleImage, 0, 0, 0);
        g.setFont(Font.getFont(0, 0, 8));
        g.setColor(GameConfig.COLOR_WHITE);
        if (optionType == 0)
        {
            g.drawString(GameConfig.MUSIC_PROMPT_TEXT, (128 - GameConfig.MUSIC_PROMPT_TEXT.length() * 15) / 2, y, 0);
            g.drawString("否", 4, y + 7, 0);
            g.drawString("是", 109, y + 7, 0);
        }
        else if (optionType == 1)
            g.drawString(GameConfig.CONTINUE_HINT, (128 - GameConfig.CONTINUE_HINT.length() * 15) / 2, y, 0);
    }
    
    /**
     * eventId is 1-based into EVENT_IMAGE_X and EVENT_IMAGE_Y, and the image must already be
     * loaded by loadEventImage.
     */
    public void drawEventPortrait(Graphics g, int eventId)
    {
        g.drawImage(eventImage, GameConfig.EVENT_IMAGE_X[eventId - 1], GameConfig.EVENT_IMAGE_Y[eventId - 1], 0);
    }
    
    /**
     * The 32 px step matches the tab pitch of drawNumberRow: index 2 puts the cursor at x 88, y
     * 136.
     */
    public void drawCursor(Graphics g, int index)
    {
        int y = 136;
        cursorIcon.draw(g, 24 + index * 32, y);
    }
    
    public void drawMenuPanel(Graphics g)
    {
        menuPanel.paint(g, 0, 0);
    }
    
    public void drawSidePanelIfVisible(Graphics g)
    {
        // Type 0 hides the side panel.
        if (sidePanel.getType() != 0)
            sidePanel.paint(g, 0, 0);
    }
    
    public void setSidePanelState(int character, int expression)
    {
        sidePanel.setType(character);
        sidePanel.setPartMode(expression);
    }
    
    /**
     * Releases only the panel's image; the type set by setSidePanelState is left as it was.
     */
    public void resetSidePanel()
    {
        sidePanel.releaseImage();
    }
    
    public void drawHitEffect(Graphics g, int x, int y, int frame)
    {
        // The top part is 21 by 24 and is drawn for every frame value; frames other than 1 show
        // only it.
        hitEffectTop.draw(g, x, y);
        // Frame 1 adds the bottom part below the top one, 7 px to the left.
        if (frame == 1)
            hitEffectBottom.draw(g, x - 7, y + 24);
    }
    
    /**
     * The four corner sprites are placed first, then the edges are drawn between them as lines: a
     * light outer and dark inner line on the top, left and right, and one line on the bottom.
     * Boxes narrower or shorter than 34 px make the corners overlap; the 26 px buttons of
     * drawChoiceButtons overlap by 8 px.
     */
    public void drawFramedBox(Graphics g, int x, int y, int width, int height, boolean active)
    {
        if (active)
        {
            cornerTopLeftActive.draw(g, x, y);
            cornerTopRightActive.draw(g, x + width - 17, y);
            cornerBottomLeftActive.draw(g, x, y + height - 17);
            cornerBottomRightActive.draw(g, x + width - 17, y + height - 17);
        }
        else
        {
            cornerTopLeft.draw(g, x, y);
            cornerTopRight.draw(g, x + width - 17, y);
            cornerBottomLeft.draw(g, x, y + height - 17);
            cornerBottomRight.draw(g, x + width - 17, y + height - 17);
        }
        g.setColor(0x527c7c);
        g.drawLine(x + 17, y, x + width - 17, y);
        g.drawLine(x, y + 17, x, y + height - 17);
        g.drawLine(x + width - 1, y + 17, x + width - 1, y + height - 17);
        // 0x00003333 is the same colour as 0x003333; the leading zeros have no effect.
        g.setColor(0x00003333);
        g.drawLine(x + 17, y + 1, x + width - 17, y + 1);
        g.drawLine(x + 1, y + 17, x + 1, y + height - 17);
        g.drawLine(x + width - 2, y + 17, x + width - 2, y + height - 17);
        g.setColor(0x1a4c4c);
        g.drawLine(x + 17, y + height - 1, x + width - 17, y + height - 1);
    }
    
    /**
     * places holds 1-based place numbers, one per row, at 16 px pitch. The selected row is
     * redrawn lighter between the two arrows, and the 65 px box has room for four rows.
     */
    public void drawPlaceChoices(Graphics g, int[] places, int totalOptions, int selectedIndex)
    {
        // The box runs from x -7 to 134, so it extends past both screen edges. Separator lines
        // fall at y 58, 74 and 90, splitting it into four 16 px rows.
        int x = -7;
        int y = 42;
        drawFramedBox(g, x, y, 141, 65, false);
        int row = 0;
        while (row < 3)
        {
            g.setColor(0x1a4c4c);
            g.drawLine(x + 4, y + (row + 1) * 16, x + 75 + 62, y + (row + 1) * 16);
            row++;
        }
        int j;
        // places needs at least totalOptions entries, and each entry is looked up in MAP_NAMES at
        // entry - 1.
        for (j = 0; j < totalOptions; j++)
        {
            g.setColor(0x527c7c);
            // Centres inside the 141 px box rather than the screen: a 3-character name starts at
            // -7 + (141 - 45) / 2 = 41.
            g.drawString(GameConfig.MAP_NAMES[places[j] - 1], x + (141 - GameConfig.MAP_NAMES[places[j] - 1].length() * 15) / 2, y + 1 + j * 16, 0);
        }
        g.setColor(0xc1dfdf);
        g.drawString(GameConfig.MAP_NAMES[places[selectedIndex] - 1], x + (141 - GameConfig.MAP_NAMES[places[selectedIndex] - 1].length() * 15) / 2, y + 1 + selectedIndex * 16, 0);
        // The arrows land at x 5 and 109, one pixel above the selected row's text.
        leftArrow.draw(g, x + 12, y - 1 + selectedIndex * 16);
        rightArrow.draw(g, x + 75 + 41, y - 1 + selectedIndex * 16);
    }
    
    public void drawStatsBars(Graphics g, int[] values)
    {
        int x = -7;
        int y = 42;
        drawFramedBox(g, x, y, 141, 65, false);
        int row = 0;
        while (row < 3)
        {
            g.setColor(0x1a4c4c);
            g.drawLine(x + 4, y + (row + 1) * 16, x + 75 + 62, y + (row + 1) * 16);
            row++;
        }
        g.setFont(Font.getFont(0, 0, 8));
        g.setColor(0xc1dfdf);
        int j;
        // Names come from indices 1 to 4; index 0 of COMPANION_NAMES is skipped. values needs at
        // least four entries.
        for (j = 0; j < 4; j++)
            g.drawString(GameConfig.COMPANION_NAMES[j + 1], x + 12, y + 1 + j * 16, 0);
        // Five pips per row, each standing for a fifth of a maximum value of 12
        for (j = 0; j < 4; j++)
        {
            // Pips sit at x 82, 90, 98, 106 and 114, with the first row's pips at y 49.
            for (int i = 0; i < 5; i++)
            {
                // Integer division gives thresholds 2, 4, 7, 9 and 12, so a value of 8 fills three
                // pips and a value of 12 or more fills all five.
                if (values[j] >= 12 * (i + 1) / 5)
                    pipFilled.draw(g, x + 14 + 75 + i * 8, y - 9 + (j + 1) * 16);
                else
                    pipEmpty.draw(g, x + 14 + 75 + i * 8, y - 9 + (j + 1) * 16);
            }
        }
    }
    
    /**
     * Two black 26 by 26 squares sit 1 px apart at x 65 and 92. The active frame marks the chosen
     * one, and both icons are then drawn 5 px right and 6 px down inside their squares.
     */
    public void drawChoiceButtons(Graphics g, boolean yesSelected, int index)
    {
        int x = 65;
        int y = 75;
        fillRectWithColor(g, x, y, 26, 26, 0);
        fillRectWithColor(g, x + 27, y, 26, 26, 0);
        if (yesSelected)
        {
            drawFramedBox(g, x, y, 26, 26, true);
            drawFramedBox(g, x + 27, y, 26, 26, false);
        }
        else
        {
            drawFramedBox(g, x, y, 26, 26, false);
            drawFramedBox(g, x + 27, y, 26, 26, true);
        }
        confirmButton.draw(g, x + 5, y + 6);
        cancelButton.draw(g, x + 32, y + 6);
    }
    
    /**
     * Rows are 20 px apart. Two options shift down 10 px, giving frames at y 60 and 80; three
     * options start at y 50. Any other count draws nothing. The selected label is redrawn in a
     * darker colour over its grey copy, with the cursor at x 116.
     */
    public void drawChoiceList(Graphics g, String[] options, int optionCount, int selectedIndex)
    {
        int x = 40;
        int y = 50;
        int width = 85;
        int i;
        if (optionCount == 2)
        {
            i = 0;
            while (i < 2)
            {
                listItemFrame.draw(g, x, 10 + y + i * 20);
                g.setColor(0x94afaf);
                g.drawString(options[i], x + (width - options[i].length() * 15) / 2, 11 + y + i * 20, 0);
                i++;
            }
            cursorIcon.draw(g, x + width - 9, 18 + y + selectedIndex * 20);
            g.setColor(0x5e491c);
            g.drawString(options[selectedIndex], x + (width - options[selectedIndex].length() * 15) / 2, 11 + y + selectedIndex * 20, 0);
        }
        else if (optionCount == 3)
        {
            i = 0;
            while (i < 3)
            {
                listItemFrame.draw(g, x, y + i * 20);
                g.setColor(0x94afaf);
                g.drawString(options[i], x + (width - options[i].length() * 15) / 2, y + 1 + i * 20, 0);
                i++;
            }
            cursorIcon.draw(g, x + width - 9, y + 8 + selectedIndex * 20);
            g.setColor(0x5e491c);
            g.drawString(options[selectedIndex], x + (width - options[selectedIndex].length() * 15) / 2, y + 1 + selectedIndex * 20, 0);
        }
    }
    
    /**
     * Each box is 5 * 15 + 4 = 79 wide and 5 * 16 + 5 = 85 tall. lineCount only sizes the box; the
     * loops below do not stop at it, so text of 25 or more characters runs below the box. Markup
     * is expanded before the text is split into lines.
     */
    public void drawMessageBox(Graphics g, int speaker, String message, int color, boolean highlight)
    {
        int charsPerLine = 5;
        int lineCount = 5;
        int boxX = 47;
        int boxY = 18;
        int speakerBoxX = 0;
        int speakerBoxY = 2;
        message = expandMarkup(message);
        g.setFont(Font.getFont(0, 0, 8));
        int line;
        // Speaker 0 uses the blue box at (47, 18), with the battle header only when highlight is
        // set. Any other speaker uses the brown box at (0, 2), headed by COMPANION_NAMES[speaker].
        if (speaker == 0)
        {
            if (highlight)
            {
                drawBeveledRect(g, boxX, boxY, charsPerLine * 15 + 4, lineCount * 16 + 5, 0x00003366, 0x99ccff, 2);
                g.setColor(0xffff99);
                g.drawString(GameConfig.BATTLE_INFO_TAG, boxX + 3, boxY + 3, 0);
                g.setColor(color);
                // Runs length / 5 + 1 times and cuts 5-character slices, clamping the end to the
                // length: 12 characters give slices 0-5, 5-10 and 10-12. A length of 10 ends with
                // an empty slice. The header takes the first row, so text starts one row lower.
                for (line = 0; line < message.length() / charsPerLine + 1; line++)
                    g.drawString(message.substring(line * charsPerLine, line * charsPerLine + charsPerLine > message.length() ? message.length() : line * charsPerLine + charsPerLine), boxX + 3, boxY + 3 + (line + 1) * 16, 0);
            }
            else
            {
                drawBeveledRect(g, boxX, boxY, charsPerLine * 15 + 4, lineCount * 16 + 5, 0x00003366, 0x99ccff, 2);
                g.setColor(color);
                for (line = 0; line < message.length() / charsPerLine + 1; line++)
                    g.drawString(message.substring(line * charsPerLine, line * charsPerLine + charsPerLine > message.length() ? message.length() : line * charsPerLine + charsPerLine), boxX + 3, boxY + 3 + line * 16, 0);
            }
        }
        else
        {
            // The name header takes the first row, and COMPANION_NAMES is indexed by speaker
            // directly.
            drawBeveledRect(g, speakerBoxX, speakerBoxY, charsPerLine * 15 + 4, lineCount * 16 + 5, 0x322213, 0x9a8a7b, 2);
            g.setColor(0xffff99);
            g.drawString(GameConfig.COMPANION_NAMES[speaker], speakerBoxX + 3, speakerBoxY + 3, 0);
            g.setColor(color);
            for (line = 0; line < message.length() / charsPerLine + 1; line++)
                g.drawString(message.substring(line * charsPerLine, line * charsPerLine + charsPerLine > message.length() ? message.length() : line * charsPerLine + charsPerLine), speakerBoxX + 3, speakerBoxY + 3 + (line + 1) * 16, 0);
        }
    }
    
    /**
     * The tag starts at x 5 and the message at x 50, so contentLength, (length + 3) * 15, is the
     * message width plus 45 px. offset moves both to the left inside a 118 by 15 clip at y 108,
     * the strip framed by drawRoundedFrame.
     */
    public void drawToast(Graphics g, String text, int offset)
    {
        int y = 108;
        drawRoundedFrame(g);
        String message = expandMarkup(text);
        int contentLength = (message.length() + 3) * 15;
        g.setClip(5, y, 118, 15);
        g.setColor(0xcb9900);
        g.drawString(GameConfig.HINT_TAG, 5 - offset, y, 0);
        g.setColor(0xffcc00);
        g.drawString(message, 50 - offset, y, 0);
        // Second copy so the scrolling text wraps around
        if (contentLength + 45 - offset < 118 && offset != 0)
        {
            g.setColor(0xcb9900);
            g.drawString(GameConfig.HINT_TAG, 5 + contentLength + 45 - offset, y, 0);
            g.setColor(0xffcc00);
            g.drawString(message, 50 + contentLength + 45 - offset, y, 0);
        }
        // Resets the clip to the whole screen, so any clip the caller had set is lost.
        g.setClip(0, 0, 128, 149);
    }
    
    // Drops a leading "#", "$" or "@" tag, moves the text in "{...}" in front of the text after "%",
    // and replaces "[Xnn]" references with names from the game data tables
    public String expandMarkup(String text)
    {
        int i;
        // A leading tag is two characters long and both are dropped. The "@" test then runs on the
        // result, so "#x@y..." loses four characters. Empty text makes substring(0, 1) throw.
        if (text.substring(0, 1).equals("#") || text.substring(0, 1).equals("$"))
            text = text.substring(2);
        if (text.substring(0, 1).equals("@"))
            text = text.substring(2);
        // text.length() is re-read on each pass because the replacements below change the length.
        for (i = 0; i < text.length(); i++)
        {
            int k;
            // Moves the text inside the braces to where "%" was, followed by the text between "%"
            // and "{", and drops the "%" and both braces. For "a%bc{XY}d", i is 1, k is 4 and j is
            // 7, giving "a" + "XY" + "bc" + "d" = "aXYbcd". A "%" with no later "{" makes
            // substring throw.
            if (text.substring(i, i + 1).equals("%"))
            {
                k = i + 1;
                while (i < text.length())
                {
                    if (text.substring(k, k + 1).equals("{"))
                    {
                        int j;
                        for (j = k + 1; !text.substring(j, j + 1).equals("}"); j++);
                        // After this step position i holds the first moved character, so the "["
                        // test below checks it in the same pass.
                        text = text.substring(0, i) + text.substring(k + 1, j) + text.substring(i + 1, k) + text.substring(j + 1);
                        break;
                    }
                    k++;
                }
            }
            // A reference is five characters: "[", a type letter, two decimal digits, and a
            // closing character that is dropped unread. For example "[P03]" becomes MAP_NAMES[2].
            // Only "C" indexes its table directly; all other letters are 1-based.
            if (text.substring(i, i + 1).equals("["))
                if (text.substring(i + 1, i + 2).equals("C"))
                {
                    // "[C01]" becomes COMPANION_NAMES[1]. The next pass starts one character
                    // later, so the first character of the inserted name is not checked again, but
                    // the rest of it is.
                    text = text.substring(0, i) + GameConfig.COMPANION_NAMES[Integer.parseInt(text.substring(i + 2, i + 4))] + text.substring(i + 5);
                }
                else if (text.substring(i + 1, i + 2).equals("M"))
                {
                    text = text.substring(0, i) + GameConfig.ROUTE_MESSAGES[Integer.parseInt(text.substring(i + 2, i + 4)) - 1] + text.substring(i + 5);
                    // Stepping back makes the next pass recheck position i, so a message that
                    // itself starts with "[" or "%" is expanded too. The same holds for the "H"
                    // and "B" cases.
                    i--;
                }
                else if (text.substring(i + 1, i + 2).equals("H"))
                {
                    text = text.substring(0, i) + GameConfig.EVENT_MESSAGES[Integer.parseInt(text.substring(i + 2, i + 4)) - 1] + text.substring(i + 5);
                    i--;
                }
                else if (text.substring(i + 1, i + 2).equals("B"))
                {
                    text = text.substring(0, i) + GameConfig.COMBAT_MESSAGES[Integer.parseInt(text.substring(i + 2, i + 4)) - 1] + text.substring(i + 5);
                    i--;
                }
                else if (text.substring(i + 1, i + 2).equals("I"))
                {
                    // Letters not listed leave the reference as it is.
                    text = text.substring(0, i) + GameConfig.ITEM_NAMES[Integer.parseInt(text.substring(i + 2, i + 4)) - 1] + text.substring(i + 5);
                }
                else if (text.substring(i + 1, i + 2).equals("S"))
                {
                    text = text.substring(0, i) + GameConfig.SKILL_TITLES[Integer.parseInt(text.substring(i + 2, i + 4)) - 1] + text.substring(i + 5);
                }
                else if (text.substring(i + 1, i + 2).equals("P"))
                {
                    text = text.substring(0, i) + GameConfig.MAP_NAMES[Integer.parseInt(text.substring(i + 2, i + 4)) - 1] + text.substring(i + 5);
                }
                else if (text.substring(i + 1, i + 2).equals("E"))
                    text = text.substring(0, i) + GameConfig.ENEMY_NAMES[Integer.parseInt(text.substring(i + 2, i + 4)) - 1] + text.substring(i + 5);
        }
        return text;
    }
    
    /**
     * Each style fills width by height, then draws a border with 2 px diagonal corner cuts. The
     * right and bottom border lines sit at x + width and y + height, one pixel outside the fill.
     * Style values other than 0, 1 and 2 draw nothing.
     */
    public void drawBeveledRect(Graphics g, int x, int y, int width, int height, int fillColor, int borderColor, int style)
    {
        switch (style)
        {
        case 0:
            g.setColor(fillColor);
            g.fillRect(x, y, width, height);
            g.setColor(borderColor);
            g.drawLine(x + 2, y, x + width - 2, y);
            g.drawLine(x + 2, y + height, x + width - 2, y + height);
            g.drawLine(x + width, y + 2, x + width, y + height - 2);
            // Style 0 breaks the left edge between height / 2 and height / 2 + 6 and draws two
            // lines out to x - 8, forming a tail that points left.
            g.drawLine(x, y + 2, x, y + height / 2);
            g.drawLine(x, y + height / 2 + 6, x, y + height - 2);
            g.drawLine(x + 2, y, x, y + 2);
            g.drawLine(x + 2, y + height, x, y + height - 2);
            g.drawLine(x + width - 2, y, x + width, y + 2);
            g.drawLine(x + width - 2, y + height, x + width, y + height - 2);
            g.drawLine(x - 8, y + height / 2, x, y + height / 2);
            g.drawLine(x - 8, y + height / 2, x, y + height / 2 + 5);
            break;
        case 1:
            g.setColor(fillColor);
            g.fillRect(x, y, width, height);
            g.setColor(borderColor);
            g.drawLine(x + 2, y, x + width - 2, y);
            // Style 1 breaks the bottom edge at two thirds of the width for 6 px and adds a tail
            // down to (x + 2w/3 + 9, y + height + 4); a 109 px width puts the gap at x + 72.
            g.drawLine(x + 2, y + height, x + width * 2 / 3, y + height);
            g.drawLine(x + width * 2 / 3 + 6, y + height, x + width - 2, y + height);
            g.drawLine(x + width, y + 2, x + width, y + height - 2);
            g.drawLine(x, y + 2, x, y + height - 2);
            g.drawLine(x + 2, y, x, y + 2);
            g.drawLine(x + 2, y + height, x, y + height - 2);
            g.drawLine(x + width - 2, y, x + width, y + 2);
            g.drawLine(x + width - 2, y + height, x + width, y + height - 2);
            g.drawLine(x + width * 2 / 3, y + height, x + width * 2 / 3 + 9, y + height + 4);
            g.drawLine(x + width * 2 / 3 + 6, y + height, x + width * 2 / 3 + 9, y + height + 4);
            break;
        case 2:
            g.setColor(fillColor);
            g.fillRect(x, y, width, height);
            g.setColor(borderColor);
            g.drawLine(x + 2, y, x + width - 2, y);
            g.drawLine(x + 2, y + height, x + width - 2, y + height);
            g.drawLine(x, y + 2, x, y + height - 2);
            g.drawLine(x + width, y + 2, x + width, y + height - 2);
            g.drawLine(x + 2, y, x, y + 2);
            g.drawLine(x + 2, y + height, x, y + height - 2);
            g.drawLine(x + width - 2, y, x + width, y + 2);
            g.drawLine(x + width - 2, y + height, x + width, y + height - 2);
            break;
        }
    }
    
    /**
     * The box is 17 * optionCount + 2 tall. Without descriptions it is centred vertically, so 4
     * options give y = (149 - 70) / 2 = 39. With descriptions it starts at y 25, leaving room for
     * the description text at y 125.
     */
    public void drawOptionMenu(Graphics g, String[] options, String[] descriptions, int selectedIndex, int toggleRow, boolean isOn)
    {
        int j;
        int optionCount = options.length;
        int y;
        if (descriptions == null)
            y = (149 - (17 * optionCount + 2)) / 2;
        else
            y = 25;
        drawBackgroundTiles(g);
        drawFramedBox(g, 4, y, 120, 17 * optionCount + 2, false);
        for (j = 0; j < optionCount - 1; j++)
        {
            g.setColor(0x1a4c4c);
            g.drawLine(4 + 4, y + 1 + (j + 1) * 17, 120, y + 1 + (j + 1) * 17);
        }
        g.setFont(Font.getFont(0, 0, 8));
        // Every row is drawn in grey first; the selected row and its on/off word are then drawn
        // again in white over it.
        for (j = 0; j < optionCount; j++)
        {
            g.setColor(0x94afaf);
            // toggleRow is the one row that also shows an on/off word at x 79. A value outside
            // the option range shows it on no row.
            if (j == toggleRow)
            {
                if (isOn)
                    g.drawString(GameConfig.TEXT_ON, 79, y + 2 + j * 17, 0);
                else
                    g.drawString(GameConfig.TEXT_OFF, 79, y + 2 + j * 17, 0);
            }
            g.drawString(options[j], (128 - options[j].length() * 15) / 2, y + 2 + j * 17, 0);
        }
        g.setColor(GameConfig.COLOR_WHITE);
        if (selectedIndex == toggleRow)
            if (isOn)
                g.drawString(GameConfig.TEXT_ON, 79, y + 2 + selectedIndex * 17, 0);
            else
                g.drawString(GameConfig.TEXT_OFF, 79, y + 2 + selectedIndex * 17, 0);
        g.drawString(options[selectedIndex], (128 - options[selectedIndex].length() * 15) / 2, y + 2 + selectedIndex * 17, 0);
        if (descriptions != null)
        {
            g.setColor(0xffcc00);
            g.drawString(descriptions[selectedIndex], (128 - descriptions[selectedIndex].length() * 15) / 2, 125, 0);
        }
        // The marker sits at x 98, 6 px above the selected row's text.
        arrowMarker.draw(g, 128 - 17 - 13, y - 6 + selectedIndex * 17);
    }
    
    /**
     * visibility needs five entries. Entry 2 is never read, and entries 0, 1, 3 and 4 map to
     * columns 0, 1, 2 and 3, drawn where drawNumberRow puts its buttons.
     */
    public void drawMarks(Graphics g, boolean[] visibility)
    {
        for (int i = 0; i < 2; i++)
        {
            if (visibility[i])
                numberButtonsMarked[i].draw(g, 4 + i * 32, 133);
        }
        for (int i = 3; i < 5; i++)
        {
            if (visibility[i])
                numberButtonsMarked[i - 1].draw(g, 4 + (i - 1) * 32, 133);
        }
    }
    
    /**
     * -1 draws only the four tabs. Any other value also draws the plain buttons, and values 0 and
     * up highlight that column: slot 2 puts the active tab at x 64 and the active button at x 68.
     * Values below -1 give buttons with no highlight.
     */
    public void drawNumberRow(Graphics g, int slot)
    {
        for (int col = 0; col < 4; col++)
            tabButton.draw(g, col * 32, 131);
        if (slot != -1)
        {
            for (int col = 0; col < 4; col++)
                numberButtons[col].draw(g, 4 + col * 32, 133);
            if (slot >= 0)
            {
                tabButtonActive.draw(g, slot * 32, 131);
                numberButtonsActive[slot].draw(g, 4 + slot * 32, 133);
            }
        }
    }
    
    /**
     * A 5 by 5 grid of 32 px tiles covers 160 by 160, which is more than the 128 by 149 screen.
     */
    public void drawBackgroundTiles(Graphics g)
    {
        int row = 0;
        while (row < 5)
        {
            for (int col = 0; col < 5; col++)
                g.drawImage(backgroundImage, col * 32, row * 32, 0);
            row++;
        }
    }
    
    /**
     * The right toggle at x 104 ends at 126, inside the 128 px width.
     */
    public void drawToggles(Graphics g)
    {
        toggleOnButton.draw(g, 2, 0);
        toggleOffButton.draw(g, 104, 0);
    }
    
    /**
     * The 124 by 17 frame at y 108 surrounds the strip that drawToast clips to.
     */
    public void drawRoundedFrame(Graphics g)
    {
        int y = 108;
        g.setColor(0xa66019);
        g.drawRoundRect(2, y, 128 - 4, 17, 4, 4);
    }
    
    public void drawTimeHeader(Graphics g, int day, int time, int location)
    {
        int x = 19;
        int y = 2;
        g.setFont(Font.getFont(0, 1, 8));
        g.setColor(GameConfig.COLOR_WHITE);
        // time counts half hours from 6:30: 0 gives 6:30, 1 gives 7:00, 2 gives 7:30 and 3 gives
        // 8:00. day indexes WEEKDAY_NAMES directly, while location is 1-based.
        g.drawString(GameConfig.WEEKDAY_NAMES[day] + " 晚 " + (6 + (time + 1) / 2) + ":" + (time % 2 == 0 ? "30" : "00"), x, y, 0);
        // The place name is centred on a second line at y 19.
        g.setFont(Font.getFont(0, 0, 8));
        g.setColor(0xffcc66);
        g.drawString(GameConfig.MAP_NAMES[location - 1], (128 - GameConfig.MAP_NAMES[location - 1].length() * 15) / 2, y + 15 + 2, 0);
    }
    
    /**
     * page indexes CREDIT_NAMES and CREDIT_PORTRAITS directly, and offsetY shifts the whole page
     * vertically. The side panel is painted last over everything, whatever its type, unlike
     * drawSidePanelIfVisible.
     */
    public void drawCredits(Graphics g, int page, int offsetY)
    {
        g.drawImage(pageImage, 0, offsetY + 70, 0);
        int w = 7;
        int h = 3;
        int x = 37;
        int y = 55;
        int sX = 2;
        int sY = 2;
        String name = GameConfig.CREDIT_NAMES[page];
        int portrait = GameConfig.CREDIT_PORTRAITS[page];
        int color = GameConfig.COLOR_WHITE;
        g.setFont(Font.getFont(0, 1, 8));
        // Portrait 0 puts the name in a style-0 box at (37, 55), broken into 7-character lines.
        // Any other value uses a style-1 box at (2, 2) with the first two characters centred on
        // one line and the rest centred below, so the name needs at least two characters.
        if (portrait == 0)
        {
            drawBeveledRect(g, x, offsetY + y, w * 15 + 4, h * 16 + 5, 0x00003366, 0x99ccff, 0);
            g.setColor(color);
            for (int line = 0; line < name.length() / w + 1; line++)
                g.drawString(name.substring(line * w, line * w + w > name.length() ? name.length() : line * w + w), x + 3, offsetY + y + 3 + line * 16, 0);
        }
        else
        {
            drawBeveledRect(g, sX, offsetY + sY, w * 15 + 4, h * 16 + 5, 0x322213, 0x9a8a7b, 1);
            g.setColor(color);
            // (7 - 2) * 15 / 2 is 37, so the two characters start at x 2 + 3 + 37 = 42.
            g.drawString(name.substring(0, 2), sX + 3 + (w - 2) * 15 / 2, offsetY + sY + 6, 0);
            g.drawString(name.substring(2), sX + 3 + (w - name.substring(2).length()) * 15 / 2, offsetY + sY + 11 + 16, 0);
        }
        sidePanel.paint(g, 0, offsetY);
    }
    
    /**
     * x and y are parallel arrays, and y needs at least x.length entries. Each dot is drawn offset
     * by (35, 64).
     */
    public void drawDots(Graphics g, int[] x, int[] y)
    {
        for (int i = 0; i < x.length; i++)
            pipFilled.draw(g, x[i] + 35, y[i] + 64);
    }
    
    /**
     * Works on a 7 px grid. Even phases move along the top row from left to right and along the
     * mirrored bottom row from right to left; odd phases swap the directions. With steps 5 and
     * phase 0 the pips land at (35, 0) and (93, 142), and the 14 by 7 black blocks at (21, 0) and
     * (107, 142).
     */
    public void drawTransition(Graphics g, int steps, int phase, boolean fill)
    {
        if (phase % 2 == 0)
        {
            if (fill)
            {
                pipFilled.draw(g, steps * 7, phase * 7);
                pipFilled.draw(g, 128 - steps * 7, 149 - phase * 7 - 7);
            }
            fillRectWithColor(g, (steps - 2) * 7, phase * 7, 14, 7, 0);
            fillRectWithColor(g, 128 - (steps - 2) * 7, 149 - phase * 7 - 7, 14, 7, 0);
        }
        else
        {
            if (fill)
            {
                pipFilled.draw(g, 128 - steps * 7, phase * 7);
                pipFilled.draw(g, steps * 7, 149 - phase * 7 - 7);
            }
            fillRectWithColor(g, 128 - (steps - 2) * 7, phase * 7, 14, 7, 0);
            fillRectWithColor(g, (steps - 2) * 7, 149 - phase * 7 - 7, 14, 7, 0);
        }
    }
    
    /**
     * Blanks the whole screen, then centres the paused text at y 44 and the continue hint at y 89.
     */
    public void drawPausedScreen(Graphics g)
    {
        fillRectWithColor(g, 0, 0, 128, 149, 0);
        g.setFont(Font.getFont(0, 0, 8));
        g.setColor(GameConfig.COLOR_WHITE);
        g.drawString(GameConfig.GAME_PAUSED_TEXT, (128 - GameConfig.GAME_PAUSED_TEXT.length() * 15) / 2, 44, 0);
        g.drawString(GameConfig.CONTINUE_HINT, (128 - GameConfig.CONTINUE_HINT.length() * 15) / 2, 89, 0);
    }
    
    /**
     * Restores the previous colour afterwards, so callers such as drawHud do not see the colour
     * change.
     */
    public void fillRectWithColor(Graphics g, int x, int y, int width, int height, int color)
    {
        int tempColor = g.getColor();
        g.setColor(color);
        g.fillRect(x, y, width, height);
        g.setColor(tempColor);
    }
}
