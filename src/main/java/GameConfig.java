/**
 * Game constants: resource paths, menu items, UI strings and data tables.
 */
public class GameConfig {
    public static final int MAX_BUFFER_128 = 128;

    public static final int COLOR_CODE_149 = 149;

    /**
     * Shares its value with STATE_ONE, so an int compared against these constants cannot tell
     * which one it came from.
     */
    public static final int MODE_ONE = 1;
    /**
     * Holds the same value as TYPE_SIX and STATE_SIX.
     */
    public static final int COUNT_SIX = 6;
    /**
     * Holds the same value as TYPE_TWO and STATE_TWO.
     */
    public static final int MODE_TWO = 2;
    /**
     * Holds the same value as TYPE_FIVE and STATE_FIVE.
     */
    public static final int COUNT_FIVE = 5;

    /**
     * The four ID constants cover 20 through 23 but are declared in the order 20, 22, 21, 23. Only
     * the values matter, not the order of declaration.
     */
    public static final int ID_TWENTY = 20;
    public static final int ID_TWENTY_TWO = 22;
    public static final int ID_TWENTY_ONE = 21;
    public static final int ID_TWENTY_THREE = 23;
    /**
     * CODE_49 through CODE_57 form a run of nine consecutive values with no gaps.
     */
    public static final int CODE_49 = 49;

    public static final int CODE_50 = 50;

    public static final int CODE_51 = 51;
    public static final int CODE_52 = 52;
    public static final int CODE_53 = 53;

    public static final int CODE_54 = 54;

    public static final int CODE_55 = 55;
    public static final int CODE_56 = 56;

    public static final int CODE_57 = 57;
    /**
     * Equals the entry count of MAP_NAMES, EPISODE_MUSIC, MONSTER_HP and MONSTER_ATTACK. Used as
     * an index into any of them, it is one past the last valid position.
     */
    public static final int LEVEL_FIFTEEN = 15;

    public static final int TYPE_TWO = 2;

    public static final int TYPE_SIX = 6;
    public static final int TYPE_FIVE = 5;
    public static final int TYPE_THREE = 3;

    // Color values (0xRRGGBB)
    public static final int COLOR_5405820 = 5405820;
    /**
     * Under the 0xRRGGBB layout this value sets only the green and blue bytes, since 13107 is
     * below 65536. The red byte is zero.
     */
    public static final int COLOR_13107 = 13107;
    public static final int COLOR_1723468 = 1723468;

    public static final int COLOR_10903577 = 10903577;
    /**
     * Zero sets all three channels to zero. The 24-bit layout has no alpha byte, so this int does
     * not carry any transparency.
     */
    public static final int COLOR_TRANSPARENT = 0;
    /**
     * 16777215 is 0xFFFFFF, the largest value the 24-bit layout can hold.
     */
    public static final int COLOR_WHITE = 16777215;
    public static final int COLOR_9744303 = 9744303;
    public static final int COLOR_12705759 = 12705759;
    public static final int COLOR_16764006 = 16764006;
    /**
     * 16711680 is 0xFF0000, with only the red byte set.
     */
    public static final int COLOR_RED = 16711680;
    /**
     * 16711935 is 0xFF00FF, with the red and blue bytes set.
     */
    public static final int COLOR_MAGENTA = 16711935;

    public static final int COLOR_13158 = 13158;
    public static final int COLOR_10079487 = 10079487;
    public static final int COLOR_3285523 = 3285523;
    public static final int COLOR_10127995 = 10127995;

    public static final int COLOR_13342976 = 13342976;
    public static final int COLOR_16763904 = 16763904;
    public static final int COLOR_16777113 = 16777113;
    public static final int COLOR_6179100 = 6179100;
    public static final int COLOR_16764108 = 16764108;

    // Resource paths
    public static final String TEMP4_IMAGE_PATH = "/img/temp4.png";
    public static final String TEMP3_IMAGE_PATH = "/img/temp3.png";
    public static final String TEMP1_IMAGE_PATH = "/img/temp1.png";
    public static final String TEMP2_IMAGE_PATH = "/img/temp2.png";

    // Image resource paths
    public static final String TITLE_IMAGE_PATH = "/img/title.png";
    public static final String EFFECT_IMAGE_PATH = "/img/effect.png";
    /**
     * Unlike the full paths above, this prefix has no file name or extension. The same holds for
     * the next two prefixes and DATA_PATH_PREFIX. Each must be extended before it names a
     * resource.
     */
    public static final String CHARACTER_IMAGE_PREFIX = "/img/C";
    public static final String PLACE_IMAGE_PREFIX = "/img/P";
    public static final String EVENT_IMAGE_PREFIX = "/img/E";
    public static final String MAP_IMAGE_PATH = "/img/map.png";
    public static final String DATA_PATH_PREFIX = "/dat/s";

    // Main menu items
    public static final String[] MAIN_MENU_ITEMS = {
            "新的游戏",
            "上线喽",
            "音乐 ",
            "游戏帮助",
            "关于我们",
            "退出游戏"
    };

    // In-game menu items
    public static final String[] IN_GAME_MENU_ITEMS = {
            "返回游戏",
            "音乐 ",
            "游戏帮助",
            "关于我们",
            "下线吧"
    };

    /**
     * Has five entries, the same count as IN_GAME_MENU_ITEMS and one fewer than MAIN_MENU_ITEMS.
     * Unlike those two, its music entry has no trailing space.
     */
    public static final String[] SETTINGS_MENU_ITEMS = {
            "返回到游戏中",
            "音乐开关",
            "游戏的说明",
            "厂商信息",
            "返回主菜单"
    };

    // UI text toggles
    public static final String TEXT_ON = "开";
    /**
     * One character, the same length as TEXT_ON, so switching between them keeps a label the same
     * length in characters.
     */
    public static final String TEXT_OFF = "关";

    /**
     * In STATE_ZERO through STATE_FIFTEEN, each value equals the number in its name. STATE_DEFAULT
     * repeats 0, so it cannot be told apart from STATE_ZERO.
     */
    public static final int STATE_ZERO = 0;
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    public static final int STATE_THREE = 3;
    public static final int STATE_FOUR = 4;
    public static final int STATE_FIVE = 5;
    public static final int STATE_SIX = 6;
    public static final int STATE_SEVEN = 7;
    public static final int STATE_EIGHT = 8;
    public static final int STATE_NINE = 9;
    public static final int STATE_TEN = 10;
    public static final int STATE_ELEVEN = 11;
    public static final int STATE_TWELVE = 12;
    public static final int STATE_THIRTEEN = 13;
    public static final int STATE_FOURTEEN = 14;
    public static final int STATE_FIFTEEN = 15;
    /**
     * Changing this value does not change STATE_ZERO. The two are separate constants that only
     * happen to share a value.
     */
    public static final int STATE_DEFAULT = 0;

    /**
     * Has 15 entries, one per MAP_NAMES entry when read by the same index. It uses only the values
     * 1, 2 and 3. For example, index 6 holds 3.
     */
    public static final int[] EPISODE_MUSIC = {1, 2, 3, 3, 1, 1, 3, 2, 2, 1, 3, 2, 3, 3, 3};

    /**
     * Four consecutive values, 5 to 8. Valid indices are 0 through 3.
     */
    public static final int[] MUSIC_TRACKS = {5, 6, 7, 8};

    /**
     * Equals the length of MUSIC_TRACKS, PART_OFFSET_X and PART_OFFSET_Y. As a count it covers
     * every entry, but as an index it is out of range for all three.
     */
    public static final int INDEX_FOUR = 4;

    /**
     * Same length (13) as BODY_OFFSET_Y; entry 0 is 0, the only zero here.
     */
    public static final int[] BODY_OFFSET_X = {
            0, 76, 59, 75, 73, 71, 
            71, 61, 65, 77, 78, 84, 78
    };
    /**
     * Unlike BODY_OFFSET_X, it has no zero; values run from 22 to 64. Indices 8 and 9 both hold
     * 64, so those two entries share a vertical offset.
     */
    public static final int[] BODY_OFFSET_Y = {
            53, 30, 39, 48, 39, 28, 
            22, 36, 64, 64, 38, 38, 40
    };
    /**
     * Pairs by index with PART_OFFSET_Y. Since every Y entry is 0, only this table changes a
     * part's position, for example 35 at index 1.
     */
    public static final int[] PART_OFFSET_X = {12, 35, 9, 22};
    /**
     * Four zeros, the same length as PART_OFFSET_X.
     */
    public static final int[] PART_OFFSET_Y = {0, 0, 0, 0};

    /**
     * Ten entries, as in EVENT_IMAGE_Y, HIT_EFFECT_X, HIT_EFFECT_Y and ENEMY_NAMES. Unlike those
     * tables, this one holds negatives (-7 at indices 3 and 9).
     */
    public static final int[] EVENT_IMAGE_X = {
            18, 17, 12, -7, 10, 3, 
            12, 8, 8, -7
    };

    /**
     * All ten values are positive, from 38 to 65. Reading index 3 with EVENT_IMAGE_X gives the
     * pair (-7, 39).
     */
    public static final int[] EVENT_IMAGE_Y = {
            40, 65, 48, 39, 57, 54, 
            45, 41, 53, 38
    };

    /**
     * Values stay between 30 and 42, a narrower spread than EVENT_IMAGE_X.
     */
    public static final int[] HIT_EFFECT_X = {
            40, 35, 40, 35, 35, 35, 
            35, 40, 42, 30
    };

    /**
     * Index 0 holds 50 and the rest fall between 58 and 62. 60 appears six times, at indices 3 and
     * 5 through 9.
     */
    public static final int[] HIT_EFFECT_Y = {
            50, 62, 58, 60, 62, 60, 
            60, 60, 60, 60
    };

    /**
     * Has 15 entries while ENEMY_NAMES has 10. Indices 10 through 14 here have no name at the same
     * index, and reading ENEMY_NAMES with them throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] MONSTER_HP = {
            85, 115, 134, 134, 69, 
            35, 42, 86, 130, 93, 
            125, 87, 25, 32, 32
    };
    /**
     * Pairs by index with MONSTER_HP. The duplicate HP entries line up with duplicate attack
     * entries: indices 2 and 3 hold 134 HP and 78 attack each, and indices 13 and 14 hold 32 HP
     * and 13 attack each.
     */
    public static final int[] MONSTER_ATTACK = {
            127, 90, 78, 78, 96, 
            118, 150, 179, 146, 73, 
            35, 29, 50, 13, 13
    };

    // Map names
    public static final String[] MAP_NAMES = {
            "特兹路城",
            "葛莱露森林",
            "翡翠洞穴",
            "翡翠洞穴深处",
            "被遗忘的海岸",
            "精灵遗迹之村",
            "灼热沙漠",
            "水中庭院",
            "细语平原",
            "坠星谷",
            "王者墓地",
            "永夜港",
            "恶魔岛",
            "象牙塔",
            "象牙塔塔顶"
    };

    // Days of the week
    public static final String[] WEEKDAY_NAMES = {
            "星期一", "星期二", "星期三", "星期四", "星期五"
    };

    /**
     * Has 13 entries, matching BODY_OFFSET_X, BODY_OFFSET_Y and the range 0 through
     * MAX_CHARACTER_ID. Entry 0 is 你, the second-person pronoun, where every other entry is a
     * name.
     */
    public static final String[] COMPANION_NAMES = {
            "你", "霜叶行人", "断线的紫鸢", "幽灵公主", "梦似流星",
            "背着老婆玩", "不要打我脸", "丑得想整容", "轻松盖姚明",
            "朱凌燕", "把手举起来", "十步杀一人", "美女一抬腿"
    };

    /**
     * Nine entries, so valid indices run 0 through 8.
     */
    public static final String[] ITEM_NAMES = {
            "魔法可乐", "龙的粪便", "翡翠眼球", "龙牙匕首", "凿击之刃",
            "精灵护符", "结晶化的海藻", "蛇鳞", "龙鳞"
    };

    // Skill names
    public static final String[] SKILL_TITLES = {
            "挑衅", "冲击盾", "极限防御", "寒冰碎片", "刺骨霜寒",
            "风之爆裂", "治愈术", "净化", "返生术", "致命之息",
            "背刺", "剧毒之刃", "暗影火焰", "风漩术", "吸血鬼之吻",
            "赤焰燃烧", "火焰狂袭", "火之陷落", "疾风冲刺", "剑舞旋风",
            "痛击之势", "致命侵袭", "剑气风暴", "战斗咆哮", "制裁之锤",
            "爆裂冲击", "风暴之击", "昏迷冲击", "结晶锻造", "窃取精华",
            "连环箭", "宁神射击", "爆射箭", "极限闪避", "要害刺击",
            "冰冻之击", "能量弹", "水旋涡", "精神燃烧"
    };

    /**
     * BODY_OFFSET_X and BODY_OFFSET_Y hold 13 entries each, so indices 0 through this value (12)
     * are in range. An index of 13 throws ArrayIndexOutOfBoundsException.
     */
    public static final int MAX_CHARACTER_ID = 12;
    // UI display strings
    public static final String CONTINUE_HINT = "按右软键继续";
    public static final String HINT_TAG = "[提示]";
    public static final String BATTLE_INFO_TAG = "[战斗信息]";
    public static final String PAGE_FLIP_HINT = "按上下键翻页";
    public static final String GAME_PAUSED_TEXT = "游戏暂停中";
    public static final String MUSIC_PROMPT_TEXT = "是否打开音乐";

    // Dialogue messages
    public static final String[] ROUTE_MESSAGES = {
            "目前没有必要交谈",
            "还有其他事情要做",
            "哎？那不是%吗",
            "这里貌似没有什么特别的",
            "没时间了，要快赶回主城去",
            "休息一下吧"
    };

    // Event messages
    public static final String[] EVENT_MESSAGES = {
            "%登陆游戏了",
            "时间经过了半小时",
            "下线吗?",
            "你来到了%",
            "前方出现%只%",
            "%拾取了%",
            "%上线了",
            "%下线了",
            "…… ……",
            "哇！你发现了%",
            "防沉迷系统已经启动"
    };

    // Combat log text
    public static final String[] COMBAT_MESSAGES = {
            "%的%命中目标",
            "%的%重创目标",
            "%的%治愈了队友",
            "%的%复活了%",
            "…… ……",
            "%的%击晕目标",
            "%已经死亡",
            "%被干掉了"
    };

    // Enemy names
    public static final String[] ENEMY_NAMES = {
            "绿鳞雏龙", "洞穴甲虫", "绿鳞龙人", "翡翠绿龙", "精英青壳蟹",
            "遗迹巨蟒", "大美人", "做人要有腔调", "死亡骑士", "恶魔领主"
    };

    // Game introduction section strings
    public static final String GAME_INTRO_TITLE = "游戏介绍";
    /**
     * The text is split ahead of time into entries of at most eight characters. A paragraph start
     * begins with two full-width spaces, which count toward those eight. The empty entry near the
     * end produces a blank line. There are 35 entries in all.
     */
    public static final String[] INTRO_TEXT_LINES = {
            "　　漂亮女生永远", "是众人追捧的对象", "。网络美眉更是如", 
            "此。", "　　你身为工会会", "长，在领着大家挑", 
            "战怪兽的时候，也", "不要忘记向心仪的", 
            "妹妹进攻哦。", "　　游戏模拟并营", 
            "造了生动逼真的网", "游氛围，让你体验", 
            "带队杀敌的至上快", "感时还可以充分享", 
            "受网络世界人与人", "之间的百般乐趣。", 
            "如果遇到了心仪美", "眉，只要会迎合她", 
            "的喜怒哀乐并在各", "种突发事件中展示", 
            "你的魅力，就一定", "能成就你的网络之", 
            "恋。", "　　游戏中的美眉", 
            "风格迥异，个性鲜", "明，只有用心对应", 
            "才能增加你的好感", "度，赢得她们的芳", 
            "心。", "　　游戏中，你共", "有五天行动时间，", 
            "每半小时为一个单", "元。", 
            "", "赶快去挑战吧！"
    };

    // Help Menu Section Strings
    public static final String HELP_MENU_TITLE = "游戏帮助";
    /**
     * The first 35 entries repeat INTRO_TEXT_LINES and the last 15 repeat ABOUT_TEXT_LINES entry
     * for entry. An edit to either of those tables is not carried over here and must be copied by
     * hand. In the key section, a label and its meaning can fall in separate consecutive entries,
     * as in "5/中: " followed by "确定/对话".
     */
    public static final String[] HELP_TEXT_LINES = {
            "　　漂亮女生永远", "是众人追捧的对象", "。网络美眉更是如", 
            "此。", "　　你身为工会会", "长，在领着大家挑", 
            "战怪兽的时候，也", "不要忘记向心仪的", 
            "妹妹进攻哦。", "　　游戏模拟并营", 
            "造了生动逼真的网", "游氛围，让你体验", 
            "带队杀敌的至上快", "感时还可以充分享", 
            "受网络世界人与人", "之间的百般乐趣。", 
            "如果遇到了心仪美", "眉，只要会迎合她", 
            "的喜怒哀乐并在各", "种突发事件中展示", 
            "你的魅力，就一定", "能成就你的网络之", 
            "恋。", "　　游戏中的美眉", 
            "风格迥异，个性鲜", "明，只有用心对应", 
            "才能增加你的好感", "度，赢得她们的芳", 
            "心。", "　　游戏中，你共", "有五天行动时间，", 
            "每半小时为一个单", "元。", 
            "", "赶快去挑战吧！", "", "按键操作", "2/上: 向上", 
            "8/下: 向下", "4/左: 向左", "6/右: 向右", "5/中: ", 
            "确定/对话", "左软键: ", "取消/调出菜单", 
            "右软键: ", "确定/暂停", "3: ", "呼出状态栏", "", 
            "星河移动代理发行", "发行商网站：", 
            "http://www.publisher.", "example", "客服电话：", "000-00000000", "客服email：", 
            "support@publisher.", "example", "内容提供:", "星火软件", 
            "有限公司", "官方网站", "www.developer.example", "版本号:1.0.0"
    };

    // About Menu Section Strings
    public static final String ABOUT_MENU_TITLE = "关于我们";
    /**
     * A value longer than one entry continues in the next entry, as the website and email lines
     * do. Joining lines therefore depends on keeping each pair of entries adjacent.
     */
    public static final String[] ABOUT_TEXT_LINES = {
            "星河移动代理发行", 
            "发行商网站：", 
            "http://www.publisher.", "example", "客服电话：", "000-00000000", "客服email：", 
            "support@publisher.", "example", "内容提供:", "星火软件", 
            "有限公司", "官方网站", "www.developer.example", "版本号:1.0.0"
    };

    /**
     * 11 entries, as in CREDIT_BACKGROUNDS; the last portrait is 0 while the background at that
     * index is 1.
     */
    public static final int[] CREDIT_PORTRAITS = {5, 6, 11, 12, 8, 10, 5, 1, 2, 4, 0};
    /**
     * Values run from 1 to 12. The value 1 appears at both index 0 and index 10, so the first and
     * last credit share a background.
     */
    public static final int[] CREDIT_BACKGROUNDS = {1, 2, 3, 10, 7, 6, 5, 12, 9, 8, 1};

    /**
     * Has 11 entries, one per index of CREDIT_PORTRAITS and CREDIT_BACKGROUNDS. Each entry runs a
     * role label directly into the text that follows, with no separator between them.
     */
    public static final String[] CREDIT_NAMES = {
            "制作星火软件", "策划周明", "程序吴浩", "美工郑宁", "美工孙丽", "美工何平", "美工高远", "音乐罗川", "剧情许文", "测试韩东", "谢谢游戏"
    };
    
    /**
     * Has 16 entries, as does OFFSETS_Y. Index 3 holds -2, the only negative value. From index 4
     * the values climb by 8 up to 50 at index 11, then fall back to 24 at index 15.
     */
    public static final int[] OFFSETS_X = {
            8, 16, 0, -2, 0, 8, 
            16, 24, 32, 40, 48,
            50, 48, 40, 32, 24
    };
    /**
     * Read together with OFFSETS_X, index 0 gives (8, 0) and index 15 gives (24, 8). Indices 0, 1,
     * 8 and 9 hold 0, so those four points share the top row.
     */
    public static final int[] OFFSETS_Y = {
            0, 0, 8, 16, 24, 32, 
            40, 48, 0, 0, 8,
            16, 24, 32, 40, 8
    };

    // 地图邻接表 (Adjacency Table)
    // 第一维: 节点 ID (Index + 1)
    // 第二维: 可以去往的相邻节点 ID 列表
    public static final int[][] ADJACENCY_TABLE = {
            {2, 5, 7, 9},      // 节点 1 (Index 0)
            {1, 3, 9, 11},     // 节点 2 (Index 1)
            {2, 4},            // 节点 3 (Index 2)
            {3},               // 节点 4 (Index 3)
            {1, 6, 10},        // 节点 5 (Index 4)
            {5, 7},            // 节点 6 (Index 5)
            {1, 6, 8},         // 节点 7 (Index 6)
            {7, 9},            // 节点 8 (Index 7)
            {1, 2, 8},         // 节点 9 (Index 8)
            {5, 11, 12},       // 节点 10 (Index 9)
            {2, 10, 12},       // 节点 11 (Index 10)
            {10, 11, 13},      // 节点 12 (Index 11)
            {12, 14},          // 节点 13 (Index 12)
            {13, 15},          // 节点 14 (Index 13)
            {14}               // 节点 15 (Index 14)
    };

    // 地图事件表 (Map Event Table)
    public static final int[][] EVENT_TABLE = {
            {11, 0, 0, 1, 0},
            {12, 0, 1, 2, 0},
            {13, 0, 2, 3, 0},
            {14, 0, 3, 4, 0},
            {15, 0, 4, 4, 0},
            {16, 0, 5, 4, 0},
            {17, 0, 6, 4, 0},
            {18, 0, 7, 1, 0},
            {19, 0, 8, 1, 0},

            {21, 1, 0, 1, 0},
            {22, 1, 1, 2, 0},
            {23, 1, 2, 11, 0},
            {241, 1, 3, 10, 0},
            {242, 1, 3, 12, 0},
            {25, 1, 4, 10, 0},
            {26, 1, 5, 5, 0},
            {27, 1, 6, 6, 0},
            {28, 1, 7, 7, 0},
            {29, 1, 8, 1, 0},

            {31, 2, 0, 1, 0},
            {321, 2, 1, 5, 0},
            {331, 2, 2, 10, 0},
            {341, 2, 3, 10, 0},
            {351, 2, 4, 11, 0},
            {361, 2, 5, 2, 0},
            {353, 2, 4, 5, 0},
            {362, 2, 5, 6, 0},
            {322, 2, 1, 7, 0},
            {332, 2, 2, 8, 0},
            {342, 2, 3, 7, 0},
            {352, 2, 4, 8, 0},
            {364, 2, 5, 7, 0},
            {374, 2, 6, 6, 0},
            {384, 2, 7, 5, 0},
            {363, 2, 5, 9, 0},
            {373, 2, 6, 9, 0},
            {383, 2, 7, 2, 0},
            {39, 2, 8, 1, 0},

            {41, 3, 0, 1, 0},
            {421, 3, 1, 2, 0},
            {431, 3, 2, 11, 0},
            {422, 3, 1, 5, 0},
            {432, 3, 2, 10, 0},
            {44, 3, 3, 12, 0},
            {45, 3, 4, 13, 0},
            {46, 3, 5, 14, 0},
            {47, 3, 6, 14, 0},
            {48, 3, 7, 15, 0},
            {49, 3, 8, 1, 0},

            {511, 4, 0, 1, 77}, 
            {512, 4, 0, 1, 78},
            {513, 4, 0, 1, 79},
            {514, 4, 0, 1, 80},
            
            {521, 4, 1, 5, 77}, 
            {522, 4, 1, 2, 77},
            {531, 4, 2, 10, 77},
            {532, 4, 2, 11, 77},
            {54, 4, 3, 12, 77},
            
            {523, 4, 1, 9, 78},
            {524, 4, 1, 5, 79},
            {525, 4, 1, 7, 80},
            {526, 4, 1, 9, 80},
            {533, 4, 2, 8, 80} 
    };
}
