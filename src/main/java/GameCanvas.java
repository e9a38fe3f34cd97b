/*
 * Runs the game as a state machine on gameState: paint draws the current screen, steps the world
 * or plays a transition, then draws SpriteRenderer's queue sorted by depth, and keyPressed moves
 * selections and calls setState. setState zeroes the shared cursor, which each state reuses as a
 * menu selection, page number or paint counter. Startup goes through fade screens, a splash that
 * loads any save, a sound prompt, an intro and the title; play moves through loading, ring,
 * level-title, dialogue and bubble-cover states backed by GameWorld. Progress is one RecordStore
 * record, written and read field by field in the same order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Holds the GameWorld that the play states update and render and that keys are forwarded to; the
 * constructor also publishes the canvas through the static instance field.
 */
public final class GameCanvas extends Canvas {

    public static byte status = 0;
    /**
     * Many drawing calls and the bubble-cover grid use the literals 240 and 320 rather than these
     * constants, so changing them alone does not resize the layout.
     */
    public static final int WIDTH = 240;
    public static final int HEIGHT = 320;
    /**
     * Font.getFont(face, style, size) with face 0 and style 0 gives the system plain font; size 8
     * is SIZE_SMALL, 0 is SIZE_MEDIUM and 16 is SIZE_LARGE. paint switches back to the small font
     * at the start of every frame.
     */
    protected static final Font smallFont = Font.getFont(0, 0, 8);
    protected static final Font defaultFont = Font.getFont(0, 0, 0);
    protected static final Font largeFont = Font.getFont(0, 0, 16);
    /**
     * Computed once from smallFont when the class loads; drawSettings uses it to offset its labels
     * and values.
     */
    public static int fontHeight = smallFont.getHeight();
    /**
     * Negative values are raw key codes that keyPressed compares directly for the navigation keys,
     * the soft keys and back; it does not call getGameAction.
     */
    public static final int KEY_UP = -1;
    public static final int KEY_DOWN = -2;
    public static final int KEY_LEFT = -3;
    public static final int KEY_RIGHT = -4;
    public static final int KEY_SOFT_LEFT = -6;
    public static final int KEY_SOFT_RIGHT = -7;
    public static final int KEY_FIRE = -5;
    public static final int KEY_BACK = -11;
    /**
     * Digit keys use their character codes, 48 for '0' through 57 for '9', the same values as
     * MIDP's KEY_NUM0 to KEY_NUM9. drawFade sends KEY_0 as a synthetic press.
     */
    public static final byte KEY_0 = 48;
    public static final byte KEY_1 = 49;
    public static final byte KEY_2 = 50;
    public static final byte KEY_3 = 51;
    public static final byte KEY_4 = 52;
    public static final byte KEY_5 = 53;
    public static final byte KEY_6 = 54;
    public static final byte KEY_7 = 55;
    public static final byte KEY_8 = 56;
    public static final byte KEY_9 = 57;
    public static final byte KEY_STAR = 42;
    public static final byte KEY_POUND = 35;

    /* ===== GameState constants ===== */
    protected static final byte STATE_FADE_BACK = -3;
    /**
     * keyPressed sets the startup order FADE_BACK, FADE_START, SPLASH, SOUND_PROMPT, INTRO, then
     * TITLE; drawFade moves the first three on by itself after 15 paints when no key is pressed.
     */
    protected static final byte STATE_FADE_START = -2;
    protected static final byte STATE_FADE_NONE = -1;
    protected static final byte STATE_INTRO = 0;
    protected static final byte STATE_LOADING = 1;
    protected static final byte STATE_TITLE = 2;
    protected static final byte STATE_GAME_MENU = 3;
    protected static final byte STATE_SETTINGS = 4;
    protected static final byte STATE_STORY = 5;
    protected static final byte STATE_HELP = 6;
    protected static final byte STATE_PLAY = 7;
    protected static final byte STATE_PAUSE_MENU = 8;
    protected static final byte STATE_PAUSED = 9;
    protected static final byte STATE_DIALOGUE = 10;
    protected static final byte STATE_CUTSCENE = 11;
    protected static final byte STATE_RETURN_MAIN = 13;
    protected static final byte STATE_RING_FX = 14;
    protected static final byte STATE_BUBBLE_FX = 15;
    protected static final byte STATE_LEVEL_TITLE = 16;
    protected static final byte STATE_SAVE_PROMPT = 17;
    protected static final byte STATE_ENDING = 18;
    protected static final byte STATE_QUITTING = 19;
    protected static final byte STATE_SPLASH = 20;
    protected static final byte STATE_RETURNING = 21;
    protected static final byte STATE_DEFEAT = 22;
    protected static final byte STATE_SOUND_PROMPT = 26;
    protected static final byte STATE_RESET_GAME = 28;
    /* ===== Globals ===== */
    static byte gameState = -3;
    /**
     * Written by setState on every change. SETTINGS, STORY and HELP go back here on soft-right,
     * and that return itself goes through setState, so prevState then holds the page just left.
     */
    static byte prevState = -3;
    /**
     * Shared by all states and zeroed by setState: it is the title, game-menu and settings
     * selection, the story or help page number, and a paint counter for the fade, splash,
     * quitting, returning and dialogue screens.
     */
    static int cursor = 0;
    static int counter = 0;
    static boolean ready = true;
    /**
     * Incremented once per paint; its parity makes the page arrows alternate between white and
     * red.
     */
    public static int frameCount = 0;
    /**
     * Static and read by drawSettings, the sound prompt, pause handling and showNotify; it stays
     * false until the sound prompt or the settings screen turns it on.
     */
    public static boolean musicOn = false;
    GameWorld game;
    static GameCanvas instance;
    SoundPlayer sound = new SoundPlayer();
    int scrollOffset = 0;
    int menuRow = 0;
    /**
     * Cycles 0..9 in drawIcon; on 0, 3, 6 and 9 the icon sits at its base position, and on the
     * other six values it is nudged one pixel.
     */
    byte animFrame = 0;
    // Sine lookup in 10-degree steps, scaled by 1000
    int[] sinTable = new int[]{0x0, 0xAE, 0x156, 0x1F4, 0x283, 0x2fe, 0x362, 0x3ac, 0x3d9, 0x3e8};
    /**
     * Counts paints of STATE_INTRO. It climbs 0..19 and then wraps to 10, so after the first ten
     * paints it stays at 10 or above; keyPressed ignores keys until then, and the prompt shows on
     * even values.
     */
    byte introTimer = 0;
    /**
     * Position in slideTitleIn's 14-entry offset table; slideTitleIn rewinds it to 0 after the
     * last entry.
     */
    byte slideIndex = 0;
    /**
     * Source rectangles {x, y, width, height} in sprite 61 for the dialogue box. Entry 0 is empty,
     * entries 1..3 are the opening frames and entry 4 is the full 240 by 65 box; drawDialogue
     * indexes it with cursor while opening and with lines minus cursor while closing.
     */
    short[][] spriteSizes = {
        {0, 0, 0, 0}, {0x66, 0x5D, 0x20, 0x5}, {0x0, 0x5C, 0x64, 0x9}, {0x0, 0x41, 0xB0, 0x1B}, {0x0, 0x0, 0xF0, 0x41}
    };
    /**
     * Offsets {dx, dy} from the dialogue origin for the same five entries, so each partial frame
     * is placed relative to where the full box sits.
     */
    byte[][] spriteOffsets = {{0, 0}, {0x48, -28}, {0x26, -26}, {0, -17}, {0, 0}};
    /**
     * Position 0..5 in drawBlink's six-entry sequence.
     */
    byte blinkIndex = 0;
    /**
     * Lines shown by drawDialogue, chosen by dialogIndex. loadDialogFile replaces the whole array,
     * and updateTextColor picks colours by index, so a replacement must keep the same index order
     * for those colours to stay on the intended lines.
     */
    public static String[] dialogText = {"\u7ecf\u8fc7\u591a\u65b9\u6253\u542c\uff0c\u5170\u4fee\u65af\u7ec8\u4e8e\u901a\u8fc7\u4e86\u91cd\u91cd\u963b\u788d\u6765\u5230\u4e86\u738b\u56fd\u5730\u7262\u3002",
            "\u603b\u7b97\u6765\u5230\u56da\u7981\u4ed6\u4eec\u7684\u5730\u65b9\u4e86\uff0c\u9732\u53ef\u3001\u5e1d\u745f\u6211\u8fd9\u5c31\u6765\u6551\u4f60\u4eec\uff01",
            "\u9732\u53ef\uff01\u662f\u9732\u53ef\u5417\uff1f",
            "\u5170\u2026\u2026\u5170\u4fee\u65af\uff0c\u662f\u6211\uff0c\u4f60\u53ef\u7ec8\u4e8e\u6765\u4e86\uff01",
            "\u5475\u5475\uff01\u50bb\u4e2b\u5934\u4f60\u6ca1\u4e8b\u5427\uff01\u5bf9\u4e86\uff0c\u5e1d\u745f\u4ed6\u4eba\u5728\u54ea\uff1f",
            "\u6211\u6ca1\u4e8b\u2026\u5e1d\u745f\u4ed6\u53ef\u80fd\u88ab\u5173\u5728\u4e86\u5730\u7262\u53e6\u5916\u4e00\u4e2a\u5730\u65b9\u3002",
            "\u4f60\u6ca1\u4e8b\u5c31\u597d\uff01\u90a3\u6211\u4eec\u8fd9\u5c31\u53bb\u6551\u5e1d\u745f\u5427\uff01",
            "\u89d2\u8272\u9732\u53ef\u6fc0\u6d3b\u3002",
            "\u5475\u5475\uff01\u679c\u7136\u8fd8\u662f\u7ed9\u4f60\u6551\u4e86\u5462\uff0c\u5170\u4fee\u65af\uff0c\u53ef\u4e0d\u77e5\u9053\u4ee5\u6211\u8fd9\u4e2a\u4f24\u52bf\u8fd8\u80fd\u518d\u575a\u6301\u591a\u4e45\uff01",
            "\u90fd\u4ec0\u4e48\u65f6\u5019\u4e86\u8fd8\u8bf4\u8fd9\u79cd\u8bdd\uff01\u8bfa\u65af\u738b\u56fd\u53ef\u4e0d\u80fd\u6ca1\u6709\u4f60\uff01",
            "\u5170\u4fee\u65af\u4ed6\u8bf4\u7684\u5bf9\uff01\u8fd8\u6709\u592a\u591a\u7684\u4e8b\u9700\u8981\u4f60\u53bb\u505a\u3002",
            "\u5728\u8fd9\u91cc\u6211\u4e5f\u77e5\u9053\u4e86\u4e00\u4e2a\u79d8\u5bc6\uff0c\u5176\u5b9e\u56fd\u5e08\u7684\u771f\u6b63\u8eab\u4efd\u5c31\u662f\u6211\u4eec\u7684\u2026\u7b97\u4e86\uff0c\u4e5f\u53ea\u662f\u731c\u6d4b\u800c\u5df2\uff0c\u4e0d\u4f1a\u662f\u4ed6\u7684\u3002",
            "\u662f\u8c01\u554a\uff1f\u4f60\u53d1\u73b0\u4e86\u4ec0\u4e48\u79d8\u5bc6\u3002",
            "\u4e0d\u8bf4\u8fd9\u4e9b\u4e86\uff0c\u6211\u4eec\u5148\u79bb\u5f00\u8fd9\u91cc\u5427\uff01",
            "\u89d2\u8272\u5e1d\u745f\u6fc0\u6d3b\u3002share.example",
            "\u5bfc\u822a\u4e0a/\u4e0b/\u5de6/\u53f3\u952e(\u6216\u952e\u76d82/8/4/6\u952e)\u63a7\u5236\u5f53\u524d\u89d2\u8272\u54114\u4e2a\u65b9\u5411\u79fb\u52a8\u3002",
            "\u5149\u4e4b\u7403\u5728\u88ab\u5149\u5c5e\u6027\u9b54\u6cd5\u51fb\u4e2d\u81ea\u52a8\u6253\u5f00\uff0c\u6240\u63a7\u5236\u7684\u6805\u680f\u81ea\u52a8\u964d\u4e0b\u3002\u5170\u4fee\u65af\u7684\u666e\u901a\u653b\u51fb\u5e26\u6709\u5149\u5c5e\u6027\u3002\u952e\u76d81\u53f7\u952e\u62163\u53f7\u952e\u53ef\u4ee5\u5207\u6362\u5f53\u524d\u89d2\u8272\u7684\u6280\u80fd\uff0c\u5bfc\u822a\u786e\u8ba4\u952e(\u6216\u952e\u76d85\u53f7\u952e)\u65bd\u5c55\u5f53\u524d\u6280\u80fd\u3002\u6bcf\u4e2a\u89d2\u8272\u90fd\u6709\u81ea\u5df1\u7279\u6b8a\u7684\u6280\u80fd\u3002",
            "\u5f53\u9760\u8fd1\u7bb1\u5b50\u5e76\u4e14\u51fa\u73b0\u63d0\u793a\u540e\uff0c\u6309\u4e0b\u5bfc\u822a\u786e\u8ba4\u952e\u53ef\u4ee5\u6276\u4f4f\u7bb1\u5b50\uff0c\u6276\u4f4f\u7bb1\u5b50\u540e\u53ef\u4ee5\u6309\u65b9\u5411\u952e\u62d6\u62c9\u7bb1\u5b50\u6216\u518d\u6309\u4e0b\u5bfc\u822a\u786e\u8ba4\u952e\u677e\u5f00\u7bb1\u5b50\u3002\u6ce8\u610f\uff1a\u961f\u4f0d\u4e2d\u53ea\u6709\u4e00\u4e2a\u4eba\u65f6\uff0c\u53ea\u80fd\u63a8\u52a8\u7a7a\u7bb1\u5b50;\u4e24\u4e2a\u4eba\u65f6\uff0c\u53ef\u4ee5\u63a8\u52a8\u534a\u6ee1\u7684\u7bb1\u5b50\uff1b\u4e09\u4e2a\u4eba\u65f6\uff0c\u53ef\u4ee5\u63a8\u52a8\u6ee1\u6c34\u7684\u7bb1\u5b50\uff1b\u6bcf\u4e2a\u7bb1\u5b50\u90fd\u6709\u81ea\u5df1\u53ef\u79fb\u52a8\u7684\u8303\u56f4\u3002",
            "\u6728\u5934\u6309\u94ae\u9700\u8981\u4e00\u4e2a\u4eba\u7684\u91cd\u91cf\u538b\u4f4f\u5c31\u53ef\u4ee5\u5f00\u542f\uff0c\u7a7a\u7bb1\u5b50\u53ef\u4ee5\u4ee3\u66ff\u4e00\u4e2a\u4eba\u7684\u91cd\u91cf\uff1b\u77f3\u5934\u6309\u94ae\u9700\u8981\u4e24\u4e2a\u4eba\u7684\u91cd\u91cf\u6216\u534a\u6ee1\u7684\u7bb1\u5b50\u538b\u4f4f\u5c31\u53ef\u4ee5\u5f00\u542f\uff1b\u94a2\u94c1\u6309\u94ae\u9700\u8981\u4e09\u4e2a\u4eba\u7684\u91cd\u91cf\u6216\u6ee1\u6c34\u7684\u7bb1\u5b50\u538b\u4f4f\u624d\u53ef\u4ee5\u5f00\u542f\u3002",
            "\u5343\u4e07\u522b\u8bd5\u56fe\u7528\u624b\u53bb\u63a8\u5c16\u523a\u7bb1\u5b50\uff0c\u751a\u81f3\u8fde\u9760\u7684\u592a\u8fd1\u90fd\u4f1a\u88ab\u523a\u4f24\u5230\u3002\u5170\u4fee\u65af\u62e5\u6709\u3010\u6c14\u65cb\u9556\u3011\u6280\u80fd\uff0c\u53ef\u4ee5\u8fdc\u8ddd\u79bb\u63a8\u52a8\u7a7a\u7684\u7bb1\u5b50\uff0c\u5305\u62ec\u65e0\u6cd5\u8fd1\u8eab\u7684\u5c16\u523a\u7bb1\u5b50,\u6ce8\u610f\u3010\u6c14\u65cb\u9556\u3011\u53ea\u80fd\u63a8\u52a8\u7a7a\u7bb1\u5b50\u3002\u952e\u76d81\u53f7\u952e\u62163\u53f7\u952e\u53ef\u4ee5\u5207\u6362\u5f53\u524d\u89d2\u8272\u7684\u6280\u80fd\uff0c\u5bfc\u822a\u786e\u8ba4\u952e\u65bd\u5c55\u5f53\u524d\u6280\u80fd\u3002",
            "\u952e\u76d80\u53f7\u952e\u53ef\u4ee5\u5207\u6362\u5f53\u524d\u63a7\u5236\u7684\u89d2\u8272\u3002\u5f53\u63a7\u5236\u4e00\u540d\u89d2\u8272\u78b0\u5230\u53e6\u5916\u4e00\u540d\u89d2\u8272\u65f6\u5019\uff0c\u4e24\u4f4d\u89d2\u8272\u81ea\u884c\u7ec4\u6210\u4e00\u961f\u4f0d\uff0c\u4e24\u4eba\u961f\u4f0d\u53ef\u4ee5\u63a8\u52a8\u534a\u6ee1\u7684\u7bb1\u5b50\u3002",
            "\u9732\u53ef\u62e5\u6709\u6280\u80fd\u3010\u51b0\u6676\u9a6d\u3011\uff0c\u53ef\u4ee5\u5728\u6c34\u9762\u4e0a\u6216\u8005\u6ee1\u6c34\u7684\u6c34\u5751\u8868\u9762\u5236\u9020\u56db\u5757\u51b0\u5c42\u4f9b\u961f\u4f0d\u901a\u8fc7\uff0c\u540c\u6837\u4e5f\u53ef\u4ee5\u4f7f\u7bb1\u5b50\u901a\u8fc7\u3002\u5f53\u524d\u89d2\u8272\u4e3a\u9732\u53ef\uff0c\u5e76\u4e14\u7d27\u8d34\u6c34\u57df\uff0c\u53f3\u4e0b\u89d2\u51fa\u73b0\u63d0\u793a\u65f6\uff0c\u6309\u4e0b\u5bfc\u822a\u786e\u8ba4\u952e\u53ef\u4ee5\u65bd\u5c55\u3010\u51b0\u6676\u9a6d\u3011\u3002\u3010\u51b0\u6676\u9a6d\u3011\u65bd\u5c55\u65f6\u53ef\u4ee5\u901a\u8fc7\u65b9\u5411\u952e\u6765\u9009\u62e9\u56db\u5757\u51b0\u5c42\u94fa\u653e\u7684\u4f4d\u7f6e\uff0c\u4f4d\u7f6e\u9009\u5b9a\u540e\u6309\u4e0b\u5bfc\u822a\u786e\u8ba4\u952e\u94fa\u653e\u51b0\u5c42\u3002",
            "\u9732\u53ef\u7684\u3010\u9a6d\u6c34\u5492\u3011\u53ef\u4ee5\u5728\u4e00\u5b9a\u8303\u56f4\u4e4b\u5185\u642c\u8fd0\u5c11\u91cf\u6c34\u3002\u6c34\u9053\u3001\u6c34\u5751\u3001\u7bb1\u5b50\u91cc\u9762\u7684\u6c34\u90fd\u53ef\u4ee5\u642c\u8fd0\u3002\u9009\u62e9\u9732\u53ef\u7684\u6280\u80fd\u4e3a\u3010\u9a6d\u6c34\u5492\u3011\uff0c\u6309\u4e0b\u5bfc\u822a\u786e\u8ba4\u952e\u8fdb\u5165\u642c\u6c34\u72b6\u6001\uff0c\u5148\u9009\u62e9\u4e00\u5904\u6c34\u6e90\uff0c\u6309\u4e0b\u5bfc\u822a\u786e\u8ba4\u952e\u5c06\u6c34\u63d0\u53d6\uff0c\u901a\u8fc7\u65b9\u5411\u952e\u9009\u62e9\u53e6\u4e00\u5904\u53ef\u4ee5\u653e\u4e0b\u6240\u63d0\u53d6\u6c34\u7684\u5730\u65b9\uff0c\u518d\u6b21\u6309\u4e0b\u5bfc\u822a\u786e\u8ba4\u952e\u5c06\u6c34\u653e\u4e0b\u3002\u5728\u6ca1\u6709\u63d0\u53d6\u6c34\u7684\u65f6\u5019\uff0c\u6309\u4e0b\u53f3\u8f6f\u952e\u53ef\u4ee5\u9000\u51fa\u8fd0\u6c34\u72b6\u6001\u3002",
            "\u5e1d\u745f\u62e5\u6709\u3010\u5149\u4e4b\u955c\u3011\u6280\u80fd\uff0c\u5c5e\u4e8e\u5149\u5c5e\u6027\u9b54\u6cd5\uff0c\u53ef\u4ee5\u6253\u5f00\u8f83\u8fdc\u5904\u7684\u5149\u4e4b\u7403\u3002",
            "\u6709\u4e9b\u9ad8\u53f0\u53ef\u4ee5\u76f4\u63a5\u8df3\u4e0b\u53bb",
            "\u63a3\uff0c\u4f60\u8dd1\u4e0d\u4e86\u4e86\uff0c\u544a\u8bc9\u6211\u4eec\u8fd9\u5230\u5e95\u600e\u4e48\u56de\u4e8b\u3002",
            "\u8bfa\u65af\u738b\u56fd\u5f85\u4f60\u4e0d\u9519\uff0c\u4e3a\u4ec0\u4e48\u8fd8\u8981\u80cc\u53db\uff1f",
            "\u9976\u547d\u554a\uff0c\u6211\u8bf4\uff0c\u8fd9\u4e0d\u662f\u6211\u7684\u9519\uff0c\u4e0d\u5173\u6211\u7684\u4e8b\u554a\uff0c\u5168\u90fd\u662f\u56e0\u4e3a\u2026",
            "\u662f\u7684\uff0c\u5168\u90fd\u662f\u56e0\u4e3a\u6211\u3002\u53bb\u6b7b\u5427\uff01",
            "\u554a\uff1f\u4e3b\u4eba\u4f60\u2026\u4e3a\u4ec0\u4e48\u6740\u6211\uff1f",
            "\u563f\u563f\uff0c\u56e0\u4e3a\u4f60\u6ca1\u7528\u4e86\u5457\uff01",
            "\u9732\u53ef\uff01\u5e1d\u745f\uff01\u4f60\u4eec\u600e\u4e48\u5566\uff1f",
            "\u5475\u5475\uff0c\u91ce\u5c0f\u5b50\u4f60\u653e\u5fc3\uff0c\u6211\u53ea\u662f\u8ba9\u4ed6\u4eec\u7761\u4e00\u4f1a\u3002",
            "\u4e3a\u4ec0\u4e48\u4f60\u53ea\u628a\u4ed6\u4eec\u6253\u6655\uff0c\u4e0d\u6253\u6211\uff1f",
            "\u54c8\u54c8\uff01\u4ed6\u4eec\u4e24\u4eba\u4e00\u4e2a\u5e1d\u56fd\u7ee7\u627f\u4eba\uff0c\u4e00\u4e2a\u5723\u5973\uff0c\u6709\u5f88\u9ad8\u7684\u5229\u7528\u4ef7\u503c\uff0c\u4f60\u662f\u4ec0\u4e48\u4e1c\u897f\uff0c\u91ce\u5c0f\u5b50\u4e00\u4e2a\u3002\u6293\u4f60\u53cd\u800c\u4f1a\u964d\u4e86\u6211\u7684\u8eab\u4efd\u3002",
            "\uff08\u7206\u6012\uff09\uff01",
            "\u6ca1\u7528\u7684\uff0c\u91ce\u5c0f\u5b50\uff0c\u4f60\u6839\u672c\u4f24\u4e0d\u5230\u6211\u3002\u518d\u89c1\u4e86\u3002",
            "\u9732\u53ef\u2026\u5e1d\u745f\u2026\u6211\u8be5\u600e\u4e48\u529e\u2026",
            "\u542c\u8bf4\u9644\u8fd1\u67d0\u4e2a\u5730\u65b9\u85cf\u7740\u53ef\u4ee5\u70b8\u6389\u5927\u77f3\u5757\u7684\u70b8\u5f39\u3002",
            "\u5317\u65b9\u901a\u5f80\u738b\u57ce\u7684\u901a\u9053\u5230\u5e95\u4ec0\u4e48\u65f6\u5019\u624d\u80fd\u901a\u884c\u554a\uff01",
            "\u5e1d\u745f\u965b\u4e0b\uff0c\u8bfa\u65af\u738b\u56fd\u5230\u5e95\u4f55\u65f6\u624d\u80fd\u771f\u6b63\u548c\u5e73\u554a\uff01",
            "\u795e\u2026\u795e\u8c15\uff0c\u8bfa\u65af\u738b\u65cf\u7684\u524d\u8f88\u592a\u7737\u987e\u6211\u4e86\u3002",
            "\u5e1d\u745f\u5b66\u4f1a\u65b0\u6280\u80fd\u3010\u70bd\u708e\u5f39\u3011.",
            "\u91cd\u578b\u628a\u624b\u673a\u5173\u53ea\u80fd\u7531\u5e1d\u745f\u5f00\u542f\uff0c\u5f53\u63a7\u5236\u7684\u89d2\u8272\u4e3a\u5e1d\u745f\uff0c\u5e76\u8e29\u5728\u673a\u5173\u524d\u7684\u811a\u5370\u4e0a\u65f6\uff0c\u6309\u4e0b\u5bfc\u822a\u786e\u8ba4\u952e\uff0c\u53ef\u4ee5\u8ba9\u5e1d\u745f\u5f00\u542f\u6216\u5173\u95ed\u673a\u5173\u628a\u624b\uff0c\u540c\u65f6\u5e1d\u745f\u5f3a\u5236\u79bb\u5f00\u961f\u4f0d\u3002\u961f\u4f0d\u5206\u7ec4\u540e\uff0c\u6309\u4e0b\u952e\u76d80\u53f7\u952e\u53ef\u4ee5\u5207\u6362\u89d2\u8272\u3002",
            "\u5f53\u5e1d\u745f\u7684\u6280\u80fd\u4e3a\u3010\u70bd\u708e\u5f39\u3011\u65f6\uff0c\u6309\u4e0b\u5bfc\u822a\u786e\u8ba4\u952e\uff0c\u53ef\u4ee5\u5728\u6b63\u524d\u65b9\u653e\u7f6e\u3010\u70bd\u708e\u5f39\u3011\uff0c\u3010\u70bd\u708e\u5f39\u3011\u5728\u4e00\u6bb5\u65f6\u95f4\u540e\u81ea\u52a8\u7206\u70b8\uff0c\u53ef\u4ee5\u70b8\u788e\u5de8\u77f3\u3002\u5982\u679c\u3010\u70bd\u708e\u5f39\u3011\u5728\u653e\u7f6e\u540e\u53d7\u5230\u653b\u51fb\uff0c\u5219\u4f1a\u7acb\u523b\u7206\u70b8\u3002",
            "\u3010\u70bd\u708e\u5f39\u3011\u53ef\u4ee5\u8df3\u8fc7\u4e00\u683c\u969c\u788d\u653e\u7f6e\u3002",
            "\u5e1d\u745f\u7684\u6280\u80fd\u3010\u5149\u4e4b\u8f6e\u3011\uff0c\u53ef\u4ee5\u65bd\u5c55\u51fa\u6709\u5f27\u5ea6\u7684\u3010\u5149\u4e4b\u955c\u3011\uff0c\u53ef\u4ee5\u7ed5\u8fc7\u969c\u788d\u6253\u843d\u5149\u4e4b\u7403\u3002\u65bd\u653e\u65f6\u6ce8\u610f\u5e1d\u745f\u7684\u9762\u5411\u548c\u4f4d\u7f6e\u3002",
            "\u5fc3\u77f3\u53ef\u4ee5\u589e\u52a0\u5f53\u524d\u89d2\u8272\u7684\u6700\u5927\u751f\u547d\u503c\uff0c\u5728\u8bfa\u65af\u738b\u56fd\u5927\u9646\u4e0a\u975e\u5e38\u7684\u7a00\u6709\uff0c\u6bcf\u4f4d\u4e3b\u89d2\u7684\u751f\u547d\u503c\u4e0a\u9650\u4e3a6\u3002\u6ce8\u610f\u5f53\u4e3b\u89d2\u7684\u6700\u5927\u751f\u547d\u503c\u5df2\u7ecf\u8fbe\u52306\u65f6\uff0c\u8bf7\u5207\u6362\u5176\u4ed6\u89d2\u8272\u53bb\u83b7\u53d6\u3002",
            "\u8bf7\u5148\u79fb\u5f00\u8e29\u5728\u673a\u5173\u4e0a\u7684\u89d2\u8272\u3002",
            "\u62dc\u8bbf\u795e\u8ff9\u53ef\u4ee5\u4fdd\u5b58\u6e38\u620f\uff0c\u5e76\u6062\u590d\u751f\u547d\u503c\u3002",
            "--\u6e38\u620f\u5df2\u4fdd\u5b58----\u4f53\u529b\u5df2\u6062\u590d--",
            "\u5170\u4fee\u65af\u7684\u3010\u6c14\u65cb\u9556\u3011\u53ef\u4ee5\u63a8\u52a8\u5e1d\u745f\u653e\u7f6e\u7684\u3010\u70bd\u708e\u5f39\u3011\u3002",
            "\u8fdc\u5904\u4f20\u6765\u673a\u5173\u5f00\u542f\u7684\u58f0\u97f3\u3002",
            "\u8fd9\u4e0d\u662f\u53f8\u5e93\u5927\u4eba\u5417\uff1f", "\u9732\u53ef\u5973\u795e\u2026\u6211\u2026",
            "\u53f8\u5e93\u5927\u4eba\u4f60\u600e\u4e48\u53d7\u4e86\u8fd9\u4e48\u91cd\u7684\u4f24\uff01",
            "\u6574\u4e2a\u738b\u57ce\u90fd\u88ab\u2026\u56fd\u5e08\u7684\u5080\u5121\u5360\u9886\u4e86\u2026\u4ed6\u4eec\u8981\u5c06\u4fee\u6bbf\u4e0b\u2026\u54b3\u2026",
            "\u4ec0\u4e48\uff01\uff1f\u4fee\u7adf\u7136\u4e5f\u88ab\u4ed6\u4eec\u6293\u8d77\u6765\u4e86\uff01",
            "\u53f8\u5e93\u5927\u4eba\u4f60\u653e\u5fc3\u6211\u4eec\u5b9a\u4f1a\u6551\u51fa\u4fee\u7684\u3002",
            "\u53ea\u6709\u5f00\u542f\u8fd9\u91cc\u7684\u4e09\u4e2a\u5149\u4e4b\u7403\u624d\u80fd\u5f00\u542f\u901a\u5f80\u738b\u57ce\u5927\u5385\u7684\u5927\u95e8\u3002\u5927\u5bb6\u4e00\u8def\u5c0f\u5fc3\u2026\u54b3\u2026",
            "\u5bf9\u4e86\uff0c\u6211\u53d1\u73b0\u56fd\u5e08\u7adf\u7136\u662f\u2026\u54b3\u2026\u662f\u2026\u2026",
            "\u53f8\u5e93\u5927\u4eba\u53c8\u6655\u4e86\u8fc7\u53bb\u3002", "\u2026\u2026",
            "\u54c8\u54c8\u54c8\u2026\u2026\u6ca1\u60f3\u5230\u8fd9\u4e48\u5bb9\u6613\u5c31\u8ba9\u4f60\u4eec\u9003\u8131\u4e86\uff0c\u4e0d\u8fc7\u771f\u7684\u5f88\u5e86\u5e78\u4f60\u4eec\u8fd8\u6709\u672c\u4e8b\u5230\u8fd9\u91cc\u6765\uff01",
            "\u4f60\u8fd8\u5728\u8499\u853d\u81ea\u5df1\u7684\u8eab\u4efd\uff01\u5feb\u70b9\u8131\u53bb\u90a3\u7247\u9762\u7eb1\uff01",
            "\u4f60\u5230\u5e95\u662f\u8c01\uff1f\u2026",
            "\u5475\u5475\uff01\u53ef\u4ee5\u7406\u89e3\u4f60\u4eec\u7684\u597d\u5947\u5fc3\uff0c\u4e0d\u8fc7\u73b0\u5728\u8fd8\u4e0d\u662f\u65f6\u5019\uff0c\u524d\u9762\u7684\u8def\u5c31\u4e0d\u8c61\u4ee5\u524d\u90a3\u4e48\u987a\u7545\u4e86\u3002\u90a3\u4e48\u518d\u4f1a\u4e86\uff01",
            "\u6709\u4e9b\u6805\u680f\u53d7\u5230\u4e24\u4e2a\u6216\u591a\u4e2a\u5149\u4e4b\u7403\u6240\u63a7\u5236\uff0c\u5fc5\u987b\u6253\u843d\u5168\u90e8\u5bf9\u5e94\u7684\u5149\u4e4b\u7403\u624d\u80fd\u5f00\u542f\u3002",
            "\u6c34\u9762\u4e0a\u6709\u6f29\u6da1\u7684\u5730\u65b9\u65e0\u6cd5\u51dd\u7ed3\u51b0\u5c42\u3002",
            "\u3010\u51b0\u6676\u9a6d\u3011\u51dd\u7ed3\u6210\u7684\u51b0\u5c42\uff0c\u4e0d\u4ec5\u53ef\u4ee5\u4f7f\u4eba\u901a\u8fc7\uff0c\u4e5f\u53ef\u4ee5\u4f7f\u5f97\u7bb1\u5b50\u901a\u8fc7\u3002\u6ce8\u610f\uff0c\u7bb1\u5b50\u538b\u5728\u51b0\u5c42\u4e0a\u6216\u8005\u6709\u4eba\u7ad9\u5728\u51b0\u5c42\u4e0a\u65f6\uff0c\u9732\u53ef\u4e0d\u80fd\u65bd\u5c55\u3010\u51b0\u6676\u9a6d\u3011\u3002",
            "\u7687\u5bab\u5927\u5385\u9053\u8def\u9519\u7efc\u590d\u6742,\u53ea\u6709\u5f00\u542f\u8fd9\u91cc\u7684\u4e09\u4e2a\u5149\u4e4b\u7403\u624d\u80fd\u5f00\u542f\u901a\u5f80\u738b\u57ce\u5927\u5385\u7684\u5927\u95e8\u3002",
            "\u6c34\u5e18\u53ea\u80fd\u901a\u8fc7\u9732\u53ef\u4e00\u4eba\u3002\u5f53\u63a7\u5236\u7684\u89d2\u8272\u4e3a\u9732\u53ef\uff0c\u7d27\u8d34\u6c34\u5e18\uff0c\u53f3\u4e0b\u89d2\u51fa\u73b0\u63d0\u793a\u540e\uff0c\u6309\u4e0b\u5bfc\u822a\u786e\u8ba4\u952e\uff0c\u53ef\u4ee5\u8ba9\u9732\u53ef\u7a7f\u8d8a\u6c34\u5e18\uff0c\u540c\u65f6\u9732\u53ef\u5f3a\u5236\u79bb\u5f00\u961f\u4f0d\u3002\u961f\u4f0d\u5206\u7ec4\u540e\uff0c\u6309\u4e0b\u952e\u76d80\u53f7\u952e\u53ef\u4ee5\u5207\u6362\u89d2\u8272\u3002",
            "\u6709\u4e9b\u536b\u5175\u53ef\u80fd\u63a7\u5236\u7740\u67d0\u4e9b\u6805\u680f\uff0c\u6253\u5012\u4ed6\u540e\u6805\u680f\u4f1a\u5f00\u542f\u3002",
            "\u6c34\u5751\u586b\u6ee1\u6c34\u4e4b\u540e\uff0c\u53ef\u4ee5\u65bd\u5c55\u3010\u51b0\u6676\u9a6d\u3011\u3002",
            "\u3010\u70bd\u708e\u5f39\u3011\u843d\u5165\u6c34\u4e2d\u7acb\u523b\u5931\u6548\uff0c\u5170\u4fee\u65af\u7684\u3010\u6c14\u65cb\u9556\u3011\u63a8\u52a8\u3010\u70bd\u708e\u5f39\u3011\u7684\u65f6\u5019\uff0c\u4e00\u5b9a\u8981\u628a\u63e1\u65f6\u673a\u3002",
            "\u8ba1\u65f6\u6805\u680f\u5fc5\u987b\u5728\u89c4\u5b9a\u7684\u65f6\u95f4\u5185\u6253\u843d\u6240\u6709\u63a7\u5236\u5176\u7684\u5149\u4e4b\u7403\uff0c\u624d\u80fd\u5f00\u542f\u3002",
            "\u6d9f\u5e08\u5085\u8bbe\u8ba1\u7684\u3010\u65ad\u79bb\u3011\u3002\u53ea\u8981\u5c06\u6c34\u653e\u8fdb\u5b83\u8eab\u4f53\u91cc\u9762\uff0c\u5c31\u4f1a\u81ea\u5df1\u8fd0\u884c\uff0c\u53d6\u51fa\u6c34\u5219\u505c\u6b62\u3002\u6ce8\u610f\uff0c\u3010\u65ad\u79bb\u3011\u5728\u5f00\u542f\u72b6\u6001\u4e0b\u8bf7\u4e0d\u8981\u9760\u5b83\u592a\u8fd1\u3002",
            "\u5170\u4fee\u65af\u7684\u3010\u6c14\u65cb\u87ba\u3011\u53ef\u4ee5\u5728\u76f8\u901a\u7684\u6392\u6c14\u5b54\u5185\u5f62\u6210\u6c14\u6d41\uff0c\u53ef\u4ee5\u9876\u5f00\u53cd\u8fc7\u6765\u7684\u7bb1\u5b50\u3002\u5f53\u63a7\u5236\u7684\u89d2\u8272\u4e3a\u5170\u4fee\u65af\uff0c\u5e76\u8e29\u5728\u6392\u6c14\u5b54\u4e0a\uff0c\u53f3\u4e0b\u89d2\u51fa\u73b0\u63d0\u793a\u540e\uff0c\u6309\u4e0b\u5bfc\u822a\u786e\u8ba4\u952e\uff0c\u53ef\u4ee5\u65bd\u5c55\u3010\u6c14\u65cb\u87ba\u3011\u3002",
            "\u6d9f\u5e08\u5085\u8bbe\u8ba1\u7684\u3010\u62d6\u5934\u3011\u3002\u5f3a\u5927\u7684\u7275\u5f15\u88c5\u7f6e\u4f7f\u5f97\u4ed6\u80fd\u62d6\u52a8\u5f88\u91cd\u7684\u4e1c\u897f\uff0c\u4f46\u662f\u5f88\u5bb9\u6613\u5931\u53bb\u91cd\u5fc3\u800c\u7ffb\u6389\uff0c\u4e00\u65e6\u7ffb\u6389\u4e86\uff0c\u5b83\u5c31\u548c\u4e00\u63a8\u70c2\u94c1\u4e00\u6837\u3002\u53ef\u4ee5\u5c06\u3010\u62d6\u5934\u3011\u5f15\u8bf1\u5230\u6709\u6392\u6c14\u5b54\u7684\u5730\u65b9\uff0c\u5728\u53e6\u4e00\u7aef\u6392\u6c14\u5b54\u4e0a\u65bd\u5c55\u3010\u6c14\u65cb\u87ba\u3011\uff0c\u80fd\u5c06\u5176\u9876\u7ffb\u3002",
            "\u7ffb\u6389\u7684\u3010\u62d6\u5934\u3011\u53ef\u4ee5\u505a\u91cd\u7269\u538b\u4f4f\u6309\u94ae\u3002",
            "\u5f53\u5170\u4fee\u65af\u8e29\u5728\u7ed3\u754c\u4e0a\u7684\u65f6\u5019\uff0c\u6309\u4e0b\u952e\u76d82\u53f7\u952e\u6216\u65b9\u5411\u4e0a\u952e\uff0c\u53ef\u4ee5\u65bd\u5c55\u7279\u6b8a\u7684\u80fd\u529b\uff0c\u540c\u65f6\u5170\u4fee\u65af\u4f1a\u5f3a\u5236\u8131\u79bb\u961f\u4f0d\u3002",
            "\u56fd\u5e08\u7684\u53ec\u5524\u751f\u7269\u77f3\u9b54\u9547\u5b88\u5728\u8fd9\u3002\u53ea\u6709\u5170\u4fee\u65af\u7684\u5149\u5c5e\u6027\u653b\u51fb\u624d\u80fd\u5bf9\u5b83\u9020\u6210\u4f24\u5bb3\u3002\u53ef\u4ee5\u5148\u8ba9\u5e1d\u745f\u4f7f\u7528\u3010\u5149\u4e4b\u8f6e\u3011\u6216\u3010\u5149\u4e4b\u955c\u3011\u5c06\u5176\u652f\u6491\u8eab\u4f53\u7684\u4e24\u53ea\u624b\u6253\u788e\u3002\u4e3b\u4f53\u843d\u4e0b\u65f6\uff0c\u53ef\u4ee5\u8ba9\u5170\u4fee\u65af\u8fdb\u884c\u653b\u51fb\u3002",
            "\u8981\u5c0f\u5fc3\u90a3\u4e9b\u5373\u80fd\u8fdc\u6218\u53c8\u80fd\u8fd1\u653b\u7684\u56fd\u5e08\u7cbe\u82f1\u722a\u7259\u3002",
            "???", "\u554a~\uff01", "\u5170\u4fee\u65af\uff01", "\u9732\u53ef\uff01\u5e1d\u745f\uff01",
            "\u6d9f\u5e08\u5085\u8bbe\u8ba1\u7684\u3010\u7834\u5c71\u3011.\u5de5\u4e1a\u4e0a\u5e38\u7528\u5b83\u6765\u6253\u5efa\u7b51\u7684\u5730\u57fa\uff0c\u519b\u4e8b\u4e0a\u591a\u7528\u5b83\u6765\u4fa6\u5bdf\uff0c\u7075\u6d3b\u7684\u52a8\u4f5c\u4f7f\u5f97\u5b83\u5f88\u96be\u88ab\u8fd1\u8eab\u653b\u51fb\u5230\u3002\u8fdc\u7a0b\u7684\u6280\u80fd\u51fb\u4e2d\u5b83\u540e\u53ef\u4ee5\u6682\u65f6\u5f04\u6655\u5b83\u3002",
            "\u5170\u4fee\u65af\uff01\u6211\u5728\u8fd9\uff01",
            "\u9732\u53ef\uff01\u575a\u6301\u4e0b\uff0c\u6211\u8fd9\u5c31\u6765\u4e86\u3002",
            "\u89d2\u8272\u9732\u53ef\u6fc0\u6d3b\u3002", "\u8fd9\u2026\u8fd9\u4e2a\u662f\u4ec0\u4e48\u2026\uff1f",
            "\u4e0d\u2026\u4e0d\u77e5\u9053\uff0c\u6211\u53ea\u77e5\u9053\u2026\u5feb\u2026\u5feb\u8dd1\uff01",
            "\u5170\u4fee\u65af\uff01\u5feb\u770b\uff0c\u5e1d\u745f\u5728\u90a3\uff01",
            "\u9732\u53ef\uff01\u5170\u4fee\u65af\uff01\u4f60\u4eec\u6ca1\u4e8b\u592a\u597d\u4e86\uff01",
            "\u5e1d\u745f\u522b\u4e71\u52a8\uff0c\u6211\u4eec\u9a6c\u4e0a\u6765\u6551\u4f60\u3002",
            "\u89d2\u8272\u5e1d\u745f\u6fc0\u6d3b\u3002", "\u7687\u5144\u2026\u54b3\u2026\u54b3",
            "\u4f60\u4e0d\u8981\u7d27\u5427\uff1f\u6709\u8bdd\u6162\u6162\u8bf4\uff01",
            "share.example\u7687\u5144\u2026\u6050\u6015\u6211\u6d3b\u4e0d\u4e86\u591a\u4e45\u4e86\u5427\uff01\u4f60\u53ef\u4e00\u5b9a\u8981\u62ef\u6551\u6211\u4eec\u7684\u56fd\u5bb6\u2026\u8fd8\u8981\u597d\u597d\u7684\u5bf9\u9732\u53ef\u2026",
            "\u6211\u4f1a\u8ba9\u56fd\u5bb6\u590d\u5174\u7684\uff01\u4f60\u653e\u5fc3\uff01",
            "share.example\u90a3\u6211\u5c31\u53ef\u4ee5\u5b89\u5fc3\u7684\u53bb\u4e86\u2026\u518d\u89c1\u4e86\u5927\u5bb6\u2026",
            "\u2026\u6ca1\u60f3\u5230\u4fee\u662f\u8fd9\u4e48\u7231\u62a4\u56fd\u5bb6\u7684\u597d\u56fd\u541b\uff01",
            "\u4fee\uff01\u4f60\u653e\u5fc3\u5427\u6211\u548c\u9732\u53ef\u8fd8\u6709\u5e1d\u745f\u4e00\u5b9a\u4f1a\u62ef\u6551\u8fd9\u4e2a\u56fd\u5bb6\uff01\u4e0d\u4f1a\u8ba9\u56fd\u5bb6\u843d\u5165\u56fd\u5e08\u7684\u624b\u4e2d\uff01",
            "\u6ca1\u60f3\u5230\u4f60\u4eec\u7adf\u7136\u80fd\u628a\u6211\u903c\u5230\u8fd9\u6b65\uff01",
            "\u5c31\u7b97\u4f60\u8bf4\u8fd9\u79cd\u8bdd\u6211\u4eec\u4e5f\u4e0d\u4f1a\u9976\u4e86\u4f60\u7684\uff01",
            "\u54c8\u54c8\uff01\u5973\u5b69\u5b50\u8bf4\u8bdd\u5c31\u662f\u597d\u7b11\uff0c\u8fd9\u6837\u6b8b\u9177\u7684\u6218\u6597\u4e0d\u9002\u5408\u4f60\u554a\uff01",
            "\u95ed\u5634\uff01\u4f60\u8fd8\u5acc\u4f60\u5e72\u4e0b\u7684\u7f6a\u884c\u4e0d\u591f\u5417\uff1f",
            "\u5e1d\u745f\u738b\u5b50\u554a\u2026\u2026\u4f60\u8fdc\u6bd4\u4f60\u7684\u5f1f\u5f1f\u4fee\u66f4\u6709\u624d\u80fd\uff0c\u5374\u53ea\u7518\u613f\u505a\u4e00\u4e2a\u666e\u901a\u4eba\uff0c\u8fd9\u6837\u4ec1\u6148\u7684\u5fc3\u662f\u6c38\u8fdc\u6253\u4e0d\u5012\u6211\u7684\uff01",
            "\u8fd9\u4f60\u5c31\u9519\u4e86\uff01\u6211\u4eec\u662f\u4e3a\u4e86\u8bfa\u65af\u5927\u9646\u7684\u548c\u5e73\u800c\u6218\uff01\u4e3a\u4e86\u8bfa\u65af\u7684\u5b50\u6c11\u800c\u6218\uff01\u6240\u4ee5\u8fd9\u573a\u6218\u4e89\u6211\u4eec\u5fc5\u987b\u80dc\u5229\uff01\u53d7\u6b7b\u5427\uff01",
            "\u54c8\u54c8\uff01\u5927\u8a00\u4e0d\u60ed\u7684\u91ce\u5c0f\u5b50\uff01\u8bdd\u8bf4\u7684\u633a\u597d\u542c\u7684\uff0c\u4e0d\u8fc7\u5c31\u770b\u4f60\u4eec\u80fd\u4e0d\u80fd\u529e\u7684\u5230\u4e86\uff01",
            "\u597d\u4e86\uff01\u56fd\u5e08\uff0c\u9519\u4e86\u5e94\u8be5\u53eb\u4f60\u6c34\u957f\u8001\u624d\u5bf9\uff0c\u663e\u793a\u81ea\u5df1\u7684\u771f\u8eab\u5427\uff01",
            "\u5e1d\u2026\u5e1d\u745f\u4f60\u8bf4\u4ec0\u4e48\uff01\uff1f\u4ed6\u662f\u6c34\u957f\u8001\uff01\uff1f",
            "\u770b\u6765\u65e9\u88ab\u4f60\u770b\u51fa\u6765\u4e86\u554a\uff01\u4e0d\u6127\u662f\u5e1d\u745f\u738b\u5b50\uff01",
            "\u600e\u2026\u600e\u4e48\u4f1a\u2026\u4e00\u76f4\u628a\u6211\u5f53\u513f\u5b50\u4e00\u6837\u629a\u80b2\u7684\u6c34\u957f\u8001\uff0c\u600e\u4e48\u4f1a\u662f\u4e07\u6076\u7684\u56fd\u5e08\uff01",
            "\u91ce\u5c0f\u5b50\u4f60\u53ea\u4e0d\u8fc7\u662f\u6211\u7684\u4e00\u4e2a\u68cb\u5b50\u7f62\u4e86\uff01\u54c8\u54c8\u2026",
            "\u4f60\u7adf\u7136\u2026\u53bb\u6b7b\u5427\uff01",
            "\u5475\u5475\u2026\u53e4\u4e66\u4e2d\u8bf4\u5f53\u4e9a\u7279\u5170\u5e1d\u65af\u7684\u4e09\u4f4d\u795e\u4e4b\u5b50\u5408\u529b\u7684\u65f6\u5019\uff0c\u4e9a\u7279\u5170\u5e1d\u65af\u5c06\u4f1a\u518d\u4e00\u6b21\u5bcc\u9976\u660c\u76db\u3002\u54c8\u54c8\uff01\u8ba9\u6211\u770b\u770b\u4f60\u4eec\u7684\u5b9e\u529b\u5427\uff01",
            "\u554a\u2026\u4e0d\uff01\u4f60\u4eec\u6bc1\u6389\u4e86\u4e00\u5207\uff01",
            "\u4ec0\u4e48\uff1f\u96be\u9053\u4ed6\u5f97\u4e0d\u5230\u7684\u5c31\u60f3\u6bc1\u706d\u6389\u5417\uff1f",
            "\u53ef\u6076\uff01\u96be\u9053\u8bf4\u771f\u7684\u6ca1\u6709\u529e\u6cd5\u4e86\u5417\uff01",
            "\u5bf9\u4e86\uff01\u740f\u5e08\u5085\u4e0d\u662f\u7ed9\u4e86\u6211\u4eec\u90a3\u9897\u5fa1\u6c34\u73e0\u561b\uff01\u8bf4\u4e0d\u5b9a\u53ef\u4ee5\u7528\u8fd9\u4e2a\u6765\u62b5\u5236\u6d2a\u6c34\uff01",
            "\u53ef\u662f\u5230\u5e95\u600e\u4e48\u624d\u80fd\u4f7f\u7528\u8fd9\u9897\u5fa1\u6c34\u73e0\u5462\uff01",
            "\u8fd9\u2026\u2026\u8fd9\u662f\u600e\u4e48\u56de\u4e8b\uff01",
            "\u7ec8\u4e8e\u660e\u767d\u56fd\u5e08\u4e3a\u4ec0\u4e48\u60f3\u65b9\u8bbe\u6cd5\u8981\u6293\u9732\u53ef\u4e86\uff01\u9732\u53ef\u7ee7\u627f\u7740\u5723\u5973\u7684\u8840\u6db2\uff0c\u6216\u8bb8\u53ea\u6709\u5979\u624d\u80fd\u4f7f\u7528\u8fd9\u9897\u795e\u5723\u7684\u5fa1\u6c34\u73e0\u5427\uff01",
            "\u8f6c\u773c\u95f4\u8fc7\u4e86\u4e09\u5e74\uff0c\u5e1d\u745f\u6cbb\u7406\u7740\u8bfa\u65af\u5927\u9646\uff0c\u4f7f\u6574\u4e2a\u8bfa\u65af\u5927\u9646\u90fd\u7e41\u8363\u660c\u76db\uff0c\u5b50\u6c11\u4e5f\u8fc7\u7740\u5b89\u5c45\u4e50\u4e1a\u7684\u751f\u6d3b\u3002\u5170\u4fee\u65af\u966a\u5728\u4e86\u5e1d\u745f\u8eab\u8fb9\uff0c\u6210\u4e3a\u4e86\u68a6\u5bd0\u4ee5\u6c42\u53d7\u4eba\u656c\u4ef0\u7684\u62a4\u56fd\u5927\u5c06\u519b\u3002\u800c\u5723\u5973\u9732\u53ef\u5219\u6210\u4e3a\u4e86\u4fdd\u62a4\u796d\u575b\u7684\u5927\u795e\u5b98\uff0c\u4e3a\u4e86\u8ba9\u6d2a\u6c34\u4e0d\u518d\u4fb5\u72af\u800c\u65e5\u591c\u5b88\u62a4\u7740\u3002\u800c\u6211\u4eec\u7684\u4e9a\u7279\u5170\u5e1d\u65af\u4e4b\u65c5\u5219\u6682\u65f6\u544a\u4e00\u6bb5\u843d\u2026"};
    /**
     * Thirteen source rectangles {x, y, width, height} in sprite 64; drawDialogue draws the one
     * chosen by portraitIndex beside the text.
     */
    byte[][] speakerRects = {{0, 0, 34, 12}, {0, 12, 34, 12}, {1, 24, 33, 12}, {34, 12, 34, 12}, {0, 36, 32, 12}, {34, 0, 34, 12}, {34, 36, 34, 12}, {0, 48, 34, 12}, {34, 24, 34, 12}, {70, 11, 32, 13}, {70, 0, 32, 12}, {34, 48, 34, 12}, {70, 24, 32, 12}};
    /**
     * Characters revealed on the current page, 0..22: values up to 11 fill the first line and
     * 12..22 the second. A byte is enough because drawDialogue caps it at 22.
     */
    static byte charCount;
    /**
     * First visible line of the current page, in charsPerLine steps, so the text starts at
     * character pageIndex * 11. keyPressed advances it by 2 per page and drawDialogue zeroes it
     * when the box closes.
     */
    static int pageIndex = 0;
    /**
     * Index into dialogText for the line being shown; it also decides the text colour in
     * updateTextColor.
     */
    static short dialogIndex;
    static byte portraitIndex;
    /**
     * Index 0..7 into drawEmote's regions, or -1 for no emote above the portrait.
     */
    static byte pendingIcon = -1;
    /**
     * Set by keyPressed when the last page is confirmed; drawDialogue then plays the opening
     * frames in reverse and clears it along with pageIndex.
     */
    static boolean pageDone = false;
    /**
     * Width of one dialogue line in characters; the page arithmetic in both drawDialogue and
     * keyPressed depends on it, and two lines make one page.
     */
    static int charsPerLine = 11;
    /**
     * Written by updateTextColor at the start of every dialogue frame.
     */
    static int textColor;
    /**
     * Column count of the bubble-cover grid; cellSize, rowCount and waveLimit below are derived
     * from it when the object is built.
     */
    byte cellsPerRow = 8;
    /**
     * A row's radius starts growing once the row above has passed this value. With 1, row 1 starts
     * on the second cover paint, row 2 on the third and so on, giving a top-to-bottom wave.
     */
    byte spreadLimit = 1;
    byte columns = 3;
    /**
     * With cellsPerRow 8, cellSize = 30, rowCount = 320 / 30 + 1 = 11 and waveLimit = 11 * 1 + 15 +
     * 2 = 28.
     */
    int cellSize = 240 / cellsPerRow;
    int rowCount = (320 / cellSize + 1);
    /**
     * Entries are zeroed when a bubble cover finishes and then incremented once on that same
     * paint, so the next cover starts with row 0 at 1 and every other row at 0.
     */
    int[] waveRadii = new int[rowCount];
    int waveLimit = rowCount * spreadLimit + cellSize / 2 + 2;

    /**
     * Lines for the story screen, shown linesPerPage at a time; drawStoryPage recomputes the page
     * count from this length on every paint.
     */
    private static final String[] storyText = {"--\u6545\u4e8b\u80cc\u666f--",
            "\u7f8e\u4e3d\u7684\u53e4\u8001\u5927\u9646\u4e9a\u7279",
            "\u5170\u8482\u65af\u3002\u5b64\u72ec\u3001\u5bc2\u5bde",
            "\u5730\u4f2b\u7acb\u5728\u5927\u6d77\u7684\u4e2d\u592e",
            "\u5927\u9646\u7684\u7edf\u6cbb\u8005\u662f\u53e4\u8001",
            "\u7684\u8bfa\u65af\u738b\u65cf\uff0c\u5386\u4ee3\u7684",
            "\u56fd\u738b\u90fd\u65bd\u884c\u7740\u4ec1\u653f\uff0c",
            "\u6df1\u53d7\u6c11\u4f17\u7231\u6234\uff0c\u5728\u8bfa",
            "\u65af\u738b\u65cf\u7edf\u6cbb\u4e0b\u7684\u4e9a\u7279",
            "\u5170\u8482\u65af\u98ce\u8c03\u96e8\u987a\u767e\u59d3", "\u4eec\u5b89\u5c45\u4e50\u4e1a\u3002",
            "\u4f46\u662f\uff0c\u60c5\u51b5\u4ece\u4e8c\u5e74\u4e4b",
            "\u524d\u5f00\u59cb\u6539\u53d8\u2026\u4e8c\u5e74\u524d",
            "\u8bfa\u65af\u4e5d\u4e16\u75c5\u901d\u4e86\uff0c\u56fd",
            "\u5e08\u501f\u53e3\u5e1d\u745f\u738b\u5b50\u8fd8\u6709",
            "\u4e00\u5e74\u624d\u5230\u884c\u6210\u4eba\u793c\u7684",
            "\u5e74\u9f84\uff0c\u628a\u6301\u4e86\u653f\u6743\uff0c",
            "\u8d76\u8d70\u738b\u5b50\u3002\u5b9e\u884c\u4e86\u60e8",
            "\u65e0\u4eba\u9053\u7684\u82db\u653f\u3002\u4eba\u4eba",
            "\u6028\u58f0\u8f7d\u9053\u3002\u5b88\u62a4\u4e9a\u7279",
            "\u5170\u8482\u65af\u7684\u5929\u795e\u964d\u4e0b\u4e86",
            "\u5929\u7f5a\uff0c\u4e24\u5e74\u6765\u6ef4\u96e8\u672a",
            "\u4e0b\uff0c\u6240\u6709\u6c5f\u6cb3\u6e10\u6e10\u5e72",
            "\u67af\uff0c\u7530\u5730\u4e00\u7247\u8352\u829c\u2026",
            "\u56fd\u5e08\u5c06\u4ec5\u6709\u7684\u6d3b\u6c34\u5f15",
            "\u5230\u7687\u5bab\u9644\u8fd1\uff0c\u767e\u59d3\u4eec",
            "\u5728\u751f\u6b7b\u8fb9\u7f18\u6323\u624e\uff0c\u90fd",
            "\u5728\u7948\u6c42\u5931\u8e2a\u7684\u738b\u5b50\u65e9",
            "\u65e5\u56de\u5230\u738b\u5bab\uff0c\u5e26\u9886\u4e9a",
            "\u7279\u5170\u8482\u65af\u7684\u5b50\u6c11\u8d70\u5411", "\u5e78\u798f\u3002",
            "\u4e3b\u89d2\u5170\u4fee\u65af\u7acb\u5fd7\u6210\u4e3a",
            "\u4e00\u540d\u5b88\u62a4\u4e9a\u7279\u5170\u8482\u65af",
            "\u7684\u9a91\u58eb\uff0c\u8ddf\u968f\u5f52\u9690\u4e86",
            "\u7684\u524d\u8bfa\u65af\u56fd\u5927\u796d\u53f8\u6c34",
            "\u957f\u8001\u5728\u5149\u4e4b\u6751\u5b66\u4e60\u672c",
            "\u9886\u3002\u5170\u4fee\u65af\u5076\u9047\u5230\u4e86",
            "\u9690\u59d3\u57cb\u540d\u7684\u738b\u5b50\u5e1d\u745f",
            "\u4e3a\u4e86\u62ef\u6551\u4e8c\u4eba\u90fd\u7231\u7740",
            "\u7684\u5c11\u5973\u796d\u53f8\u9732\u53ef\uff0c\u4e8c",
            "\u4eba\u5728\u6c34\u957f\u8001\u5e2e\u52a9\u4e0b\u8d70",
            "\u51fa\u4e86\u5149\u4e4b\u6751\u7684\u7ed3\u754c\u5f00",
            "\u59cb\u4e86\u6f2b\u957f\u7684\u5386\u9669\u5f81\u7a0b", "", "--\u4eba\u7269\u4ecb\u7ecd--",
            "*\u5170\u4fee\u65af*", "\u5149\u4e4b\u6751\u7684\u6751\u6c11\uff0c\u68a6\u60f3",
            "\u6210\u4e3a\u4e00\u4e2a\u5149\u8363\u7684\u9a91\u58eb",
            "\u6c34\u957f\u8001\u7684\u5f1f\u5b50\uff0c\u5728\u8425",
            "\u6551\u9732\u53ef\u7684\u8fc7\u7a0b\u4e2d\uff0c\u5feb",
            "\u901f\u6210\u957f\u6210\u4e86\u4e00\u4e2a\u80fd\u4fdd",
            "\u62a4\u7231\u4eba\u7684\u52c7\u58eb\u3002\u540e\u6765",
            "\u6210\u4e3a\u5b88\u62a4\u4e9a\u7279\u5170\u8482\u65af",
            "\u7684\u5723\u9a91\u58eb\u3002\u5e2e\u52a9\u597d\u53cb",
            "\u5e1d\u745f\u738b\u5b50\u56de\u5230\u5bab\u5ef7\u6536",
            "\u590d\u4e86\u88ab\u62a2\u5360\u7684\u653f\u6743\uff0c",
            "\u8ba9\u4e9a\u7279\u5170\u8482\u65af\u5927\u9646\u56de",
            "\u5230\u7684\u8bfa\u65af\u738b\u65cf\u7684\u7edf\u6cbb",
            "\u4e5f\u5e73\u606f\u4e86\u5929\u795e\u7684\u5929\u7f5a", "*\u5170\u4fee\u65af\u6280\u80fd*",
            "\u3010\u666e\u901a\u653b\u51fb\u3011\uff1a\u5149\u5c5e",
            "\u6027\u53ef\u4ee5\u6253\u5f00\u4e9a\u7279\u5170\u5927", "\u9646\u5149\u4e4b\u7403\u3002",
            "\u3010\u6c14\u65cb\u9556\u3011\uff1a\u6c14\u5c5e\u6027",
            "\u53ef\u4ee5\u8fdc\u8ddd\u79bb\u63a8\u7269\u54c1", "", "*\u5e1d\u745f*",
            "\u65e9\u5e74\u88ab\u5978\u81e3\u9a71\u9010\u7684\u738b",
            "\u5b50\uff0c\u4e9a\u7279\u5170\u8482\u65af\u771f\u6b63",
            "\u7684\u7edf\u6cbb\u8005\u3002\u4e3a\u4e86\u4fdd\u62a4",
            "\u7231\u4eba\uff0c\u4e5f\u4e3a\u4e86\u633d\u6551\u5929",
            "\u7f5a\u4e0b\u7684\u81e3\u6c11\uff0c\u6bc5\u7136\u8d70",
            "\u5411\u4e86\u8270\u96be\u7684\u6062\u590d\u738b\u6743",
            "\u7684\u6597\u4e89\u4e2d\u53bb\u3002\u4e0e\u5170\u4fee",
            "\u65af\u867d\u7136\u662f\u60c5\u654c\uff0c\u5374\u60c5",
            "\u540c\u624b\u8db3\uff0c\u4e8c\u4eba\u82f1\u52c7\u7684",
            "\u6218\u6597\u7ecf\u5386\u88ab\u81e3\u6c11\u4eec\u4f20",
            "\u9882\uff0c\u5e1d\u745f\u6210\u4e3a\u53d7\u4eba\u656c", "\u4ef0\u7684\u5723\u7687\u3002",
            "*\u5e1d\u745f\u6280\u80fd*", "\u3010\u666e\u901a\u653b\u51fb\u3011\uff1a\u98ce\u5c5e",
            "\u6027,\u5a01\u529b\u5927\u901f\u5ea6\u6162", "\u3010\u5149\u4e4b\u955c\u3011\uff1a\u5149\u5c5e\u6027",
            "\u53ef\u6253\u5f00\u8fdc\u8ddd\u79bb\u5149\u4e4b\u7403",
            "\u3010\u5149\u4e4b\u8f6e\u3011\uff1a\u5149\u5c5e\u6027",
            "\u5149\u4e4b\u955c\u52a0\u5f3a\uff0c\u53ef\u4ee5\u7ed5",
            "\u5f00\u969c\u788d\u7269\u6253\u5f00\u5149\u4e4b\u7403",
            "\u3010\u70bd\u708e\u5f39\u3011\uff1a\u706b\u5c5e\u6027",
            "\u80fd\u591f\u70b8\u5f00\u575a\u786c\u7684\u5de8\u77f3", "", "*\u9732\u53ef*",
            "\u9732\u53ef\u5728\u5e73\u51e1\u4e2d\u957f\u5927\u4e86",
            "\u6210\u4e3a\u4e00\u4e2a\u5feb\u4e50\u7684\u5c11\u5973",
            "\u796d\u53f8\u3002\u5979\u7684\u4e0d\u5e73\u51e1\u7684",
            "\u751f\u6d3b\u88ab\u56fd\u5e08\u6253\u7834\u4e86\uff0c",
            "\u56fd\u5e08\u6d1e\u6089\u4e86\u5979\u795e\u79d8\u8eab",
            "\u4efd\u3002\u5728\u6c34\u957f\u8001\u7684\u795d\u798f",
            "\u4e0b\u957f\u5927\u7684\u9732\u53ef\uff0c\u662f\u5b88",
            "\u62a4\u4e9a\u7279\u5170\u8482\u65af\u7684\u5973\u795e",
            "\u9732\u53ef\u662f\u6cb3\u6d41\u6d77\u6d0b\u4e4b\u795e",
            "\u4fc4\u523b\u963f\u8bfa\u65af\u4e0e\u6ca7\u6d77\u5973",
            "\u795e\u6cf0\u897f\u4e1d\u7684\u5973\u513f\uff0c\u56fd",
            "\u5e08\u9634\u8c0b\u5728\u658b\u5e86\u65e5\u70e7\u6b7b",
            "\u5979\uff0c\u8ba9\u9732\u53ef\u91cd\u56de\u4e8c\u795e",
            "\u7684\u6000\u62b1\uff0c\u5984\u60f3\u7528\u6b64\u4e3e",
            "\u6362\u6765\u6df1\u7231\u5973\u513f\u7684\u4e8c\u795e",
            "\u7684\u601c\u60af\uff0c\u80fd\u7ed9\u4e9a\u7279\u5170",
            "\u8482\u65af\u4e0b\u70b9\u96e8\u3002\u4f46\u4e0d\u77e5",
            "\u9732\u53ef\u5982\u679c\u51fa\u4e8b\uff0c\u5c31\u662f",
            "\u4e9a\u7279\u5170\u8482\u65af\u7684\u8986\u706d\u3002", "*\u9732\u53ef\u6280\u80fd*",
            "\u3010\u666e\u901a\u653b\u51fb\u3011\uff1a\u6c34\u5c5e", "\u6027\uff0c\u5a01\u529b\u4e2d\u3002",
            "\u3010\u8840\u7075\u6280\u3011\uff1a\u6c34\u5c5e\u6027",
            "\u5168\u961f\u6210\u5458\u8865\u6ee1\u751f\u547d\u503c",
            "\u3010\u9a6d\u6c34\u5492\u3011\uff1a\u6c34\u5c5e\u6027",
            "\u53ef\u4ee5\u8f6c\u79fb\u4e00\u90e8\u5206\u7684\u6c34",
            "\u3010\u51b0\u6676\u9a6d\u3011\uff1a\u6c34\u5c5e\u6027",
            "\u5728\u6c34\u9762\u5236\u9020\u539a\u51b0\u5c42\u3002", "", "--\u64cd\u4f5c\u4ecb\u7ecd--",
            "\u65b9\u5411\u4e0a\u4e0b\u5de6\u53f3\uff1a", "\u63a7\u5236\u89d2\u8272\u79fb\u52a8",
            "\u5bfc\u822a\u786e\u8ba4\u952e\uff1a", "\u53d1\u52a8\u5f53\u524d\u6280\u80fd",
            "\u952e\u76d81\u62163\u53f7\u952e\uff1a", "\u5207\u6362\u89d2\u8272\u6280\u80fd",
            "\u952e\u76d80\u53f7\u952e\uff1a", "\u5207\u6362\u89d2\u8272", "\u5de6\u8f6f\u952e\uff1a",
            "\u8c03\u51fa\u83dc\u5355", "\u53f3\u8f6f\u952e\uff1a", "\u6682\u505c/\u8fd4\u56de\u524d\u4e00\u72b6\u6001"};
    /**
     * With five entries and 13 lines per page, (5 - 1) / 13 + 1 gives one page, so the help screen
     * shows neither page arrow.
     */
    private static final String[] helpText = {
        "\u5ba2\u670d\u7535\u8bdd\uff1a",
        "010-00000000",
        "\u5ba2\u670d\u90ae\u7bb1\uff1a",
        "support@mail.",
        "example"
    };
    /**
     * Written by drawHelpPage and drawStoryPage during paint and read by keyPressed to bound page
     * turns, so a key press uses the count from the latest paint. Before any such paint it is 0,
     * and neither turn is possible.
     */
    private int pageCount;
    /**
     * Assigned in the constructor; 13 lines at 19-pixel spacing from y 30 end at y 258, above the
     * arrows at the bottom edge.
     */
    final int linesPerPage;

    /* ===== Instance state ===== */
    boolean isLoaded;
    boolean wasShown;

    byte menuMode;

    int swapCount;

    /**
     * Second row of the settings screen; toggled there and shown as on or off.
     */
    boolean sfxOn;
    /**
     * True from a key press until the next release, in every state.
     */
    static boolean keyHeld;
    /**
     * Set by showNotify when the game comes back from pause; STATE_PLAY renders one frame and then
     * switches to STATE_PAUSED, and the paused screen clears it.
     */
    boolean pauseRequested;

    /**
     * Opened by openSave and closed at the end of each saveGame and each successful loadGame.
     */
    RecordStore recordStore;
    private Object lock;
    /**
     * Decides whether the title's first entry loads a save or starts fresh. saveGame sets it, and
     * loadGame copies it from the stored record, which begins with this flag.
     */
    boolean hasSave;

    /* ===== Constructor ===== */
    public GameCanvas() {
        linesPerPage = 13;
        isLoaded = false;
        wasShown = false;
        menuMode = 0;
        swapCount = 0;
        sfxOn = true;
        pauseRequested = false;
        hasSave = false;
        // Full-screen mode gives the canvas the whole display, which the fixed 240 by 320 layout
        // assumes.
        setFullScreenMode(true);
        // Published before GameWorld is constructed, so the static reference is already set while
        // that constructor runs.
        instance = this;
        game = new GameWorld();
    }

    /* ===== State helper ===== */
    public static void setState(byte newState) {
        // Zeroing cursor restarts every per-state counter and selection; drawQuitting and
        // drawReturnToMain, for example, count up to 10 from this 0.
        cursor = 0;
        prevState = gameState;
        gameState = newState;
    }

    private void drawBackdrop() {
        // Image 73 is the same one drawFade loads during STATE_SPLASH and keyPressed stops when
        // the intro gives way to the title.
        SpriteRenderer.drawSprite(73, 0, 0, 20, (byte) 0, 10);
    }

    public void drawHud() {
        // Draws sprite 53 at the camera origin, so in the translated menu states it lands at the
        // screen's top-left; the menu, story, help and settings pages draw over it, and choosing
        // the first game-menu entry stops image 53.
        SpriteRenderer.drawSprite(53, MapScene.cameraX, MapScene.cameraY, 20, (byte) 0, 0);
    }

    /* ===== State: QUITTING ===== */
    private void drawQuitting(Graphics g) {
        g.setFont(smallFont);
        String[] lines = {"\u6b63\u5728\u9000\u51fa\u6e38\u620f"};
        g.setFont(smallFont);
        for (int i = 0; i < lines.length; i++) {
            SpriteRenderer.drawText((byte) 4, lines[i],
                    WIDTH / 2, 60 + i * 20, 0x11, 0xFFFFFF, 1);
        }
        // cursor was zeroed by setState, so this passes on the 11th paint of the screen and the
        // application exits.
        if (++cursor > 10) {
            GameMIDlet.exitApp();
        }
    }

    private void drawTitle(Graphics g) {
        // The title assumes a camera at 0,0, so camera-relative sprite positions become screen
        // positions.
        MapScene.setCamera(0, 0);
        drawBackdrop();
        // With the mirror copy 70 pixels to the left, the pair appears at x 81 and 151 near the
        // bottom edge.
        drawIcon(151, 313, 1, 101);
        g.setFont(defaultFont);
        // cursor runs 0..5 on the title, so value k picks the 15-pixel strip at y 15 * k in sprite
        // 54. The same strips head other pages: strip 2 the story page, 3 the settings page and 4
        // the help page, matching the title actions for cursors 2, 3 and 4.
        byte[] flickerFrames = {0, 1, 2, 3, 4, 5};
        SpriteRenderer.drawSprite(54, 89, 315, 0, flickerFrames[cursor] * 0xf, 62, 0xf, 36, (byte) 0, 100);
    }

    private void drawIcon(int x, int y, int mirrorCopy, int depth) {
        // On values where animFrame % 3 is not 0 the original moves one pixel right and the
        // flipped copy one pixel left, so the pair pulses apart and back together.
        if (mirrorCopy == 1) {
            SpriteRenderer.drawSprite(104, animFrame % 3 == 0 ? x - 70 : x - 71, y, 36, (byte) 1, depth);
        }
        SpriteRenderer.drawSprite(104, animFrame % 3 == 0 ? x : x + 1, y, 36, (byte) 0, depth);
        // Resets after 9, so one cycle lasts ten paints.
        animFrame = (byte) (animFrame > 8 ? 0 : animFrame + 1);
    }

    /* ===== Menu drawing helper ===== */
    private void drawCursorMenu(Graphics g, int x, int y) {
        drawHud();
        // Strip numbers for the four entries in cursor order. keyPressed maps cursor 0 to
        // STATE_PLAY, 1 to STATE_STORY, 2 to STATE_SETTINGS and 3 to STATE_RETURNING; strips 2 and
        // 3 are the story and settings labels the title also uses.
        byte[] menuFrames = {6, 2, 3, 7};
        for (int i = 0; i < menuFrames.length; i++) {
            // x and y are the camera position, so after paint's translate the rows sit at screen y
            // 114, 140, 166 and 192, starting at screen x 89.
            SpriteRenderer.drawSprite(54, x + 120 - 0x1f, y + 64 + i * 26 + 50, 0, menuFrames[i] * 0xf, 62, 0xf, 36, (byte) 0, 10);
        }
        // The selector icon follows cursor with the same 26-pixel spacing, at screen x 70.
        drawIcon(x + 20 + 50, y + 64 + cursor * 26 + 50, 0, 10);
        // Only the left soft-key arrow is shown, matching KEY_SOFT_LEFT as a confirm key in the
        // game menu.
        drawCornerIcons(0, -1);
    }

    public void fillBackground(Graphics g, int argb) {
        // Graphics.setColor(int) uses only the low 24 bits, so any alpha byte in the argument is
        // ignored and the fill is opaque.
        g.setColor(argb);
        g.fillRect(0, 0, 240, 320);
    }

    private void drawEnding() {
        // Resets the camera and draws GameWorld layer 125 at the origin; keyPressed has no case
        // for STATE_ENDING.
        MapScene.setCamera(0, 0);
        game.drawLayer(125, 0, 0);
    }

    /**
     * Angles must be non-negative. Java's % keeps the sign, so a negative angle produces a
     * negative table index. Results move in 10-degree steps measured from 90 or 270. Example:
     * sin(30) = sinTable[9 - 6] = 500, and sin(200) = -sinTable[9 - 7] = -342.
     */
    public int sin(int i) {
        // Angles between table steps are truncated by the division: sin(35) gives |90 - 35| / 10 =
        // 5, so sinTable[4] = 643, the value for 40. The first branch covers 0..180, where sin(0)
        // = sinTable[0] = 0 and sin(90) = sinTable[9] = 1000.
        return (180 - i % 360) >= 0 ? sinTable[9 - Math.abs(90 - i % 360) / 10] : sinTable[9 - Math.abs(270 - i % 360) / 10] * -1;
    }

    /**
     * Same range rule as sin. The first branch covers 90 < a < 270, where results are negative:
     * cos(120) = -sinTable[3] = -500 and cos(200) = -sinTable[9 - 2] = -940. The other branch
     * gives cos(60) = sinTable[3] = 500 and cos(300) = sinTable[30 / 10] = 500.
     */
    public int cos(int i) {
        if (((90 - i % 360) < 0) && ((i % 360 - 270) < 0)) {
            return 180 - i % 360 >= 0 ? sinTable[((i % 360 - 90) / 10)] * -1 : sinTable[9 - i % 360 % 90 / 10] * -1;
        } else {
            // For 0 to 90 the index is 9 - a / 10, so cos(0) = 1000 and cos(90) = 0; for 270 to
            // 359 it is a % 90 / 10, so cos(270) = 0 and cos(350) = sinTable[8] = 985.
            return (90 - i % 360) >= 0 ? sinTable[9 - i % 360 / 10] : sinTable[i % 360 % 90 / 10];
        }
    }

    /* ===== State: INTRO ===== */
    private void drawPressAnyKey(Graphics g) {
        drawBackdrop();
        // The first ten paints show only the backdrop; after that the prompt is drawn on even
        // timer values, so it blinks one paint on, one paint off.
        if (introTimer >= 10) {
            g.setFont(defaultFont);
            if (introTimer % 2 == 0) {
                SpriteRenderer.drawText((byte) 4, "\u6309\u4efb\u610f\u952e\u7ee7\u7eed...", WIDTH / 2, 122, 0x10 | 1, 0xFFFFFF, 0, 50);
            }
        }
        // Wrapping to 10 keeps the timer in the 10..19 blinking range, so the ten-paint delay is
        // not repeated while it cycles.
        if (++introTimer >= 20) {
            introTimer = 10;
        }
    }

    /**
     * Shared by the three fade screens and STATE_SPLASH, with mode selecting the colour and image.
     * cursor counts paints from 0: paints 1..14 fill the screen. On the 15th, KEY_0 is passed to
     * keyPressed, so the state advances as if a key had been pressed. keyPressed has no case for
     * STATE_FADE_NONE, so in that state the synthetic key changes nothing.
     */
    private void drawFade(Graphics g, int mode) {
        Image img = null;
        int bg = 0;
        // mode equals the calling state's number; -3 and -1 use a white fill with images 59 and
        // 93.
        switch (mode) {
        case -3:
            bg = 0xFFFFFF;
            img = SpriteRenderer.loadImage(59);
            break;
        case -2:
            bg = 0xFFFFFF;
            img = SpriteRenderer.loadImage(93);
            // FADE_START zeroes sceneId and sceneVariant on each of its paints, so play begins at
            // scene 0, variant 0 unless the splash's loadGame replaces them from a save.
            game.sceneId = 0;
            game.sceneVariant = 0;
            break;
        case -1:
            img = SpriteRenderer.loadImage(93);
            bg = 0xFFFFFF;
            break;
        case 20:
            {
                bg = 0x000000;
                // The check runs before cursor is incremented, so loadGame runs on the second
                // paint of the splash; if no save can be read, loadGame returns false and the
                // splash goes on regardless.
                if (cursor == 1) {
                    loadGame();
                }
                img = null;
                // The returned image is discarded, so the splash itself shows only the black fill.
                SpriteRenderer.loadImage(73);
                break;
            }
        default:
            break;
        }
        if (++cursor < 15) {
            fillBackground(g, bg);
            if (img != null) {
                // Centred on (120, 160), the middle of the 240 by 320 screen.
                g.drawImage(img, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            }
        } else {
            keyPressed(KEY_0);
        }
    }

    protected void paint(Graphics g) {
        // Counts every paint in every state.
        frameCount++;
        // Restoring the small font each frame keeps a font set by one state from carrying into the
        // next.
        g.setFont(smallFont);
        switch (gameState) {
        case STATE_FADE_BACK:
            drawFade(g, STATE_FADE_BACK);
            break;
        case STATE_FADE_START:
            drawFade(g, STATE_FADE_START);
            break;
        case STATE_FADE_NONE:
            drawFade(g, STATE_FADE_NONE);
            break;
        case STATE_INTRO:
            fillBackground(g, 0);
            drawPressAnyKey(g);
            break;
        case STATE_LOADING:
            fillBackground(g, 0);
            drawLoading(g);
            break;
        case STATE_TITLE:
            fillBackground(g, 0);
            drawTitle(g);
            break;
        case STATE_GAME_MENU:
            // GAME_MENU, SETTINGS and STORY draw in world coordinates, so the camera offset is removed
            // here. Their helpers add cameraX/Y back to their positions.
            g.translate(-MapScene.cameraX, -MapScene.cameraY);
            drawCursorMenu(g, MapScene.cameraX, MapScene.cameraY);
            break;
        case STATE_SETTINGS:
            g.translate(-MapScene.cameraX, -MapScene.cameraY);
            fillBackground(g, 0);
            drawSettings(g);
            break;
        case STATE_STORY:
            g.translate(-MapScene.cameraX, -MapScene.cameraY);
            fillBackground(g, 0);
            drawStoryPage(g, MapScene.cameraX, MapScene.cameraY);
            break;
        case STATE_HELP:
            fillBackground(g, 0);
            drawHelpPage(g);
            break;
        case STATE_PLAY:
            // updateFrame advances the world before render draws it, so each paint shows the state
            // after one step.
            game.updateFrame();
            game.render(g);
            // pauseRequested is set only by showNotify on return from pause; one game frame is
            // rendered and gameState is then changed directly, bypassing setState, so cursor and
            // prevState keep their values.
            if (pauseRequested) {
                gameState = STATE_PAUSED;
            }
            break;
        case STATE_PAUSED:
            // The paused screen draws its label straight onto g with TOP | HCENTER at the screen
            // centre, and does not fill the background first.
            g.setColor(0xFFFFFF);
            g.drawString("\u6682 \u505c", 120, 160, 0x10 | 1);
            pauseRequested = false;
            break;
        case STATE_DIALOGUE:
            // While the level is still running, the world keeps rendering and its objects keep
            // updating behind the box; once levelDone is set only the dialogue is drawn.
            if (!GameWorld.levelDone) {
                game.render(g);
                game.level.updateObjects();
            }
            // The origin is the bottom-left of the visible view in world coordinates; 4 is the
            // number of opening and closing frames, so spriteSizes entries 0..3 play before the
            // text appears.
            drawDialogue(g, MapScene.cameraX, MapScene.cameraY + 320, 4);
            // In scene 36 enemies keep moving while dialogue is shown.
            if (game.sceneId == 36) {
                game.updateEnemies();
            }
            break;
        case STATE_RING_FX:
            // The world keeps rendering and players, NPCs and enemies all keep updating underneath
            // the ring.
            game.render(g);
            game.updatePlayers();
            game.updateNpcs();
            game.updateEnemies();
            drawRingTransition(g);
            break;
        case STATE_BUBBLE_FX:
            drawBubbleTransition(g);
            break;
        case STATE_LEVEL_TITLE:
            // The level title and the world are drawn together while only enemies update, so
            // players wait until slideTitleIn finishes and play resumes.
            showLevelTitle(g);
            game.render(g);
            game.updateEnemies();
            break;
        case STATE_ENDING:
            fillBackground(g, 0);
            drawEnding();
            break;
        case STATE_QUITTING:
            fillBackground(g, 0);
            drawQuitting(g);
            break;
        case STATE_SPLASH:
            drawFade(g, STATE_SPLASH);
            // After drawFade, a red label is drawn directly on g at (92, 180) with anchor 20, TOP
            // | LEFT.
            g.setColor(0xFF0000);
            g.drawString("[\u7531share\u5206\u4eab]", 92, 180, 20);
            break;
        case STATE_RETURNING:
            fillBackground(g, 0);
            drawReturnToMain(g);
            break;
        case STATE_SOUND_PROMPT:
            drawSoundPrompt(g);
            break;
        case STATE_RESET_GAME:
            fillBackground(g, 0);
            drawProgressBar(g);
            break;
        default:
            break;
        }
        // Runs after every state, so SpriteRenderer entries queued during this paint are drawn in
        // depth order and the queue is emptied for the next one.
        drawQueuedSprites(g);
    }

    /**
     * Called every frame of STATE_LEVEL_TITLE. Nothing happens until the level title has finished
     * sliding. For four scenes it then starts a scene once, and setting its storyFlags entry
     * prevents a repeat. Those flags are saved, so this also holds after a load. Play resumes
     * afterwards.
     */
    private void showLevelTitle(Graphics g) {
        if (slideTitleIn(g)) {
            switch (game.sceneId) {
            case 0:
                if (GameWorld.storyFlags[3] != 1) {
                    game.nextScene = 3;
                    game.sceneActive = true;
                    GameWorld.storyFlags[3] = 1;
                }
                break;
            case 6:
                if (GameWorld.storyFlags[6] != 1) {
                    game.nextScene = 6;
                    game.sceneActive = true;
                    GameWorld.storyFlags[6] = 1;
                }
                break;
            case 19:
                if (GameWorld.storyFlags[14] != 1) {
                    // For scenes 19 and 21 the started scene (9, 11) and the flag index (14, 15)
                    // differ, unlike scenes 0 and 6 where they are the same number.
                    game.nextScene = 9;
                    game.sceneActive = true;
                    GameWorld.storyFlags[14] = 1;
                }
                break;
            case 21:
                if (GameWorld.storyFlags[15] != 1) {
                    game.nextScene = 11;
                    game.sceneActive = true;
                    GameWorld.storyFlags[15] = 1;
                }
                break;
            default:
                break;
            }
            // Reached on the same paint that the title finishes, so STATE_PLAY starts with
            // nextScene already set.
            setState(STATE_PLAY);
        }
    }

    private void drawProgressBar(Graphics g) {
        // The bar is game.cursorProgress * 240 / 5 wide: 0 at step 0, 144 pixels at step 3 and the
        // full 240 at step 5, drawn 2 pixels high at cameraY + 315.
        SpriteRenderer.drawRect((byte) 1, MapScene.cameraX, MapScene.cameraY + 320 - 5,
                game.cursorProgress * 240 / 5, 2, true, 36, 0xFF00, 9000);
        // Each paint runs one reset step; when runResetStep reports completion, loading starts and
        // cursorProgress is cleared for the next reset.
        if (game.runResetStep()) {
            setState(STATE_LOADING);
            game.cursorProgress = 0;
        }
    }

    private void drawLoadingBar(Graphics g) {
        SpriteRenderer.drawRect((byte) 1, MapScene.cameraX, MapScene.cameraY + 320 - 5,
                game.cursorProgress * 240 / 5, 2, true, 36, 0xFF00, 9000);
    }

    /* ===== State: LOADING ===== */
    private void drawLoading(Graphics g) {
        MapScene.setCamera(0, 0);
        // loadStep 7 marks a finished load and hides the bar; otherwise the red bar is loadStep *
        // 240 / 6 wide, 120 pixels at step 3 and full width at step 6.
        if (game.loadStep != 7) {
            SpriteRenderer.drawRect((byte) 1, MapScene.cameraX, MapScene.cameraY + 320 - 5,
                    game.loadStep * 240 / 6, 2, true, 36, 0xFF0000, 9000);
        }
        // One load step runs per paint, so the bar advances a step per frame.
        if (game.runLoadStep()) {
            game.loadStep = 7;
            // The camera is placed on the active player, offset 8 right and 4 up, and clamped to
            // the map before the ring opens around the screen centre.
            MapScene.cameraX = game.level.clampCameraX(game.players[GameWorld.activeSlot].x + 8);
            MapScene.cameraY = game.level.clampCameraY(game.players[GameWorld.activeSlot].y - 4);
            setState(STATE_RING_FX);
            // Zeroed in the same call, so the next load starts at step 0 and shows its bar again.
            game.loadStep = 0;
        }
    }

    public boolean slideTitleIn(Graphics g) {
        // Fourteen x offsets: the name slides in from +140 over three paints, rests at the centre
        // for eight and leaves towards -140 over three.
        short[] offsets = {140, 90, 40, 0, 0, 0, 0, 0, 0, 0, 0, -40, -90, -140};
        // A 20-pixel band centred on screen y 160 at depth 5001, one step below the name at 5002.
        SpriteRenderer.drawRect((byte) 1, MapScene.cameraX, MapScene.cameraY + 160 - 10, 240, 20, true, 20, 0x59512A, 5001);
        SpriteRenderer.drawText((byte) 4, game.level.mapName, MapScene.cameraX + 120 + offsets[slideIndex], MapScene.cameraY + 160 - 10,
                0x10 | 1, 0xFFFFFF, 5002);
        // Returns true on the 14th call and rewinds, so the next level title starts from the right
        // again.
        if (++slideIndex >= offsets.length) {
            slideIndex = 0;
            return true;
        }
        return false;
    }

    public void drawBlink(Graphics g, int x, int y) {
        // Two source rectangles in sprite 72; the sequence shows the first for four paints and the
        // second for two, a six-paint blink.
        byte[][] regions = {{0, 0, 0xC, 0xD}, {0xD, 0, 0xC, 0xC}};
        byte[] seq = {0, 0, 0, 0, 1, 1};
        SpriteRenderer.drawSprite(72, x, y, regions[seq[blinkIndex]], 36, (byte) 0, 9000);
        if (++blinkIndex >= seq.length) {
            blinkIndex = 0;
        }
    }

    private void drawSoundPrompt(Graphics g) {
        fillBackground(g, 0);
        String[] lines = {"\u8981\u6253\u5f00\u58f0\u97f3\u5417\uff1f"};
        // The question is drawn at the screen centre; keyPressed accepts only the two soft keys in
        // this state.
        SpriteRenderer.drawText((byte) 4, lines[0], MapScene.cameraX + 120, MapScene.cameraY + 160, 0x20 | 1, 0xFFFFFF, 50);
        // Both arrows are shown, matching the two soft keys STATE_SOUND_PROMPT handles.
        drawCornerIcons(0, 1);
    }

    public static void loadDialogFile(String fileName) {
        // The leading slash makes the name absolute, so it is resolved from the root of the
        // application's resources.
        InputStream resourceStream = "".getClass().getResourceAsStream(new StringBuffer().append("/").append(fileName).toString());
        DataInputStream stream = new DataInputStream(resourceStream);
        // dialogText is nulled before reading. A missing resource makes getResourceAsStream return
        // null, the first read throws and dialogText stays null; a failure after the count leaves
        // an array whose entries from the failed one on are null. Either exception is only
        // printed.
        dialogText = null;
        try {
            // Format: a big-endian short count, then for each entry a short byte length followed
            // by that many UTF-8 bytes.
            short count = stream.readShort();
            dialogText = new String[count];
            for (int i = 0; i < count; i++) {
                byte[] bytes = new byte[stream.readShort()];
                stream.readFully(bytes);
                dialogText[i] = new String(bytes, "UTF-8");
            }
            stream.close();
            return;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public void updateTextColor() {
        // Indices 7, 14 to 24, 42 to 47, 51 and 52 get 0xFFEA00, index 48 gets 0xFF1717, and every
        // other line is white.
        if (dialogIndex == 7 || dialogIndex == 14 || dialogIndex == 15 || dialogIndex == 16 || dialogIndex == 17 || dialogIndex == 18 || dialogIndex == 19 || dialogIndex == 20 || dialogIndex == 21 || dialogIndex == 22
                || dialogIndex == 23 || dialogIndex == 24 || dialogIndex == 42 || dialogIndex == 43 || dialogIndex == 44 || dialogIndex == 45 || dialogIndex == 46 || dialogIndex == 47 || dialogIndex == 51 || dialogIndex == 52) {
            textColor = 0xFFEA00;
        } else if (dialogIndex == 48) {
            textColor = 0xFF1717;
        } else {
            textColor = 0xFFFFFF;
        }
    }

    private void drawDialogue(Graphics g, int originX, int originY, int lines) {
        updateTextColor();
        int stop = lines;
        // cursor counts paints of this box: while opening, values 0..3 draw spriteSizes[cursor];
        // from 4 on the text phase runs. After pageDone, cursor restarts at 0 and values 0..3 draw
        // spriteSizes[4 - cursor], shrinking from the full box to entry 1.
        if (!pageDone) {
            if (cursor < stop) {
                SpriteRenderer.drawSprite(61, originX + spriteOffsets[cursor][0], originY + spriteOffsets[cursor][1],
                        spriteSizes[cursor], 36, (byte) 0, 5000);
                // Held at 0 during opening so the reveal starts from the first character.
                charCount = 0;
            } else {
                // Adds one character per paint up to 22, two full lines; keyPressed can jump it
                // straight to 22.
                charCount = (byte) Math.min(++charCount, charsPerLine * 2);
                int length = dialogText[dialogIndex].length();
                if (pendingIcon != -1) {
                    drawEmote(originX + 14, originY - 65, pendingIcon);
                }
                SpriteRenderer.drawSprite(61, originX + spriteOffsets[4][0], originY + spriteOffsets[4][1],
                        spriteSizes[4], 36, (byte) 0, 5000);
                // portraitIndex selects one of the 13 speakerRects entries, so it must be 0..12.
                SpriteRenderer.drawSprite(64, originX + 14, originY - 50, speakerRects[portraitIndex], 36, (byte) 0, 5000);
                g.setFont(smallFont);
                // First line: up to 11 characters from pageIndex * 11, limited by charCount and
                // the text length. A 30-character line on pageIndex 0 with charCount 7 shows
                // substring(0, 7).
                SpriteRenderer.drawText((byte) 4,
                        dialogText[dialogIndex].substring(Math.min(pageIndex * charsPerLine, length),
                                Math.min(length, pageIndex * charsPerLine + Math.min(charCount, charsPerLine))),
                        originX + 14, originY - 48, 20, textColor, 5001);
                // The second line appears once the first is full and a later line exists: 30
                // characters make (30 + 10) / 11 = 3 lines, so on pageIndex 0 it shows characters
                // 11..21 as charCount passes 11, while on pageIndex 2, the last line, it is
                // skipped.
                if (charCount >= charsPerLine
                        && pageIndex < (dialogText[dialogIndex].toCharArray().length + charsPerLine - 1)
                                / charsPerLine - 1) {
                    SpriteRenderer.drawText((byte) 4,
                            dialogText[dialogIndex]
                                    .substring(Math.min((pageIndex + 1) * charsPerLine, length), Math.min(length,
                                            (pageIndex + 1) * charsPerLine
                                                    + Math.min(charCount - charsPerLine, charsPerLine))),
                            originX + 14, originY - 28, 20, textColor, 5001);
                }
                // Drawn at origin x + 227, the right end of the box.
                drawBlink(g, originX + 163 + 64, originY - 1);
            }
        } else {
            if (cursor < stop) {
                SpriteRenderer.drawSprite(61, originX + spriteOffsets[stop - cursor][0],
                        originY + spriteOffsets[stop - cursor][1], spriteSizes[stop - cursor], 36, (byte) 0, 5000);
                // When the level has ended, the closing box is drawn over a black fill instead of
                // the world.
                if (GameWorld.levelDone) {
                    fillBackground(g, 0);
                }
            } else {
                // After closing, a finished level goes to the title and clears levelDone;
                // otherwise play resumes. pageDone and pageIndex are reset for the next dialogue.
                if (GameWorld.levelDone) {
                    setState(STATE_TITLE);
                    GameWorld.levelDone = false;
                } else {
                    setState(STATE_PLAY);
                }
                pageDone = false;
                pageIndex = 0;
                // drawPhase is zeroed only when no scene is running, so an active scene keeps its
                // progress.
                if (!game.sceneActive) {
                    game.drawPhase = 0;
                }
            }
        }
        // Past 4 the counter cycles 5..11, so it stays above 4 while text is shown; keyPressed
        // accepts confirm only when cursor is above 4, so presses before the first text paint are
        // ignored.
        cursor = cursor > 10 ? 5 : cursor + 1;
    }

    public void drawEmote(int x, int y, int index) {
        // Eight source rectangles in sprite 37, so index must be 0..7.
        short[][] regions = {{0, 0, 29, 33}, {30, 0, 30, 33}, {61, 0, 25, 33}, {0, 33, 33, 33}, {33, 33, 29, 33}, {91, 33, 29, 33}, {62, 33, 29, 33}, {87, 0, 32, 33}};
        SpriteRenderer.drawSprite(37, x, y, regions[index], 36, (byte) 0, 5000);
    }

    /* ===== State: BUBBLE_FX ===== */
    private void drawBubbleTransition(Graphics g) {
        // Cleared on every cover paint.
        game.sceneActive = false;
        // Translated so rectangles placed at camera offsets in world coordinates land on the
        // screen.
        g.translate(-MapScene.cameraX, -MapScene.cameraY);
        // Covering continues while row 0's radius is below waveLimit, 28, so the cover runs for 28
        // paints before the next state is chosen.
        if (waveRadii[0] < waveLimit) {
            for (int i = 0; i < rowCount; i++) {
                for (int j = 0; j < cellsPerRow; j++) {
                    // Each cell gets a black square of side min(2r, cellSize) centred on the cell
                    // centre: r = 5 in the top-left cell gives a 10-pixel square at (cameraX + 10,
                    // cameraY + 10), and any r of 15 or more fills the whole 30-pixel cell. Depth
                    // is 500.
                    SpriteRenderer.drawRect((byte) 1, MapScene.cameraX + cellSize / 2 + j * cellSize - (waveRadii[i] > cellSize / 2 ? cellSize / 2 : waveRadii[i]), MapScene.cameraY + cellSize / 2 + i * cellSize - (waveRadii[i] > cellSize / 2 ? cellSize / 2 : waveRadii[i]), waveRadii[i] * 2 > cellSize ? cellSize : waveRadii[i] * 2, waveRadii[i] * 2 > cellSize ? cellSize : waveRadii[i] * 2, true, 20, 0x000000, 0x1f4);
                }
            }
        } else {
            // Runs once the cover is complete. If the active player's hp is at or below 0, the
            // main-screen return follows. A finished level goes to the ending. Anything else
            // reloads through STATE_LOADING.
            if (game.players[GameWorld.activeSlot].hp <= 0) {
                setState(STATE_RETURNING);
                // saveRoleState runs first; then column 12 of every roleData row takes the value
                // in column 10.
                game.saveRoleState();
                int i = 0;
                while (i < GameWorld.roleData.length) {
                    GameWorld.roleData[i][12] = GameWorld.roleData[i][10];
                    i++;
                }
            } else if (GameWorld.levelDone) {
                setState(STATE_ENDING);
            } else {
                setState(STATE_LOADING);
            }
            // Radii are zeroed so the next cover starts over; the increments below still run on
            // this paint.
            for (int i = 0; i < rowCount; i++) {
                waveRadii[i] = 0;
            }
        }
        // Row 0 grows by one each paint. In the same pass each row whose radius has passed
        // spreadLimit pushes the next row, and since the loop runs top down, a row starts on the
        // same paint its predecessor reaches 2.
        waveRadii[0]++;
        for (int i = 0; i < waveRadii.length - 1; i++) {
            if (waveRadii[i] > spreadLimit) {
                waveRadii[i + 1]++;
            }
        }
    }

    /**
     * Uses the last waveRadii slot as its frame counter, shared with the bubble cover. Ten frames
     * are drawn, with the value passed falling 90, 81, ... 9, and then STATE_LEVEL_TITLE starts. The
     * counter is zeroed and then incremented, so it is left at 1.
     */
    private void drawRingTransition(Graphics g) {
        if (waveRadii[waveRadii.length - 1] < 10) {
            for (int i = 0; i < 4; i++) {
                // Four calls centred on the screen middle (cameraX + 120, cameraY + 160), with
                // start values 0, 90, 180 and 270 and an extent of (10 - n) * 9 for counter n: 90
                // each on the first paint, 45 at n = 5 and 9 at n = 9.
                SpriteRenderer.drawImageRect((byte) 2, MapScene.cameraX - 200 + 120,
                        MapScene.cameraY - 200 + 160, 400, 400, 90 * i,
                        (10 - waveRadii[waveRadii.length - 1]) * 9, true, 20, 0x0, 9999);
            }
        } else {
            setState(STATE_LEVEL_TITLE);
            waveRadii[waveRadii.length - 1] = 0;
        }
        waveRadii[waveRadii.length - 1]++;
    }

    public void drawCornerIcons(int left, int right) {
        // Two 12 by 12 source rectangles in sprite 52; left and right each pick one, and -1 hides
        // that corner.
        byte[][] arrowSprites = {{0, 0, 12, 12}, {12, 0, 12, 12}};
        if (left != -1) {
            // The left icon sits at camera x + 1 and the right at camera x + 219, both at screen y
            // 319.
            SpriteRenderer.drawSprite(52, MapScene.cameraX + 1, MapScene.cameraY + 320 - 1, arrowSprites[left], 36, (byte) 0, 9999);
        }
        if (right != -1) {
            SpriteRenderer.drawSprite(52, MapScene.cameraX + 240 - 21, MapScene.cameraY + 320 - 1, arrowSprites[right], 36, (byte) 0, 9999);
        }
    }

    private void drawHelpPage(Graphics g) {
        // Recomputed on every paint, with the same formula drawStoryPage uses.
        pageCount = (helpText.length - 1) / linesPerPage + 1;
        if (cursor >= pageCount || cursor < 0) {
            // Wraps an out-of-range page: with 3 pages, -1 becomes 2 and 4 becomes 1; with one
            // page every value becomes 0.
            cursor = (cursor + pageCount) % pageCount;
        }
        int first = cursor * linesPerPage;
        // Help draws in screen coordinates, and paint does not translate for this state, unlike
        // story and settings.
        SpriteRenderer.drawSprite(54, 93, 5, 0, 60, 62, 0xf, 20, (byte) 0, 10);
        drawHud();
        SpriteRenderer.drawRect((byte) 1, 0, 25, 240, 1, true, 20, 0xFF0000, 10);
        for (int i = 0; i < linesPerPage && first + i < helpText.length; i++) {
            SpriteRenderer.drawText((byte) 4, helpText[first + i],
                    WIDTH / 2, 50 + i * 19, 0x11, 0xFFFFFF, 10);
        }
        // The back arrow shows only after the first page and the forward arrow only before the
        // last.
        if (cursor != 0) {
            SpriteRenderer.drawText((byte) 4, "<<",
                    119, 318,
                    0x20 | 0x8, (frameCount % 2 == 0) ? 0xFFFFFF : 0xFF0000, 9100);
        }
        if (cursor != pageCount - 1) {
            SpriteRenderer.drawText((byte) 4, ">>",
                    121, 318,
                    0x20 | 0x4, (frameCount % 2 == 0) ? 0xFFFFFF : 0xFF0000, 9100);
        }
        drawCornerIcons(-1, 1);
    }

    private void drawStoryPage(Graphics g, int x, int y) {
        drawHud();
        // Same page formula as the help screen, here over storyText.
        pageCount = (storyText.length - 1) / linesPerPage + 1;
        if (cursor >= pageCount || cursor < 0) {
            cursor = (cursor + pageCount) % pageCount;
        }
        int first = cursor * linesPerPage;
        // Strip 2 of sprite 54, the story label also used on the title.
        SpriteRenderer.drawSprite(54, x + 93, y + 5, 0, 30, 62, 0xf, 20, (byte) 0, 10);
        SpriteRenderer.drawRect((byte) 1, x, y + 25, 240, 1, true, 20, 0xFF0000, 10);
        for (int i = 0; i < linesPerPage && first + i < storyText.length; i++) {
            SpriteRenderer.drawText((byte) 4, storyText[first + i],
                    x + WIDTH / 2, y + 30 + i * 19, 0x11, 0xFFFFFF, 10);
        }
        if (cursor != 0) {
            SpriteRenderer.drawText((byte) 4, "<<",
                    x + 120 - 1 - 20, y + 320 - 2,
                    0x20 | 0x8, (frameCount % 2 == 0) ? 0xFFFFFF : 0xFF0000, 9100);
        }
        if (cursor != pageCount - 1) {
            SpriteRenderer.drawText((byte) 4, ">>",
                    x + 120 + 1 + 20, y + 320 - 2,
                    0x20 | 0x4, (frameCount % 2 == 0) ? 0xFFFFFF : 0xFF0000, 9100);
        }
        // Shows the zero-based page over the last page index, for example "0/9" on the first of
        // ten pages.
        SpriteRenderer.drawText((byte) 4, new StringBuffer().append(cursor).append("/").append(pageCount - 1).
                toString(), x + 120, y + 320 - 2, 0x20 | 0x1, 0xFFFFFF, 9100);
        drawCornerIcons(-1, 1);
    }

    /* ===== State: SETTINGS ===== */
    private void drawSettings(Graphics g) {
        drawHud();
        // Strip 3 of sprite 54, the settings label also used on the title.
        SpriteRenderer.drawSprite(54, MapScene.cameraX + 93, MapScene.cameraY + 5, 0, 45, 62, 0xf, 20, (byte) 0, 8);
        SpriteRenderer.drawRect((byte) 1, MapScene.cameraX, MapScene.cameraY + 25, 240, 1, true, 20, 0xFF0000, 10);

        String[] settingsText = {"\u58f0\u97f3", "\u63d0\u793a"};
        String[] onOffText = {"\u5f00", "\u5173"};
        for (int i = 0; i < settingsText.length; i++) {
            // Rows at y 90 and 120 match cursor 0 and 1; labels are drawn left of the centre line
            // and values to its right.
            SpriteRenderer.drawText((byte) 4, settingsText[i],
                    MapScene.cameraX + 120 - 25 - fontHeight, 90 + 30 * i + MapScene.cameraY + fontHeight / 2,
                    0x24, 0xFFFFFF, 50);
        }

        SpriteRenderer.drawText((byte) 4, onOffText[musicOn ? 0 : 1],
                MapScene.cameraX + 120 + 25 - fontHeight / 2,
                90 + MapScene.cameraY + fontHeight / 2, 0x24, 0xFFFFFF, 50);

        SpriteRenderer.drawText((byte) 4, onOffText[sfxOn ? 0 : 1],
                MapScene.cameraX + 120 + 25 - fontHeight / 2,
                120 + MapScene.cameraY + fontHeight / 2, 0x24, 0xFFFFFF, 50);
        // Two selector icons, the second flipped, bracket the value in the selected row: y 95 for
        // row 0 and 125 for row 1.
        SpriteRenderer.drawSprite(104, MapScene.cameraX + 120 + 25 - 12 - 6,
                90 + MapScene.cameraY + 5 + 30 * cursor, 36, (byte) 0, 8);
        SpriteRenderer.drawSprite(104, MapScene.cameraX + 120 + 25 + 12,
                90 + MapScene.cameraY + 5 + 30 * cursor, 36, (byte) 1, 8);
        drawCornerIcons(-1, 1);
        // The music setting is applied on every paint of this screen, so a toggle in keyPressed
        // takes effect on the next frame.
        if (musicOn) {
            SoundPlayer.play(0);
        } else {
            SoundPlayer.stopAll();
        }
    }

    /* ===== Input handling ===== */
    public void keyPressed(int key) {
        // keyHeld is set for every key in every state, and keyReleased clears it. The two fade
        // states and STATE_SPLASH accept any key code, which lets drawFade advance them with
        // KEY_0.
        keyHeld = true;
        switch (gameState) {
        case STATE_FADE_BACK:
            // FADE_BACK moves on and stops image 59, which its fade displayed.
            setState(STATE_FADE_START);
            SpriteRenderer.stopImage(59);
            break;
        case STATE_FADE_START:
            // FADE_START stops image 93 and moves to the splash.
            SpriteRenderer.stopImage(93);
            setState(STATE_SPLASH);
            break;
        case STATE_INTRO:
            // Keys are ignored during the intro's first ten paints.
            if (this.introTimer >= 10) {
                setState(STATE_TITLE);
                SpriteRenderer.stopImage(73);
            }
            break;
        case STATE_TITLE:
            switch (key) {
            case KEY_6:
            case KEY_RIGHT:
                // Six title entries that wrap: right from 5 goes to 0, left from 0 goes to 5.
                cursor = cursor == 5 ? 0 : cursor + 1;
                break;
            case KEY_4:
            case KEY_LEFT:
                cursor = cursor == 0 ? 5 : cursor - 1;
                break;
            case KEY_FIRE:
            case KEY_SOFT_LEFT:
            case KEY_5:
                switch (cursor) {
                case 0:
                    // With a save, entry 0 loads it and goes to loading; without one it starts a
                    // reset exactly like entry 1.
                    if (hasSave) {
                        loadGame();
                        setState(STATE_LOADING);
                        break;
                    }
                    setState(STATE_RESET_GAME);
                    break;
                case 1:
                    setState(STATE_RESET_GAME);
                    break;
                case 3:
                    setState(STATE_SETTINGS);
                    // Returning here has the same effect as break, since nothing follows the
                    // switch.
                    return;
                case 2:
                    setState(STATE_STORY);
                    break;
                case 4:
                    setState(STATE_HELP);
                    break;
                case 5:
                    // Sound is shut down before STATE_QUITTING, whose screen exits the application
                    // after ten frames.
                    SoundPlayer.stopAll();
                    SoundPlayer.closeAll();
                    setState(STATE_QUITTING);
                    break;
                default:
                    break;
                }
                break;
            default:
                break;
            }
            break;
        case STATE_GAME_MENU:
            switch (key) {
            case KEY_8:
            case KEY_DOWN:
                // Four entries, wrapping at both ends.
                cursor = cursor == 3 ? 0 : cursor + 1;
                break;
            case KEY_2:
            case KEY_UP:
                cursor = cursor == 0 ? 3 : cursor - 1;
                break;
            case KEY_5:
            case KEY_SOFT_LEFT:
            case KEY_FIRE:
                switch (cursor) {
                case 0:
                    setState(STATE_PLAY);
                    // Resuming play stops images 53 and 54, which drawHud and the menu labels
                    // draw.
                    SpriteRenderer.stopImage(53);
                    SpriteRenderer.stopImage(54);
                    break;
                case 1:
                    setState(STATE_STORY);
                    break;
                case 2:
                    setState(STATE_SETTINGS);
                    return;
                case 3:
                    setState(STATE_RETURNING);
                    break;
                default:
                    break;
                }
                break;
            default:
                break;
            }
            break;
        case STATE_SETTINGS:
            switch (key) {
            case KEY_LEFT:
            case KEY_RIGHT:
            case KEY_SOFT_LEFT:
            case KEY_4:
            case KEY_6:
                // Left, right, 4, 6 and soft-left all toggle the selected row: row 0 is music, row
                // 1 is sfxOn.
                if (cursor == 0) {
                    musicOn = !musicOn;
                } else {
                    sfxOn = !sfxOn;
                }
                break;
            case KEY_8:
            case KEY_2:
            case KEY_UP:
            case KEY_DOWN:
                // There are only two rows, so up and down both flip between them.
                cursor = cursor == 0 ? 1 : 0;
                break;
            case KEY_SOFT_RIGHT:
            case KEY_BACK:
                // Goes back to whichever screen opened settings, the title or the game menu.
                setState(prevState);
                break;
            default:
                break;
            }
            break;
        case STATE_STORY:
            switch (key) {
            case KEY_RIGHT:
            case KEY_6:
                // Unlike the wrap in drawStoryPage, key turns stop at the first and last page.
                if (cursor < pageCount - 1) {
                    cursor++;
                }
                break;
            case KEY_LEFT:
            case KEY_4:
                if (cursor > 0) {
                    cursor--;
                }
                break;
            case KEY_SOFT_RIGHT:
                setState(prevState);
                break;
            default:
                break;
            }
            break;
        case STATE_HELP:
            switch (key) {
            case KEY_RIGHT:
            case KEY_6:
                if (cursor < pageCount - 1) {
                    cursor++;
                }
                break;
            case KEY_LEFT:
            case KEY_4:
                if (cursor > 0) {
                    cursor--;
                }
                break;
            case KEY_SOFT_RIGHT:
                setState(prevState);
                break;
            default:
                break;
            }
            break;
        case STATE_PLAY:
            // Every key reaches useSkill first, before the soft-key handling below.
            game.useSkill(key);
            switch (key) {
            case KEY_SOFT_RIGHT:
                // While chaseFlag is set, soft-right does nothing.
                if (!game.level.chaseFlag) {
                    // With an alert showing, soft-right dismisses it and clears three level flags
                    // instead of pausing.
                    if (MapScene.alertActive) {
                        MapScene.alertActive = false;
                        game.level.wasTeleported = false;
                        game.level.descendedTrap = false;
                        game.level.ascendedStairs = false;
                    } else {
                        // Music is stopped only when it was on; soft-right in the paused state
                        // restarts it.
                        if (musicOn) {
                            SoundPlayer.stopAll();
                        }
                        setState(STATE_PAUSED);
                    }
                }
                break;
            case KEY_SOFT_LEFT:
                // The game menu cannot open during an alert or while doorLocked is set.
                if (!MapScene.alertActive && !GameWorld.doorLocked) {
                    setState(STATE_GAME_MENU);
                }
                break;
            default:
                break;
            }
            break;
        case STATE_PAUSED:
            switch (key) {
            case KEY_SOFT_RIGHT:
                setState(STATE_PLAY);
                if (musicOn) {
                    SoundPlayer.play(0);
                }
                break;
            default:
                break;
            }
            break;
        case STATE_DIALOGUE:
            switch (key) {
            case KEY_5:
            case KEY_FIRE:
                // Confirm counts only once the box is fully open, cursor above 4, and before
                // closing has started.
                if (!pageDone && cursor > 4) {
                    // When more lines follow this page, the first press completes the reveal and
                    // the second turns the page: 30 characters make 3 lines, pageIndex 0 is below
                    // 1, so the page turns to 2; on the last page a full reveal is followed by
                    // pageDone and cursor 0, which starts the closing frames.
                    if (pageIndex < (dialogText[dialogIndex].toCharArray().length + charsPerLine - 1)
                            / charsPerLine - 2) {
                        if (charCount < charsPerLine * 2) {
                            charCount = (byte) (charsPerLine * 2);
                        } else {
                            pageIndex += 2;
                            charCount = 0;
                        }
                    } else if (charCount < charsPerLine * 2) {
                        charCount = (byte) (charsPerLine * 2);
                    } else {
                        pageDone = true;
                        cursor = 0;
                    }
                }
                break;
            default:
                break;
            }
            break;
        case STATE_SPLASH:
            // A key counts only after five paints of the splash; drawFade's own KEY_0 arrives at
            // cursor 15 and passes.
            if (cursor > 5) {
                setState(STATE_SOUND_PROMPT);
            }
            break;
        case STATE_SOUND_PROMPT:
            switch (key) {
            // Soft-right declines sound and soft-left turns it on and starts track 0; both go to
            // the intro.
            case KEY_SOFT_RIGHT:
                musicOn = false;
                setState(STATE_INTRO);
                break;
            case KEY_SOFT_LEFT:
                musicOn = true;
                SoundPlayer.play(0);
                setState(STATE_INTRO);
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
    }

    public void keyReleased(int key) {
        // Clears keyHeld in every state and, during play, calls updateActivePlayer on the world.
        keyHeld = false;
        if (gameState == STATE_PLAY) {
            game.updateActivePlayer();
        }
    }

    private void drawReturnToMain(Graphics g) {
        MapScene.setCamera(0, 0);
        g.setFont(smallFont);
        SpriteRenderer.drawText((byte) 4, "\u6b63\u5728\u8fd4\u56de\u4e3b\u754c\u9762", 120, 160, 0x10 | 1, 0xFFFFFF, 1);
        // cursor is checked before it is incremented, so all sprites and images are stopped on the
        // second paint; the title follows on the 11th.
        if (cursor == 1) {
            SpriteRenderer.stopAll(new int[0]);
            SpriteRenderer.stopAllImages(new int[0]);
        }
        if (++cursor > 10) {
            setState(STATE_TITLE);
        }
    }

    private void drawQueuedSprites(Graphics g) {
        sortDrawQueue();
        for (int i = 0; i < SpriteRenderer.queueCount; i++) {
            SpriteRenderer.drawQueued(g, SpriteRenderer.queue[i]);
        }
        // Emptied after drawing, ready for the next paint's calls.
        SpriteRenderer.queueCount = 0;
    }

    // Insertion sort of the queued draw calls by depth
    private void sortDrawQueue() {
        for (int i = 1; i < SpriteRenderer.queueCount; i++) {
            // The strict comparison keeps equal depths in queue order, so of two draws at one
            // depth the one queued first is drawn first, underneath. Depths 10, 5000, 10 end as
            // 10, 10, 5000 with the two 10s in their original order.
            if (SpriteRenderer.depth[SpriteRenderer.queue[i]] < SpriteRenderer.depth[SpriteRenderer.queue[i - 1]]) {
                int item = SpriteRenderer.queue[i];
                int j = i - 1;
                do {
                    SpriteRenderer.queue[j + 1] = SpriteRenderer.queue[j];
                } while ((--j >= 0) && (SpriteRenderer.depth[item] < SpriteRenderer.depth[SpriteRenderer.queue[j]]));
                SpriteRenderer.queue[j + 1] = item;
            }
        }
    }

    public void showNotify() {
        // Sound is stopped whenever the canvas comes back into view.
        SoundPlayer.stopAll();
        // A game paused by hideNotify goes through STATE_PLAY with pauseRequested set, so one
        // frame renders and paint then shows the paused screen again; soft-right resumes play.
        if (gameState == STATE_PAUSED) {
            setState(STATE_PLAY);
            pauseRequested = true;
            repaint();
        } else if (musicOn && gameState > 0) {
            SoundPlayer.play(0);
        }
    }

    public void hideNotify() {
        SoundPlayer.stopAll();
        // Losing visibility during play switches to the paused state.
        if (gameState == STATE_PLAY) {
            setState(STATE_PAUSED);
            repaint();
        }
    }

    public void deleteSave() {
        try {
            // Throws when no store named HYP exists; that and any other error is printed and
            // ignored, so saveGame can call it unconditionally.
            RecordStore.deleteRecordStore("HYP");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private void openSave() {
        try {
            // The true flag creates the store when it does not exist.
            recordStore = RecordStore.openRecordStore("HYP", true);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public void saveGame() throws Exception {
        // Set before writing, so the stored record begins with true.
        hasSave = true;
        // saveRoleState runs first so roleData holds current values when it is written.
        game.saveRoleState();
        // Deleting and recreating the store makes the new record the first in a fresh store, so it
        // gets record ID 1, the ID loadGame reads.
        deleteSave();
        openSave();
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(byteOut);
        // Field order here is the record layout; loadGame reads the same fields in the same order
        // and types, so a change must be made in both.
        out.writeBoolean(hasSave);
        out.writeByte(game.sceneId);
        out.writeByte(game.sceneVariant);
        out.writeByte(GameWorld.partyMode);
        out.writeByte(GameWorld.formation);
        out.writeByte(GameWorld.activeSlot);

        out.writeByte(game.tier);
        out.writeByte(game.lockedInput);
        out.writeByte(game.mapVariant);

        // partyOrder and storyFlags are written as bytes at their current lengths with no length
        // prefix, so the arrays must have the same lengths when the record is read.
        for (int i = 0; i < GameWorld.partyOrder.length; i++) {
            out.writeByte(GameWorld.partyOrder[i]);
        }

        for (int j = 0; j < GameWorld.storyFlags.length; j++) {
            out.writeByte(GameWorld.storyFlags[j]);
        }

        for (int k = 0; k < GameWorld.roleData.length; k++) {
            // Every row is written with the length of roleData[1], so all rows are expected to
            // share that length; each value is stored as a 16-bit short.
            for (int m = 0; m < GameWorld.roleData[1].length; m++) {
                out.writeShort(GameWorld.roleData[k][m]);
            }
        }

        byte[] bs = byteOut.toByteArray();
        byteOut.close();
        out.close();
        // The record is 9 bytes of single fields, plus one byte per partyOrder and storyFlags
        // entry and two bytes per roleData cell.
        recordStore.addRecord(bs, 0, bs.length);
        recordStore.closeRecordStore();
    }

    public boolean loadGame() {
        openSave();
        try {
            // Reads record 1, the one record saveGame writes into its fresh store.
            ByteArrayInputStream byteIn = new ByteArrayInputStream(recordStore.getRecord(1));
            DataInputStream in = new DataInputStream(byteIn);
            byteIn.close();
            in.close();
            // hasSave comes from the record's first byte.
            hasSave = in.readBoolean();
            game.sceneId = in.readByte();
            game.sceneVariant = in.readByte();
            GameWorld.partyMode = in.readByte();
            GameWorld.formation = in.readByte();
            GameWorld.activeSlot = in.readByte();

            game.tier = in.readByte();
            game.lockedInput = in.readByte();
            game.mapVariant = in.readByte();

            for (int i = 0; i < GameWorld.partyOrder.length; i++) {
                GameWorld.partyOrder[i] = in.readByte();
            }

            for (int j = 0; j < GameWorld.storyFlags.length; j++) {
                GameWorld.storyFlags[j] = in.readByte();
            }

            for (int k = 0; k < GameWorld.roleData.length; k++) {
                for (int m = 0; m < GameWorld.roleData[1].length; m++) {
                    GameWorld.roleData[k][m] = in.readShort();
                }
            }

            // Closing here pairs with openSave at the top of the method.
            recordStore.closeRecordStore();
            return true;
        } catch (Exception e1) {
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException e2) {
            }
            e1.printStackTrace();
            System.out.println("READ ERROR!");

            return false;
        }
    }
}
