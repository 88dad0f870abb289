/*
 * Runs a four-screen tank menu: main menu (100), base (101), shop (102) and equipment modification
 * (103). It reads keys, keeps item counts and funds, and draws everything into a 240 by 320 area.
 * Layout comes from frameTable and spriteTable. Rows whose first value is negative only mark
 * rectangles, and buildSignRects turns those into signRects for text and cursor placement.
 * setUIState picks a screen and refreshUI rebuilds its string lists from the ItemData and
 * TankCanvas tables. handleKey sends a key to that screen's handler, which changes state fields
 * and may change inventory, funds or fitted equipment, and paint then draws from that state.
 * setTanks must run before any screen that reads currentTank.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class TankShopScreen implements GameFonts {
    /**
     * Image slots, indexed by the first value of each drawable spriteTable row. drawDigits also
     * uses slots 1 and 2 as glyph strips, and releaseImages never clears them. loadImageGroup
     * fills a slot only while it is null.
     */
    public Image[] images = new Image[5];
    /**
     * Resource path for each image slot, by the same index as images.
     */
    public static final String[] imagePaths = new String[]{"/UIres/31.png", "/UIres/number1.png", "/UIres/number2.png", "/UIres/menuText3.png", "/UIres/menuText1.png"};
    /**
     * Slots loaded on every loadImageGroup call, whatever group id is passed.
     */
    public static final byte[] baseImageIds = new byte[]{0, 1, 2};
    /**
     * Extra slot loaded for group 100 and cleared by releaseMainMenuImages.
     */
    public static final byte[] mainMenuImageIds = new byte[]{3};
    /**
     * Extra slot loaded for group 101 and cleared by releaseBaseMenuImages.
     */
    public static final byte[] baseMenuImageIds = new byte[]{4};
    /**
     * A row whose first value is 0 or more is a drawable piece: image slot, source x, source y,
     * width, height, and an optional sixth value that drawImageRegion maps to a Sprite transform.
     * A row with a negative first value is a marker that drawFrame skips. buildSignRects reads
     * only its values 0, 4 and 5 (marker, width, height). Frame triples refer to rows by index, so
     * reordering or removing rows means updating frameTable too.
     */
    public short[][] spriteTable = new short[][]{{0, 140, 63, 36, 29}, {0, 140, 33, 35, 29}, {0, 64, 33, 21, 24}, {0, 60, 33, 21, 24}, {0, 60, 33, 21, 24, 4}, {0, 99, 33, 21, 24}, {0, 93, 33, 21, 24}, {0, 104, 33, 22, 24}, {3, 0, 16, 35, 16}, {3, 36, 0, 34, 16}, {3, 0, 32, 35, 16}, {3, 35, 32, 34, 16}, {-1, 5, 11, 15, 158, 40}, {-1, 5, 2, 2, 172, 37}, {0, 60, 33, 32, 24}, {0, 93, 33, 33, 24}, {0, 157, 117, 20, 20}, {-1, 5, 0, 0, 145, 47}, {0, 0, 203, 10, 8}, {0, 10, 203, 10, 8}, {0, 1, 33, 53, 63}, {0, 21, 203, 7, 7}, {0, 21, 203, 7, 7, 2}, {0, 29, 203, 7, 7}, {0, 29, 203, 7, 7, 2}, {0, 127, 47, 12, 8, 5}, {0, 0, 0, 176, 32}, {0, 36, 97, 69, 10, 3}, {0, 105, 97, 69, 10, 3}, {0, 0, 159, 176, 38}, {0, 36, 108, 138, 8, 1}, {0, 60, 58, 57, 22}, {0, 60, 58, 57, 22, 4}, {0, 58, 138, 38, 20}, {0, 133, 138, 43, 20}, {0, 13, 167, 38, 20}, {3, 0, 0, 70, 16}, {3, 70, 17, 34, 16}, {3, 71, 32, 33, 16}, {3, 35, 16, 34, 16}, {4, 0, 17, 57, 15}, {4, 0, 33, 56, 15}, {4, 58, 34, 58, 16}, {4, 58, 0, 59, 16}, {4, 58, 17, 58, 16}, {4, 0, 0, 58, 16}, {0, 117, 117, 19, 19}, {0, 62, 117, 17, 20}, {0, 137, 117, 20, 20}, {0, 99, 117, 17, 17}, {0, 80, 117, 18, 17}, {-1, 6, 0, 22, 176, 29}, {-1, 5, 0, 22, 176, 29}, {-1, 7, 0, 38, 176, 29}, {-1, 5, 0, 28, 176, 29}, {-1, 8, 0, 28, 176, 29}, {-1, 6, 0, 0, 136, 121}, {-1, 6, 0, 0, 133, 15}, {-1, 6, 0, 0, 103, 15}, {-1, 5, 156, 117, 20, 20}, {-1, 5, 37, 26, 36, 15}, {-1, 5, 3, 18, 154, 108}, {0, 118, 58, 7, 10}, {-1, 5, 1, 33, 63, 24}, {-1, 5, 11, 15, 50, 60}, {-1, 5, 11, 15, 83, 60}, {0, 56, 92, 81, 3, 4}, {0, 56, 92, 81, 3}, {0, 31, 117, 27, 29}, {0, 140, 63, 36, 29, 4}, {0, 158, 63, 18, 29}, {0, -1, 118, 32, 29}, {0, 127, 76, 12, 8}, {0, 127, 33, 12, 51}, {0, 127, 33, 12, 51, 5}, {-1, 7, 0, 38, 115, 18}, {0, 127, 40, 12, 8}, {-1, 5, 127, 40, 12, 8}, {-1, 8, 0, 0, 5, 8}, {0, 121, 169, 11, 18}, {0, 135, 175, 5, 6, 4}, {-1, 5, 60, 33, 32, 24}, {-1, 6, 0, 0, 32, 72}, {-1, 6, 39, 0, 100, 8}, {-1, 6, 39, 0, 57, 18}, {-1, 6, 39, 0, 15, 8}, {0, 90, 203, 87, 24}, {-1, 5, 0, 0, 30, 8}, {0, 1, 170, 5, 12}, {-1, 5, 11, 15, 158, 20}, {0, 56, 91, 81, 4, 4}, {0, 57, 91, 81, 4}, {0, 56, 93, 81, 2}, {0, 56, 93, 81, 2, 4}, {-1, 5, 0, 0, 42, 54}, {-1, 5, 0, 0, 92, 54}, {0, 56, 91, 81, 2, 4}, {0, 56, 91, 81, 2}};
    /**
     * Indexed [id][state][frameId]. Each innermost array is a flat list of triples: spriteTable
     * row, x offset, y offset. drawFrame draws the drawable pieces in list order, each centred on
     * the anchor plus its offset, so later pieces cover earlier ones. Marker triples become the
     * rectangles returned by getFrameRects, in the order they appear here. Offsets are bytes, so
     * each stays within -128 to 127 of the anchor.
     */
    public byte[][][][] frameTable = new byte[][][][]{{{{0, -70, 0, 0, -35, 0, 0, 0, 0, 0, 35, 0, 0, 70, 0}, {1, -70, 0, 1, -35, 0, 1, 0, 0, 1, 35, 0, 1, 70, 0}, {2, 0, 0, 3, -21, 0, 4, 21, 0}, {5, -1, 0, 6, -22, 0, 7, 21, 0}, {8, -18, -30, 9, 18, -30}, {10, -18, -30, 11, 18, -30}, {12, -1, 46}, {13, 0, 83}, {14, 0, 0}, {15, 0, 0}, {16, 0, 0}, {17, -1, -45}, {18, 0, 0}, {19, 0, 0}, {20, 52, -72, 20, -1, -72, 20, -54, -72, 20, -54, -12, 20, 52, -12, 20, -1, -12, 20, -1, 48, 20, -54, 48, 20, 52, 48}, {21, 0, 0}, {22, 0, 0}, {23, 0, 0}, {24, 0, 0}, {25, 0, 0}}, {{26, 0, -88, 27, 112, -67,
            28, 112, 2, 29, 0, 85, 30, -19, -68, 31, -54, 84,
            32, 54, 85}}, {{33, 56, 85}, {34, -54, 84}, {34, -54, 84, 33, 56, 85}, {35, -53, 85}}, {{36, -1, -59, 37, 18, -2, 9, -17, -2, 38, -18, 52, 9, 18, 52, 39, 18, 25, 9, -17, 25, 9, 18, -30, 8, -18, -30}, {36, 0, -58, 37, 18, -2, 9, -17, -2, 38, -18, 52, 9, 18, 52, 39, 18, 25, 9, -17, 25, 9, 17, -31, 8, -19, -31}, {36, 0, -58, 37, 17, -3, 9, -18, -3, 38, -18, 52, 9, 18, 52, 39, 18, 25, 9, -17, 25, 9, 18, -30, 8, -18, -30}, {36, 0, -58, 37, 18, -2, 9, -17, -2, 38, -18, 52, 9, 18, 52, 39, 17, 24, 9, -18, 24, 9, 18, -30, 8, -18, -30}, {36, 0, -58, 37, 18, -2, 9, -17, -2, 38, -19, 51, 9, 17, 51, 39, 18, 25, 9, -17, 25, 9, 18, -30, 8, -18, -30}, {36, 0, -58, 37, 18, -2, 9, -17, -2, 38, -18, 52, 9, 18, 52, 39, 18, 25, 9, -17, 25, 11, 18, -30, 10, -18, -30}}, {{40, -40, 3, 41, -39, 27, 42, -38, 54, 43, 37, 53, 44, 37, 28, 45, 36, 4}, {40, -39, 4, 41, -40, 26, 42, -38, 54, 43, 37, 53, 44, 37, 28, 45, 36, 4}, {40, -39, 4, 41, -39, 27, 42, -39, 53, 43, 37, 53, 44, 37, 28, 45, 36, 4}, {40, -39, 4, 41, -39, 27, 42, -38, 54, 43, 37, 53, 44, 37, 28, 45, 35, 3}, {40, -39, 4, 41, -39, 27, 42, -38, 54, 43, 37, 53, 44, 36, 27, 45, 36, 4}, {40, -39, 4, 41, -39, 27, 42, -38, 54, 43, 36, 52, 44, 37, 28, 45, 36, 4}}, {{46, -59, -61, 47, -23, -59, 48, 12, -59}, {46, -58, -60, 47, -24, -60, 48, 12, -59}, {46, -58, -60, 47, -23, -59, 48, 11, -60}}, {{49, -65, -62, 50, -30, -61}, {49, -64, -61, 50, -31, -62}}}, {{{51, 0, -59, 52, 0, -31, 53, 0, -3, 54, 0, 25, 55, 0, 54, 26, 0, -88, 28, 112, 2, 30, -19, -68, 29, 0, 85, 32, 54, 85, 31, -54, 84, 27, 112, -67, 33, 56, 85}}, {{26, 0, -88, 30, -19, -68, 29, 0, 85, 32, 54, 85, 31, -54, 84, 56, 0, -4, 28, 112, 2, 27, 112, -67, 34, -54, 84, 33, 56, 85}}, {{26, 0, -88, 30, -19, -68, 29, 0, 85, 32, 54, 85, 31, -54, 84, 33, 56, 85, 56, 0, -4, 34, -54, 84, 27, 112, -67, 28, 112, 2}}, {{26, 0, -88, 30, -19, -68, 29, 0, 85, 32, 54, 85, 31, -54, 84, 57, -7, -57, 57, -6, -16, 57, -6, 24, 58, 1, -39, 58, 0, 2, 58, 0, 42, 27, 112, -67, 28, 112, 2, 59, -61, -38, 59, -62, 3, 59, -62, 43, 34, -54, 84, 33, 56, 85}}, {{26, 0, -88, 30, -19, -68, 29, 0, 85, 32, 54, 85, 31, -54, 84, 20, -1, 18, 60, 0, -62, 61, -1, 5, 27, 112, -67, 28, 112, 2, 34, -54, 84}}}, {{{20, 51, -42, 20, -2, -42, 20, -54, -42, 26, 0, -88, 30, -19, -68, 29, 0, 85, 32, 54, 85, 31, -54, 84,
            62, 73, 52, 62, 73, 2, 63, -39, 3, 63, -39, 28, 63, -39, 53, 63, 36, 3, 63, 36, 28, 63, 36, 53, 62, 73, 27, 62, -76, 51, 62, -76, 27, 62, -76, 0, 64, -53, -42, 65, 19, -42, 27, 112, -67, 28, 112, 2, 66, -41, -12, 67, 38, -12, 33, 56, 85}}, {{68, -13, 53, 69, -62, 26, 69, -62, -3, 28, 112, 2, 69, -62, 54, 69, -62, -58, 70, -65, 54, 69, -62, -32, 27, 112, -67, 70, -65, -58, 70, -65, 26, 70, -65, -3, 70, -65, -32, 59, -68, -59, 59, -68, -31, 59, -68, -2, 59, -68, 27, 59, -68, 55, 68, -11, 26, 68, -11, -3, 68, 12, 26, 68, 12, -3, 68, 35, 26, 68, -11, -59, 68, 35, -3, 68, 53, 26, 68, 53, -3, 68, 12, -59, 68, 35, -59, 68, -11, -32, 68, 11, 53, 68, 34, 53, 68, 12, -32, 71, -40, 54, 68, 53, -59, 68, 53, 53, 68, 35, -32, 68, 53, -32, 29, 0, 85, 71, -40, 27, 71, -40, -2, 71, -40, -58, 72, 73, 13, 72, 73, -19, 73, 73, -48, 74, 73, 42, 30, -19, -68, 26, 0, -88, 71, -40, -31, 75, 5, -60, 75, 5, -33, 75, 5, -4, 75, 5, 25, 75, 5, 52, 72, 73, -11, 72, 73, 5, 32, 54, 85, 72, 73, -3, 31, -54, 84, 76, 73, -54, 76, 73, 50, 77, 73, -53, 77, 73, 50, 34, -54, 84, 33, 56, 85}, {69, -62, 26, 69, -62, -3, 28, 112, 2, 69, -62, 54, 69, -62, -58, 70, -65, 54, 69, -62, -32, 27, 112, -67, 70, -65, -58, 70, -65, 26, 70, -65, -3, 70, -65, -32, 59, -68, -59, 59, -68, -31, 59, -68, -2, 59, -68, 27, 59, -68, 55, 68, -11, 26, 68, -11, -3, 68, 11, 26, 68, 11, -3, 68, 33, 26, 68, -11, -59, 68, 33, -3, 68, 53, 26, 68, 53, -3, 68, 11, -59, 68, 33, -59, 68, -11, -32, 68, -11, 53, 68, 11, 53, 68, 33, 53, 68, 12, -32, 71, -40, 54, 68, 53, -59, 68, 53, 53, 68, 33, -32, 68, 53, -32, 29, 0, 85, 71, -40, 27, 71, -40, -2, 71, -40, -58, 72, 73, 13, 72, 73, -19, 73, 73, -48, 74, 73, 42, 30, -19, -68, 26, 0, -88, 71, -40, -31, 75, 5, -60, 75, 5, -33, 75, 5, -4, 75, 5, 25, 75, 5, 52, 72, 73, -11, 72, 73, 5, 32, 54, 85, 72, 73, -3, 31, -54, 84, 78, 60, -60, 78, 60, -32, 79, 47, -61, 78, 60, -3, 78, 60, 26, 80, 54, -60, 80, 54, -32, 79, 47, -33, 80, 54, -3, 79, 47, -4, 80, 54, 26, 79, 47, 25, 76, 73, 50, 76, 73, -54, 77, 74, -53, 77, 74, 50, 34, -54, 84, 33, 56, 85}}, {{26, 0, -88, 30, -19, -68, 29, 0, 85, 32, 54, 85, 31, -54, 84, 81, -57, -58, 81, -22, -58, 81, 13, -58, 82, -63, -7, 83, 6, -30, 83, 6, -12, 83, 7, 5, 83, 6, 23, 84, -51, 46, 85, -9, 50, 27, 112, -67, 28, 112, 2, 34, -54, 84, 33, 56, 85}}}, {{{26, 0, -88, 30, -19, -68, 81, -63, -60, 81, -29, -60, 74, 73, 42, 73, 73, -23, 72, 73, 7, 76, 73, -29,
            72, 73, 13, 69, -62, 53, 70, -65, 53, 69, -62, 24, 70, -65, 24, 69, -62, -5, 70, -65, -5, 69, -62, -34, 70, -65, -34, 71, -40, 54, 71, -40, -32, 71, -40, -3, 71, -40, 26, 68, -11, 53, 68, 11, 53, 68, 33, 53, 68, 53, 53, 68, -11, -33, 29, 0, 85, 68, 12, -33, 68, 33, -33, 32, 54, 85, 31, -54, 84, 76, 73, 50, 68, 53, -33, 68, -11, -4, 68, -11, 25, 68, 11, -4, 68, 11, 25, 68, 33, 25, 68, 33, -4, 68, 53, -4, 68, 53, 25, 86, 34, -60, 87, 57, -59, 75, 5, -34, 75, 5, -5, 75, 5, 24, 75, 5, 52, 59, -68, -33, 59, -68, -4, 59, -68, 25, 59, -68, 53, 27, 112, -67, 28, 112, 2, 88, -11, -61, 88, -47, -61, 88, -81, -60, 77, 73, -28, 77, 73, 50, 34, -54, 84, 33, 56, 85}}, {{26, 0, -88, 30, -19, -68, 15, 60, -60, 74, 73, 18, 73, 73, -21, 69, -62, 27, 70, -65, 27, 69, -62, -2, 70, -65, -2, 69, -62, -31, 70, -65, -31, 71, -40, -29, 71, -40, 0, 71, -40, 29, 68, -11, -30, 29, 0, 85, 68, 12, -30, 68, 33, -30, 32, 54, 85, 31, -54, 84, 68, 53, -30, 68, -11, -1, 68, -11, 28, 68, 11, -1, 68, 11, 28, 68, 33, 28, 68, 33, -1, 68, 53, -1, 68, 53, 28, 86, -37, -61, 49, 60, -60,
            87, -15, -60, 75, 5, -31, 75, 5, -2, 75, 5, 27, 59, -68, -30, 59, -68, -1, 76, 73, -27, 59, -68, 28, 89, -1, 56, 76, 73, 26, 27, 112, -67, 28, 112, 2, 90, -41, -45, 91, 39, -45, 92, 38, 43, 93, -41, 43, 77, 73, -26, 77, 73, 26, 34, -54, 84, 33, 56, 85}}}, {{{26, 0, -88, 30, -19, -68, 74, 73, 53, 73, 73, 10, 69, -62, 54, 76, 73, 61, 70, -65, 54, 69, -62, 26, 70, -61, 26, 69, -62, -2, 70, -65, -2, 71, -40, 54, 71, -40, -1, 71, -40, 27, 68, -11, 53, 68, 11, 53, 68, 33, 53, 68, 53, 53, 29, 0, 85, 32, 54, 85, 31, -54, 84, 68, -11, -2, 68, -11, 26, 68, 11, -2, 68, 11, 26, 68, 33, 26, 68, 33, -2, 68, 53, -2, 68, 53, 26, 94, -50, -45, 95, 21, -45, 75, 5, -3, 75, 5, 25, 75, 5, 52, 59, -68, -1, 59, -68, 26, 59, -68, 54, 96, -41, -15, 76, 73, 4, 97, 39, -15, 27, 112, -67, 28, 112, 2, 77, 73, 8, 77, 73, 54, 34, -54, 84, 33, 56, 85}}}};
    /**
     * Set by setTanks. currentTank is the entry at tankIndex, and every screen reads it: stats[1]
     * is compared against item rank requirements, and stats[2] is the balance that buying lowers
     * and selling raises.
     */
    public Hero[] tanks;
    public Hero currentTank;
    public byte tankIndex;
    /**
     * Maps the string form of (id << 16) + (state << 8) + frameId to int[][] rectangles. Each
     * rectangle is {negative marker, left, top, width, height} in screen coordinates for an anchor
     * at (120, 160), which is the anchor every paint method uses.
     */
    public Hashtable signRects;
    public Font font;
    /**
     * Width of one glyph of the small font. drawOptions leaves half of it as the gap between
     * options.
     */
    public int spaceWidth;
    public int lineHeight;
    /**
     * How far, in pixels, the shop description panel has grown upward. paintShop adds 6 per frame
     * while descriptionExpanded is true and takes away 9 per frame after it goes false.
     * paintScrollLabel shifts the panel top by this amount.
     */
    public int scrollOffset = 0;
    /**
     * Set only by setUIState. handleKey, refreshUI, setSubState, paint and paintBackground all
     * switch on it, and a value outside 100 to 103 makes each of them skip its screen-specific
     * work.
     */
    public static byte uiState;
    /**
     * Each screen's state field is 10 at its root and -1 while a sub screen is open. The matching
     * sub-state field says which sub screen is open.
     */
    public byte mainState;
    public byte subState;
    public byte baseState;
    public byte baseSubState;
    /**
     * Third level of the tank-switch sub state, reached from the detail view. While it is set,
     * only keys 7 and 6 do anything.
     */
    public boolean switchConfirm;
    public byte shopState;
    public byte shopSubState;
    public boolean buyConfirm;
    /**
     * Shared by the shop and the modify screen. handleModifyKey clears it on any key other than 0;
     * the shop clears it on 6 or 7 and opens the SMS prompt instead.
     */
    public boolean noMoney;
    public boolean sellConfirm;
    public byte equipSubState;
    /**
     * Toggled by key 42 in handleShopKey. While it is true, every other shop key is ignored, so
     * the buy and sell cursors freeze.
     */
    public boolean descriptionExpanded = false;
    /**
     * Set when the shop's noMoney notice is dismissed. While it is set, key 42 cannot toggle the
     * description.
     */
    public boolean showingSmsPrompt = false;
    public byte equipState;
    public boolean equipDetail = false;
    public boolean exitConfirm = false;
    /**
     * Flat cursors in the layout initCursor documents. Their item counts and modes are fixed in
     * initMenuSelections.
     */
    public byte[] mainSelect;
    public byte[] settingsSelect;
    public byte[] difficultySelect;
    public byte[] vibrateSelect;
    /**
     * One flag per option; the true one marks the stored choice of that settings row.
     * setUIState(100) rebuilds the difficulty and vibrate flags from TankCanvas, and a confirm in
     * handleMainKey rewrites them.
     */
    public boolean[] difficultyFlags = new boolean[]{true, false, false};
    public boolean[] vibrateFlags = new boolean[]{true, false};
    public boolean[] initialFlags = new boolean[]{true, false};
    /**
     * Six items in navigation mode 2, moved by navigate in steps of 1 or 3.
     */
    public byte[] baseSelect;
    /**
     * True after setUIState(100) finds the record store "tankdata" holding at least one record. It
     * decides whether main item 1 returns 2.
     */
    public boolean hasSave = false;
    public byte[] barracksSelect;
    /**
     * One paged range per row of upgradeNames, each sized to that row's upgradeDescriptions at 4
     * per page. barracksSelect picks which one is active.
     */
    public byte[][] barracksSlots;
    /**
     * In base sub state 0, true means keys move the inner list (barracksSlots) and false means the
     * outer list (barracksSelect).
     */
    public boolean barracksPending = false;
    public byte[] garageSelect;
    public boolean garageDetail = false;
    public boolean saveDone = false;
    /**
     * Flat cursor over the shop's two tabs; index 0 lists item types to buy and index 1 lists
     * spare items to sell.
     */
    public byte[] upgradeSelectState;
    /**
     * Paged range over the three item types, all on one page of 4. Its flat index picks the row of
     * upgradeLines and upgradeSlots.
     */
    public byte[] upgradeCursor;
    public byte[][] upgradeSlots;
    /**
     * Paged range over sellLines. It starts empty and refreshUI resizes it each time the shop
     * lists are rebuilt.
     */
    public byte[] sellSelect;
    public byte[] equipSelect;
    /**
     * One range per tank over the four slot kinds at 3 per page. Its flat index becomes
     * equipSubState and picks the equipSlotStates entry.
     */
    public byte[][] equipSlots;
    public boolean equipConfirm = false;
    public boolean tooHeavy = false;
    public boolean noSpace = false;
    public boolean ammoFull = false;
    public boolean noRank = false;
    public boolean noSlot = false;
    /**
     * Four paged ranges, one per equipItemLists entry, at 3 per page. refreshUI resizes each to
     * its list's length.
     */
    public byte[][] equipSlotStates;
    /**
     * Drawn as the upward-crawling text of main sub state 0.
     */
    public final String helpTitle = ItemData.helpTitle;
    public final String[] settingsLabels = new String[]{"难度设置：", "震动开关："};
    public final String[] difficultyNames = new String[]{"容易", "一般", "困难"};
    public final String[] switchNames = new String[]{"开", "关"};
    public final String aboutTitle = "关  于";
    /**
     * Set in the constructor from TankCanvas.smsTexts[3] and shown in main sub state 4.
     */
    public final String aboutText;
    public final String helpTitleText = "帮  助";
    public final String helpText;
    public static final String[] headerLabels = new String[]{"斯卡林", "军衔", "功勋"};
    /**
     * Replaced by loadDisplayStrings with three entries, shown beside headerLabels.
     */
    public static String[] headerValues = new String[headerLabels.length];
    public static final String[] upgradeNames = ItemData.upgradeNames;
    public static final String[][] upgradeDescriptions = ItemData.upgradeDescriptions;
    /**
     * Same array object as ItemData.ownedGrid, so reads here see any change made through that
     * name. Its zero cells set shopRowCount, shopLastCol and the result of isLocked.
     */
    public static byte[][] ownedGrid = ItemData.ownedGrid;
    /**
     * Text form of each ownedGrid cell, filled by loadDisplayStrings and drawn with drawDigits.
     * Rows have 4 entries, so no row of ownedGrid may be longer than 4.
     */
    public static String[][] gridLabels = new String[ItemData.ownedGrid.length][4];
    public static final String[] garageLabels = new String[]{"主要武器：", "次要武器：", "发动机："};
    public static final String[] upgradeLabels = new String[]{"*主要武器*", "*次要武器*", "*发动机*"};
    /**
     * Rows are allocated in the static block, one slot per item name of each type, and
     * buildShopLists fills them.
     */
    public static String[][] upgradeLines = new String[3][];
    /**
     * Spare items of all types, rebuilt by buildShopLists. Its length is the item count of
     * sellSelect.
     */
    public static String[] sellLines;
    /**
     * paintShop replaces the first '$' in each of these prompts with a refund or price from
     * getItemStat.
     */
    public static String sellPrompt;
    public static String buyPrompt;
    public static final String[] specialAmmoItems;
    public static final String[] firstWeaponLabels;
    public static final String[] secondWeaponLabels;
    public static final String[] engineLabels;
    public static final String[] equipmentNames;
    public static final String[] currentLabels;
    /**
     * [tank][line] text for the modify detail view: three fitted item names and the special-ammo
     * count, each after its label.
     */
    public static String[][] tankInfoLines;
    public static final String[] statLabels;
    public static final String[] specialAmmoLabel;
    /**
     * Value of one bar cell for each stat row. A stat v fills v / capacity cells, rounded up, out
     * of 10.
     */
    public static final int[] statCapacity;
    public static String[][] equipNames;
    /**
     * [tank] holds firepower, max hp, weight and speed, filled by updateTankInfo.
     */
    public static int[][] tankStats;
    /**
     * [tank][0] is the getSkillCount value as a string, drawn with drawDigits.
     */
    public static String[][] tankAmmoSlots;
    /**
     * Strings of the form "current__candidate" for each slot kind, built by refreshEquipmentLabels
     * and drawn beside the matching label arrays.
     */
    public String[] firstWeaponStats;
    public String[] secondWeaponStats;
    public String[] engineStats;
    public String[] buttonLabels;
    /**
     * Entries 0 to 2 hold the spare items of each type; entry 3 holds the two special-ammo
     * actions.
     */
    public String[][] equipItemLists;
    /**
     * Cached start and end index of each wrapped line of lastText, as decimal strings, two entries
     * per line.
     */
    public Vector textLines;
    /**
     * Pixel offset of the text within its area. The page fields below are recomputed only when
     * drawScrollText receives a text different from lastText.
     */
    public int scrollIndex;
    public int pageIndex;
    public int linesPerPage;
    public int lineCount;
    public int pageCount;
    /**
     * True while no page scroll is running. drawScrollText clears it when it moves pageIndex and
     * sets it again on arrival, so each request moves pageIndex once, not once per frame.
     */
    public boolean scrollReset;
    public String lastText;
    public final int maxBar;
    /**
     * Set by handleMainKey and cleared by paintMainMenu when drawScrollText reports that the
     * target page is reached.
     */
    public boolean nextPage;
    public boolean previousPage;
    public int pageDelta;
    /**
     * Row count and last column of the open part of the grid, taken from the first zero cell of
     * ownedGrid in setUIState(101). They stay at 5 and 4 when no cell is zero.
     */
    public int shopRowCount;
    public int shopLastCol;
    /**
     * Counter from 0 to 4, advanced once per drawList call. It drives the page-arrow bob and the
     * switch between the two arrow frames.
     */
    public int cursorFrame;
    /**
     * Static, so every instance shares one marquee position and text.
     */
    public static int marqueeOffset;
    public static String marqueeText;

    public TankShopScreen() {
        // The final text fields are assigned before initLayout runs. initLayout needs the label
        // arrays from the static block, which has already run by the time any constructor
        // executes.
        this.aboutText = TankCanvas.smsTexts[3];
        this.helpText = "操作指南：本游戏由于采用了四十五度俯视角设计，触摸笔控制坦克移动，当笔点击到敌人坦克或建筑物，坦克将自动开炮。在游戏中，可以用触摸笔持续点在屏幕上的任何一个位置，坦克会按指定地方的方向前进；＃键为持续攻击键，点击后坦克将自动连续攻击，玩家只需要控制方向即可；*键是发射次要武器的特殊攻击键；为了方便玩家，本游戏设置了雷达键0，点击开启或关闭雷达；右软键或点击左上角坦克图标调出菜单。难度说明：游戏中拥有三级难度的调节，不同难度下，敌人的智能不同，战斗胜利后所获得的奖励也不同。任务说明：游戏中，所有关卡均设置了评价标准，单任务最高评价为四勋，勋章数影响军衔的升降。所有已开启关卡可以重复游戏，以便让玩家可以积累资金和勋章。装备的购买需要消耗功勋值，功勋值可以通过消灭敌方坦克获得。但是请注意，如果接受任务后，没有完成该任务，系统将根据难度不同相应的自动扣除一部分功勋值。购买说明：不同的装备除了属性值的不同外，还有所需军衔以及所适用底盘的不同，玩家在购买时可以按*键查看详细的装备说明文档。改造说明：玩家在游戏中可以通过商店购买获得不同装备，之后，玩家可以去改造仓库中改造。根据不同的装备，坦克会发生攻击、速度、装甲等方面的变化。不过需要注意的是，发动机更会拥有负重的概念，所有装备的重量不能超过总负重，否则改造无法进行。如果总重量小于总负重，中间的差额负重将转化为玩家坦克的装甲值通过任务，玩家可以获得不同级别的坦克，不同坦克的可改造程度和可适用装备是不同的，玩家可以在坦克换乘选项中换乘不同坦克。";
        this.firstWeaponStats = new String[firstWeaponLabels.length];
        this.secondWeaponStats = new String[secondWeaponLabels.length];
        this.engineStats = new String[engineLabels.length];
        this.buttonLabels = new String[1];
        // Four slots to match equipSlotStates; buildMenuLists fills them.
        this.equipItemLists = new String[4][];
        this.scrollIndex = 0;
        this.pageIndex = 0;
        this.scrollReset = true;
        this.lastText = "";
        this.textLines = new Vector();
        this.maxBar = 3;
        this.nextPage = false;
        this.previousPage = false;
        this.pageDelta = 0;
        this.shopRowCount = 5;
        this.shopLastCol = 4;
        this.cursorFrame = 0;
        // Runs last because the ranges it builds read upgradeLines row lengths. setTanks is still
        // required before any screen is shown.
        this.initLayout();
    }

    /**
     * Resets the selection to the first tank. An empty array fails on the index read below.
     */
    public void setTanks(Hero[] list) {
        this.tanks = list;
        this.tankIndex = 0;
        this.currentTank = this.tanks[this.tankIndex];
    }

    /**
     * spaceWidth and lineHeight come from the small font that every text method measures with.
     * signRects and all cursors are rebuilt from scratch, so a second call loses every cursor
     * position.
     */
    public void initLayout() {
        this.font = GameFonts.smallFont;
        this.spaceWidth = this.font.stringWidth("试");
        this.lineHeight = this.font.getHeight();
        this.buildSignRects();
        this.initTables();
    }

    /**
     * Fills only null slots, so repeated calls reuse images already loaded. A failure ends the
     * loading: it prints a message and leaves the slots not yet reached null, and drawFrame prints
     * diagnostics when it meets such a slot.
     */
    public void loadImageGroup(int id) {
        try {
            int i;
            for (i = 0; i < baseImageIds.length; ++i) {
                if (this.images[baseImageIds[i]] != null) continue;
                this.images[baseImageIds[i]] = Image.createImage(imagePaths[baseImageIds[i]]);
            }
            // Group 100 adds the main-menu slot and 101 the base-menu slot. Any other id loads
            // only the base group.
            switch (id) {
                case 100: {
                    for (i = 0; i < mainMenuImageIds.length; ++i) {
                        if (this.images[mainMenuImageIds[i]] != null) continue;
                        this.images[mainMenuImageIds[i]] = Image.createImage(imagePaths[mainMenuImageIds[i]]);
                    }
                    break;
                }
                case 101: {
                    for (i = 0; i < baseMenuImageIds.length; ++i) {
                        if (this.images[baseMenuImageIds[i]] != null) continue;
                        this.images[baseMenuImageIds[i]] = Image.createImage(imagePaths[baseMenuImageIds[i]]);
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
        catch (Exception e) {
            System.out.println("Create image[] error!");
        }
    }

    /**
     * First collects every marker row of spriteTable by index. It then walks every frame of
     * frameTable, and for each triple that names a marker it turns the triple's offset and the
     * marker's size into a top-left rectangle. Frames with no marker get no entry, so
     * getFrameRects returns null for them.
     */
    public void buildSignRects() {
        this.signRects = new Hashtable();
        Hashtable signPositions = new Hashtable();
        for (int i = 0; i < this.spriteTable.length; ++i) {
            // Negative first value marks a layout rectangle and not a drawable piece.
            if (this.spriteTable[i][0] >= 0) continue;
            signPositions.put(String.valueOf(i), this.spriteTable[i]);
        }
        if (signPositions.size() == 0) {
            System.out.println(new StringBuffer().append("err: htSignPos = ").append(this.signRects).toString());
            return;
        }
        for (int count = 0; count < this.frameTable.length; ++count) {
            for (int n = 0; n < this.frameTable[count].length; ++n) {
                for (int j = 0; j < this.frameTable[count][n].length; ++j) {
                    Vector info = new Vector();
                    // Number of triples in the frame; the triple at k starts at index k * 3.
                    int subCount = this.frameTable[count][n][j].length / 3;
                    if (subCount == 0) {
                        subCount = 1;
                    }
                    for (int k = 0; k < subCount; ++k) {
                        String key = String.valueOf(this.frameTable[count][n][j][k * 3]);
                        // Triples naming drawable rows are skipped here; drawFrame draws them.
                        if (!signPositions.containsKey(key)) continue;
                        short[] rect = (short[])signPositions.get(key);
                        // rect[0] is the negative marker, so the stored rectangle also starts with
                        // it; callers read only entries 1 to 4.
                        short subId = rect[0];
                        short subW = rect[4];
                        short subH = rect[5];
                        byte subX = this.frameTable[count][n][j][k * 3 + 1];
                        byte subY = this.frameTable[count][n][j][k * 3 + 2];
                        // Worked case: frame [0][0][6] is {12, -1, 46}, and row 12 has width 158
                        // and height 40. That gives left = -1 - 79 + 120 = 40 and top = 46 - 20 +
                        // 160 = 186, so the stored rectangle is {-1, 40, 186, 158, 40}, the panel
                        // paintMessage fills.
                        int left = subX - subW / 2 + 120;
                        int top = subY - subH / 2 + 160;
                        info.addElement(new int[]{subId, left, top, subW, subH});
                    }
                    if (info.size() == 0) continue;
                    // Copies the rectangles in marker order, which is the order the markInfo
                    // indices in the paint methods count.
                    int[][] rectArr = new int[info.size()][5];
                    int idx = 0;
                    int m = 0;
                    while (idx < rectArr.length) {
                        rectArr[idx] = (int[])info.elementAt(m);
                        ++idx;
                        ++m;
                    }
                    // id fills bits 16 and up, state bits 8 to 15 and frameId bits 0 to 7, so keys
                    // stay distinct only while state and frameId are below 256. Example: id 2,
                    // state 1, frame 0 gives 131072 + 256 + 0 = 131328.
                    this.signRects.put(String.valueOf((count << 16) + (n << 8) + j), rectArr);
                }
            }
        }
    }

    /**
     * Gives every cursor and range its initial size. List-backed ranges start with the sizes known
     * now, and refreshUI resizes them once the lists are built.
     */
    public void initTables() {
        this.initMenuSelections();
        this.initGridStates();
        this.initWeaponSlots();
        this.initSlotStates();
    }

    /**
     * Returns null for a frame with no marker triples. Callers index the result directly, so they
     * must ask only for frames that contain markers.
     */
    public int[][] getFrameRects(int id, int state, int frameId) {
        return (int[][])this.signRects.get(String.valueOf((id << 16) + (state << 8) + frameId));
    }

    /**
     * Draws text wrapped to the area width minus 8 px, starting 4 px in, clipped to the area. It
     * returns true only on the call where a page scroll (mode -1 or 1) is already at its target.
     * area uses the rectangle layout {marker, left, top, width, height}. Wrapping and paging are
     * cached on this object and keyed on the text, so two different texts drawn in the same frame
     * re-wrap on every call and reset each other's page and offset.
     */
    public boolean drawScrollText(Graphics g, String text, int[] area, int scroll) {
        int oldColor = g.getColor();
        boolean ended = false;
        int vOffset = 4;
        int endIndex = 0;
        int startIndex = 0;
        boolean lineNotFull = true;
        int x = area[1];
        int y = area[2];
        int w = area[3];
        int h = area[4];
        // A new text resets every scroll field and re-wraps. The same text keeps its page and
        // offset across frames.
        if (!this.lastText.equals(text)) {
            this.scrollIndex = 0;
            this.lineCount = 0;
            this.pageCount = 0;
            this.linesPerPage = 0;
            this.pageIndex = 0;
            this.lastText = text;
            this.textLines.removeAllElements();
            // split the text into lines that fit the area width; '#' and '\r' force a break
            while (lineNotFull) {
                boolean hasBreak = false;
                // Grows endIndex one character at a time while the substring still fits. With an
                // area 100 px wide, the line must stay under 92 px.
                while (this.font.stringWidth(text.substring(startIndex, endIndex)) < w - 2 * vOffset) {
                    if (++endIndex > text.length()) {
                        lineNotFull = false;
                        break;
                    }
                    if (endIndex < text.length() && text.charAt(endIndex) == '#') {
                        hasBreak = true;
                        break;
                    }
                    if (endIndex >= text.length() || text.charAt(endIndex) != '\r') continue;
                    hasBreak = true;
                    break;
                }
                // Without a marker, endIndex stopped on the character that made the line too wide,
                // or one past the end of the text. Stepping back drops that character, and on the
                // last line it leaves endIndex equal to text.length().
                if (!hasBreak) {
                    --endIndex;
                }
                ++this.lineCount;
                this.textLines.addElement(String.valueOf(startIndex));
                this.textLines.addElement(String.valueOf(endIndex));
                startIndex = hasBreak ? ++endIndex : endIndex;
            }
            // The area must be at least one lineHeight tall, or the next line divides by zero.
            // pageCount rounds up: 14 lines at 5 per page gives 3 pages.
            this.linesPerPage = h / this.lineHeight;
            this.pageCount = this.lineCount / this.linesPerPage;
            if (this.lineCount % this.linesPerPage != 0) {
                ++this.pageCount;
            }
        }
        // Mode -1 animates to the previous page, 0 holds the current offset, 1 animates to the
        // next page, 2 pins the text to the area top whatever scrollIndex is, and 3 crawls upward
        // without end.
        switch (scroll) {
            case -1: {
                if (this.scrollReset) {
                    --this.pageIndex;
                    if (this.pageIndex < 0) {
                        this.pageIndex = 0;
                    }
                    this.scrollReset = false;
                }
                // Moves 21 px per call toward the top of the target page, which sits at pageIndex
                // * linesPerPage * lineHeight, and stops exactly there.
                if (this.scrollIndex > this.pageIndex * this.linesPerPage * this.lineHeight) {
                    this.scrollIndex -= 21;
                    if (this.scrollIndex <= this.pageIndex * this.linesPerPage * this.lineHeight) {
                        this.scrollIndex = this.pageIndex * this.linesPerPage * this.lineHeight;
                    }
                } else {
                    this.scrollReset = true;
                    ended = true;
                }
                y = area[2] - this.scrollIndex;
                break;
            }
            case 0: {
                y = area[2] - this.scrollIndex;
                break;
            }
            case 1: {
                // Moves pageIndex once per request, capped at the last page. With 5 lines per page
                // and lineHeight 14 the target is 70: scrollIndex goes 21, 42, 63, then 84 is
                // clamped to 70, and the fifth call returns true.
                if (this.scrollReset) {
                    ++this.pageIndex;
                    if (this.pageIndex > this.pageCount - 1) {
                        this.pageIndex = this.pageCount - 1;
                    }
                    this.scrollReset = false;
                }
                if (this.scrollIndex < this.pageIndex * this.linesPerPage * this.lineHeight) {
                    this.scrollIndex += 21;
                    if (this.scrollIndex >= this.pageIndex * this.linesPerPage * this.lineHeight) {
                        this.scrollIndex = this.pageIndex * this.linesPerPage * this.lineHeight;
                    }
                } else {
                    this.scrollReset = true;
                    ended = true;
                }
                y = area[2] - this.scrollIndex;
                break;
            }
            case 2: {
                y = area[2];
                break;
            }
            case 3: {
                // Advances 3 px per call. Drawing at top + height - scrollIndex starts the first
                // line at the bottom edge and moves it up. Once scrollIndex reaches the area
                // height plus the height of all lines, the text has left the top and the crawl
                // restarts; an area 100 px tall with 10 lines of 14 px restarts at 240.
                this.scrollIndex += 3;
                if (this.scrollIndex >= area[4] + this.lineCount * this.lineHeight) {
                    this.scrollIndex = 0;
                }
                y = area[2] + area[4] - this.scrollIndex;
            }
        }
        x += vOffset;
        g.setColor(15465652);
        // The clip is reset to the full 240 by 320 screen afterward, not to whatever clip the
        // caller had set.
        g.setClip(area[1], area[2], area[3], area[4]);
        for (int i = 0; i < this.lineCount; ++i) {
            // Every cached line is drawn 1 px below its slot, including lines outside the area;
            // the clip hides those.
            g.drawString(text.substring(Integer.parseInt((String)this.textLines.elementAt(2 * i)), Integer.parseInt((String)this.textLines.elementAt(2 * i + 1))), x, y + i * this.lineHeight + 1, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, 240, 320);
        g.setColor(oldColor);
        return ended;
    }

    /**
     * equipSelect lists up to 3 tanks in mode 0, and setUIState(101) may lower its count. Each
     * tank's equipSlots holds 4 slot kinds at 3 per page. equipSlotStates start empty until
     * refreshUI sizes them.
     */
    private void initSlotStates() {
        int i;
        this.equipSelect = new byte[3];
        this.initCursor(this.equipSelect, 3, 0);
        this.equipSlots = new byte[3][];
        for (i = 0; i < 3; ++i) {
            this.equipSlots[i] = new byte[5];
            this.initRange(this.equipSlots[i], 4, 3);
        }
        this.equipSlotStates = new byte[4][];
        for (i = 0; i < 4; ++i) {
            this.equipSlotStates[i] = new byte[5];
            this.initRange(this.equipSlotStates[i], 0, 3);
        }
    }

    /**
     * Buy and sell tabs use mode 0 (keys 3 and 4). upgradeCursor holds the three types on one
     * page. Each upgradeSlots range is sized to its upgradeLines row at 3 per page, and sellSelect
     * starts empty at 4 per page.
     */
    private void initWeaponSlots() {
        this.upgradeSelectState = new byte[3];
        this.initCursor(this.upgradeSelectState, 2, 0);
        this.upgradeCursor = new byte[5];
        // upgradeLabels has three entries, one per item type, matching the three rows of
        // upgradeLines.
        this.initRange(this.upgradeCursor, upgradeLabels.length, 4);
        this.upgradeSlots = new byte[upgradeLabels.length][];
        for (int i = 0; i < this.upgradeSlots.length; ++i) {
            this.upgradeSlots[i] = new byte[5];
            this.initRange(this.upgradeSlots[i], upgradeLines[i].length, 3);
        }
        this.sellSelect = new byte[5];
        this.initRange(this.sellSelect, 0, 4);
    }

    /**
     * mainSelect (5 items) and settingsSelect (2 rows) move on keys 1 and 2 in mode 1. The
     * difficulty (3) and vibrate (2) option cursors move on keys 3 and 4 in mode 0.
     */
    private void initMenuSelections() {
        this.mainSelect = new byte[3];
        this.initCursor(this.mainSelect, 5, 1);
        this.settingsSelect = new byte[3];
        this.initCursor(this.settingsSelect, 2, 1);
        this.difficultySelect = new byte[3];
        this.initCursor(this.difficultySelect, 3, 0);
        this.vibrateSelect = new byte[3];
        this.initCursor(this.vibrateSelect, 2, 0);
    }

    /**
     * baseSelect has 6 items in mode 2. barracksSelect pages over the upgradeNames rows at 5 per
     * page, each barracksSlots range pages that row's descriptions at 4 per page, and garageSelect
     * covers 3 tanks in mode 0.
     */
    private void initGridStates() {
        this.baseSelect = new byte[3];
        this.initCursor(this.baseSelect, 6, 2);
        this.barracksSelect = new byte[5];
        this.initRange(this.barracksSelect, upgradeNames.length, 5);
        this.barracksSlots = new byte[upgradeNames.length][];
        for (int i = 0; i < this.barracksSlots.length; ++i) {
            this.barracksSlots[i] = new byte[5];
            this.initRange(this.barracksSlots[i], upgradeDescriptions[i].length, 4);
        }
        this.garageSelect = new byte[3];
        this.initCursor(this.garageSelect, 3, 0);
    }

    /**
     * Clears every slot except 1 and 2, the glyph strips drawDigits uses on every screen, then
     * asks the runtime to collect garbage. A screen that draws other slots needs loadImageGroup
     * again first.
     */
    public void releaseImages() {
        for (int i = 0; i < this.images.length; ++i) {
            if (this.images[i] == null || i == 1 || i == 2) continue;
            this.images[i] = null;
        }
        System.gc();
    }

    /**
     * Ends with every slot except 1 and 2 cleared, the main menu slot included.
     */
    public void releaseMainMenuImages() {
        for (int i = 0; i < mainMenuImageIds.length; ++i) {
            if (this.images[mainMenuImageIds[i]] == null) continue;
            this.images[mainMenuImageIds[i]] = null;
        }
        this.releaseImages();
    }

    /**
     * Ends with every slot except 1 and 2 cleared, the base menu slot included.
     */
    public void releaseBaseMenuImages() {
        for (int i = 0; i < baseMenuImageIds.length; ++i) {
            if (this.images[baseMenuImageIds[i]] == null) continue;
            this.images[baseMenuImageIds[i]] = null;
        }
        this.releaseImages();
    }

    /**
     * Switches to one of four screens, each with its own state fields: 100 uses mainState and
     * subState, 101 baseState and baseSubState, 102 shopState and shopSubState, 103 equipState and
     * equipSubState. Entering a screen resets it to its root (10), and refreshUI then rebuilds its
     * lists. uiState is static, so all instances share it.
     */
    public void setUIState(byte state, int extra) {
        // Assigned before the switch, so refreshUI below and every later handler see the new
        // screen even when the code is not recognised.
        uiState = state;
        switch (uiState) {
            case 102: {
                this.shopState = 10;
                break;
            }
            case 103: {
                this.equipState = 10;
                break;
            }
            case 101: {
                // extra 1 opens sub state 0 with its inner list already active and leaves
                // baseState as it was. Any other value puts the base screen back at its root.
                if (extra == 1) {
                    this.baseSubState = 0;
                    this.barracksPending = true;
                } else {
                    this.baseState = 10;
                }
                this.loadImageGroup(101);
                // The garage and modify lists show the tanks before the first one whose column 5
                // is 0, or every tank if none is. Column 5 values 1, 0, 1 give a count of 1.
                int i = TankCanvas.tankData.length;
                for (int j = 0; j < TankCanvas.tankData.length; ++j) {
                    if (TankCanvas.tankData[j][5] != 0) continue;
                    i = j;
                    break;
                }
                // setPageCount puts the selection back to 0 whenever the count shrinks.
                this.setPageCount(this.garageSelect, i);
                this.setPageCount(this.equipSelect, i);
                this.shopRowCount = 5;
                this.shopLastCol = 4;
                // Finds the first zero cell of ownedGrid in row-major order. A first zero at row
                // 2, cell 1 gives shopRowCount 3 and shopLastCol 2.
                for (int i2 = 0; i2 < ownedGrid.length; ++i2) {
                    int j2;
                    for (j2 = 0; j2 < ownedGrid[i2].length; ++j2) {
                        if (ownedGrid[i2][j2] != 0) continue;
                        this.shopRowCount = i2 + 1;
                        this.shopLastCol = j2 + 1;
                        break;
                    }
                    // j2 equal to the row length means the row has no zero, so the search goes on
                    // to the next row.
                    if (j2 == ownedGrid[i2].length) continue;
                    break;
                }
                break;
            }
            case 100: {
                this.mainState = 10;
                this.loadImageGroup(100);
                // These settings are 1-based, so difficulty must be 1 to 3 and the other two must
                // be 1 or 2. Only the stored option of each row stays flagged.
                this.difficultyFlags = new boolean[this.difficultyFlags.length];
                this.vibrateFlags = new boolean[this.vibrateFlags.length];
                this.difficultyFlags[TankCanvas.difficulty - 1] = true;
                this.vibrateFlags[TankCanvas.vibrateEnabled - 1] = true;
                this.initialFlags[TankCanvas.initialFlag - 1] = true;
                // The store is opened without being created. When it is missing or fails to open,
                // the exceptions are swallowed and hasSave keeps its earlier value.
                RecordStore rs = null;
                try {
                    rs = RecordStore.openRecordStore("tankdata", false);
                    if (rs.getNumRecords() > 0) {
                        this.hasSave = true;
                    } else {
                        this.hasSave = false;
                    }
                    rs.closeRecordStore();
                    rs = null;
                }
                catch (RecordStoreFullException e) {
                }
                catch (RecordStoreNotFoundException e1) {
                }
                catch (RecordStoreException e2) {}
                break;
            }
            default: {
                System.out.println(new StringBuffer().append("setUIState err!!  inState =").append(state).toString());
            }
        }
        this.refreshUI();
    }

    /**
     * Rebuilds the derived lists of the active screen. setUIState calls it after every switch, and
     * applyEquipment, buyItem and sellItem call it after each change so the lists match the
     * tables.
     */
    public void refreshUI() {
        switch (uiState) {
            case 100: {
                // The main menu builds no lists.
                this.doNothing();
                break;
            }
            case 103: {
                // Lists first, then range sizes, then labels, because refreshEquipmentLabels reads
                // the cursors of the resized ranges.
                this.buildMenuLists();
                for (int i = 0; i < this.equipItemLists.length; ++i) {
                    this.setRangeCount(this.equipSlotStates[i], this.equipItemLists[i].length);
                }
                this.refreshEquipmentLabels();
                break;
            }
            case 102: {
                this.buildShopLists();
                // sellLines can gain or lose entries after a sale or purchase; setRangeCount keeps
                // the sell cursor on a valid row.
                this.setRangeCount(this.sellSelect, sellLines.length);
                break;
            }
            case 101: {
                // Rebuilds the header values, grid labels and tank info shown on the base screens.
                this.loadDisplayStrings();
            }
        }
    }

    /**
     * Builds "current__candidate" strings for the tank picked in equipSelect, with each side
     * left-padded to 4 characters, e.g. "  12__  15". When a list is empty, the candidate repeats
     * the current value. Rows built from getLoad show the same value on both sides.
     */
    public void refreshEquipmentLabels() {
        // The flat cursor of the tank list is used here, not tankIndex, so the labels follow
        // whichever tank is picked on the modify screen.
        byte tankIdx = this.equipSelect[0];
        // Entry [2] of a range is its page count, so 0 or less means the list is empty.
        int idx = this.equipSlotStates[0][2] <= 0 ? 1 : 0;
        int currId = 0;
        if (idx == 0) {
            // The cursor's list entry is turned back into an item index by parseItemIndex, so each
            // entry must start with a digit.
            currId = this.parseItemIndex(this.equipItemLists[0][this.getCursorIndex(this.equipSlotStates[0])]);
        }
        this.firstWeaponStats[0] = new StringBuffer().append(this.padString(String.valueOf(this.currentTank.getFirepower(tankIdx)), 4)).append("__").append(this.padString(String.valueOf(idx != 0 ? this.currentTank.getFirepower(tankIdx) : ItemData.firstWeaponData[currId][1]), 4)).toString();
        // The candidate weight is the whole tank's weight with this slot swapped, computed from a
        // copy of tankData.
        this.firstWeaponStats[1] = new StringBuffer().append(this.padString(String.valueOf(this.currentTank.getWeight(tankIdx)), 4)).append("__").append(this.padString(String.valueOf(idx != 0 ? this.currentTank.getWeight(tankIdx) : this.computeWeight(tankIdx, 1, currId)), 4)).toString();
        this.firstWeaponStats[2] = new StringBuffer().append(this.padString(String.valueOf(this.currentTank.getLoad(tankIdx)), 4)).append("__").append(this.padString(String.valueOf(this.currentTank.getLoad(tankIdx)), 4)).toString();
        idx = this.equipSlotStates[1][2] <= 0 ? 1 : 0;
        currId = 0;
        if (idx == 0) {
            currId = this.parseItemIndex(this.equipItemLists[1][this.getCursorIndex(this.equipSlotStates[1])]);
        }
        // Secondary rows have no firepower line, so weight and load come first here, matching
        // secondWeaponLabels.
        this.secondWeaponStats[0] = new StringBuffer().append(this.padString(String.valueOf(this.currentTank.getWeight(tankIdx)), 4)).append("__").append(this.padString(String.valueOf(idx != 0 ? this.currentTank.getWeight(tankIdx) : this.computeWeight(tankIdx, 2, currId)), 4)).toString();
        this.secondWeaponStats[1] = new StringBuffer().append(this.padString(String.valueOf(this.currentTank.getLoad(tankIdx)), 4)).append("__").append(this.padString(String.valueOf(this.currentTank.getLoad(tankIdx)), 4)).toString();
        idx = this.equipSlotStates[2][2] <= 0 ? 1 : 0;
        currId = 0;
        if (idx == 0) {
            currId = this.parseItemIndex(this.equipItemLists[2][this.getCursorIndex(this.equipSlotStates[2])]);
        }
        // The engine candidate takes speed from engineData column 2 and load from column 1;
        // checkPurchase uses column 1 as the load limit too.
        this.engineStats[0] = new StringBuffer().append(this.padString(String.valueOf(this.currentTank.getSpeed(tankIdx)), 4)).append("__").append(this.padString(String.valueOf(idx != 0 ? this.currentTank.getSpeed(tankIdx) : ItemData.engineData[currId][2]), 4)).toString();
        this.engineStats[1] = new StringBuffer().append(this.padString(String.valueOf(this.currentTank.getWeight(tankIdx)), 4)).append("__").append(this.padString(String.valueOf(idx != 0 ? this.currentTank.getWeight(tankIdx) : this.computeWeight(tankIdx, 3, currId)), 4)).toString();
        this.engineStats[2] = new StringBuffer().append(this.padString(String.valueOf(this.currentTank.getLoad(tankIdx)), 4)).append("__").append(this.padString(String.valueOf(idx != 0 ? this.currentTank.getLoad(tankIdx) : ItemData.engineData[currId][1]), 4)).toString();
    }

    /**
     * Returns the tank's total weight as if slotIdx held newId. It copies tankData so the real
     * table is untouched, swaps the one slot, then adds column 0 of the base, primary, secondary
     * and engine tables. The secondary counts 0 when its slot is -1. Weights 300, 100 and 150 with
     * no secondary give 550.
     */
    public int computeWeight(int tankIdx, int slotIdx, int newId) {
        short[][] tempTankData = new short[TankCanvas.tankData.length][];
        for (int i = 0; i < TankCanvas.tankData.length; ++i) {
            tempTankData[i] = new short[TankCanvas.tankData[i].length];
            for (int j = 0; j < TankCanvas.tankData[i].length; ++j) {
                tempTankData[i][j] = TankCanvas.tankData[i][j];
            }
        }
        tempTankData[tankIdx][slotIdx] = (short)newId;
        short baseWeight = ItemData.baseData[tempTankData[tankIdx][0]][0];
        int firstWeight = ItemData.firstWeaponData[tempTankData[tankIdx][1]][0];
        int secondWeight = 0;
        if (tempTankData[tankIdx][2] != -1) {
            secondWeight = ItemData.secondWeaponData[tempTankData[tankIdx][2]][0];
        }
        int engineWeight = ItemData.engineData[tempTankData[tankIdx][3]][0];
        return baseWeight + firstWeight + secondWeight + engineWeight;
    }

    /**
     * Parses the digits after the first character, up to the first non-digit: "01-name3" gives 1
     * and "012-x" gives 12. parseFirstDigit reads the first character separately. A string made
     * only of digits gives 0, and the first character must be a digit or substring(1, 0) throws.
     */
    public int parseItemIndex(String str) {
        for (int i = 0; i < str.length(); ++i) {
            if (Character.isDigit(str.charAt(i))) continue;
            return Integer.parseInt(str.substring(1, i));
        }
        return 0;
    }

    /**
     * Reads the first character as a number. handleShopKey and getItemStat use it as the item type
     * 0, 1 or 2.
     */
    public int parseFirstDigit(String str) {
        return Integer.parseInt(str.substring(0, 1));
    }

    /**
     * updateTankInfo must run first, because tankInfoLines below is built from the equipNames and
     * tankAmmoSlots it fills. equipItemLists[0..2] hold the spare items of each type, and [3] holds
     * the two fixed special-ammo entries. In handleModifyKey, cursor index 0 on those entries
     * means +1 and index 1 means -1.
     */
    private void buildMenuLists() {
        // temp is cleared between lists. toStringArray copies the elements into a new array, so
        // clearing it does not change the lists already stored.
        Vector temp = new Vector();
        this.updateTankInfo();
        this.addPrimaryShowStrings(temp);
        this.equipItemLists[0] = this.toStringArray(temp);
        temp.removeAllElements();
        this.addSecondaryShowStrings(temp);
        this.equipItemLists[1] = this.toStringArray(temp);
        temp.removeAllElements();
        this.addEngineShowStrings(temp);
        this.equipItemLists[2] = this.toStringArray(temp);
        temp.removeAllElements();
        this.addSpecialAmmoItems(temp);
        this.equipItemLists[3] = this.toStringArray(temp);
        temp.removeAllElements();
        // One row per tank: three fitted item names and the special-ammo count, each after its
        // label from currentLabels.
        for (int i = 0; i < tankInfoLines.length; ++i) {
            for (int j = 0; j < 3; ++j) {
                tankInfoLines[i][j] = new StringBuffer().append(currentLabels[j]).append(equipNames[i][j]).toString();
            }
            tankInfoLines[i][3] = new StringBuffer().append(currentLabels[3]).append(tankAmmoSlots[i][0]).toString();
        }
    }

    /**
     * Appends the two fixed entries in order, so the cursor index of each matches the sign
     * handleModifyKey gives it.
     */
    public void addSpecialAmmoItems(Vector out) {
        for (int i = 0; i < specialAmmoItems.length; ++i) {
            out.addElement(specialAmmoItems[i]);
        }
    }

    /**
     * upgradeLines[type][j] holds every item of that type with its owned count and feeds the buy
     * lists. sellLines collects the spare items of all three types, in the order primary,
     * secondary, engine, and feeds the sell list; each entry's type is read back from its first
     * digit.
     */
    public void buildShopLists() {
        // Each entry is a name followed by the owned count. The count columns are [5] for primary,
        // [4] for secondary and [6] for engine, the same columns buyItem and sellItem change.
        for (int i = 0; i < upgradeLines.length; ++i) {
            for (int j = 0; j < upgradeLines[i].length; ++j) {
                if (i == 0) {
                    upgradeLines[i][j] = new StringBuffer().append(ItemData.firstWeaponNames[j]).append(ItemData.firstWeaponData[j][5]).toString();
                    continue;
                }
                if (i == 1) {
                    upgradeLines[i][j] = new StringBuffer().append(ItemData.secondWeaponNames[j]).append(ItemData.secondWeaponData[j][4]).toString();
                    continue;
                }
                if (i != 2) continue;
                upgradeLines[i][j] = new StringBuffer().append(ItemData.engineNames[j]).append(ItemData.engineData[j][6]).toString();
            }
        }
        // Only spare items are collected, so an item fitted to every tank that owns one cannot be
        // sold.
        Vector temp = new Vector();
        this.addPrimaryShowStrings(temp);
        this.addSecondaryShowStrings(temp);
        this.addEngineShowStrings(temp);
        sellLines = this.toStringArray(temp);
        temp.removeAllElements();
    }

    /**
     * Appends one entry per engine that has more owned copies (column 6) than tanks fitted with it
     * (tankData column 3), as the name plus the spare count. 3 owned with 2 fitted gives the name
     * followed by 1; 0 owned, or all fitted, gives no entry.
     */
    private void addEngineShowStrings(Vector out) {
        int remaining;
        int j;
        for (int i = 0; i < ItemData.engineData.length; ++i) {
            if (ItemData.engineData[i][6] <= 0) continue;
            int usedCount = 0;
            for (j = 0; j < TankCanvas.tankData.length; ++j) {
                if (i != TankCanvas.tankData[j][3]) continue;
                ++usedCount;
            }
            if (usedCount != 0) {
                remaining = ItemData.engineData[i][6] - usedCount;
                if (remaining <= 0) continue;
                out.addElement(new StringBuffer().append(ItemData.engineNames[i]).append(ItemData.engineData[i][6] - usedCount).toString());
                continue;
            }
            out.addElement(new StringBuffer().append(ItemData.engineNames[i]).append(ItemData.engineData[i][6]).toString());
        }
        System.out.println(new StringBuffer().append("getEngineShowStr::").append(out.size()).toString());
    }

    /**
     * Same rule as addEngineShowStrings, using secondWeaponData column 4 for the owned count and
     * tankData column 2 for fitting.
     */
    private void addSecondaryShowStrings(Vector out) {
        int remaining;
        int j;
        for (int i = 0; i < ItemData.secondWeaponData.length; ++i) {
            if (ItemData.secondWeaponData[i][4] <= 0) continue;
            int usedCount = 0;
            for (j = 0; j < TankCanvas.tankData.length; ++j) {
                if (i != TankCanvas.tankData[j][2]) continue;
                ++usedCount;
            }
            if (usedCount != 0) {
                remaining = ItemData.secondWeaponData[i][4] - usedCount;
                if (remaining <= 0) continue;
                out.addElement(new StringBuffer().append(ItemData.secondWeaponNames[i]).append(ItemData.secondWeaponData[i][4] - usedCount).toString());
                continue;
            }
            out.addElement(new StringBuffer().append(ItemData.secondWeaponNames[i]).append(ItemData.secondWeaponData[i][4]).toString());
        }
        System.out.println(new StringBuffer().append("getSecondWeaponShowStr::").append(out.size()).toString());
    }

    /**
     * Same rule as addEngineShowStrings, using firstWeaponData column 5 for the owned count and
     * tankData column 1 for fitting.
     */
    private void addPrimaryShowStrings(Vector out) {
        int remaining;
        int j;
        for (int i = 0; i < ItemData.firstWeaponData.length; ++i) {
            if (ItemData.firstWeaponData[i][5] <= 0) continue;
            int usedCount = 0;
            for (j = 0; j < TankCanvas.tankData.length; ++j) {
                if (i != TankCanvas.tankData[j][1]) continue;
                ++usedCount;
            }
            if (usedCount != 0) {
                remaining = ItemData.firstWeaponData[i][5] - usedCount;
                if (remaining <= 0) continue;
                out.addElement(new StringBuffer().append(ItemData.firstWeaponNames[i]).append(ItemData.firstWeaponData[i][5] - usedCount).toString());
                continue;
            }
            out.addElement(new StringBuffer().append(ItemData.firstWeaponNames[i]).append(ItemData.firstWeaponData[i][5]).toString());
        }
        System.out.println(new StringBuffer().append("getFirstWeaponShowStr::").append(out.size()).toString());
    }

    private void doNothing() {
    }

    /**
     * headerValues becomes a fixed label, the level name at index stats[1] and the stats[2]
     * balance as text. The last two must line up with headerLabels by position.
     */
    public void loadDisplayStrings() {
        Vector<String> tmp = new Vector<String>();
        tmp.addElement(ItemData.levelLabels[1]);
        tmp.addElement(ItemData.levelNames[this.currentTank.stats[1]]);
        tmp.addElement(new StringBuffer().append("").append(this.currentTank.stats[2]).toString());
        headerValues = this.toStringArray(tmp);
        tmp.removeAllElements();
        // Cells are copied as text only, so drawDigits can draw them; a cell holding a negative
        // value would draw its '-' glyph.
        for (int i = 0; i < ownedGrid.length; ++i) {
            for (int j = 0; j < ownedGrid[i].length; ++j) {
                gridLabels[i][j] = String.valueOf(ownedGrid[i][j]);
            }
        }
        // Also needed here because the garage view draws tankStats and equipNames.
        this.updateTankInfo();
    }

    /**
     * Covers exactly three tanks, the size of tankStats, tankAmmoSlots and equipNames, so tankData
     * and the getters must handle indexes 0 to 2.
     */
    private void updateTankInfo() {
        int i;
        for (i = 0; i < 3; ++i) {
            tankStats[i][0] = this.currentTank.getFirepower(i);
            tankStats[i][1] = this.currentTank.getMaxHp(i);
            tankStats[i][2] = this.currentTank.getWeight(i);
            tankStats[i][3] = this.currentTank.getSpeed(i);
            tankAmmoSlots[i][0] = String.valueOf(this.currentTank.getSkillCount(i));
        }
        // A slot value of -1 means nothing is fitted, and the placeholder text is shown instead of
        // a name.
        for (i = 0; i < 3; ++i) {
            if (TankCanvas.tankData[i][1] != -1) {
                equipNames[i][0] = ItemData.firstWeaponNames[TankCanvas.tankData[i][1]];
            } else {
                equipNames[i][0] = "（空）";
            }
            if (TankCanvas.tankData[i][2] != -1) {
                equipNames[i][1] = ItemData.secondWeaponNames[TankCanvas.tankData[i][2]];
            } else {
                equipNames[i][1] = "（空）";
            }
            if (TankCanvas.tankData[i][3] != -1) {
                equipNames[i][2] = ItemData.engineNames[TankCanvas.tankData[i][3]];
                continue;
            }
            equipNames[i][2] = "（空）";
        }
    }

    /**
     * Writes the sub-state field of the active screen. With uiState 102 it changes nothing, so
     * shopSubState keeps its value.
     */
    public void setSubState(byte state) {
        switch (uiState) {
            case 100: {
                this.subState = state;
                break;
            }
            case 103: {
                this.equipSubState = state;
                break;
            }
            case 101: {
                this.baseSubState = state;
            }
        }
    }

    /**
     * Any exception from TankCanvas.saveGame is turned into false, and handleBaseKey then leaves
     * the confirm on screen.
     */
    public boolean saveProgress() {
        boolean ok = true;
        try {
            TankCanvas.saveGame();
        }
        catch (Exception e) {
            ok = false;
        }
        return ok;
    }

    /**
     * Writes the chosen garage index into currentTank.stats[3] and state[0]. tankIndex and
     * currentTank stay as they were.
     */
    public void setTankFlag(byte idx) {
        this.currentTank.stats[3] = idx;
        this.currentTank.state[0] = idx;
    }

    /**
     * Passes the key to the active screen's handler and frees images by its result. On the main
     * menu, -3 frees all but the glyph slots and 1 or 2 also frees the main-menu slot. On the base
     * screen, any result of 0 or more, or -2, frees the base-menu slot. Handlers return -128 when
     * nothing leaves the menus, and an unknown uiState returns 0.
     */
    public int handleKey(int key) {
        int result = 0;
        switch (uiState) {
            case 100: {
                result = this.handleMainKey(key);
                if (result == -3) {
                    this.releaseImages();
                }
                if (result != 1 && result != 2) break;
                this.releaseMainMenuImages();
                break;
            }
            case 101: {
                result = this.handleBaseKey(key);
                // handleBaseKey returns -128, -2 or a grid cell index of 0 or more; only -128
                // keeps the images.
                if (result < 0 && result != -2) break;
                this.releaseBaseMenuImages();
                break;
            }
            case 102: {
                result = this.handleShopKey(key);
                break;
            }
            case 103: {
                result = this.handleModifyKey(key);
            }
        }
        return result;
    }

    public int handleMainKey(int key) {
        if (this.mainState == 10) {
            // Resetting these on every root key makes help and about open on their first page,
            // even though drawScrollText keeps page state for a text it has seen.
            this.pageIndex = 0;
            this.scrollIndex = 0;
            if (this.exitConfirm) {
                if (key == 7) {
                    return -3;
                }
                if (key == 6) {
                    this.exitConfirm = false;
                }
            } else {
                // Mode 1: keys 1 and 2 move through the five items with wrap-around.
                int action = this.navigate(this.mainSelect, key);
                if (action == -1) {
                    // Item 1 does nothing when there is no save; paintMainMenu then draws it with
                    // frame 5.
                    if (this.mainSelect[0] == 1) {
                        if (this.hasSave) {
                            return 2;
                        }
                    } else {
                        // Every other item opens the sub state equal to its index, so items 0, 2,
                        // 3 and 4 map to sub states 0, 2, 3 and 4.
                        this.mainState = -1;
                        this.setSubState(this.mainSelect[0]);
                    }
                } else if (action == -2) {
                    this.exitConfirm = true;
                }
            }
        } else {
            switch (this.subState) {
                case 2: {
                    // Keys 1 and 2 pick the row through settingsSelect, then the same key goes to
                    // that row's option cursor, which moves only on 3 and 4. A confirm stores the
                    // choice in TankCanvas as a 1-based value.
                    int action = this.navigate(this.settingsSelect, key);
                    switch (this.settingsSelect[0]) {
                        case 0: {
                            action = this.navigate(this.difficultySelect, key);
                            if (action != -1) break;
                            for (int i = 0; i < this.difficultyFlags.length; ++i) {
                                if (i == this.difficultySelect[0]) {
                                    this.difficultyFlags[i] = true;
                                    TankCanvas.difficulty = i + 1;
                                    continue;
                                }
                                this.difficultyFlags[i] = false;
                            }
                            break;
                        }
                        case 1: {
                            action = this.navigate(this.vibrateSelect, key);
                            if (action != -1) break;
                            for (int i = 0; i < this.vibrateFlags.length; ++i) {
                                if (i == this.vibrateSelect[0]) {
                                    this.vibrateFlags[i] = true;
                                    TankCanvas.vibrateEnabled = i + 1;
                                    continue;
                                }
                                this.vibrateFlags[i] = false;
                            }
                        }
                    }
                    // action holds the option cursor's result, and key 6 gives -2 there as well,
                    // which returns to the root.
                    if (action == -2) {
                        this.mainState = 10;
                    }
                    break;
                }
                case 3: 
                case 4: {
                    // Keys 2 and 1 only start a page scroll. paintMainMenu runs it over several
                    // frames and clears the flag once the page is reached.
                    if (key == 2) {
                        this.nextPage = true;
                        this.pageDelta = 1;
                    }
                    if (key == 1) {
                        this.previousPage = true;
                        this.pageDelta = -1;
                    }
                    // Only key 6 returns to the root.
                    if (key == 7 || key != 6) break;
                    this.mainState = 10;
                    break;
                }
                case 0: {
                    // Key 7 returns 1, which makes handleKey free the main-menu images.
                    if (key == 7) {
                        return 1;
                    }
                    if (key == 6) {
                        this.mainState = 10;
                    }
                }
            }
        }
        // Code for "no action" that handleKey passes on.
        return -128;
    }

    /**
     * At the root, item 1 switches to state 102 and item 4 to state 103. Every other item becomes
     * baseSubState through setSubState: 0 is the grid list, 2 save, 3 tank switch, 5 return.
     */
    public int handleBaseKey(int key) {
        int action;
        if (this.baseState == 10) {
            // Mode 2: keys 1 and 2 step by one, and keys 3 and 4 jump by three.
            action = this.navigate(this.baseSelect, key);
            if (action == -1) {
                if (this.baseSelect[0] == 1) {
                    // setUIState switches screens at once and resets the new screen to its root.
                    this.setUIState((byte)102, 0);
                } else if (this.baseSelect[0] == 4) {
                    this.setUIState((byte)103, 0);
                } else {
                    this.baseState = -1;
                    this.setSubState(this.baseSelect[0]);
                }
            }
        } else {
            switch (this.baseSubState) {
                // This sub state has three levels: the list, the detail view (garageDetail) and
                // the confirmation (switchConfirm). Key 6 steps back one level.
                case 3: {
                    if (this.switchConfirm) {
                        if (key == 7) {
                            this.setTankFlag(this.garageSelect[0]);
                            this.switchConfirm = false;
                            this.garageDetail = false;
                            this.baseState = 10;
                        } else if (key == 6) {
                            this.switchConfirm = false;
                        }
                        break;
                    }
                    if (this.garageDetail) {
                        if (key == 7) {
                            this.switchConfirm = true;
                        } else if (key == 6) {
                            this.garageDetail = false;
                        }
                        break;
                    }
                    action = this.navigate(this.garageSelect, key);
                    if (action == -1) {
                        this.garageDetail = true;
                        break;
                    }
                    if (action != -2) break;
                    this.baseState = 10;
                    break;
                }
                case 2: {
                    if (this.saveDone) {
                        // Once the save message shows, any key except 0 closes it and returns to
                        // the root.
                        if (key != 0) {
                            this.saveDone = false;
                            this.baseState = 10;
                        }
                    } else if (key == 7) {
                        // saveDone is set only on success; a failed save leaves the confirm prompt
                        // up for another try.
                        if (this.saveProgress()) {
                            this.saveDone = true;
                        }
                    } else if (key == 6) {
                        this.baseState = 10;
                    }
                    break;
                }
                case 0: {
                    if (this.barracksPending) {
                        // The inner list pages the cells of the row chosen in the outer list.
                        action = this.moveCursor(this.barracksSlots[this.getCursorIndex(this.barracksSelect)], key);
                        // Cells past the open part of the grid send the in-page cursor back to 0.
                        // With shopRowCount 3 and shopLastCol 2 the limit is 2 * 5 + 2 = 12, so
                        // row 2, cell 2 (12) is reset.
                        if (this.getCursorIndex(this.barracksSelect) * 5 + this.getCursorIndex(this.barracksSlots[this.getCursorIndex(this.barracksSelect)]) >= (this.shopRowCount - 1) * 5 + this.shopLastCol) {
                            this.barracksSlots[this.getCursorIndex(this.barracksSelect)][0] = 0;
                        }
                        if (action == -1) {
                            byte col = this.getCursorIndex(this.barracksSelect);
                            byte row = this.getCursorIndex(this.barracksSlots[this.getCursorIndex(this.barracksSelect)]);
                            if (!this.isLocked(col, row)) {
                                this.barracksPending = false;
                                // The picked cell is returned as the outer index times the
                                // ownedGrid row length, plus the inner index: 1 and 2 with rows of
                                // 4 give 6. It is returned only when isLocked is false.
                                return col * ownedGrid[0].length + row;
                            }
                        } else if (action == -2) {
                            this.barracksPending = false;
                        }
                        break;
                    }
                    action = this.moveCursor(this.barracksSelect, key);
                    // Rows from shopRowCount on are closed; moving onto one sends the in-page
                    // cursor back to 0.
                    if (this.getCursorIndex(this.barracksSelect) >= this.shopRowCount) {
                        this.barracksSelect[0] = 0;
                    }
                    if (action == -1) {
                        this.barracksPending = true;
                        break;
                    }
                    if (action != -2) break;
                    this.baseState = 10;
                    break;
                }
                case 5: {
                    if (key == 7) {
                        // handleKey frees the base-menu images on -2.
                        return -2;
                    }
                    if (key != 6) break;
                    this.baseState = 10;
                }
            }
        }
        return -128;
    }

    /**
     * At the root, keys move through the tank list and then its four slot kinds. Inside a slot
     * they move through spare items, and a confirm runs checkPurchase, whose code opens a confirm
     * or one of the notice flags. The notices and the confirm each take over input until they are
     * closed. The method always returns -128.
     */
    public int handleModifyKey(int key) {
        int result = 0;
        int auxResult = 0;
        int checkValue = 0;
        if (this.equipState == 10) {
            if (this.equipDetail) {
                // The detail view moves over the four slot kinds of the picked tank; confirming
                // opens that slot's item list as equipSubState.
                result = this.moveCursor(this.equipSlots[this.equipSelect[0]], key);
                if (result == -1) {
                    this.equipState = -1;
                    this.setSubState(this.getCursorIndex(this.equipSlots[this.equipSelect[0]]));
                } else if (result == -2) {
                    this.equipDetail = false;
                }
            } else {
                // Mode 0: keys 3 and 4 pick the tank.
                result = this.navigate(this.equipSelect, key);
                if (result == -1) {
                    this.equipDetail = true;
                } else if (result == -2) {
                    // Returns to the base screen root, which also resizes the garage and modify
                    // tank lists.
                    this.setUIState((byte)101, 0);
                }
            }
        } else if (this.ammoFull) {
            // Each notice ignores key 0 and closes on any other key without doing anything else.
            if (key != 0) {
                this.ammoFull = false;
            }
        } else if (this.noSpace) {
            if (key != 0) {
                this.noSpace = false;
            }
        } else if (this.noMoney) {
            if (key != 0) {
                this.noMoney = false;
            }
        } else if (this.tooHeavy) {
            if (key != 0) {
                this.tooHeavy = false;
            }
        } else if (this.noRank) {
            if (key != 0) {
                this.noRank = false;
            }
        } else if (this.noSlot) {
            if (key != 0) {
                this.noSlot = false;
            }
        } else if (this.equipConfirm) {
            if (key == 7) {
                byte i = this.equipSelect[0];
                int j = this.getCursorIndex(this.equipSlots[i]);
                // The choice is worked out again from the cursor at confirm time, which is safe to
                // do only because equipConfirm takes every key until it closes.
                checkValue = j + 1 == 4 ? (this.getCursorIndex(this.equipSlotStates[j]) == 0 ? 1 : -1) : this.parseItemIndex(this.equipItemLists[j][this.getCursorIndex(this.equipSlotStates[j])]);
                this.applyEquipment(i, j + 1, checkValue);
                this.equipConfirm = false;
                // A special-ammo change goes back to the detail view; other slots stay in their
                // item list, which refreshUI has rebuilt.
                if (j + 1 == 4) {
                    this.equipState = 10;
                    this.equipDetail = true;
                }
            } else if (key == 6) {
                this.equipConfirm = false;
            }
        } else {
            switch (this.equipSubState) {
                case 0: 
                case 1: 
                case 2: 
                case 3: {
                    byte i = this.equipSelect[0];
                    byte j = this.getCursorIndex(this.equipSlots[i]);
                    result = this.moveCursor(this.equipSlotStates[j], key);
                    if (result == -1) {
                        // An empty list ignores the confirm key.
                        if (this.equipSlotStates[j][2] > 0) {
                            checkValue = j + 1 == 4 ? (this.getCursorIndex(this.equipSlotStates[j]) == 0 ? 1 : -1) : this.parseItemIndex(this.equipItemLists[j][this.getCursorIndex(this.equipSlotStates[j])]);
                            auxResult = this.checkPurchase(i, j + 1, checkValue);
                            System.out.println(new StringBuffer().append("check Value=").append(auxResult).toString());
                            if (auxResult == 1) {
                                this.equipConfirm = true;
                            } else if (auxResult == -3) {
                                this.ammoFull = true;
                            } else if (auxResult == -2) {
                                this.noMoney = true;
                            } else if (auxResult == -1) {
                                this.tooHeavy = true;
                            } else if (auxResult == -4) {
                                this.noRank = true;
                            } else if (auxResult == -6) {
                                this.noSlot = true;
                            } else {
                                this.noSpace = true;
                            }
                        }
                    } else if (result == -2) {
                        this.equipDetail = true;
                        this.equipState = 10;
                    }
                    // Runs after every key so the candidate column follows the item cursor.
                    this.refreshEquipmentLabels();
                    break;
                }
            }
        }
        return -128;
    }

    /**
     * Returns one of these codes. 1: the change may be made. -1: too heavy. -2: not enough funds.
     * -3: special-ammo slots already at 4. -4: rank too low. -6: no slot to remove. Otherwise it
     * returns the compatibility digit from adaptValue, and handleModifyKey shows anything but 1 as
     * noSpace. slotType is 1 for primary, 2 for secondary, 3 for engine and 4 for a special-ammo
     * slot; for slotType 4, itemId is +1 or -1.
     */
    public int checkPurchase(int idx, int slotType, int itemId) {
        int i;
        int result = 1;
        // For slotType 4, funds are checked against 20000 only when adding; removing checks only
        // that a slot exists.
        if (slotType == 4) {
            if (itemId == 1) {
                if (TankCanvas.tankData[idx][4] >= 4) {
                    return -3;
                }
                if (this.currentTank.stats[2] < 20000) {
                    return -2;
                }
            }
            if (itemId == -1 && TankCanvas.tankData[idx][4] == 0) {
                return -6;
            }
            return 1;
        }
        // The weight test runs on a copy, so a rejected change never touches TankCanvas.tankData.
        short[][] tempTankData = new short[TankCanvas.tankData.length][];
        for (i = 0; i < TankCanvas.tankData.length; ++i) {
            tempTankData[i] = new short[TankCanvas.tankData[i].length];
            for (int j = 0; j < TankCanvas.tankData[i].length; ++j) {
                tempTankData[i][j] = TankCanvas.tankData[i][j];
            }
        }
        tempTankData[idx][slotType] = (short)itemId;
        int engineLoad = ItemData.engineData[tempTankData[idx][3]][1];
        short baseWeight = ItemData.baseData[tempTankData[idx][0]][0];
        int firstWeight = ItemData.firstWeaponData[tempTankData[idx][1]][0];
        int secondWeight = 0;
        if (tempTankData[idx][2] != -1) {
            secondWeight = ItemData.secondWeaponData[tempTankData[idx][2]][0];
        }
        int engineWeight = ItemData.engineData[tempTankData[idx][3]][0];
        // Total weight above the engine's load (engineData column 1) fails. Base 300, primary 100,
        // no secondary and engine 150 give 550, so an engine load of 500 returns -1.
        if (baseWeight + firstWeight + secondWeight + engineWeight > engineLoad) {
            return -1;
        }
        System.out.println(new StringBuffer().append("####whichTank =").append(idx).toString());
        System.out.println(new StringBuffer().append("####equipType =").append(slotType).toString());
        System.out.println(new StringBuffer().append("####equipID =").append(itemId).toString());
        // The compatibility value comes from primary column 2, secondary column 1 or engine column
        // 3, and adaptValue picks this tank's digit.
        switch (slotType) {
            case 1: {
                result = this.adaptValue(idx, ItemData.firstWeaponData[itemId][2]);
                break;
            }
            case 2: {
                result = this.adaptValue(idx, ItemData.secondWeaponData[itemId][1]);
                break;
            }
            case 3: {
                result = this.adaptValue(idx, ItemData.engineData[itemId][3]);
            }
        }
        // The rank test runs after the compatibility lookup, so -4 wins over a bad compatibility
        // digit but -1 wins over both.
        switch (slotType) {
            case 1: {
                if (this.currentTank.stats[1] < ItemData.firstWeaponData[itemId][7]) {
                    return -4;
                }
                break;
            }
            case 2: {
                if (this.currentTank.stats[1] < ItemData.secondWeaponData[itemId][5]) {
                    return -4;
                }
                break;
            }
            case 3: {
                if (this.currentTank.stats[1] < ItemData.engineData[itemId][7]) {
                    return -4;
                }
            }
        }
        return result;
    }

    /**
     * Picks one decimal digit of val for tank idx: tank 0 the ones digit, tank 1 the tens, tank 2
     * the hundreds. For val 101, tanks 0 and 2 get 1 and tank 1 gets 0, which handleModifyKey
     * shows as noSpace. Any other idx returns 1.
     */
    public int adaptValue(int idx, int val) {
        System.out.println(new StringBuffer().append("adapt value =").append(val).toString());
        switch (idx) {
            case 1: {
                return val % 100 / 10;
            }
            case 2: {
                return val / 100;
            }
            case 0: {
                return val % 100 % 10;
            }
        }
        return 1;
    }

    /**
     * Locked when any cell before row, in column col or any lower column, is 0. isLocked(1, 2)
     * checks ownedGrid[1][1], [1][0], [0][1] and [0][0]. Row 0 is never locked, because the inner
     * loop does not run.
     */
    public boolean isLocked(int col, int row) {
        int i = col;
        while (i >= 0) {
            for (int j = row - 1; j >= 0; --j) {
                if (ownedGrid[i][j] != 0) continue;
                return true;
            }
            --i;
        }
        return false;
    }

    /**
     * Types 1 to 3 write the item index straight into tankData. For type 4, each added slot costs
     * 20000 and each removed slot refunds 20000.
     */
    public void applyEquipment(int tankIdx, int type, int value) {
        switch (type) {
            case 1: 
            case 2: 
            case 3: {
                TankCanvas.tankData[tankIdx][type] = (short)value;
                break;
            }
            case 4: {
                // The balance is kept between 0 and 299999 + stats[1] * 100000; stats[1] = 2 caps
                // it at 499999.
                this.currentTank.stats[2] = this.currentTank.stats[2] - value * 20000;
                if (this.currentTank.stats[2] < 0) {
                    this.currentTank.stats[2] = 0;
                }
                if (this.currentTank.stats[2] > 299999 + this.currentTank.stats[1] * 100000) {
                    this.currentTank.stats[2] = 299999 + this.currentTank.stats[1] * 100000;
                }
                // The slot count is kept at 0 or more; the upper limit of 4 is enforced earlier by
                // checkPurchase.
                TankCanvas.tankData[tankIdx][type] += value;
                if (TankCanvas.tankData[tankIdx][type] >= 0) break;
                TankCanvas.tankData[tankIdx][type] = 0;
            }
        }
        this.refreshUI();
    }

    /**
     * Checks the price (primary column 3, secondary 2, engine 4), adds one to the owned count and
     * subtracts the price, keeping the balance within the same cap as applyEquipment. Returns
     * false with nothing changed when funds fall short. An unknown typeIdx costs 0 and still
     * returns true.
     */
    public boolean buyItem(int typeIdx, int itemIdx) {
        int costValue = 0;
        switch (typeIdx) {
            case 0: {
                costValue = ItemData.firstWeaponData[itemIdx][3];
                if (this.currentTank.stats[2] < costValue) {
                    return false;
                }
                ItemData.firstWeaponData[itemIdx][5]++;
                break;
            }
            case 1: {
                costValue = ItemData.secondWeaponData[itemIdx][2];
                if (this.currentTank.stats[2] < costValue) {
                    return false;
                }
                ItemData.secondWeaponData[itemIdx][4]++;
                break;
            }
            case 2: {
                costValue = ItemData.engineData[itemIdx][4];
                if (this.currentTank.stats[2] < costValue) {
                    return false;
                }
                ItemData.engineData[itemIdx][6]++;
                break;
            }
        }
        this.currentTank.stats[2] -= costValue;
        if (this.currentTank.stats[2] < 0) {
            this.currentTank.stats[2] = 0;
        }
        if (this.currentTank.stats[2] > 299999 + this.currentTank.stats[1] * 100000) {
            this.currentTank.stats[2] = 299999 + this.currentTank.stats[1] * 100000;
        }
        this.refreshUI();
        return true;
    }

    /**
     * Lowers the owned count (not below 0) and adds the refund from primary column 4, secondary
     * column 3 or engine column 5, then applies the same balance cap as buyItem.
     */
    public void sellItem(int typeIdx, int itemIdx) {
        int refund = 0;
        switch (typeIdx) {
            case 0: {
                ItemData.firstWeaponData[itemIdx][5]--;
                if (ItemData.firstWeaponData[itemIdx][5] < 0) {
                    ItemData.firstWeaponData[itemIdx][5] = 0;
                }
                refund = ItemData.firstWeaponData[itemIdx][4];
                break;
            }
            case 1: {
                ItemData.secondWeaponData[itemIdx][4]--;
                if (ItemData.secondWeaponData[itemIdx][4] < 0) {
                    ItemData.secondWeaponData[itemIdx][4] = 0;
                }
                refund = ItemData.secondWeaponData[itemIdx][3];
                break;
            }
            case 2: {
                ItemData.engineData[itemIdx][6]--;
                if (ItemData.engineData[itemIdx][6] < 0) {
                    ItemData.engineData[itemIdx][6] = 0;
                }
                refund = ItemData.engineData[itemIdx][5];
            }
        }
        this.currentTank.stats[2] += refund;
        if (this.currentTank.stats[2] < 0) {
            this.currentTank.stats[2] = 0;
        }
        if (this.currentTank.stats[2] > 299999 + this.currentTank.stats[1] * 100000) {
            this.currentTank.stats[2] = 299999 + this.currentTank.stats[1] * 100000;
        }
        this.refreshUI();
    }

    /**
     * which 0 gives the price and 1 the sell refund, the same columns buyItem and sellItem use,
     * and 2 gives the description text. An unknown type or which gives "0".
     */
    public String getItemStat(String text, int which) {
        String priceStr = "0";
        String attrStr = "0";
        String descStr = "0";
        int typeIdx = this.parseFirstDigit(text);
        int itemIdx = this.parseItemIndex(text);
        switch (typeIdx) {
            case 0: {
                priceStr = String.valueOf(ItemData.firstWeaponData[itemIdx][3]);
                attrStr = String.valueOf(ItemData.firstWeaponData[itemIdx][4]);
                descStr = ItemData.firstWeaponDescs[itemIdx];
                break;
            }
            case 1: {
                priceStr = String.valueOf(ItemData.secondWeaponData[itemIdx][2]);
                attrStr = String.valueOf(ItemData.secondWeaponData[itemIdx][3]);
                descStr = ItemData.secondWeaponDescs[itemIdx];
                break;
            }
            case 2: {
                priceStr = String.valueOf(ItemData.engineData[itemIdx][4]);
                attrStr = String.valueOf(ItemData.engineData[itemIdx][5]);
                descStr = ItemData.engineDescs[itemIdx];
            }
        }
        switch (which) {
            case 0: {
                return priceStr;
            }
            case 1: {
                return attrStr;
            }
            case 2: {
                return descStr;
            }
        }
        return "0";
    }

    public int handleShopKey(int key) {
        // The toggle is checked before every other state, so key 42 also works during the sell
        // confirm, and while expanded every other key is ignored.
        if (key == 42 && !this.showingSmsPrompt) {
            this.descriptionExpanded = !this.descriptionExpanded;
        }
        if (this.descriptionExpanded) {
            return -128;
        }
        if (this.sellConfirm) {
            if (key == 7) {
                // sellLines entries carry their type in the first digit and the item index after
                // it.
                int typeIdx = this.parseFirstDigit(sellLines[this.getCursorIndex(this.sellSelect)]);
                int itemIdx = this.parseItemIndex(sellLines[this.getCursorIndex(this.sellSelect)]);
                this.sellItem(typeIdx, itemIdx);
                this.sellConfirm = false;
            } else if (key == 6) {
                this.sellConfirm = false;
            }
            return -128;
        }
        if (this.shopState == 10) {
            // Mode 0 switches tabs on keys 3 and 4. The same key then goes to the active tab's
            // paged cursor, which moves on 1 and 2.
            int action = this.navigate(this.upgradeSelectState, key);
            switch (this.upgradeSelectState[0]) {
                case 0: {
                    action = this.moveCursor(this.upgradeCursor, key);
                    if (action != -1) break;
                    this.shopState = -1;
                    // setSubState has no branch for 102, so shopSubState keeps its starting value
                    // 0, the only sub state this handler serves.
                    this.setSubState((byte)1);
                    break;
                }
                case 1: {
                    action = this.moveCursor(this.sellSelect, key);
                    // The sell confirm opens only when the list has at least one page.
                    if (action != -1 || this.sellSelect[2] <= 0) break;
                    this.sellConfirm = true;
                }
            }
            // -2 from either tab's cursor returns to the base screen.
            if (action == -2) {
                this.setUIState((byte)101, 0);
            }
        } else {
            if (this.noMoney) {
                // Either key swaps the notice for the SMS prompt, after TankCanvas prepares
                // message text 1.
                if (key == 6 || key == 7) {
                    this.noMoney = false;
                    this.showingSmsPrompt = true;
                    TankCanvas.textIndex = 1;
                    TankCanvas.splitMessageText();
                }
                return -128;
            }
            if (this.showingSmsPrompt) {
                if (key == 6) {
                    this.showingSmsPrompt = false;
                } else if (key == 7) {
                    // Only a true result from TankCanvas.checkSmsKey adds 100000 to
                    // TankCanvas.hero.stats[2]; the prompt closes either way.
                    if (TankCanvas.checkSmsKey(TankCanvas.smsBodies[TankCanvas.textIndex], TankCanvas.smsRepeatCount)) {
                        TankCanvas.hero.stats[2] = TankCanvas.hero.stats[2] + 100000;
                    }
                    this.showingSmsPrompt = false;
                }
                return -128;
            }
            // buyConfirm guards the buy confirmation for the item at the cursor. If payment
            // fails, noMoney is raised.
            if (this.buyConfirm) {
                if (key == 7) {
                    byte i = this.getCursorIndex(this.upgradeCursor);
                    if (!this.buyItem(i, this.parseItemIndex(upgradeLines[i][this.getCursorIndex(this.upgradeSlots[i])]))) {
                        this.noMoney = true;
                    }
                    this.buyConfirm = false;
                } else if (key == 6) {
                    this.buyConfirm = false;
                }
                return -128;
            }
            switch (this.shopSubState) {
                case 0: {
                    // Pages the items of the type picked in upgradeCursor.
                    int action = this.moveCursor(this.upgradeSlots[this.getCursorIndex(this.upgradeCursor)], key);
                    if (action == -1) {
                        // An empty type list ignores the confirm key.
                        if (this.upgradeSlots[this.getCursorIndex(this.upgradeCursor)][2] > 0) {
                            this.buyConfirm = true;
                        }
                        break;
                    }
                    if (action != -2) break;
                    this.shopState = 10;
                }
            }
        }
        return -128;
    }

    /**
     * Background and border come first, so the screen's own frames and overlays are drawn over
     * them.
     */
    public void paint(Graphics g) {
        g.setFont(this.font);
        this.paintBackground(g);
        this.paintBorder(g);
        switch (uiState) {
            case 100: {
                this.paintMainMenu(g);
                break;
            }
            case 101: {
                this.paintBaseMenu(g);
                break;
            }
            case 103: {
                this.paintModifyMenu(g);
                break;
            }
            case 102: {
                this.paintShop(g);
            }
        }
    }

    /**
     * Clears to black, then draws the selection markers of the active list at the centre of each
     * of its layout rectangles: one frame for the selected item and another for the rest.
     */
    public void paintBackground(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        switch (uiState) {
            case 100: {
                int[][] markInfo;
                int j;
                if (this.mainState == 10) {
                    this.paintHud(g);
                    markInfo = this.getFrameRects(1, 0, 0);
                    // Needs frame (1, 0, 0) to hold at least as many marker rectangles as
                    // mainSelect has items.
                    for (j = 0; j < this.mainSelect[1]; ++j) {
                        if (this.mainSelect[0] == j) {
                            this.drawFrame(g, 0, 0, 1, markInfo[j][1] + markInfo[j][3] / 2, markInfo[j][2] + markInfo[j][4] / 2);
                            continue;
                        }
                        this.drawFrame(g, 0, 0, 0, markInfo[j][1] + markInfo[j][3] / 2, markInfo[j][2] + markInfo[j][4] / 2);
                    }
                    break;
                }
                this.paintHud(g);
                break;
            }
            case 101: {
                int i;
                int[][] markInfo;
                // The base root and the save and return prompts share a flat fill with the
                // baseSelect markers. The garage sub state draws the HUD, plus tank markers while
                // not in detail view.
                if (this.baseState != 10 && this.baseSubState != 2 && this.baseSubState != 5) {
                    switch (this.baseSubState) {
                        case 3: {
                            this.paintHud(g);
                            if (this.garageDetail) break;
                            markInfo = this.getFrameRects(2, 2, 0);
                            for (i = 0; i < this.garageSelect[1]; ++i) {
                                if (this.garageSelect[0] == i) {
                                    this.drawFrame(g, 0, 0, 9, markInfo[i][1] + markInfo[i][3] / 2, markInfo[i][2] + markInfo[i][4] / 2);
                                    continue;
                                }
                                this.drawFrame(g, 0, 0, 8, markInfo[i][1] + markInfo[i][3] / 2, markInfo[i][2] + markInfo[i][4] / 2);
                            }
                            break;
                        }
                    }
                    break;
                }
                // A plain colour fill laid over the black one.
                g.setColor(4144696);
                g.fillRect(0, 0, 240, 320);
                markInfo = this.getFrameRects(2, 0, 0);
                for (i = 0; i < this.baseSelect[1]; ++i) {
                    if (this.baseSelect[0] == i) {
                        this.drawFrame(g, 0, 0, 3, markInfo[i][1] + markInfo[i][3] / 2, markInfo[i][2] + markInfo[i][4] / 2);
                        continue;
                    }
                    this.drawFrame(g, 0, 0, 2, markInfo[i][1] + markInfo[i][3] / 2, markInfo[i][2] + markInfo[i][4] / 2);
                }
                break;
            }
            case 102: {
                int[][] markInfo;
                int i;
                // Shop markers show only at the root; the sub screen draws its own frames in
                // paintShop.
                if (this.shopState != 10) break;
                markInfo = this.getFrameRects(3, 0, 0);
                for (i = 0; i < this.upgradeSelectState[1]; ++i) {
                    if (this.upgradeSelectState[0] == i) {
                        this.drawFrame(g, 0, 0, 9, markInfo[i][1] + markInfo[i][3] / 2, markInfo[i][2] + markInfo[i][4] / 2);
                        continue;
                    }
                    this.drawFrame(g, 0, 0, 8, markInfo[i][1] + markInfo[i][3] / 2, markInfo[i][2] + markInfo[i][4] / 2);
                }
                break;
            }
            case 103: {
                int[][] markInfo;
                int i;
                this.paintHud(g);
                // Tank markers show only on the tank list, not in the detail view or an item list.
                if (this.equipState != 10 || this.equipDetail) break;
                markInfo = this.getFrameRects(2, 2, 0);
                for (i = 0; i < this.equipSelect[1]; ++i) {
                    if (this.equipSelect[0] == i) {
                        this.drawFrame(g, 0, 0, 9, markInfo[i][1] + markInfo[i][3] / 2, markInfo[i][2] + markInfo[i][4] / 2);
                        continue;
                    }
                    this.drawFrame(g, 0, 0, 8, markInfo[i][1] + markInfo[i][3] / 2, markInfo[i][2] + markInfo[i][4] / 2);
                }
            }
        }
    }

    public void paintBorder(Graphics g) {
        // Frame (0, 1, 0) drawn at the screen anchor on every screen.
        this.drawFrame(g, 0, 1, 0, 120, 160);
    }

    /**
     * At the root it draws the tab frame, the balance and either the type labels or the sell list,
     * plus the sell confirm with its refund. In the buy list it draws the items, the description
     * panel and any overlay: buy confirm, notice or the full-screen SMS prompt.
     */
    private void paintShop(Graphics g) {
        int[][] markInfo;
        if (this.shopState == 10) {
            this.drawFrame(g, 3, 0, 0, 120, 160);
            this.drawFrame(g, 0, 6, this.upgradeSelectState[0], 120, 160);
            markInfo = this.getFrameRects(3, 0, 0);
            // The balance goes in the tab frame's third marker rectangle, right-aligned by
            // drawDigits.
            this.drawDigits(g, String.valueOf(this.currentTank.stats[2]), markInfo[2], 0);
            switch (this.upgradeSelectState[0]) {
                case 0: {
                    // Buy-tab labels are centred on the rows starting at rectangle 3.
                    this.drawList(g, this.upgradeCursor, markInfo, 3, 7, 11, upgradeLabels, 2, 0);
                    break;
                }
                case 1: {
                    this.drawList(g, this.sellSelect, markInfo, 3, 7, 11, sellLines, 0, 0);
                }
            }
            if (this.sellConfirm) {
                this.paintMessage(g, new StringBuffer().append(sellPrompt.substring(0, sellPrompt.indexOf('$'))).append(this.getItemStat(sellLines[this.getCursorIndex(this.sellSelect)], 1)).append(sellPrompt.substring(sellPrompt.indexOf('$') + 1)).toString());
            }
        } else {
            switch (this.shopSubState) {
                case 0: {
                    this.drawFrame(g, 3, 1, 0, 120, 160);
                    markInfo = this.getFrameRects(3, 1, 0);
                    this.drawDigits(g, String.valueOf(this.currentTank.stats[2]), markInfo[0], 1);
                    this.drawList(g, this.upgradeSlots[this.getCursorIndex(this.upgradeCursor)], markInfo, 1, 4, 8, upgradeLines[this.getCursorIndex(this.upgradeCursor)], 0, 0);
                    String attrStr = this.getItemStat(upgradeLines[this.getCursorIndex(this.upgradeCursor)][this.getCursorIndex(this.upgradeSlots[this.getCursorIndex(this.upgradeCursor)])], 2);
                    if (this.descriptionExpanded) {
                        // Grows until the panel can hold the wrapped description: text 300 px wide
                        // in a 150 px box grows to (2 + 1) * font height.
                        if (this.scrollOffset < (this.font.stringWidth(attrStr) / markInfo[7][3] + 1) * this.font.getHeight()) {
                            this.scrollOffset += 6;
                        }
                        this.paintScrollLabel(g, markInfo[7], attrStr);
                    } else if (this.scrollOffset > 0) {
                        this.scrollOffset -= 9;
                        this.paintScrollLabel(g, markInfo[7], attrStr);
                    } else {
                        this.drawMarquee(g, markInfo[7], attrStr);
                    }
                    if (this.buyConfirm) {
                        // The buy prompt shows the price (which 0); the sell prompt above uses the
                        // refund (which 1).
                        this.paintMessage(g, new StringBuffer().append(buyPrompt.substring(0, buyPrompt.indexOf('$'))).append(this.getItemStat(upgradeLines[this.getCursorIndex(this.upgradeCursor)][this.getCursorIndex(this.upgradeSlots[this.getCursorIndex(this.upgradeCursor)])], 0)).append(buyPrompt.substring(buyPrompt.indexOf('$') + 1)).toString());
                    }
                    if (this.noMoney) {
                        this.drawTooltip(g, "\u6ca1\u6709\u8db3\u591f\u7684\u529f\u52cb\uff01", 120, 160);
                    }
                    if (this.showingSmsPrompt) {
                        // The SMS prompt is drawn last over a full black fill, so it covers the
                        // whole shop screen.
                        g.setClip(0, 0, 240, 320);
                        g.setColor(0);
                        g.fillRect(0, 0, 240, 320);
                        g.setColor(255, 255, 0);
                        g.drawString("取消", 0, 300, 0);
                        g.drawString("确定", 210, 300, 0);
                        TankCanvas.drawScrollText(g, TankCanvas.smsTexts[TankCanvas.textIndex], 20, 20, 200, 200, 0);
                    }
                }
            }
        }
    }

    /**
     * Raises the top edge by scrollOffset and adds the same amount to the height, so the bottom
     * edge stays in place while the panel grows upward.
     */
    private void paintScrollLabel(Graphics g, int[] markInfo, String fullText) {
        this.fillPanel(g, new int[]{-1, markInfo[1], markInfo[2] - this.scrollOffset, markInfo[3], markInfo[4] + this.scrollOffset});
        this.drawScrollText(g, fullText, new int[]{-1, markInfo[1], markInfo[2] - this.scrollOffset, markInfo[3], markInfo[4] + this.scrollOffset}, 2);
    }

    /**
     * One fill and two outlines, the second shifted 1 px right and 1 px up.
     */
    public void fillPanel(Graphics g, int[] markInfo) {
        g.setColor(9143904);
        g.fillRect(markInfo[1], markInfo[2], markInfo[3], markInfo[4]);
        g.setColor(4210477);
        g.drawRect(markInfo[1], markInfo[2], markInfo[3], markInfo[4]);
        g.setColor(12435888);
        g.drawRect(markInfo[1] + 1, markInfo[2] - 1, markInfo[3], markInfo[4]);
    }

    /**
     * Left-pads with spaces to totalLen: "12" with 4 gives "  12". Null or empty gives totalLen
     * spaces, and longer strings come back unchanged.
     */
    private String padString(String value, int totalLen) {
        int len = 0;
        if (value == null || value.length() == 0) {
            value = "";
            for (int i = 0; i < totalLen; ++i) {
                value = new StringBuffer().append(value).append(" ").toString();
            }
        }
        len = value.length();
        if (len < totalLen) {
            for (int i = 0; i < totalLen - len; ++i) {
                value = new StringBuffer().append(" ").append(value).toString();
            }
        }
        return value;
    }

    /**
     * Copies the Vector into a new array, so the caller may clear the Vector afterwards.
     */
    public String[] toStringArray(Vector items) {
        if (items.size() == 0) {
            return new String[0];
        }
        String[] res = new String[items.size()];
        for (int i = 0; i < res.length; ++i) {
            res[i] = (String)items.elementAt(i);
        }
        return res;
    }

    /**
     * At the root it draws the menu frame, the item frame and either the exit confirm or the
     * default buttons. Sub states draw the crawling title (0), the settings rows (2) or a paged
     * help or about text (3, 4).
     */
    private void paintMainMenu(Graphics g) throws NullPointerException {
        int oldColor = g.getColor();
        boolean[] selFlags = new boolean[]{false, false, false};
        if (this.mainState == 10) {
            this.drawFrame(g, 1, 0, 0, 120, 160);
            if (!this.hasSave && this.mainSelect[0] == 1) {
                this.drawFrame(g, 0, 3, 5, 120, 160);
            } else {
                this.drawFrame(g, 0, 3, this.mainSelect[0], 120, 160);
            }
            if (this.exitConfirm) {
                this.paintMessage(g, "确定退出本游戏吗？");
                this.paintButton(g, 1);
            } else {
                this.paintButton(g, 3);
            }
            return;
        } else {
            int i;
            int[][] markInfo;
            String text;
            switch (this.subState) {
                case 0: {
                    this.drawFrame(g, 1, 1, 0, 120, 160);
                    markInfo = this.getFrameRects(1, 1, 0);
                    this.drawScrollText(g, this.helpTitle, markInfo[0], 3);
                    break;
                }
                case 2: {
                    this.drawFrame(g, 1, 3, 0, 120, 160);
                    markInfo = this.getFrameRects(1, 3, 0);
                    // Labels use rectangles 0 and 1, the focused row's highlight uses rectangles 6
                    // and up, and the option rows use rectangles 3 and 4.
                    for (i = 0; i < this.settingsLabels.length; ++i) {
                        g.drawString(this.settingsLabels[i], markInfo[i][1], markInfo[i][2], Graphics.TOP | Graphics.LEFT);
                    }
                    for (i = 0; i < this.settingsSelect[1]; ++i) {
                        if (i == this.settingsSelect[0]) {
                            this.paintHighlight(g, markInfo[i + 6]);
                            selFlags[i] = true;
                            continue;
                        }
                        selFlags[i] = false;
                    }
                    this.drawOptions(g, this.difficultySelect, markInfo[3], this.difficultyNames, this.difficultyFlags, selFlags[0]);
                    this.drawOptions(g, this.vibrateSelect, markInfo[4], this.switchNames, this.vibrateFlags, selFlags[1]);
                    break;
                }
                case 4: 
                case 3: {
                    this.drawFrame(g, 1, 4, 0, 120, 160);
                    markInfo = this.getFrameRects(1, 4, 0);
                    if (this.subState == 3) {
                        text = this.helpText;
                        g.drawString("帮  助", markInfo[0][1], markInfo[0][2], Graphics.TOP | Graphics.LEFT);
                    } else {
                        text = this.aboutText;
                        g.drawString("关  于", markInfo[0][1], markInfo[0][2], Graphics.TOP | Graphics.LEFT);
                    }
                    // Only one scroll request runs at a time; with none pending, the text is drawn
                    // at its current offset.
                    if (this.previousPage) {
                        if (this.drawScrollText(g, text, markInfo[1], -1)) {
                            this.previousPage = false;
                            this.pageDelta = 0;
                        }
                    } else if (this.nextPage) {
                        if (this.drawScrollText(g, text, markInfo[1], 1)) {
                            this.nextPage = false;
                            this.pageDelta = 0;
                        }
                    } else {
                        this.drawScrollText(g, text, markInfo[1], 0);
                    }
                    // Page indicator "current/total", drawn 50 px to the right of the title.
                    g.drawString(new StringBuffer().append("").append(this.pageIndex + 1).append("/").append(this.pageCount).toString(), markInfo[0][1] + 50, markInfo[0][2], Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        g.setColor(oldColor);
    }

    /**
     * The garage sub state draws either a tank's stat bars and special-ammo count, or its
     * fitted-item names and the switch confirm. The grid sub state draws the outer row list or the
     * inner cell list. The root, save and return states draw the header with its prompts and
     * buttons.
     */
    public void paintBaseMenu(Graphics g) {
        int i;
        int[][] markInfo;
        int j;
        int unitsFilled;
        int oldColor = g.getColor();
        if (this.baseState != 10 && this.baseSubState != 2 && this.baseSubState != 5) {
            switch (this.baseSubState) {
                case 3: {
                    if (this.garageDetail) {
                        this.drawFrame(g, 1, 3, 0, 120, 160);
                        markInfo = this.getFrameRects(1, 3, 0);
                        for (i = 0; i < garageLabels.length; ++i) {
                            g.drawString(garageLabels[i], markInfo[i][1], markInfo[i][2], Graphics.TOP | Graphics.LEFT);
                            g.setColor(15465652);
                            // Only the part after the first '-' of each name is shown; a name
                            // without '-' is shown whole.
                            g.drawString(equipNames[this.garageSelect[0]][i].substring(equipNames[this.garageSelect[0]][i].indexOf('-') + 1), markInfo[i + 3][1], markInfo[i + 3][2], Graphics.TOP | Graphics.LEFT);
                            g.setColor(oldColor);
                        }
                        if (this.switchConfirm) {
                            this.paintMessage(g, "确定换乘该辆坦克吗？");
                        }
                        break;
                    }
                    this.drawFrame(g, 2, 2, 0, 120, 160);
                    this.drawFrame(g, 0, 5, this.garageSelect[0], 120, 160);
                    markInfo = this.getFrameRects(2, 2, 0);
                    this.drawStringList(g, statLabels, markInfo[3], 0, 0);
                    for (i = 0; i < 4; ++i) {
                        j = 0;
                        // Cells fill by rounding up: firepower 20 with capacity 8 gives 20 / 8 = 2
                        // with remainder 4, so 3 of the 10 cells.
                        unitsFilled = tankStats[this.garageSelect[0]][i] / statCapacity[i];
                        if (tankStats[this.garageSelect[0]][i] % statCapacity[i] != 0) {
                            ++unitsFilled;
                        }
                        for (j = 0; j < 10; ++j) {
                            if (j < unitsFilled) {
                                this.drawFrame(g, 0, 0, 12, markInfo[i + 4][1] + j * 10 + 5, markInfo[i + 4][2] + markInfo[i + 4][4] / 2);
                                continue;
                            }
                            // Row 2 also marks cells with frame 13, up to getLoad * 10 / 1100
                            // plus 1 when there is a remainder. An attack of 500 marks cells up to
                            // index 5.
                            if (i != 2 || j > this.currentTank.getLoad(this.garageSelect[0]) * 10 / 1100 + (this.currentTank.getLoad(this.garageSelect[0]) % 1100 > 0 ? 1 : 0)) continue;
                            this.drawFrame(g, 0, 0, 13, markInfo[i + 4][1] + j * 10 + 5, markInfo[i + 4][2] + markInfo[i + 4][4] / 2);
                        }
                        // The value goes in a box 20 px wide starting at the right edge of the
                        // bar's rectangle.
                        this.drawDigits(g, String.valueOf(tankStats[this.garageSelect[0]][i]), new int[]{-1, markInfo[i + 4][1] + markInfo[i + 4][3], markInfo[i + 4][2], 20, 8}, 0);
                    }
                    this.drawStringList(g, specialAmmoLabel, markInfo[8], 0, 0);
                    this.drawDigits(g, tankAmmoSlots[this.garageSelect[0]][0], markInfo[9], 0);
                    break;
                }
                case 0: {
                    if (this.barracksPending) {
                        this.drawFrame(g, 2, 1, 1, 120, 160);
                        markInfo = this.getFrameRects(2, 1, 1);
                        j = 0;
                        // On the last open row, cells from shopLastCol on are drawn grey. The 16
                        // bit keeps the value nonzero, and drawList reads only the low four bits.
                        if (this.getCursorIndex(this.barracksSelect) == this.shopRowCount - 1) {
                            j = 16 | this.shopLastCol;
                        }
                        this.drawList(g, this.barracksSlots[this.getCursorIndex(this.barracksSelect)], markInfo, 5, 0, 10, upgradeDescriptions[this.getCursorIndex(this.barracksSelect)], 0, j);
                        for (i = 0; i < 4; ++i) {
                            // The four cell counts of the chosen row go in rectangles 10 to 13.
                            this.drawDigits(g, gridLabels[this.getCursorIndex(this.barracksSelect)][i], markInfo[10 + i], 1);
                        }
                        break;
                    }
                    this.drawFrame(g, 2, 1, 0, 120, 160);
                    markInfo = this.getFrameRects(2, 1, 0);
                    // Rows from shopRowCount on are drawn grey; drawList compares against the
                    // row's position within the page.
                    this.drawList(g, this.barracksSelect, markInfo, 5, 0, 10, upgradeNames, 2, this.shopRowCount);
                }
            }
            g.setColor(oldColor);
            return;
        }
        this.drawFrame(g, 2, 0, 0, 120, 160);
        this.drawFrame(g, 0, 4, this.baseSelect[0], 120, 160);
        markInfo = this.getFrameRects(2, 0, 0);
        // Labels and values go in the frame's marker rectangles 6 and 7 and line up by position.
        this.drawStringList(g, headerLabels, markInfo[6], 0, 15465652);
        this.drawStringList(g, headerValues, markInfo[7], 0, 15465652);
        if (this.baseState != 10) {
            if (this.baseSubState == 2) {
                if (this.saveDone) {
                    this.drawTooltip(g, "\u5b58\u50a8\u6210\u529f\uff01", 120, 160);
                } else {
                    this.paintMessage(g, "确定要存储当前进度吗？");
                }
            } else if (this.baseSubState == 5) {
                this.paintMessage(g, "确定返回主菜单吗？");
            }
            this.paintButton(g, 1);
        }
    }

    /**
     * Fills the first marker rectangle of frame (0, 0, 6) and draws the message pinned to its top;
     * long messages are clipped, not scrolled.
     */
    public void paintMessage(Graphics g, String msg) {
        int[][] markInfo = this.getFrameRects(0, 0, 6);
        this.fillPanel(g, markInfo[0]);
        this.drawScrollText(g, msg, markInfo[0], 2);
    }

    private void paintButton(Graphics g, int id) {
        // id selects the button frame in state 2 of group 0.
        this.drawFrame(g, 0, 2, id, 120, 160);
    }

    public void paintHighlight(Graphics g, int[] markInfo) {
        // Centres frame 10 on the rectangle.
        this.drawFrame(g, 0, 0, 10, markInfo[1] + markInfo[3] / 2, markInfo[2] + markInfo[4] / 2);
    }

    public void paintHud(Graphics g) {
        // Drawn at the screen anchor wherever the HUD frame is needed.
        this.drawFrame(g, 0, 0, 14, 120, 160);
    }

    /**
     * The tank list draws stat bars as the garage does. The detail view draws the selected slot's
     * info line and the four slot kinds. An item list draws the slot's labels, stats and items,
     * then at most one overlay.
     */
    private void paintModifyMenu(Graphics g) {
        if (this.equipState == 10) {
            int[][] markInfo;
            if (this.equipDetail) {
                this.drawFrame(g, 4, 0, 0, 120, 160);
                markInfo = this.getFrameRects(4, 0, 0);
                int[][] msgInfo = this.getFrameRects(0, 0, 11);
                // The info line follows the slot cursor of the picked tank.
                this.drawScrollText(g, tankInfoLines[this.equipSelect[0]][this.getCursorIndex(this.equipSlots[this.equipSelect[0]])], msgInfo[0], 2);
                this.drawList(g, this.equipSlots[this.equipSelect[0]], markInfo, 2, 5, 8, equipmentNames, 0, 0);
            } else {
                int i;
                int j;
                int unitsFilled;
                this.drawFrame(g, 2, 2, 0, 120, 160);
                this.drawFrame(g, 0, 5, this.equipSelect[0], 120, 160);
                markInfo = this.getFrameRects(2, 2, 0);
                this.drawStringList(g, statLabels, markInfo[3], 0, 0);
                for (i = 0; i < 4; ++i) {
                    j = 0;
                    unitsFilled = tankStats[this.equipSelect[0]][i] / statCapacity[i];
                    if (tankStats[this.equipSelect[0]][i] % statCapacity[i] != 0) {
                        ++unitsFilled;
                    }
                    for (j = 0; j < 10; ++j) {
                        if (j < unitsFilled) {
                            this.drawFrame(g, 0, 0, 12, markInfo[i + 4][1] + j * 10 + 5, markInfo[i + 4][2] + markInfo[i + 4][4] / 2);
                            continue;
                        }
                        if (i != 2 || j > this.currentTank.getLoad(this.equipSelect[0]) * 10 / 1100 + (this.currentTank.getLoad(this.equipSelect[0]) % 1100 > 0 ? 1 : 0)) continue;
                        this.drawFrame(g, 0, 0, 13, markInfo[i + 4][1] + j * 10 + 5, markInfo[i + 4][2] + markInfo[i + 4][4] / 2);
                    }
                    this.drawDigits(g, String.valueOf(tankStats[this.equipSelect[0]][i]), new int[]{-1, markInfo[i + 4][1] + markInfo[i + 4][3], markInfo[i + 4][2], 20, 8}, 0);
                }
                this.drawStringList(g, specialAmmoLabel, markInfo[8], 0, 0);
                this.drawDigits(g, tankAmmoSlots[this.equipSelect[0]][0], markInfo[9], 0);
            }
        } else {
            int[][] markInfo;
            this.drawFrame(g, 4, 0, 0, 120, 160);
            markInfo = this.getFrameRects(4, 0, 0);
            switch (this.getCursorIndex(this.equipSlots[this.equipSelect[0]])) {
                case 0: {
                    this.drawStringList(g, firstWeaponLabels, markInfo[0], 1, 0);
                    this.drawStringList(g, this.firstWeaponStats, markInfo[1], 0, 15465652);
                    this.drawList(g, this.equipSlotStates[0], markInfo, 2, 5, 8, this.equipItemLists[0], 0, 0);
                    break;
                }
                case 1: {
                    this.drawStringList(g, secondWeaponLabels, markInfo[0], 1, 0);
                    this.drawStringList(g, this.secondWeaponStats, markInfo[1], 0, 15465652);
                    this.drawList(g, this.equipSlotStates[1], markInfo, 2, 5, 8, this.equipItemLists[1], 0, 0);
                    break;
                }
                case 2: {
                    this.drawStringList(g, engineLabels, markInfo[0], 1, 0);
                    this.drawStringList(g, this.engineStats, markInfo[1], 0, 15465652);
                    this.drawList(g, this.equipSlotStates[2], markInfo, 2, 5, 8, this.equipItemLists[2], 0, 0);
                    break;
                }
                case 3: {
                    // The special-ammo list shows a fixed notice string in the message rectangle
                    // instead of stat lines.
                    this.drawScrollText(g, "\u589e\u5f39\u69fd\u51cf20000\u529f\u52cb\uff0c\u51cf\u5f39\u69fd\u589e20000\u529f\u52cb", this.getFrameRects(0, 0, 11)[0], 2);
                    this.drawList(g, this.equipSlotStates[3], markInfo, 2, 5, 8, this.equipItemLists[3], 0, 0);
                }
            }
            // The confirm, then each notice in this order; at most one of them is set after a key,
            // because handleModifyKey sets one per confirm.
            if (this.equipConfirm) {
                this.paintMessage(g, "确定改造吗？");
                return;
            }
            if (this.tooHeavy) {
                this.paintMessage(g, "负重超过最大值，无法改造！");
                return;
            }
            if (this.noMoney) {
                this.drawTooltip(g, "\u6ca1\u6709\u8db3\u591f\u7684\u529f\u52cb\uff01", 120, 160);
                return;
            }
            if (this.noSpace) {
                this.drawTooltip(g, "\u5f53\u524d\u5e95\u76d8\u65e0\u6cd5\u5b89\u88c5\u6b64\u88c5\u5907\uff01", 120, 160);
                return;
            }
            if (this.ammoFull) {
                this.drawTooltip(g, "\u5f39\u69fd\u4e0a\u9650\u4e3a4\uff0c\u65e0\u6cd5\u589e\u52a0\uff01", 120, 160);
                return;
            }
            if (this.noRank) {
                this.drawTooltip(g, "\u4f60\u7684\u519b\u8854\u6ca1\u6709\u8fbe\u5230\uff0c\u65e0\u6cd5\u6539\u9020\uff01", 120, 160);
                return;
            }
            if (this.noSlot) {
                this.drawTooltip(g, "\u6ca1\u6709\u86cb\u69fd\u53ef\u4ee5\u51cf\u5c11\uff01", 120, 160);
                return;
            }
        }
    }

    /**
     * A changed text starts at offset -width, so it enters from the right edge. Each call moves it
     * 6 px left, and once the offset passes the text width it starts again from the right. The
     * clip is inset 2 px inside the panel.
     */
    public void drawMarquee(Graphics g, int[] markInfo, String text) {
        if (!marqueeText.equals(text)) {
            marqueeOffset = -markInfo[3];
        }
        marqueeText = text;
        this.fillPanel(g, markInfo);
        if (text == "" || text == null) {
            g.setColor(15465652);
            g.drawString("（空）", markInfo[1], markInfo[2], Graphics.TOP | Graphics.LEFT);
        } else {
            g.setColor(15465652);
            g.setClip(markInfo[1] + 2, markInfo[2] + 2, markInfo[3] - 4, markInfo[4] - 4);
            g.drawString(text, markInfo[1] - marqueeOffset, markInfo[2], Graphics.TOP | Graphics.LEFT);
            marqueeOffset += 6;
            if (marqueeOffset > this.font.stringWidth(text)) {
                marqueeOffset = -markInfo[3];
            }
            g.setClip(0, 0, 240, 320);
        }
    }

    /**
     * Centres a rounded panel on (cx, cy), sized to the text width plus a 6 to 7 px margin on each
     * side. Text 60 px wide at (120, 160) gets left = 120 - 30 - 6 = 84. The text baseline sits 7
     * px below cy.
     */
    private void drawTooltip(Graphics g, String msg, int cx, int cy) {
        int textWidth = this.font.stringWidth(msg);
        int left = cx - textWidth / 2 - 6;
        int top = cy - this.font.getHeight() / 2 - 5;
        g.setColor(9143904);
        g.fillRoundRect(left, top, textWidth + 13, 26, 10, 10);
        g.setColor(12435888);
        g.drawRoundRect(left, top, textWidth + 12, 25, 10, 10);
        g.setColor(4210477);
        g.drawRoundRect(left, top, textWidth + 13, 26, 10, 10);
        g.setColor(15465652);
        g.drawString(msg, cx, cy + 7, Graphics.HCENTER | Graphics.BASELINE);
    }

    /**
     * Draws every drawable triple of the frame centred on (tx, ty) plus its offset and skips
     * marker triples. Frame (0, 0, 6) draws no piece at all, since its only triple is a marker.
     */
    public void drawFrame(Graphics g, int id, int state, int frameId, int tx, int ty) {
        int subCount = this.frameTable[id][state][frameId].length / 3;
        if (subCount == 0) {
            subCount = 1;
        }
        for (int i = 0; i < subCount; ++i) {
            byte subId = this.frameTable[id][state][frameId][i * 3];
            if (this.spriteTable[subId][0] < 0) continue;
            short transForm = this.spriteTable[subId].length > 5 ? this.spriteTable[subId][5] : 0;
            byte subX = this.frameTable[id][state][frameId][i * 3 + 1];
            byte subY = this.frameTable[id][state][frameId][i * 3 + 2];
            // Only prints diagnostics; the null slot is still passed on to drawImageRegion.
            if (this.images[this.spriteTable[subId][0]] == null) {
                System.out.println(new StringBuffer().append("good image=null! subImgID=").append(subId).toString());
                System.out.println(new StringBuffer().append("      ----id=").append(id).append("  state=").append(state).append("  frameID=").append(frameId).toString());
            }
            TankShopScreen.drawImageRegion(g, this.images[this.spriteTable[subId][0]], this.spriteTable[subId][1], this.spriteTable[subId][2], this.spriteTable[subId][3], this.spriteTable[subId][4], tx + subX - this.spriteTable[subId][3] / 2, ty + subY - this.spriteTable[subId][4] / 2, Graphics.TOP | Graphics.LEFT, transForm);
        }
    }

    /**
     * Maps the table codes 0 to 5 to Sprite transform constants; other values are passed through
     * as they are. The source rectangle is then clamped to the image bounds, moving negative
     * origins to 0 and shrinking width or height where they overrun.
     */
    public static void drawImageRegion(Graphics g, Image img, int x_src, int y_src, int width, int height, int x_dest, int y_dest, int anchor, int transform) {
        switch (transform) {
            case 0: {
                transform = Sprite.TRANS_NONE;
                break;
            }
            case 1: {
                transform = Sprite.TRANS_ROT270;
                break;
            }
            case 2: {
                transform = Sprite.TRANS_ROT180;
                break;
            }
            case 3: {
                transform = Sprite.TRANS_ROT90;
                break;
            }
            case 4: {
                transform = Sprite.TRANS_MIRROR;
                break;
            }
            case 5: {
                transform = Sprite.TRANS_MIRROR_ROT180;
            }
        }
        if (x_src < 0) {
            x_src = 0;
        }
        if (y_src < 0) {
            y_src = 0;
        }
        if (x_src + width > img.getWidth()) {
            width -= x_src + width - img.getWidth();
        }
        if (y_src + height > img.getHeight()) {
            height -= y_src + height - img.getHeight();
        }
        g.drawRegion(img, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
    }

    // range layout: [0] cursor in page, [1] page, [2] page count, [3] page size, [4] items on last page
    public void initRange(byte[] targetrange, int cnt, int rowcnt) {
        // Example: 7 items at 3 per page gives 3 pages with 1 item on the last; 6 items gives 2
        // pages with 3 on the last; 0 items gives 0 pages and 0 on the last.
        targetrange[0] = 0;
        targetrange[1] = 0;
        byte pagesize = (byte)(cnt / rowcnt);
        if (cnt % rowcnt != 0) {
            pagesize++;
        }
        targetrange[2] = pagesize;
        targetrange[3] = (byte)rowcnt;
        byte ret = (byte)(cnt % rowcnt);
        if (cnt != 0 && cnt % rowcnt == 0) {
            ret = targetrange[3];
        }
        targetrange[4] = ret;
    }

    /**
     * Changes the item count while keeping the cursor on a valid item, without moving it to the
     * start. With 4 items at 3 per page the cursor is on page 1, item 0; after a sale, 3 items
     * remain. The cursor goes to -1, which wraps to 2. Pages drop from 2 to 1, so the page goes
     * back to 0. The cursor ends on index 2, the new last item. A count of 0 clears everything but
     * the page size.
     */
    public void setRangeCount(byte[] targetrange, int cnt) {
        byte lastPsize = targetrange[2];
        if (cnt == 0) {
            targetrange[0] = 0;
            targetrange[1] = 0;
            targetrange[2] = 0;
            targetrange[4] = 0;
            return;
        }
        if (targetrange[1] == targetrange[2] - 1 && cnt < (targetrange[2] - 1) * targetrange[3] + targetrange[4] && targetrange[0] == targetrange[4] - 1) {
            targetrange[0] = --targetrange[0] < 0 ? (byte)(targetrange[3] - 1) : targetrange[0];
        }
        byte pagesize = (byte)(cnt / targetrange[3]);
        if (cnt % targetrange[3] != 0) {
            pagesize++;
        }
        targetrange[2] = pagesize;
        if (pagesize < lastPsize && cnt < (lastPsize - 1) * targetrange[3] + targetrange[4]) {
            targetrange[1] = --targetrange[1] < 0 ? (byte)0 : targetrange[1];
        }
        byte ret = (byte)(cnt % targetrange[3]);
        if (cnt % targetrange[3] == 0) {
            ret = targetrange[3];
        }
        targetrange[4] = ret;
    }

    /**
     * Keys 1 and 2 step back and forward through all items, crossing pages and wrapping at both
     * ends. From page 2, item 0 of a 7-item list at 3 per page, key 2 goes to page 0, item 0. On
     * an empty range they do nothing. Keys 7 and 6 return -1 and -2 and leave the cursor alone.
     */
    public int moveCursor(byte[] targetrange, int key) {
        switch (key) {
            case 1: {
                if (targetrange[2] <= 0) {
                    return 0;
                }
                targetrange[0]--;
                if (targetrange[0] >= 0) break;
                targetrange[1]--;
                if (targetrange[1] < 0) {
                    targetrange[1] = (byte)(targetrange[2] - 1);
                    // Wrapping backwards from the first item lands on the last item of the last
                    // page.
                    targetrange[0] = (byte)(targetrange[4] - 1);
                    break;
                }
                targetrange[0] = (byte)(targetrange[3] - 1);
                break;
            }
            case 2: {
                if (targetrange[2] <= 0) {
                    return 0;
                }
                targetrange[0]++;
                if (targetrange[0] <= this.getPageSize(targetrange) - 1) break;
                targetrange[0] = 0;
                targetrange[1]++;
                if (targetrange[1] <= targetrange[2] - 1) break;
                targetrange[1] = 0;
                break;
            }
            case 7: {
                return -1;
            }
            case 6: {
                return -2;
            }
        }
        return 0;
    }

    public byte getPageSize(byte[] targetrange) {
        // The last page holds only entry [4] items; every other page is full.
        return targetrange[1] == targetrange[2] - 1 ? targetrange[4] : targetrange[3];
    }

    public byte getCursorIndex(byte[] targetrange) {
        // Flat index across pages: page 1, cursor 2 at 3 per page gives 5.
        return (byte)(targetrange[1] * targetrange[3] + targetrange[0]);
    }

    /**
     * Draws the current page of strs into rectangles firstIdx + row, highlights the cursor at
     * cursorIdx + row and draws page arrows at scrollArrowIdx and scrollArrowIdx + 1. Rows outside
     * strs are skipped with a console message. An empty range shows a fixed tooltip instead.
     */
    public void drawList(Graphics g, byte[] select, int[][] markInfo, int firstIdx, int cursorIdx, int scrollArrowIdx, String[] strs, int alignment, int grayCount) {
        int oldColor = g.getColor();
        int startIdx = 0;
        int endIdx = 0;
        if (select[2] <= 0) {
            this.drawTooltip(g, "\u7a7a\u5185\u5bb9", 120, 160);
        } else {
            startIdx = select[1] * select[3];
            endIdx = startIdx + this.getPageSize(select) - 1;
            int idx = 0;
            for (int i = startIdx; i <= endIdx; ++i, ++idx) {
                if (i > strs.length - 1 || i < 0) {
                    System.out.println("Error!drawImageList: list items ");
                    continue;
                }
                int color = select[0] == idx ? 16642676 : 15465652;
                // grayCount 0 greys nothing. Otherwise rows whose in-page index is at least its
                // low four bits are grey.
                if (grayCount != 0 && idx >= (grayCount & 0xF)) {
                    color = 8947848;
                }
                int numstart = 0;
                int numend = 0;
                if (alignment != 3) {
                    // Unless alignment is 3, the shown name runs from after the first '-' up to
                    // the trailing digits, which are drawn as a count. "01-Cannon3" shows "Cannon"
                    // and the count 3.
                    numstart = strs[i].indexOf("-") + 1;
                    numend = strs[i].length() - 1;
                    for (int j = strs[i].length() - 1; j >= 0; --j) {
                        if (Character.isDigit(strs[i].charAt(j))) continue;
                        numend = j + 1;
                        break;
                    }
                } else {
                    // Alignment 3 removes the part between ':' and '-' instead, and draws no
                    // count.
                    numstart = strs[i].indexOf(":") + 1;
                    numend = strs[i].indexOf("-") + 1;
                    if (numend == 0) {
                        numend = numstart;
                    }
                }
                if (alignment == 3) {
                    this.drawStringList(g, new String[]{new StringBuffer().append(strs[i].substring(0, numstart)).append(strs[i].substring(numend)).toString()}, markInfo[firstIdx + idx], 0, color);
                } else {
                    this.drawStringList(g, new String[]{strs[i].substring(numstart, numend)}, markInfo[firstIdx + idx], alignment, color);
                }
                if (alignment != 3 && numend != strs[i].length()) {
                    // The count is right-aligned in a box 20 by 8 inside the row's right edge,
                    // centred vertically.
                    this.drawDigits(g, strs[i].substring(numend), new int[]{-1, markInfo[firstIdx + idx][1] + markInfo[firstIdx + idx][3] - 20, markInfo[firstIdx + idx][2] + (markInfo[firstIdx + idx][4] - 8) / 2, 20, 8}, 0);
                }
                if (select[0] != idx) continue;
                this.paintHighlight(g, markInfo[cursorIdx + idx]);
            }
        }
        ++this.cursorFrame;
        if (this.cursorFrame > 4) {
            this.cursorFrame = 0;
        }
        // One arrow shows while later pages exist and the other while earlier pages exist. Each
        // moves by cursorFrame pixels and switches frame on even counts.
        if (select[2] > 1) {
            if (select[1] >= 0 && select[1] != select[2] - 1) {
                this.drawFrame(g, 0, 0, 16 + (this.cursorFrame % 2 == 0 ? 2 : 0), markInfo[scrollArrowIdx + 1][1] + markInfo[scrollArrowIdx + 1][3] / 2, markInfo[scrollArrowIdx + 1][2] + markInfo[scrollArrowIdx + 1][4] / 2 + this.cursorFrame);
            }
            if (select[1] <= select[2] - 1 && select[1] != 0) {
                this.drawFrame(g, 0, 0, 15 + (this.cursorFrame % 2 == 0 ? 2 : 0), markInfo[scrollArrowIdx][1] + markInfo[scrollArrowIdx][3] / 2, markInfo[scrollArrowIdx][2] + markInfo[scrollArrowIdx][4] / 2 - this.cursorFrame);
            }
        }
        g.setColor(oldColor);
    }

    // cursor layout: [0] selected item, [1] item count, [2] navigation mode
    public void initCursor(byte[] select, int itemCount, int canSelectCnt) {
        // Mode 0 moves on keys 3 and 4; modes 1 and 2 move on keys 1 and 2, and mode 2 also jumps
        // by 3 on keys 3 and 4.
        select[0] = 0;
        select[1] = (byte)itemCount;
        select[2] = (byte)canSelectCnt;
    }

    /**
     * Moves the selection with wrap-around and returns -1 for key 7, -2 for key 6 and 0 otherwise.
     * In mode 2 with 6 items, key 3 from 1 goes to 4 and from 4 to 1 (7 is past the end); key 4
     * from 1 goes to 4, because 1 - 3 is below 0.
     */
    public int navigate(byte[] select, int key) {
        int ret = 0;
        if (select[2] == 2) {
            if (key == 3) {
                if (select[0] + 3 > select[1] - 1) {
                    select[0] -= 3;
                } else {
                    select[0] += 3;
                }
            }
            if (key == 4) {
                if (select[0] - 3 < 0) {
                    select[0] += 3;
                } else {
                    select[0] -= 3;
                }
            }
        }
        if (select[2] == 0 && key == 3 || select[2] == 1 && key == 1 || select[2] == 2 && key == 1) {
            select[0] = --select[0] < 0 ? (byte)(select[1] - 1) : select[0];
        }
        if (select[2] == 0 && key == 4 || select[2] == 1 && key == 2 || select[2] == 2 && key == 2) {
            select[0] = ++select[0] > select[1] - 1 ? (byte)0 : select[0];
        }
        if (key == 7) {
            ret = -1;
        } else if (key == 6) {
            ret = -2;
        }
        return ret;
    }

    /**
     * Puts the selection back to 0 whenever the count shrinks, even if the old selection would
     * still be valid.
     */
    public void setPageCount(byte[] select, int itemCount) {
        if (select[1] > itemCount) {
            select[0] = 0;
        }
        select[1] = (byte)itemCount;
    }

    /**
     * Draws right to left, right-aligned at markInfo[1] + markInfo[3], one 5 by 8 cell per
     * character. Each glyph is cut from the strip by clipping to the cell and drawing the strip
     * shifted left by glyph * 5. Digits 0 to 9 are glyphs 0 to 9, '+' 10, '-' 11, '/' 12 and '*'
     * 13. Spaces keep their cell but draw nothing.
     */
    public void drawDigits(Graphics g, String str, int[] markInfo, int color) {
        int imgidx = 0;
        int imgW = 5;
        int imgH = 8;
        int imgAnker = markInfo[1] + markInfo[3];
        int imgAnkey = markInfo[2];
        for (int i = str.length() - 1; i >= 0; --i) {
            int j = 0;
            switch (str.charAt(i)) {
                case '-': {
                    j = 11;
                    break;
                }
                case '+': {
                    j = 10;
                    break;
                }
                case '*': {
                    j = 13;
                    break;
                }
                case '/': {
                    j = 12;
                    break;
                }
                case ' ': {
                    continue;
                }
                default: {
                    j = str.charAt(i) - 48;
                }
            }
            // Example: "120" right-aligned at 70 puts '0' at 66, '2' at 61 and '1' at 56.
            imgidx = imgAnker - (str.length() - i) * imgW + 1;
            g.setClip(imgidx, imgAnkey, imgW, imgH);
            int imgIdx = color == 0 ? 1 : 2;
            g.drawImage(this.images[imgIdx], imgidx - j * imgW, imgAnkey, Graphics.LEFT | Graphics.TOP);
        }
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Alignment 0 anchors each line's top-left at the rectangle's top-left, 1 its top-right at the
     * rectangle's right edge, and 2 its bottom-centre at the rectangle's bottom-centre. Lines are
     * spaced font height minus 2 apart.
     */
    public void drawStringList(Graphics g, String[] strs, int[] markInfo, int alignment, int color) {
        int oldColor = g.getColor();
        int imgx = 0;
        int imgy = 0;
        int anchor = 0;
        switch (alignment) {
            case 0: {
                imgx = markInfo[1];
                imgy = markInfo[2];
                anchor = Graphics.TOP | Graphics.LEFT;
                break;
            }
            case 1: {
                imgx = markInfo[1] + markInfo[3];
                imgy = markInfo[2];
                anchor = Graphics.TOP | Graphics.RIGHT;
                break;
            }
            case 2: {
                imgx = markInfo[1] + markInfo[3] / 2;
                imgy = markInfo[2] + markInfo[4];
                anchor = Graphics.BOTTOM | Graphics.HCENTER;
            }
        }
        g.setColor(color);
        for (int i = 0; i < strs.length; ++i) {
            g.drawString(strs[i], imgx, imgy + i * (this.font.getHeight() - 2), anchor);
        }
        g.setColor(oldColor);
    }

    /**
     * Lays the options out left to right with half a glyph width between them. When the row has
     * focus, the option under the cursor gets an outline box. Options flagged in Selected use a
     * second colour.
     */
    public void drawOptions(Graphics g, byte[] select, int[] markInfo, String[] strs, boolean[] Selected, boolean flag) {
        int oldColor = g.getColor();
        Font oldFont = g.getFont();
        int tx = markInfo[1];
        int ty = markInfo[2];
        for (int i = 0; i < strs.length; ++i) {
            if (flag && i == select[0]) {
                g.setColor(15465652);
                g.drawRect(tx + 1, ty + 1, this.font.stringWidth(strs[i]), this.font.getHeight());
            }
            if (Selected[i]) {
                g.setColor(16642676);
            } else {
                g.setColor(15465652);
            }
            g.drawString(strs[i], tx + 2, ty + 2, Graphics.TOP | Graphics.LEFT);
            tx += this.font.stringWidth(strs[i]) + this.spaceWidth / 2;
        }
        g.setColor(oldColor);
        g.setFont(oldFont);
    }

    static {
        // Static fields declared above are set first, in source order, so upgradeLines exists here
        // and its rows can be sized before any constructor reads their lengths.
        firstWeaponLabels = new String[]{"\u706b\u529b\uff1a", "\u91cd\u91cf\uff1a", "\u8d1f\u8f7d\uff1a"};
        secondWeaponLabels = new String[]{"\u91cd\u91cf\uff1a", "\u8d1f\u8f7d\uff1a"};
        engineLabels = new String[]{"\u901f\u5ea6\uff1a", "\u91cd\u91cf\uff1a", "\u8d1f\u8f7d\uff1a"};
        equipmentNames = new String[]{"\u6539\u9020\u4e3b\u8981\u6b66\u5668", "\u6539\u9020\u6b21\u8981\u6b66\u5668", "\u6539\u9020\u53d1\u52a8\u673a", "\u6539\u9020\u5f39\u69fd"};
        currentLabels = new String[]{"\u5f53\u524d\u4e3b\u8981\u6b66\u5668\uff1a", "\u5f53\u524d\u6b21\u8981\u6b66\u5668\uff1a", "\u5f53\u524d\u53d1\u52a8\u673a\uff1a", "\u5f53\u524d\u5f39\u69fd\u6570\uff1a"};
        // These tables hold exactly three tanks, the count updateTankInfo and buildMenuLists loop
        // over.
        TankShopScreen.tankInfoLines = new String[3][4];
        statLabels = new String[]{"\u706b\u529b\uff1a ", "\u88c5\u7532\uff1a ", "\u8d1f\u8f7d\uff1a ", "\u79fb\u52a8\uff1a "};
        specialAmmoLabel = new String[]{"\u7279\u6b8a\u5f39\u69fd\uff1a"};
        // Cell value per stat row, in the order of statLabels and of the tankStats columns.
        statCapacity = new int[]{8, 100, 110, 1};
        TankShopScreen.equipNames = new String[3][3];
        TankShopScreen.tankStats = new int[3][4];
        TankShopScreen.tankAmmoSlots = new String[3][1];
        TankShopScreen.marqueeOffset = 0;
        TankShopScreen.marqueeText = "";
        // Each row is as long as its type's name array, so buildShopLists can fill every item's
        // line.
        TankShopScreen.upgradeLines[0] = new String[ItemData.firstWeaponNames.length];
        TankShopScreen.upgradeLines[1] = new String[ItemData.secondWeaponNames.length];
        TankShopScreen.upgradeLines[2] = new String[ItemData.engineNames.length];
        // Each prompt holds one '$' that paintShop replaces with a number.
        TankShopScreen.sellPrompt = "\u4ef7\u503c$\u529f\u52cb\u503c\uff0c\u662f\u5426\u786e\u8ba4\u8d29\u5356\uff1f";
        TankShopScreen.buyPrompt = "\u9700\u8981$\u529f\u52cb\u503c\uff0c\u662f\u5426\u786e\u8ba4\u8d2d\u4e70\uff1f";
        // Exactly two entries, so equipSlotStates[3] always holds two items after refreshUI.
        specialAmmoItems = new String[]{"\u589e\u52a0\u7279\u6b8a\u5f39\u69fd", "\u51cf\u5c11\u7279\u6b8a\u5f39\u69fd"};
    }
}
