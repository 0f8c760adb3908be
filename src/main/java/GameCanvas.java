/*
 * Runs a menu-driven visual novel on a MIDP canvas. The `screen` field picks both what `paint`
 * draws and which handler `keyPressed` calls, and `keyPressed` repaints and waits for the paint
 * after every key. Script lines are fixed-position strings: char 0 is the type, chars 1-2 an id,
 * chars 3-4 a second number, and the text follows. `advanceScript` interprets the main route in
 * `script`, and `runBranchScript` interprets the rows of `branchScripts`. `loadChapter` clears
 * per-chapter state and reads `.dat` records chosen from `EVENT_TABLE`, and `advanceSection` saves
 * progress to a RecordStore. A timer thread started by `startThread` drives scrolling, shaking,
 * the confirm blink and the ending until `stopTimers` clears `running`.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class GameCanvas extends Canvas implements Runnable {
	// 按键码（取绝对值后）
	private static final int KEY_UP = 1;
	private static final int KEY_LEFT = 2;
	private static final int KEY_RIGHT = 5;
	private static final int KEY_DOWN = 6;
	private static final int KEY_FIRE = 20;
	private static final int KEY_SOFT_LEFT = 21;
	private static final int KEY_SOFT_RIGHT = 22;
	/**
	 * 53 is the value Canvas uses for `KEY_NUM5`, so the 5 key confirms alongside FIRE.
	 */
	private static final int KEY_YES = 53;
	
	// 画面编号
	private static final int TITLE = 1;
	private static final int MAIN_MENU = 2;
	private static final int PHONE_MENU = 3;
	private static final int SCREEN_ROUTE1 = 4;
	private static final int SCREEN_ROUTE2 = 5;
	private static final int AFFECTION = 6;
	private static final int SCREEN_ROUTE3 = 7;
	/**
	 * Screens 9 to 15 have no named constant and appear as literals in `paint`, `keyPressed` and
	 * `run`. 9 is the chapter opening, 10 the confirm dialog, 12 a text page, 13 the pause screen,
	 * 14 settings and 15 the ending. 11 has only a timer case in `run`.
	 */
	private static final int SCREEN_ROUTE4 = 8;
	
	// 分支编号
	private static final int CHAPTER_START = 0;
	private static final int ROUTE1 = 1;
	private static final int ROUTE2 = 2;
	private static final int ROUTE3 = 3;
	/**
	 * Branch ids double as row indexes into `branchScripts` and `branchPos`, and row 0 holds the
	 * chapter opening.
	 */
	private static final int ROUTE4 = 4;
	
	// 标题画面阶段
	private static final int STAGE_LAUNCH = 0;
	private static final int STAGE_COPYRIGHT = 1;
	private static final int STAGE_TITLE = 2;
	
	// 主菜单光标
	private static final int CURSOR_NEW_GAME = 0;
	private static final int CURSOR_LOAD_GAME = 1;
	private static final int CURSOR_SOUND = 2;
	private static final int CURSOR_HELP = 3;
	private static final int CURSOR_ABOUT = 4;
	/**
	 * `handleMainMenuKey` wraps the main menu cursor between `CURSOR_NEW_GAME` and `CURSOR_EXIT`.
	 */
	private static final int CURSOR_EXIT = 5;
	
	// 设置菜单光标
	private static final int CURSOR_CLOSE = 0;
	
	// 手机菜单光标
	private static final int CURSOR_ROUTE1 = 0;
	private static final int CURSOR_ROUTE2 = 1;
	private static final int CURSOR_ROUTE3 = 2;
	/**
	 * `handlePhoneMenuKey` wraps the phone menu cursor between 0 and 3.
	 */
	private static final int CURSOR_ROUTE4 = 3;
	
	// 结局类型
	private static final int ENDING_FAILED = 5;
	
	// 颜色
	private static final int WHITE = 0xFFFFFF;
	private static final int RED = 0xFF0000;
	private static final int MAGENTA = 0xFF00FF;
	
	/**
	 * `handleHelpKey` caps `textScroll` at helpText.length - 8 + 2, so a 12-line page can scroll
	 * down to 6 and a 5-line page stays at 0.
	 */
	private static final int HELP_WINDOW_LINES = 8;
	
	// UI相关
	private GameUi renderer;
	
	// 声音相关
	private SoundManager sound;
	
	// 数据流相关
	private DataInputStream dataStream;
	
	// 画面切换/文字/动画相关
	private boolean scrolling;
	private boolean shaking;
	/**
	 * Decides both the drawing branch in `paint` and the key handler in `keyPressed`, and `run`
	 * checks it to decide which timers to tick.
	 */
	private int screen;
	/**
	 * Screen restored when a text page is closed, unless the page is the game intro.
	 */
	private int textReturnScreen;
	/**
	 * Screen restored by `resumeGame`. `pauseGame` saves it only when not already paused, so the
	 * pause screen itself is never stored here.
	 */
	private int pausedScreen;
	/**
	 * Screen restored when the confirm dialog is cancelled or answered no.
	 */
	private int confirmReturnScreen;
	/**
	 * Screen restored when the settings menu is closed.
	 */
	private int menuReturnScreen;
	/**
	 * Shared by the main menu, phone menu and settings screens, and each handler wraps it to its
	 * own range. `openSettings` resets it to 0, and `checkSaveData` sets it for the main menu.
	 */
	private int cursor;
	
	// 剧本相关
	private String[] script;
	/**
	 * `script` holds the lines of whichever route `branchId` names, ended by an "E" line.
	 * `branchScripts` holds the other routes, one row of 5 lines per branch id, each also ended by
	 * "E".
	 */
	private String[][] branchScripts;
	/**
	 * Index of the current line in `script`. The key handlers move it forward before calling
	 * `advanceScript`.
	 */
	private int scriptPos;
	/**
	 * Current line per `branchScripts` row. It is reset to 0 when that row reaches "E", so
	 * revisiting a route replays it.
	 */
	private int[] branchPos;
	/**
	 * Route whose lines were read into `script` rather than its `branchScripts` row. `loadChapter`
	 * sets it to `CHAPTER_START`, and a data file may set it to -1, meaning no route.
	 */
	private int branchId;
	
	/**
	 * When true, route 3 shows only its fixed row and FIRE advances the section. `loadChapter`
	 * sets it to true, and a data record may clear it.
	 */
	private boolean battleMode;
	/**
	 * When true, the route 4 screen shows the episode list in `choices` instead of script text.
	 */
	private boolean choiceMode;
	/**
	 * Episode numbers offered on the route 4 list. Only the first `choiceCount` entries are valid,
	 * and `choiceIndex` is the highlighted one.
	 */
	private int[] choices;
	private int choiceIndex;
	private int choiceCount;
	
	/**
	 * Texts of the options on the current "S" line. `optionCount` says how many are in use, at
	 * most 3.
	 */
	private String[] options;
	private int optionIndex;
	private int optionCount;
	
	/**
	 * Confirm dialog highlight. It starts false each time the dialog opens, so no is the default.
	 */
	private boolean yesSelected;
	/**
	 * Flags drawn on the phone menu. `readScriptRecords` sets indexes 0, 1, 3 and 4 for routes 1
	 * to 4, and entering a route clears its flag.
	 */
	private boolean[] routeMarks;
	
	// 计时器相关
	private int frame;
	/**
	 * `frame` above counts timer ticks for the confirm blink and the ending timeline.
	 * `effectTicks` counts shake ticks, and `run` stops the timers after 11 of them.
	 */
	private int effectTicks;
	/**
	 * Volatile because `stopTimers` runs on the event thread while the timer loop reads this flag
	 * on its own thread.
	 */
	private volatile boolean running;
	/**
	 * Vertical offset for a long "H" text. `run` advances it while `scrolling` is set, and
	 * `drawToast` uses it.
	 */
	private int scrollTicks;
	/**
	 * Height computed for the current "H" text, used to choose whether to scroll and how long one
	 * scroll cycle is.
	 */
	private int textHeight;
	/**
	 * First visible line of the text page, kept within 0 and the cap set in `handleHelpKey`.
	 */
	private int textScroll;
	
	// 文字信息
	private String title;
	private String[] helpText;
	
	// 音乐相关
	private boolean soundOn;
	
	// 标题画面相关
	private int stage;
	
	// 结局相关
	private int sceneMode;
	/**
	 * Positions of the 16 dots drawn in the success ending. `advanceScript` seeds them and `run`
	 * moves them.
	 */
	private int[] spriteOffsetX;
	private int[] spriteOffsetY;
	
	// 游戏变量
	private Random random;
	private volatile Thread thread;
	/**
	 * Chapter, section and episode locate the player. Section runs from 0 to 8 and then rolls into
	 * the next chapter, and `saveProgress` stores all three.
	 */
	private int chapter;
	private int section;
	private int episode;
	/**
	 * One affection value per character id 1 to 4, stored at id - 1. Gains are capped at 12, and
	 * 12 is the value the ending checks require.
	 */
	private int[] affection;
	/**
	 * Flags indexed by the two-digit ids in script lines, `EVENT_TABLE` and data files. They are
	 * saved and loaded with the progress.
	 */
	private boolean[] eventFlags;
	
	/**
	 * Allocates every buffer at fixed sizes. `initialize` then loads the title assets and sets the
	 * first screen.
	 */
	public GameCanvas() {
		setFullScreenMode(true);
		random = new Random(System.currentTimeMillis());
		dataStream = null;
		
		script = new String[50];
		branchScripts = new String[5][5];
		scriptPos = 0;
		branchPos = new int[5];
		
		battleMode = false;
		
		choiceMode = false;
		choices = new int[4];
		choiceIndex = 0;
		choiceCount = 0;
		
		branchId = CHAPTER_START;
		
		options = new String[3];
		optionIndex = 0;
		optionCount = 3;
		
		yesSelected = false;
		routeMarks = new boolean[5];
		affection = new int[4];
		eventFlags = new boolean[100];
		
		cursor = CURSOR_NEW_GAME;
		frame = 0;
		effectTicks = 0;
		running = false;
		
		initScreenState();
		
		// This thread is never started. It only gives `startThread` a non-null thread whose
		// `isAlive` can be tested.
		thread = new Thread(this);
		initialize();
	}
	
	private void initScreenState() {
		pausedScreen = 0;
		menuReturnScreen = 0;
		
		scrollTicks = 0;
		textHeight = 0;
		textScroll = 0;
		title = null;
		helpText = null;
		
		soundOn = false;
		stage = STAGE_LAUNCH;
		shaking = false;
		scrolling = false;
		sceneMode = 0;
		spriteOffsetX = new int[16];
		spriteOffsetY = new int[16];
	}
	
	private void initialize() {
		renderer = new GameUi();
		sound = new SoundManager();
		
		renderer.loadTitleImage();
		sound.loadAll();
		
		screen = TITLE;
	}
	
	/**
	 * Each screen case draws its own background first, so switching screens never leaves earlier
	 * content behind.
	 */
	protected void paint(Graphics g) {
		switch(screen) {
			case TITLE: //标题画面
				renderer.drawBackgroundTiles(g);
				renderer.drawOptionPrompt(g, stage);
			break;
			
			case MAIN_MENU: //主菜单
				renderer.drawBackgroundTiles(g);
				renderer.drawOptionMenu(g, GameConfig.MAIN_MENU_ITEMS, null, cursor, 2, soundOn);
			break;
			
			case PHONE_MENU: //手机菜单画面
				renderer.drawBackgroundTiles(g);
				renderer.drawHud(g, -2);
				renderer.drawRoundedFrame(g);
				renderer.drawMenuPanel(g);	//放置弹出手机画面
				renderer.drawMarks(g, routeMarks);
				renderer.drawCursor(g, cursor);
				renderer.drawTimeHeader(g, chapter, section, episode);
				
			break;
			
			case SCREEN_ROUTE1: //分支1的文字显示
				renderer.drawBackgroundTiles(g);
				renderer.drawHud(g, 0);
				renderer.drawRoundedFrame(g);
				renderer.drawTimeHeader(g, chapter, section, episode);
				// When this route's lines were loaded into `script`, the main position is shown.
				// Otherwise its `branchScripts` row is shown.
				if(branchId == ROUTE1) {
					drawScriptLine(g, script, scriptPos, true);
				} else {
					drawScriptLine(g, branchScripts[ROUTE1], branchPos[ROUTE1], true);
				}
			break;
			
			case SCREEN_ROUTE2: //分支2的文字显示
				renderer.drawBackgroundTiles(g);
				renderer.drawHud(g, 1);
				renderer.drawRoundedFrame(g);
				renderer.drawTimeHeader(g, chapter, section, episode);
				if(branchId == ROUTE2) {
					drawScriptLine(g, script, scriptPos, true);
				} else {
					drawScriptLine(g, branchScripts[ROUTE2], branchPos[ROUTE2], true);
				}
			break;
			
			case AFFECTION: //好感度画面
				renderer.drawBackgroundTiles(g);
				renderer.drawToggles(g);
				renderer.drawNumberRow(g, -2);
				renderer.drawStatsBars(g, affection);
				renderer.drawTimeHeader(g, chapter, section, episode);
			break;
			
			case SCREEN_ROUTE3: //分支3的文字显示
				renderer.drawBackgroundTiles(g);
				renderer.drawHud(g, 2);
				renderer.drawRoundedFrame(g);
				renderer.drawTimeHeader(g, chapter, section, episode);
				// In battle mode the route 3 row always holds the fixed line from
				// `buildChapterScript` or `readScriptRecords`, so it is drawn whatever `branchId`
				// is.
				if(battleMode) {
					drawScriptLine(g, branchScripts[ROUTE3], branchPos[ROUTE3], true);
				} else {
					if(branchId == ROUTE3) {
						drawScriptLine(g, script, scriptPos, true);
					} else {
						drawScriptLine(g, branchScripts[ROUTE3], branchPos[ROUTE3], true);
					}
				}
			break;
			
			case SCREEN_ROUTE4: //分支4的文字显示或者选集画面
				// The episode list is shown instead of text while route 4 is in choice mode.
				if(choiceMode) {
					renderer.drawBackgroundTiles(g);
					renderer.drawToggles(g);
					renderer.drawNumberRow(g, 3);
					renderer.drawTimeHeader(g, chapter, section, episode);
					renderer.drawPlaceChoices(g, choices, choiceCount, choiceIndex);
				} else {
					renderer.drawBackgroundTiles(g);
					renderer.drawHud(g, 3);
					renderer.drawRoundedFrame(g);
					renderer.drawTimeHeader(g, chapter, section, episode);
					if(branchId == ROUTE4) {
						drawScriptLine(g, script, scriptPos, true);
					} else {
						drawScriptLine(g, branchScripts[ROUTE4], branchPos[ROUTE4], true);
					}
				}
			break;
			
			case 9: //章节开头的对话界面
				renderer.drawBackgroundTiles(g);
				renderer.drawHud(g, -2);
				renderer.drawRoundedFrame(g);
				renderer.drawTimeHeader(g, chapter, section, episode);
				drawScriptLine(g, branchScripts[CHAPTER_START], branchPos[CHAPTER_START], true);
			break;
			
			case 10:	//确认画面
				renderer.drawBackgroundTiles(g);
				renderer.drawHud(g, -2);
				renderer.drawRoundedFrame(g);
				renderer.drawTimeHeader(g, chapter, section, episode);
				// `run` wraps `frame` after 16 on this screen, so the blink phase passed here
				// stays between 0 and 4.
				renderer.drawChoiceButtons(g, yesSelected, frame / 4);
				renderer.drawToast(g, "[H03]", 0);
			break;
			
			case 12: //游戏介绍、帮助、关于我们的文字页面
				renderer.drawBackgroundTiles(g);
				renderer.drawTitledList(g, title, helpText, textScroll);
			break;
			
			case 13:	//暂停画面
				renderer.drawPausedScreen(g);
			break;
			
			case 14: //设置画面
				renderer.drawBackgroundTiles(g);
				renderer.drawOptionMenu(g, GameConfig.IN_GAME_MENU_ITEMS, GameConfig.SETTINGS_MENU_ITEMS, cursor, 1, soundOn);
			break;
			
			case 15:	//结局画面，最后滚动显示字幕
				// Failed-ending timeline: frames 0-139 show the transition, frames 140-299 scroll
				// the message up one pixel per frame, and frame 300 onward shows the credits.
				if(sceneMode == ENDING_FAILED) {	//好感度不足的结局
					if(frame < 140) {
						// frame % 12 * 2 - 1 cycles through -1, 1, ... 21 while frame / 12 counts
						// the cycles. Frame 25, for example, gives 1 and 2.
						renderer.drawTransition(g, frame % 12 * 2 - 1, frame / 12, false);
						renderer.drawMenuPanel(g);	//放置弹出手机画面
					} else if(frame < 300) {
						renderer.fillRectWithColor(g, 0, 0, 128, 149, 0);	//放置全黑背景画面
						g.translate(0, -(frame - 140));	//移动画布，产生向上移动的效果
						renderer.drawMessageBox(g, 0, "下次我一定会成功的！", WHITE, false);
						renderer.drawMenuPanel(g);	//放置弹出手机画面
					} else {
						renderer.fillRectWithColor(g, 0, 0, 128, 149, 0);	//放置全黑背景画面
						// The page is (frame - 300) / 280, and its y starts at 160 and falls to
						// -119 over each page. Frame 600 gives page 1 at y 140.
						renderer.drawCredits(g, (frame - 300) / 280, -(frame - 300) % 280 + 160);	//滚动字幕
					}
				} else {
					// Success-ending timeline: frames 0-199 show the scene with dots, 200-339 the
					// transition, 340-499 an upward scroll, and 500 onward the credits.
					if(frame < 200) {
						renderer.drawBackgroundTiles(g);
						renderer.drawHud(g, -1);
						renderer.drawRoundedFrame(g);
						renderer.drawSidePanelIfVisible(g);
						renderer.drawMenuPanel(g);
						renderer.drawDots(g, spriteOffsetX, spriteOffsetY);
					} else if(frame < 340) {
						renderer.drawTransition(g, (frame - 200) % 12 * 2 - 1, (frame - 200) / 12, true);
						renderer.drawSidePanelIfVisible(g);
						renderer.drawMenuPanel(g);
						renderer.drawDots(g, spriteOffsetX, spriteOffsetY);
					} else if(frame < 500) {
						renderer.fillRectWithColor(g, 0, 0, 128, 149, 0);	//放置全黑背景
						g.translate(0, -(frame - 340));	//移动画布，产生向上移动的效果
						renderer.drawSidePanelIfVisible(g);
						renderer.drawMenuPanel(g);
						renderer.drawDots(g, spriteOffsetX, spriteOffsetY);
					}
					
					// Kept as a separate test so the credits still draw after the scroll
					// translation branch above stops matching.
					if(frame >= 500) {
						renderer.fillRectWithColor(g, 0, 0, 128, 149, 0);	//放置全黑背景
						renderer.drawCredits(g, (frame - 500) / 280, -(frame - 500) % 280 + 160);	//滚动字幕
					}
				}
			break;
			
			default:
		}	
	}
	
	/**
	 * Draws one line of the given array. The type is char 0 and the id is chars 1-2, read only for
	 * lines of at least 3 chars. "C" text starts at char 6, and "H" and "B" text at char 5. The
	 * parameter `script` shadows the field, while the "B" shake tests read `this.script` at
	 * `this.scriptPos`, the main route.
	 */
	private void drawScriptLine(Graphics g, String[] script, int scriptPos, boolean useBlackText) {
		String scriptType = null;
		int scriptId = 0;
		
		scriptType = script[scriptPos].substring(0, 1);
		if(script[scriptPos].length() >= 3) {
			scriptId = Integer.parseInt(script[scriptPos].substring(1, 3));
		}
			
		if(scriptType.equals("C")) {	//对话
			// Char 5 picks the colour: a, b and c give white, red and magenta. Any other letter
			// draws no message box.
			if(script[scriptPos].substring(5, 6).equals("a")) {
				renderer.drawMessageBox(g, scriptId, script[scriptPos].substring(6), WHITE, false);
			} else if(script[scriptPos].substring(5, 6).equals("b")) {
				renderer.drawMessageBox(g, scriptId, script[scriptPos].substring(6), RED, false);
			} else if(script[scriptPos].substring(5, 6).equals("c")) {
				renderer.drawMessageBox(g, scriptId, script[scriptPos].substring(6), MAGENTA, false);
			}
				
			// Ids 1 to 4 show that character's affection from slot id - 1.
			if(scriptId >= 1 && scriptId <= 4) {	//角色的好感度
				renderer.drawSlider(g, true, affection[scriptId - 1]);	
			}
			
			// Id 0 shows the phone panel, and any other id the side portrait panel.
			if(scriptId == 0) {
				renderer.drawMenuPanel(g);	//放置弹出手机画面
			} else {
				renderer.drawSidePanelIfVisible(g);
			}
		} else if(scriptType.equals("H")) {	//滚动文字
			// `scrollTicks`, advanced by `run` while `scrolling` is set, moves the text.
			renderer.drawToast(g, script[scriptPos].substring(5), scrollTicks);
		} else if(scriptType.equals("B")) {	//战斗文字，震动效果取决于主线剧本的当前行
			renderer.drawMenuPanel(g);	//放置弹出手机画面
			
			// Shakes only while `effectTicks` is positive. x alternates sign each tick with size 4
			// to 6, and y is random between -2 and 2.
			if(scriptId > 0) {	//画面震动
				if((this.script[this.scriptPos].substring(5, 10).equals("[B02]") || this.script[this.scriptPos].substring(5, 10).equals("[B06]")) 
						&& effectTicks > 0) {
					g.translate(((effectTicks%2 == 0) ? 1 : -1) * (4 + Math.abs(random.nextInt()%3)), random.nextInt()%3);
				}
			}
			
			renderer.drawMessageBox(g, 0, script[scriptPos].substring(5), 0xFFCCCC, true);
			
			if(scriptId > 0) {	//复位画布后放置打击效果
				if((this.script[this.scriptPos].substring(5, 10).equals("[B01]") || this.script[this.scriptPos].substring(5, 10).equals("[B02]")) 
						&& effectTicks > 0 && effectTicks < 7) {
					// Removes any shake translation so the hit effect sits at its table position.
					// It shows only for `effectTicks` 1 to 6, using image 0 on tick 1 and image 1
					// after that.
					g.translate(-g.getTranslateX(), -g.getTranslateY());
					renderer.drawHitEffect(g, GameConfig.HIT_EFFECT_X[scriptId - 1] + 20, GameConfig.HIT_EFFECT_Y[scriptId - 1], (effectTicks > 1) ? 1 : 0
							);
				}
			}
		} else if(scriptType.equals("S")) {	//选项
			renderer.drawMenuPanel(g);	//放置弹出手机画面
			renderer.drawChoiceList(g, options, optionCount, optionIndex);
		}
	}
	
	protected final void showNotify() {
	}
	
	/**
	 * Any time the platform hides the canvas the game goes to the pause screen, and it resumes
	 * only through the right soft key.
	 */
	protected final void hideNotify() {
		pauseGame();
	}
	
	protected void keyPressed(int keyCode) {
		// Negative codes are made positive so they can match the `KEY_` constants; -5, for
		// example, becomes 5 and is handled as `KEY_RIGHT`.
		keyCode = Math.abs(keyCode);
		
		switch(screen) {
			case TITLE: //标题画面
				handleTitleKey(keyCode);
			break;
			
			case MAIN_MENU: //主菜单
				handleMainMenuKey(keyCode);
			break;
			
			case PHONE_MENU: //手机菜单画面
				handlePhoneMenuKey(keyCode);
			break;
			
			case SCREEN_ROUTE1:
				handleRoute1Key(keyCode);
			break;
			
			case SCREEN_ROUTE2:
				handleRoute2Key(keyCode);
			break;
			
			case AFFECTION: //好感度画面
				handleAffectionKey(keyCode);
			break;
			
			case SCREEN_ROUTE3:
				handleRoute3Key(keyCode);
			break;
			
			case SCREEN_ROUTE4:
				handleRoute4Key(keyCode);
			break;
			
			case 9: //章节开头的对话界面
				handleChapterKey(keyCode);
			break;
			
			case 10:	//确认画面
				handleConfirmKey(keyCode);
			break;
			
			case 12: //文字页面
				handleHelpKey(keyCode);
			break;
			
			case 13:	//暂停画面
				handlePauseKey(keyCode);
			break;
			
			case 14: //设置画面
				handleSettingsKey(keyCode);
			break;
			
			case 15:
				handleEndingKey(keyCode);
			break;
		}
		// Forces the paint to finish before returning, so the next key acts on what is on screen.
		repaint();
		serviceRepaints();
	}
	
	/**
	 * Keys are ignored until the credits start, at frame 300 for the failed ending and 500
	 * otherwise. After that the timers stop and `handleTitleKey(0)` returns to the main menu,
	 * because `stage` is `STAGE_TITLE` once the menu has been shown.
	 */
	private void handleEndingKey(int keyCode) {
		if(keyCode == KEY_FIRE || keyCode == KEY_YES || keyCode == KEY_SOFT_RIGHT || keyCode == KEY_SOFT_LEFT) {
			if(sceneMode == ENDING_FAILED) {
				if(frame >= 300) {
					stopTimers();
					handleTitleKey(0);
				}
			} else {
				if(frame >= 500) {
					stopTimers();
					handleTitleKey(0);
				}
			}
		}
	}
	/**
	 * Only the right soft key leaves the pause screen. `pauseGame` refuses to pause twice, so
	 * `pausedScreen` still holds the game screen.
	 */
	private void handlePauseKey(int keyCode) {
		if(keyCode == KEY_SOFT_RIGHT) {
			resumeGame();
		}
	}
	
	private void handleHelpKey(int keyCode) {
		switch(keyCode) {
			case KEY_UP:
			case KEY_NUM2:
				textScroll--;
				if(textScroll < 0) {
					textScroll = 0;
				}
			break;
			
			case KEY_DOWN:
			case KEY_NUM8:
				textScroll++;
				// Lower scroll limit is 0, and the upper limit keeps the final lines in the
				// window. Pages shorter than the window clamp to 0.
				if(textScroll > helpText.length - HELP_WINDOW_LINES + 2) {
					textScroll = helpText.length - HELP_WINDOW_LINES + 2;
					if(textScroll < 0) {
						textScroll = 0;
					}
				}
			break;
			
			case KEY_FIRE:
			case KEY_YES:
			case KEY_SOFT_RIGHT:
			case KEY_SOFT_LEFT:
				// The intro page opened by `resetProgress` leads into the first chapter instead of
				// back to the menu.
				if(title.equals(GameConfig.GAME_INTRO_TITLE)) {
					loadChapter(true);
					return;
				}
				screen = textReturnScreen;
			break;
		}
	}
	
	private void handleConfirmKey(int keyCode) {
		switch(keyCode) {
			case KEY_NUM4:
			case KEY_LEFT:
				// Moving the highlight resets `frame` so the blink restarts from phase 0.
				frame = 0;
				yesSelected = true;
			break;
			
			case KEY_NUM6:
			case KEY_RIGHT:
				frame = 0;
				yesSelected = false;
			break;
			
			case KEY_FIRE:
			case KEY_YES:
			case KEY_SOFT_RIGHT:
				stopTimers();
				if(yesSelected) {
					// Answering yes in section 8 first advances and saves, so the next load starts
					// at section 0 of the following chapter. It then returns to the main menu.
					if(section == 8) {
						advanceSection();
					}
					handleTitleKey(0);
				} else {
					screen = confirmReturnScreen;
				}
			break;
			
			case KEY_SOFT_LEFT:
				stopTimers();
				screen = confirmReturnScreen;
			break;
		}
	}
	
	private void handleChapterKey(int keyCode) {
		switch(keyCode) {
			case KEY_FIRE:
			case KEY_YES:
				stopTimers();
				// Steps past the shown opening line. `runBranchScript` skips "T" lines and returns
				// to the phone menu at "E".
				branchPos[CHAPTER_START]++;
				runBranchScript(CHAPTER_START);
			break;
			
			case KEY_SOFT_RIGHT:
				pauseGame();
			break;
			
			case KEY_SOFT_LEFT:
				openSettings();
			break;
		}
	}
	
	private void handleRoute1Key(int keyCode) {
		switch(keyCode) {
			case KEY_UP:
			case KEY_NUM2:
				if(--optionIndex < 0) {
					optionIndex = 0;
				}
			break;
			
			case KEY_DOWN:
			case KEY_NUM8:
				if(++optionIndex > optionCount - 1) {
					optionIndex = optionCount - 1;
				}
			break;
			
			case KEY_FIRE:
			case KEY_YES:
				stopTimers();
				
				if(branchId == ROUTE1) {
					if(script[scriptPos].substring(0, 1).equals("S")) {
						eventFlags[Integer.parseInt(script[scriptPos + optionIndex].substring(1, 3))] = true;
						scriptPos += optionCount;
					} else {
						scriptPos++;
					}
					
					advanceScript();
				} else {
					branchPos[ROUTE1]++;
					runBranchScript(ROUTE1);
				}
			break;
			
			case KEY_SOFT_RIGHT:
				pauseGame();
			break;
			
			case KEY_SOFT_LEFT:
				openSettings();
			break;
		}
	}
	
	private void handleRoute2Key(int keyCode) {
		switch(keyCode) {
			case KEY_UP:
			case KEY_NUM2:
				if(--optionIndex < 0) {
					optionIndex = 0;
				}
			break;
			
			case KEY_DOWN:
			case KEY_NUM8:
				if(++optionIndex > optionCount - 1) {
					optionIndex = optionCount - 1;
				}
			break;
			
			case KEY_FIRE:
			case KEY_YES:
				stopTimers();
				
				if(branchId == ROUTE2) {
					if(script[scriptPos].substring(0, 1).equals("S")) {
						// Same option handling as route 1, applied when route 2 owns `script`.
						eventFlags[Integer.parseInt(script[scriptPos + optionIndex].substring(1, 3))] = true;
						scriptPos += optionCount;
					} else {
						scriptPos++;
					}
					
					advanceScript();
				} else {
					branchPos[ROUTE2]++;
					runBranchScript(ROUTE2);
				}
			break;
			
			case KEY_SOFT_RIGHT:
				pauseGame();
			break;
			
			case KEY_SOFT_LEFT:
				openSettings();
			break;
		}
	}
	
	private void handleAffectionKey(int keyCode) {
		switch(keyCode) {
			case KEY_FIRE:
			case KEY_YES:
			case KEY_SOFT_LEFT:
			case KEY_NUM3:
				screen = PHONE_MENU;
			break;
			
			case KEY_SOFT_RIGHT:
				pauseGame();
			break;
		}
	}
	
	private void handleRoute3Key(int keyCode) {
		if(battleMode) {
			// In battle mode FIRE ends the section: it saves via `advanceSection` and reloads the
			// chapter without new-episode image or music.
			if(keyCode == KEY_FIRE || keyCode == KEY_YES) {
				stopTimers();
				advanceSection();
				loadChapter(false);
			}
		} else {
			switch(keyCode) {
				case KEY_UP:
				case KEY_NUM2:
					optionIndex--;
					if(optionIndex < 0) {
						optionIndex = 0;
					}
				break;
				
				case KEY_DOWN:
				case KEY_NUM8:
					optionIndex++;
					if(optionIndex > optionCount - 1) {
						optionIndex = optionCount - 1;
					}
				break;
				
				case KEY_FIRE:
				case KEY_YES:
					stopTimers();
					
					if(branchId == ROUTE3) {
						if(script[scriptPos].substring(0, 1).equals("S")) {
							eventFlags[Integer.parseInt(script[scriptPos + optionIndex].substring(1, 3))] = true;
							scriptPos += optionCount;
						} else {
							scriptPos++;
						}
						
						advanceScript();
					} else {
						branchPos[ROUTE3]++;
						runBranchScript(ROUTE3);
					}
				break;
				
				case KEY_SOFT_RIGHT:
					pauseGame();
				break;
				
				case KEY_SOFT_LEFT:
					openSettings();
				break;
			}
		}
	}
	
	private void handleRoute4Key(int keyCode) {
		if(choiceMode) {
			switch(keyCode) {
				case KEY_UP:
				case KEY_NUM2:
					if(--choiceIndex < 0) {
						choiceIndex = 0;
					}
				break;
				
				case KEY_DOWN:
				case KEY_NUM8:
					if(++choiceIndex > choiceCount - 1) {
						choiceIndex = choiceCount - 1;
					}
				break;
				
				case KEY_SOFT_LEFT:
					screen = PHONE_MENU;
				break;
				
				case KEY_FIRE:
				case KEY_YES:
					stopTimers();
					
					// Picking an episode sets it as current. `advanceSection` saves it, and
					// `loadChapter(true)` loads its page image and music.
					routeMarks[ROUTE4] = false;
					
					episode = choices[choiceIndex];
					advanceSection();
					loadChapter(true);
				break;
			}
		} else {
			switch(keyCode) {
				case KEY_FIRE:
				case KEY_YES:
					stopTimers();
					
					if(branchId == ROUTE4) {
						scriptPos++;
						advanceScript();
					} else {
						branchPos[ROUTE4]++;
						runBranchScript(ROUTE4);
					}
				break;
				
				case KEY_SOFT_RIGHT:
					pauseGame();
				break;
				
				case KEY_SOFT_LEFT:
					openSettings();
				break;
			}
		}
	}
	
	private void handlePhoneMenuKey(int keyCode) {
		switch(keyCode) {
			case KEY_NUM4:
			case KEY_LEFT:
				cursor--;
			break;
			case KEY_NUM6:
			case KEY_RIGHT:
				cursor++;
			break;
			
			case KEY_FIRE:
			case KEY_YES:
				switch(cursor) {
					case CURSOR_ROUTE1:
						enterRoute1();
					break;
					
					case CURSOR_ROUTE2:
						enterRoute2();
					break;
					
					case CURSOR_ROUTE3:
						enterRoute3();
					break;
					
					case CURSOR_ROUTE4:
						enterRoute4();
					break;
				}
			break;
			
			case KEY_SOFT_LEFT:
				openSettings();
			break;
			
			case KEY_NUM3:
				openAffection();
			break;
			
			case KEY_SOFT_RIGHT:
				pauseGame();
			break;
		}
		
		// Wraps the cursor so LEFT on route 1 goes to route 4 and RIGHT on route 4 goes to route
		// 1.
		if(cursor == -1) {
			cursor = CURSOR_ROUTE4;
		}
		if(cursor == CURSOR_ROUTE4 + 1) {
			cursor = CURSOR_ROUTE1;
		}
	}
	
	private void handleTitleKey(int keyCode) {
		if(stage == STAGE_LAUNCH) {	//选择是否开启声音
			// On the launch screen, the right soft key turns sound on and the left soft key turns
			// it off.
			if(keyCode == KEY_SOFT_RIGHT) {
				soundOn = true;
				sound.setEnabled(soundOn);
				sound.play(0, 1, false);
				stage = STAGE_COPYRIGHT;
			} else if(keyCode == KEY_SOFT_LEFT) {
				soundOn = false;
				sound.setEnabled(soundOn);
				sound.play(0, 1, false);
				stage = STAGE_COPYRIGHT;
			}
		} else if(stage == STAGE_COPYRIGHT) {	//进入主菜单
			if(keyCode == KEY_SOFT_RIGHT) {
				// Frees the title image before the main menu, and `checkSaveData` places the
				// cursor on Load when a save exists.
				renderer.releaseTitleImage();
				checkSaveData();
				stage = STAGE_TITLE;
				screen = MAIN_MENU;
			}
		} else if(stage == STAGE_TITLE) {	//返回主菜单
			// Reached from the confirm dialog and the ending to return to the main menu, with the
			// cursor placed again from the save state.
			checkSaveData();
			sound.play(0, 1, false);
			screen = MAIN_MENU;
		}
	}

	private void handleMainMenuKey(int keyCode) {
		switch (keyCode) {
			case KEY_NUM2:
			case KEY_UP:
				cursor--;
			break;
	
			case KEY_NUM8:
			case KEY_DOWN:
				cursor++;
			break;
	
			case KEY_YES:
			case KEY_FIRE:
			case KEY_SOFT_RIGHT:
				switch (cursor) {
					case CURSOR_NEW_GAME:
						// Clears progress and shows the intro page, whose close starts the first
						// chapter.
						resetProgress();
					break;
					
					case CURSOR_LOAD_GAME:
						// Returns without changing screen when no save record exists.
						loadProgress();
					break;
					
					case CURSOR_SOUND:
						toggleSound();
					break;
					
					case CURSOR_HELP:
						openInfoPage(1);
					break;
					
					case CURSOR_ABOUT:
						openInfoPage(2);
					break;
					
					case CURSOR_EXIT:
						sound.releaseCurrent();
						sound.stopAll();
						GMIDlet.quit();
					break;
				}
			break;
		}
		
		// 边界循环
		if (cursor == -1) {
			cursor = CURSOR_EXIT;
		}
		if (cursor == CURSOR_EXIT + 1) {
			cursor = CURSOR_NEW_GAME;
		}
	}
	
	private void handleSettingsKey(int keyCode) {
		switch (keyCode) {
			case KEY_NUM2:
			case KEY_UP:
				cursor--;
			break;
			
			case KEY_NUM8:
			case KEY_DOWN:
				cursor++;
			break;
			
			case KEY_YES:
			case KEY_FIRE:
			case KEY_SOFT_RIGHT:
				switch (cursor) {
					case CURSOR_CLOSE:
						screen = menuReturnScreen;
					break;
					
					case 1:	//声音
						toggleSound();
					break;
					
					case 2:	//游戏帮助
						openInfoPage(1);
					break;
					
					case 3:	//关于我们
						openInfoPage(2);
					break;
					
					// Option 4 asks before leaving, and the dialog returns here on no.
					case 4:	//返回主菜单的确认
						openConfirmDialog();
					break;
				}
			break;
			
			case KEY_SOFT_LEFT:
				screen = menuReturnScreen;
			break;
		}
		
		// 边界循环
		if (cursor == -1) {
			// Wraps the settings cursor through options 0 to 4.
			cursor = 4;
		}
		if (cursor == 5) {
			cursor = CURSOR_CLOSE;
		}
	}
	
	/**
	 * Interprets `script` from `scriptPos` in a fixed order: conditional skips, flag writes, one
	 * back jump, music, ending checks, then setting up the visible line. Callers move `scriptPos`
	 * first, and this never moves past a displayable line by itself. At "E" the next data record
	 * set is read, and the game returns to the phone menu or starts an ending.
	 */
	private void advanceScript() {
		String scriptType = null;
		int scriptId = 0;
		int expressionId = 0;
			
		// 条件分支
		do {
			// "T" lines: when flag dd in chars 1-2 is false, the nn lines after it (chars 3-4) are
			// skipped; otherwise the next line is taken. With flag 5 clear, "T0503" at position 20
			// moves to 24, and the loop repeats while it lands on another "T".
			if (script[scriptPos].substring(0, 1).equals("T")) {
				if(eventFlags[Integer.parseInt(script[scriptPos].substring(1, 3))] == false) {
					scriptPos += 1 + Integer.parseInt(script[scriptPos].substring(3, 5));
				} else {
					scriptPos++;
				}
			}
		} while (script[scriptPos].substring(0, 1).equals("T"));
		
		// 状态记录
		do {
			// "A" lines set flag dd when chars 3-4 are 00 and clear it for any other value, one
			// line at a time.
			if (script[scriptPos].substring(0, 1).equals("A")) {
				if(Integer.parseInt(script[scriptPos].substring(3, 5)) == 0) {
					eventFlags[Integer.parseInt(script[scriptPos].substring(1, 3))] = true;
				} else {
					eventFlags[Integer.parseInt(script[scriptPos].substring(1, 3))] = false;
				}
				scriptPos++;
			}
		} while (script[scriptPos].substring(0, 1).equals("A"));
		
		// 跳转指令
		if (script[scriptPos].substring(0, 1).equals("U")) {
			// "U" moves back nn lines. "T" and "A" lines reached this way are not reprocessed,
			// since those loops have already run. At position 30, a count of 5 lands on 25.
			scriptPos -= Integer.parseInt(script[scriptPos].substring(3, 5));
		}
		
		// 播放音乐
		if (script[scriptPos].substring(0, 1).equals("M")) {
			// Char 5 selects the music: 'B' is track 4, 'M' is MUSIC_TRACKS indexed by the
			// one-based digit at char 4, and 'R' is the current episode's theme. The second
			// argument is -1 for 'B' and 'M' and 1 for 'R'.
			if(script[scriptPos].substring(5, 6).equals("B")) {
				sound.play(4, -1, false);
			}else if(script[scriptPos].substring(5, 6).equals("M")) {
				// The track table is indexed by the one-based digit minus one, and the "R" case
				// needs `episode` of at least 1.
				sound.play(GameConfig.MUSIC_TRACKS[Integer.parseInt(script[scriptPos].substring(4, 5)) - 1], -1, false);
			} else if(script[scriptPos].substring(5, 6).equals("R")) {
				sound.play(GameConfig.EPISODE_MUSIC[episode - 1], 1, false);
			}
			scriptPos++;
		}
		
		// 好感度判定，决定结局
		if (script[scriptPos].substring(0, 1).equals("Q")) {
			// For "U" at char 5, character dd reaching exactly 12 skips the next nn lines. Any
			// other value marks the failed ending and moves one line on.
			if(script[scriptPos].substring(5, 6).equals("U")) {
				if(affection[Integer.parseInt(script[scriptPos].substring(1, 3)) - 1] == 12) {
					scriptPos += 1 + Integer.parseInt(script[scriptPos].substring(3, 5));
				} else {
					scriptPos++;
					sceneMode = ENDING_FAILED;
				}
			}
			
			// Tested on whatever line the previous step left, so one call runs at most one check
			// of each kind.
			if(script[scriptPos].substring(5, 6).equals("Q")) {
				if(affection[Integer.parseInt(script[scriptPos].substring(1, 3)) - 1] == 12) {
					// `sceneMode` becomes the character id whose affection is 12, which selects
					// the success ending when "E" is reached.
					sceneMode = Integer.parseInt(script[scriptPos].substring(1, 3));
					scriptPos++;
				} else {
					scriptPos += 1 + Integer.parseInt(script[scriptPos].substring(3, 5));
				}
			}
		}
		
		// 脚本数据
		scriptType = script[scriptPos].substring(0, 1);
		// Short lines such as "E" leave both `scriptId` and `expressionId` at 0.
		if (script[scriptPos].length() >= 3) {
			scriptId = Integer.parseInt(script[scriptPos].substring(1, 3));
		}
		if (script[scriptPos].length() >= 5) {
			expressionId = Integer.parseInt(script[scriptPos].substring(3, 5));
		}
			
		if (scriptType.equals("C")) {
			renderer.resetSidePanel();	//消除老的对话头像
			
			if(scriptId == 0) {
				// Expression 99 reuses the id in chars 1-2 of the previous line, so the portrait
				// carries over from it.
				if(expressionId == 99) {
					renderer.setSidePanelState(Integer.parseInt(script[scriptPos - 1].substring(1, 3)), 0);
				} else {
					renderer.setSidePanelState(expressionId, 0);	//显示对话头像
				}
			} else {
				renderer.setSidePanelState(scriptId, 0);	//显示对话头像
			}
				
			if (scriptId >= 1 && scriptId <= 4) {
				// 加相应角色的好感度
				if (script[scriptPos].length() >= 8) {
					if(script[scriptPos].substring(6, 7).equals("#")) {
						// "#n" adds the digit n to the speaker's affection and caps the result at
						// 12. Starting from 11, "#3" leaves 12.
						affection[scriptId - 1] += Integer.parseInt(script[scriptPos].substring(7, 8));
						if(affection[scriptId - 1] > 12) {
							affection[scriptId - 1] = 12;
						}
					}
						
					// 减相应角色的好感度
					if(script[scriptPos].substring(6, 7).equals("$")) {
						// "$n" subtracts n, and no lower cap is applied here.
						affection[scriptId - 1] -= Integer.parseInt(script[scriptPos].substring(7, 8));
					}
					
					if (script[scriptPos].length() >= 8) {
						// "@n" at char 6 or char 8 sets the portrait's second argument. When both
						// are present, the one at char 8 is applied last.
						if (script[scriptPos].substring(6, 7).equals("@")) {
							renderer.setSidePanelState(scriptId, Integer.parseInt(script[scriptPos].substring(7, 8)));
						}
					}
				
					if (script[scriptPos].length() >= 10) {
						if (script[scriptPos].substring(8, 9).equals("@")) {
							renderer.setSidePanelState(scriptId, Integer.parseInt(script[scriptPos].substring(9, 10)));
						}
					}
				}
			}
		} else if(scriptType.equals("H")) {
			renderer.resetSidePanel();	//消除老的对话头像
			
			if(scriptId == 0) {
				if(expressionId == 99) {
					renderer.setSidePanelState(Integer.parseInt(script[scriptPos - 1].substring(1, 3)), 0);
				} else {
					renderer.setSidePanelState(expressionId, 0);	//显示对话头像
				}
			} else {
				renderer.setSidePanelState(scriptId, 0);	//显示对话头像
			}
			
			// Height is 45 plus 15 per char of the expanded text, and scrolling starts above 118.
			// A length of 4 gives 105 and does not scroll, while 5 gives 120 and does.
			textHeight = 45 + renderer.expandMarkup(script[scriptPos].substring(5)).length() * 15;
			if(textHeight > 118) {	//文字过长时滚动显示
				scrolling = true;
				startThread();
			}
		} else if (scriptType.equals("B")) {
			// These markers start the shake timer, whose `effectTicks` drives both the shake and
			// the hit effect in `drawScriptLine`.
			if (script[scriptPos].substring(5, 10).equals("[B01]") 
					|| script[scriptPos].substring(5, 10).equals("[B02]") 
					|| script[scriptPos].substring(5, 10).equals("[B06]")) {
				shaking = true;
				startThread();
			}
			renderer.releaseEventImage();
			renderer.setSidePanelState(expressionId, 0);
		} else if(scriptType.equals("S")) {
			renderer.resetSidePanel();	//消除老的对话头像
			
			if(expressionId == 99) {
				renderer.setSidePanelState(Integer.parseInt(script[scriptPos - 1].substring(1, 3)), 0);
			} else {
				renderer.setSidePanelState(expressionId, 0);	//显示对话头像
			}
			
			optionIndex = 0;
			// Char 5 holds the option count. Each option's text is char 6 onward of that many
			// consecutive lines, starting with this "S" line.
			optionCount = Integer.parseInt(script[scriptPos].substring(5, 6));
			for (int i = 0; i < optionCount; i++) {
				options[i] = script[scriptPos + i].substring(6);
			}
		}
		
		// At "E" the next record set is read from the still-open data stream. It may replace
		// `script`, `branchId` and `routeMarks` before the screen is chosen.
		if (script[scriptPos].equals("E")) {	//剧本结束，返回手机菜单或者进入结局
			scriptPos = 0;
			readScriptRecords();
			
			if(sceneMode == 0) {
				screen = PHONE_MENU;
			} else {
				if(sceneMode == ENDING_FAILED) {
					screen = 15;
					startThread();
				} else {
					// Each dot starts at its table x and a random y from 60 to 138, and `run` then
					// moves it toward its table y.
					for(int i = 0; i < 16; i++) {
						spriteOffsetX[i] = GameConfig.OFFSETS_X[i];
						spriteOffsetY[i] = Math.abs(99 + random.nextInt() % 40);
					}
					screen = 15;
					startThread();
				}
			}
		}
	}
	
	/**
	 * Same steps as `advanceScript` for one branch row, limited to "T", "C" and "H" lines. It does
	 * no flag writes, music, affection changes or ending checks. "E" resets the row to its start
	 * and returns to the phone menu.
	 */
	private void runBranchScript(int branchId) {
		String scriptType = null;
		int scriptId = 0;
		int expressionId = 0;
		
		// 条件分支
		do {
			if (branchScripts[branchId][branchPos[branchId]].substring(0, 1).equals("T")) {
				if(eventFlags[Integer.parseInt(branchScripts[branchId][branchPos[branchId]]
				                                                       .substring(1, 3))] == false) {
					branchPos[branchId] += 1 + Integer.parseInt(branchScripts[branchId][branchPos[branchId]].substring(3, 5));
				} else {
					branchPos[branchId]++;
				}
			}
		} while (branchScripts[branchId][branchPos[branchId]].substring(0, 1).equals("T"));
		
		// 脚本数据
		scriptType = branchScripts[branchId][branchPos[branchId]].substring(0, 1);
		if (branchScripts[branchId][branchPos[branchId]].length() >= 3) {
			scriptId = Integer.parseInt(branchScripts[branchId][branchPos[branchId]].substring(1, 3));
		}
		if (branchScripts[branchId][branchPos[branchId]].length() >= 5) {
			expressionId = Integer.parseInt(branchScripts[branchId][branchPos[branchId]].substring(3, 5));
		}
		
		if (scriptType.equals("C")) {
			renderer.resetSidePanel();	//消除老的对话头像
			
			if(scriptId == 0) {
				if(expressionId == 99) {
					renderer.setSidePanelState(Integer.parseInt(branchScripts[branchId][branchPos[branchId] - 1].substring(1, 3)), 0);
				} else {
					renderer.setSidePanelState(expressionId, 0);	//显示对话头像
				}
			} else {
				renderer.setSidePanelState(scriptId, 0);	//显示对话头像
			}
				
			if (scriptId >= 1 && scriptId <= 4) {
				if(branchScripts[branchId][branchPos[branchId]].length() >= 8) {
					if (branchScripts[branchId][branchPos[branchId]].length() >= 8) {
						if (branchScripts[branchId][branchPos[branchId]].substring(6, 7).equals("@")) {
							renderer.setSidePanelState(scriptId, Integer.parseInt(branchScripts[branchId][branchPos[branchId]].substring(7, 8)));
						}
					}
					
					if (branchScripts[branchId][branchPos[branchId]].length() >= 10) {
						if (branchScripts[branchId][branchPos[branchId]].substring(8, 9).equals("@")) {
							renderer.setSidePanelState(scriptId, Integer.parseInt(branchScripts[branchId][branchPos[branchId]].substring(9, 10)));
						}
					}
				}
			}
		} else if(scriptType.equals("H")) {
			renderer.resetSidePanel();	//消除老的对话头像
			
			if(scriptId == 0) {
				if(expressionId == 99) {
					renderer.setSidePanelState(Integer.parseInt(branchScripts[branchId][branchPos[branchId] - 1].substring(1, 3)), 0);
				} else {
					renderer.setSidePanelState(expressionId, 0);	//显示对话头像
				}
			} else {
				renderer.setSidePanelState(scriptId, 0);	//显示对话头像
			}
			
			textHeight = 45 + renderer.expandMarkup(branchScripts[branchId][branchPos[branchId]].substring(5)).length() * 15;
			if(textHeight > 118) {	//文字过长时滚动显示
				scrolling = true;
				startThread();
			}
		}
		
		// Resetting the position lets the route replay the same lines on its next visit.
		if (branchScripts[branchId][branchPos[branchId]].equals("E")) {	//分支结束，返回手机菜单
			branchPos[branchId] = 0;
			screen = PHONE_MENU;
		}
	}
	
	private void enterRoute1() {
		// Clears the mark index that `readScriptRecords` sets for route 1, so the menu stops
		// flagging it once visited.
		routeMarks[0] = false;

		screen = SCREEN_ROUTE1;
		
		if(branchId == ROUTE1) {
			advanceScript();
		} else {
			runBranchScript(ROUTE1);
		}
	}
	
	private void enterRoute2() {
		routeMarks[1] = false;
		
		screen = SCREEN_ROUTE2;
		
		if(branchId == ROUTE2) {
			advanceScript();
		} else {
			runBranchScript(ROUTE2);
		}
	}
	
	private void openAffection() {
		screen = AFFECTION;
	}
	
	private void enterRoute3() {
		// Route 3 uses mark index 3, matching `readScriptRecords`.
		routeMarks[3] = false;
		screen = SCREEN_ROUTE3;
		
		if(!battleMode) {
			if(branchId == ROUTE3) {
				advanceScript();
			} else {
				runBranchScript(ROUTE3);
			}
		} else {
			renderer.setSidePanelState(0, 0);
			// Setting `PHONE_MENU` before opening the dialog makes it the return screen, so
			// cancelling goes back to the hub instead of this route.
			if(section == 8) {
				screen = PHONE_MENU;
				openConfirmDialog();
			}
		}
	}
	
	private void enterRoute4() {
		screen = SCREEN_ROUTE4;
		
		if(!choiceMode) {
			if(branchId == ROUTE4) {
				advanceScript();
			} else {
				runBranchScript(ROUTE4);
			}
		} else {
			if(section == 8) {
				screen = PHONE_MENU;
				openConfirmDialog();
			}
		}
	}
	
	/**
	 * Starts the timer so `run` animates the yes/no blink through `frame`.
	 */
	private void openConfirmDialog() {
		confirmReturnScreen = screen;
		scrollTicks = 0;
		yesSelected = false;
		frame = 0;
		screen = 10;
		startThread();
	}
	
	private void openSettings() {
		// Always opens on Close, and the return screen is remembered for both Close and the left
		// soft key.
		cursor = CURSOR_CLOSE;
		menuReturnScreen = screen;
		screen = 14;
	}
	
	/**
	 * Page type 0, the game intro, is opened only by `resetProgress` and is handled specially when
	 * closed.
	 */
	private void openInfoPage(int pageType) {
		textScroll = 0;
		textReturnScreen = screen;

		switch(pageType) {
			case 0:	//游戏介绍
				title = GameConfig.GAME_INTRO_TITLE;
				helpText = GameConfig.INTRO_TEXT_LINES;
			break;
			
			case 1:	//游戏帮助
				title = GameConfig.HELP_MENU_TITLE;
				helpText = GameConfig.HELP_TEXT_LINES;
			break;
			
			case 2:	//关于我们
				title = GameConfig.ABOUT_MENU_TITLE;
				helpText = GameConfig.ABOUT_TEXT_LINES;
			break;
		}
		
		screen = 12;
	}
	
	/**
	 * Replays the current sound after toggling so the new setting takes effect at once.
	 */
	private void toggleSound() {
		soundOn = !soundOn;
		sound.setEnabled(soundOn);
		sound.replayCurrent();
	}
	
	/**
	 * Clears all per-chapter state, then reads every data file whose EVENT_TABLE row matches. Each
	 * row holds the file number, chapter, section, episode, and a required event flag where 0
	 * means none. Rows are read in table order into the same buffers, so later files overwrite
	 * earlier ones.
	 */
	private void loadChapter(final boolean isNewGame) {
		if(isNewGame) {
			// A new episode reloads its page image and places the phone cursor on route 1.
			renderer.releasePageImage();
			renderer.loadPageImage(episode);	// 选定新一集
			cursor = CURSOR_ROUTE1;
		}
		
		// Closes any previous data file before the buffers are cleared.
		closeDataStream();
		dataStream = null;
		branchId = CHAPTER_START;
		sceneMode = 0;
		for(int i = 0; i < 50; i++) {
			script[i] = null;
		}
		for(int i = 0; i < 5; i++) {
			for(int j = 0; j < 5; j++) {
				branchScripts[i][j] = null;
			}
		}
		scriptPos = 0;
		for(int i = 0; i < 5; i++) {
			branchPos[i] = 0;
		}
		
		// Routes 3 and 4 default to battle and choice mode until a data record says otherwise.
		battleMode = true;
		
		choiceMode = true;
		for(int i = 0; i < 4; i++) {
			choices[i] = 0;
		}
		choiceIndex = 0;
		choiceCount = 0;
		
		for(int i = 0; i < 3; i++) {
			options[i] = null;
		}
		optionIndex = 0;
		optionCount = 3;
		
		for(int i = 0; i < 5; i++) {
			routeMarks[i] = false;
		}
		
		// Fills every row with a default line and "E" first, so rows that no data file covers
		// still display.
		buildChapterScript(isNewGame);
		
		for(int i = 0; i < GameConfig.EVENT_TABLE.length; i++) {
			// A row matches when chapter, section and episode are equal and its flag column is 0
			// or names a set flag.
			if(GameConfig.EVENT_TABLE[i][1] == chapter && GameConfig.EVENT_TABLE[i][2] == section
					&& GameConfig.EVENT_TABLE[i][3] == episode && (GameConfig.EVENT_TABLE[i][4] == 0 || eventFlags[GameConfig.EVENT_TABLE[i][4]] == true)) {
				closeDataStream();
				// The file path is the prefix, the table's file number and ".dat", read as a
				// resource.
				dataStream = openResource(GameConfig.DATA_PATH_PREFIX + GameConfig.EVENT_TABLE[i][0] + ".dat");
				// Reads only the first record set. Each later set is read when the main route
				// reaches "E".
				readScriptRecords();
			}
		}
		
		// Sets up the opening line before screen 9 shows it.
		runBranchScript(CHAPTER_START);
		if(isNewGame) {	//播放对应集数的背景音乐
			sound.play(GameConfig.EPISODE_MUSIC[episode - 1], 1, false);
		}
		screen = 9;
	}
	
	private void advanceSection() {
		// Section 8 rolls to section 0 of the next chapter, and every call saves.
		section++;
		if(section > 8) {
			section = 0;
			chapter++;
		}
		
		saveProgress();
	}
	
	private void buildChapterScript(final boolean isNewGame) {
		if(isNewGame) {
			String episodeText = String.valueOf(episode);
			// Pads the episode to two digits for the opening line, so 7 becomes "07".
			if(episodeText.length() == 1) {
				episodeText = '0' + episodeText;
			}
			branchScripts[CHAPTER_START][0] = "H0000[H04]{[P" + episodeText + "]}";
			branchScripts[CHAPTER_START][1] = "E";
		} else {
			branchScripts[CHAPTER_START][0] = "H0000[H02]";
			branchScripts[CHAPTER_START][1] = "E";
		}
		branchScripts[ROUTE1][0] = "C0000a[M01]";
		branchScripts[ROUTE1][1] = "E";
		branchScripts[ROUTE2][0] = "C0000a[M04]";
		branchScripts[ROUTE2][1] = "E";
		branchScripts[ROUTE3][0] = "C0000a[M06]";
		branchScripts[ROUTE3][1] = "E";
		
		battleMode = true;
		
		choiceMode = true;
		choiceIndex = 0;
		// The list comes from row episode - 1 and must fit the 4 slots of `choices`.
		choiceCount = GameConfig.ADJACENCY_TABLE[episode - 1].length;
		for(int i = 0; i < choiceCount; i++) {
			choices[i] = GameConfig.ADJACENCY_TABLE[episode - 1][i];
		}
	}

	/**
	 * Reads one record set: a branch byte, then commands until -1. Command 0 fills opening lines,
	 * and commands 1-4 fill a route into `script` or its `branchScripts` row, each ended with "E".
	 * Commands 3 and 4 first read a boolean. For route 3 a true value keeps the fixed line, and
	 * for route 4 it reads groups of episode choices.
	 */
	private void readScriptRecords() {
		byte command = 0;
		byte count = 0;
		byte elems = 0;
		
		try {
			branchId = dataStream.readByte();	// 读取分支编号
			
			// A branch of -1 resets every row to defaults and reads no commands.
			if(branchId == -1) {
				buildChapterScript(false);
				return;
			}
			
			// routeMarks feeds drawMarks and is indexed 0, 1, 3, 4 for routes 1-4. Index 2 is
			// never set here.
			switch (branchId) {
				case ROUTE1:
					routeMarks[0] = true;
				break;
				
				case ROUTE2:
					routeMarks[1] = true;
				break;
				
				case ROUTE3:
					routeMarks[3] = true;
				break;
				
				case ROUTE4:
					routeMarks[4] = true;
				break;
			}
			
			while (true) {
				command = dataStream.readByte();	// 读取指令
				
				switch (command) {
					case -1: // 单集结束
						return;
						
					case 0: // 集主线
						
						count = dataStream.readByte();
						for (byte i = 0; i < count; i++) {
							// Opening lines start at index 1, after the line placed at index 0 by
							// `buildChapterScript`.
							branchScripts[CHAPTER_START][i + 1] = dataStream.readUTF();
						}
						branchScripts[CHAPTER_START][count + 1] = "E";
					break;
					
					case 1: // 分支1
						count = dataStream.readByte();
						if (branchId == ROUTE1) {
							for (byte i = 0; i < count; i++) {
								script[i] = dataStream.readUTF();
							}
							script[count] = "E";
						} else {
							for (byte i = 0; i < count; i++) {
								branchScripts[ROUTE1][i] = dataStream.readUTF();
							}
							branchScripts[ROUTE1][count] = "E";
						}
					break;
					
					case 2: // 分支2
						count = dataStream.readByte();
						if (branchId == ROUTE2) {
							for (byte i = 0; i < count; i++) {
								script[i] = dataStream.readUTF();
							}
							script[count] = "E";
						} else {
							for (byte i = 0; i < count; i++) {
								branchScripts[ROUTE2][i] = dataStream.readUTF();
							}
							branchScripts[ROUTE2][count] = "E";
						}
					break;
					
					case 3: // 分支3
						// A true value keeps route 3 on the fixed line, and no line count follows
						// in the data.
						battleMode = dataStream.readBoolean();
						if (!battleMode) {
							count = dataStream.readByte();
							if (branchId == ROUTE3) {
								for (byte i = 0; i < count; i++) {
									script[i] = dataStream.readUTF();
								}
								script[count] = "E";
							} else {
								for (byte i = 0; i < count; i++) {
									branchScripts[ROUTE3][i] = dataStream.readUTF();
								}
								branchScripts[ROUTE3][count] = "E";
							}
						} else {
							branchScripts[ROUTE3][0] = "C0000a[M06]";
							branchScripts[ROUTE3][1] = "E";
						}
					break;
					
					case 4: // 分支4
						// A true value is followed by choice groups instead of lines.
						choiceMode = dataStream.readBoolean();
						if (!choiceMode) {
							count = dataStream.readByte();
							if (branchId == ROUTE4) {
								for (byte i = 0; i < count; i++) {
									script[i] = dataStream.readUTF();
								}
								script[count] = "E";
							} else {
								for (byte i = 0; i < count; i++) {
									branchScripts[ROUTE4][i] = dataStream.readUTF();
								}
								branchScripts[ROUTE4][count] = "E";
							}
						} else {
							count = dataStream.readByte();
							for (byte i = 0; i < count; i++) {
								elems = dataStream.readByte();
								// Each group is a flag byte, a length and that many episode bytes.
								// A group whose nonzero flag is unset is read past without use,
								// and each other group replaces `choices`, so the last qualifying
								// group wins.
								if(elems != 0 && eventFlags[elems] == false) {
									elems = dataStream.readByte();
									for(int j = 0; j < elems; j++) {
										dataStream.readByte();
									}
								} else {
									elems = dataStream.readByte();
									for (int j = 0; j < elems; j++) {
										choices[j] = dataStream.readByte();
									}
									choiceIndex = 0;
									choiceCount = elems;
								}
							}
						}
						
					break;
				}
			}
		} catch (IOException e) {
			// On a read error the buffers keep whatever was read before it.
			e.printStackTrace();
		}
	}
	
	private void checkSaveData() {
		RecordStore record = null;

		try {
			// Creates the "save" store if needed. Any record puts the main menu cursor on Load.
			record = RecordStore.openRecordStore("save", true);
			if (record.getNumRecords() == 0) {
				cursor = CURSOR_NEW_GAME;
			} else {
				cursor = CURSOR_LOAD_GAME;
			}
		} catch (RecordStoreFullException ex) {
			ex.printStackTrace();
		} catch (RecordStoreNotFoundException ex) {
			ex.printStackTrace();
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}

		try {
			record.closeRecordStore();
		} catch (RecordStoreNotOpenException ex) {
			ex.printStackTrace();
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}
	}
	
	private void saveProgress() {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		DataOutputStream daos = new DataOutputStream(os);
		try {
			// Layout is 3 ints of position, 4 ints of affection and 100 booleans: 128 bytes, which
			// `loadProgress` reads back in the same order.
			daos.writeInt(chapter);
			daos.writeInt(section);
			daos.writeInt(episode);
			for(int i = 0; i < 4; i++) {
				daos.writeInt(affection[i]);
			}
			for(int i = 0; i < 100; i++) {
				daos.writeBoolean(eventFlags[i]);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		byte[] b = os.toByteArray();
		try {
			os.close();
			daos.close();
		} catch (IOException exception) {
			exception.printStackTrace();
		}

		os = null;
		daos = null;

		RecordStore record = null;
		try {
			record = RecordStore.openRecordStore("save", true);
			if(record.getNumRecords() == 0) {
				// The store holds a single record. The first save adds it as record 1, the first
				// id a RecordStore assigns, and later saves overwrite it.
				record.addRecord(b, 0, b.length);
			} else {
				record.setRecord(1, b, 0, b.length);
			}
		} catch (RecordStoreFullException ex) {
			ex.printStackTrace();
		} catch (RecordStoreNotFoundException ex) {
			ex.printStackTrace();
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}

		try {
			record.closeRecordStore();
		} catch (RecordStoreNotOpenException ex) {
			ex.printStackTrace();
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}
	}
	
	private void loadProgress() {
		RecordStore record = null;
		byte[] b = null;
		try {
			record = RecordStore.openRecordStore("save", true);
			if (record.getNumRecords() == 0) {
				record.closeRecordStore();
				return;
			} else {
				b = record.getRecord(1);
			}
		} catch (RecordStoreFullException exception) {
			exception.printStackTrace();
		} catch (RecordStoreNotFoundException exception) {
			exception.printStackTrace();
		} catch (RecordStoreException exception) {
			exception.printStackTrace();
		}
		try {
			record.closeRecordStore();
		} catch (RecordStoreNotOpenException exception) {
			exception.printStackTrace();
		} catch (RecordStoreException exception) {
			exception.printStackTrace();
		}

		ByteArrayInputStream is = new ByteArrayInputStream(b);
		DataInputStream dais = new DataInputStream(is);
		try {
			// Must match the write order in `saveProgress` field for field.
			chapter = dais.readInt();
			section = dais.readInt();
			episode = dais.readInt();
			for(int i = 0; i < 4; i++) {
				affection[i] = dais.readInt();
			}
			for(int i = 0; i < 100; i++) {
				eventFlags[i] = dais.readBoolean();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		try {
			dais.close();
			is.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		is = null;
		dais = null;
		
		// Resumes at the saved section with the episode's page image and music.
		loadChapter(true);
	}
	
	private void resetProgress() {
		chapter = 0;
		section = 0;
		// Episode starts at 1 because episode tables are indexed by episode - 1.
		episode = 1;
		for(int i = 0; i < 4; i++) {
			affection[i] = 0;
		}
		for(int i = 0; i < 100; i++) {
			eventFlags[i] = false;
		}
		openInfoPage(0);
	}

	private DataInputStream openResource(String path) {
		// Reads the data file as a resource from the application's own package.
		return new DataInputStream(this.getClass().getResourceAsStream(path));
	}
	
	private void closeDataStream() {
		if(dataStream != null) {
			try {
				dataStream.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	private void pauseGame() {
		if(screen != 13) {	//已在暂停画面时不再重复进入
			pausedScreen = screen;
			screen = 13;
			// Music stops while paused, and `resumeGame` replays it.
			sound.stopCurrent();
		}
	}
	
	private void resumeGame() {
		screen = pausedScreen;
		sound.replayCurrent();
	}
	
	/**
	 * Ticks the timers of the current screen and repaints. The loop ends when stopTimers clears
	 * running, or when startThread has handed the ticks to a newer thread.
	 */
	public void run() {
		while (running && thread == Thread.currentThread()) {
			switch (screen) {
				case SCREEN_ROUTE1:
				case SCREEN_ROUTE2:
				case SCREEN_ROUTE3:
				case SCREEN_ROUTE4:
				case 9:
					
					if(scrolling) {
						scrollTicks++;
						// `scrollTicks` wraps after 45 + `textHeight`, so a height of 120 gives a
						// cycle of 166 ticks from 0 to 165.
						if (scrollTicks > 45 + textHeight) {
							scrollTicks = 0;
						}
					}
					
					if(shaking) {
						effectTicks++;
						// `effectTicks` reaches 11 and then `stopTimers` ends both the shake and
						// this loop.
						if(effectTicks > 10) {
							stopTimers();
						}
					}
				break;
				
				case 10:	//确认画面
					frame++;
					// frame loops 0..16, so drawChoiceButtons receives frame / 4 in 0..4.
					if(frame > 16) {
						frame = 0;
					}
				break;
				
				// `frame` wraps after 24 here, though `paint` has no case for screen 11.
				case 11:
					frame++;
					if(frame > 24) {
						frame = 0;
					}
				break;
				
				case 15:	//结局画面
					// Replays the current sound on every ending tick.
					sound.replayCurrent();
					if(sceneMode == ENDING_FAILED) {
						
						//滚动字幕
						if(frame < 300) {
							// Before the credits, each tick also paints synchronously so the
							// animation keeps pace.
							serviceRepaints();
						}
						if(frame >= 300) {
							int rollCount = (frame - 300) / 280;	//当前字幕页
							int curoff = (frame - 300) % 280;	//当前页的滚动进度
							// At the start of each 280-tick credits page, that page's background
							// and portrait are loaded.
							if(curoff == 0) {
								renderer.loadPageImage(GameConfig.CREDIT_BACKGROUNDS[rollCount]);
								renderer.setSidePanelState(GameConfig.CREDIT_PORTRAITS[rollCount], 0);
							}
						}
						// `frame` stops at 3270, so the page index reaches at most 10 and the
						// credit tables are read up to index 10.
						if(frame < 3270) {
							frame++;
						}
					} else {
						if(frame < 250) {
							// For the first 250 ticks each dot shifts one pixel left or right per
							// tick, and its y drops by one per tick until it reaches its table y.
							for(int i = 0; i < 16; i++) {
								spriteOffsetX[i] += (frame%2 == 0) ? 1 : -1;
								if(spriteOffsetY[i] > GameConfig.OFFSETS_Y[i]) {
									spriteOffsetY[i]--;
								}
							}
						}
						
						if(frame >= 200 && frame < 500) {
							serviceRepaints();
						}
						
						//滚动字幕
						if(frame >= 500) {
							int rollCount = (frame - 500) / 280;	//当前字幕页
							int curoff = (frame - 500) % 280;	//当前页的滚动进度
							if(curoff == 0) {
								renderer.loadPageImage(GameConfig.CREDIT_BACKGROUNDS[rollCount]);
								renderer.setSidePanelState(GameConfig.CREDIT_PORTRAITS[rollCount], 0);
							}
						}
						if(frame < 3470) {
							frame++;
						}
					}
				break;
			}
			
			try {
				// A 1 ms sleep between ticks, so the tick rate depends mostly on how long each
				// pass takes.
				Thread.sleep(1);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			repaint();
		}
	}
	
	/**
	 * A Thread can only be started once, so a fresh one is created when the previous loop has
	 * ended or has been told to end.
	 */
	private void startThread() {
		if (!running || !thread.isAlive()) {
			running = true;
			thread = new Thread(this);
			thread.start();
		}
	}

	private void stopTimers() {
		scrollTicks = 0;
		// Zeroes the counters and ends the loop, so the next `startThread` begins every timer from
		// zero.
		frame = 0;
		effectTicks = 0;
		running = false;
		scrolling = false;
		shaking = false;
	}
}
