/*
 * Runs a target-shooting game with its menus, high-score table, settings and sound. Screens are
 * numbered: enterState releases the old screen and calls onScreenChanged, which builds the new one
 * from the packed screenData table through buildScreen and then does per-screen setup. tick
 * advances the current screen after processPendingKey handles the key stored by setPendingKey, and
 * paint draws the screen. During a round the enemies array holds one row per target: spawnEnemies
 * activates idle rows, moveEnemies steps their states, number keys shoot at a keypad column, and
 * drawScene draws the round into a 176 by 208 back buffer. Text comes from a language block loaded
 * at construction, settings and scores live in record stores named "BS" plus a number, and sounds
 * play through one Player per soundTable row.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Main MIDlet: runs the menus, the game and the screen state machine.
 */
public class Fieldshooter extends MIDlet implements CommandListener, PlayerListener
{

    /**
     * Screen script that buildScreen reads two ints at a time: an even index holds a code word and
     * the next index holds its screen word. An entry belongs to screen id when the low 10 bits of
     * the screen word equal id. The low four bits of the code choose what the entry adds: title,
     * soft key, item, choice or text box. Bits 4-13 of the code usually carry a string id and bits
     * 14-23 a command. Bits 10-13 of the screen word are copied into command values, and bits 20
     * and up give a soft-key icon.
     */
    private int[] screenData = {
            0, 2075, 328819, 1048603, 50676307, 27, 0, 1025, 0, 1026,
            34, 4, -16743356, 4, -16694972, 1028, -16465276, 4, -16662284, 1028,
            -16646140, 1028, -16760044, 4, 33932067, 1048580, 321, 5, 16842819, 2098181,
            33718355, 3146757, 81, 10, -16777164, 10, 115827, 1048586, 50414163, 1034,
            49479, 26, 33915507, 1072693274, 321, 29, -16776652, 29, 17203267, 2098205,
            642, 6, -16464956, 1030, -16269084, 1030, 33932067, 1048582, 16842819, 2098182,
            965, 19, 33555460, 19, 8326, 19, 7942, 19, 7814, 19,
            50332660, 19, 8326, 19, 7942, 19, 7814, 19, 197235, 1048595,
            50544707, 19, 229, 31, 16778340, 31, 8326, 31, 8454, 31,
            197235, 1048607, 50544707, 31, 242, 7, -16515036, 1031, -16498380, 1031,
            -16482012, 1031, 33932067, 1048583, 16875587, 2097159, 33, 16, -16776956, 16,
            16875587, 2097168, 305, 17, -16776940, 17, 16875587, 2097169, 289, 18,
            16875587, 2097170, 1, 8, 16875587, 2097160, 162, 30, -16383820, 30,
            -16367420, 30, 33931891, 1048606, 16842819, 2098206, 0, 2148, 16973923, 4195428,
            0, 2071, 16973923, 4195351, 0, 2149, 16973923, 4195429, 97, 12,
            -16777164, 12, 132211, 1048588, 50430547, 12, 0, 2061 };

    public static int highScore;
    /**
     * Target of the screen change in progress. enterState stores it before releaseScreenResources
     * runs, so that method, which still sees the old screen in screen, can tell where the game is
     * going. Leaving pause screen 23 toward screen 12 skips the music restart because of this
     * value.
     */
    public static int enteringScreen;
    public static int gameMode;
    private java.util.Vector objects;
    private int frameCounter;
    public boolean paused;
    public int gameState;
    /**
     * Created once in startApp and made the current display. destroyApp clears its updating and
     * running fields and drops it. onScreenChanged restores the saved list cursor only while it is
     * non-null.
     */
    private GameCanvas canvas;
    /**
     * The text box used to set high scores.
     */
    private javax.microedition.lcdui.TextBox textBox;
    private Image bufferImage;
    /**
     * Both sizes change while the game screens paint. paint sets the height to 208 around drawing
     * into the back buffer, so that drawWrappedText, which resets the clip to these values, clips
     * to the buffer's size. It then puts 220 back.
     */
    public int screenWidth = 176;
    public int screenHeight = 220;
    public Graphics bufferGraphics;
    private boolean loaded;
    private int loadProgress;
    Vector menuItems;
    Vector menuActions;
    /**
     * Image of screen 1, dropped when that screen is left.
     */
    Image background;
    /**
     * Images by slot number. The constructor fills slots 0 to 10 from /images/NN.png, and
     * getImages hands this same array to other code. The drawing code reads slots up to 52, so
     * each slot a screen names must be filled before that screen is painted.
     */
    private  Image sprites[];
    private byte foreCycleCol = 0;
    private byte backCycleCol = 0;
    /**
     * Default font, read in the constructor. fontHeight caches its height, and row spacing, text
     * boxes and page sizes are all built from that value.
     */
    private javax.microedition.lcdui.Font font;
    private int fontHeight;
    /**
     * One value per choice item, in the same order as choiceLabels minus its title, and indexed
     * directly by selectedItem. Each value packs the command in bits 0-9, bits 10-13 of the screen
     * word, and the setting index from bit 14. handleCommand takes the low 14 bits, and the
     * settings screen reads the setting from bits 14-21.
     */
    private java.util.Vector choiceValues;
    /**
     * The set of options for the current screen
     */
    private java.util.Vector choiceLabels;
    /**
     * Lines of a text page, stored as indexes into screenStrings. Element 0 is the title, and
     * paint draws the rest starting at firstVisibleItem + 1.
     */
    private java.util.Vector optionsList;
    /**
     * Selected list item.
     */
    private int selectedItem = 0;
    /**
     * First visible list item.
     */
    private int firstVisibleItem = 0;
    /**
     * Number of selectable rows on the current screen: menu and settings items, or wrapped text
     * lines on a text page. buildScreen zeroes it, and the navigation limits in processPendingKey
     * compare against it.
     */
    private int itemCount = 0;
    /**
     * Number of visible list rows.
     */
    private int pageSize = 0;
    /**
     * Left and right button targets. Only index 1 is read in paint(), as the packed soft-key value
     * for the left key; rightCommand[1] is the right key.
     */
    private int leftCommand[] = new int[2];
    /**
     * [0] holds the command run when key -7 is pressed. [1] packs a sprite 9 icon frame in bits
     * 0-9 and a label string id in bits 10-19; 1023 in either field means none. buildScreen sets
     * both to -1 first, so a screen without a right soft-key entry has no right key.
     */
    private int rightCommand[] = new int[2];
    /**
     * False while buildScreen rebuilds the lists, so the list branches of paint skip a half-built
     * screen. It is set true again when building ends.
     */
    private boolean ready = false;
    /**
     * Text block of the loaded language, without its 2-byte length prefix. Byte 0 picks the
     * encoding getString uses. It is followed by 16-bit little-endian offsets into this same
     * array, and the string bytes sit at those offsets.
     */
    static byte langData[];
    /**
     * Mode byte from the /ldf header. 0 means no language data, and getString then returns a fixed
     * marker. 1 loads the default file, 2 loads the file named by the locale, and 3 looks the
     * locale up in langTable.
     */
    static byte langMode = 0;
    /**
     * Default language file name from the /ldf header. loadLang falls back to it when no file was
     * chosen or the chosen file cannot be opened.
     */
    static String defaultLang = "";
    /**
     * Mode-3 table. [i][0] is a locale name, compared with the upper-cased device locale, and
     * [i][1] is the language file loaded for it.
     */
    static String langTable[][] = null;
    /**
     * Settings as edited in the options menu.
     */
    public static byte editedSettings[];
    /**
     * Settings in use; index 1 turns vibration on, indexes 2 and 3 hold the sound modes. Sounds
     * play only when index 3 holds 1.
     */
    public static byte settings[];
    /**
     * Choices of each setting; element 0 tells whether it is a list (0) or a level (1).
     */
    public static byte settingOptions[][];
    /**
     * Progress of the loading screen. setLoadIndex writes it, and screen 13 draws it against
     * loadLimit.
     */
    int loadIndex = 0;
    private int scrollOffset;
    private int scrollLimit;
    // Eight ints per text region: alignment, flags, x offset, y offset, x speed, y speed
    private int flags[] = new int[64];
    // characters after which a line may be broken
    private static char wrapChars[] = new char[] {
        '\n', ' ', ',', '?', '-', ':', ';', '/', '.', '"',
        '!'
    };
    private static java.util.Vector lineBuffer;
    private int grid[][];
    private boolean loadingDrawn;
    private int menuIndex = 0;
    private int menuStep = 1;
    /**
     * Sprite 3 frame for each title letter. Letter i is drawn at x 5 + 14i from a 24 px wide
     * frame. The array length sets how many letters the menu and pause screens draw.
     */
    private byte titleLetterFrames[] = {0, 1, 1, 2, 3, 4, 5, 5, 6, 1, 2};
    /**
     * Frames left until the sprites move again. Reset to 0 on every enemy state change.
     */
    private byte moveDelay = 0;
    private byte levelIndex;
    /**
     * Falls by one on every processPendingKey call. A shot is allowed only at 0 and then sets it
     * to 3, so shots are at least three calls apart. The starting value of 10 blocks shooting for
     * the first nine calls.
     */
    private byte fireCooldown = 10;
    /**
     * Time left in the round, counted down every ten frames.
     */
    public static int timeLeft = 90;
    private boolean soundOn;
    /**
     * Points scored this round.
     */
    private short score = 0;
    private boolean gameOver;
    /**
     * Key code waiting to be handled on the next frame.
     */
    private int pendingKey = 0;
    private boolean keyHeld = false;
    /**
     * Clock value the auto-advance delay is measured from. onScreenChanged sets it to -1 for
     * screens 1 and 2, and tick stamps the current time on the first frame that sees -1.
     */
    private long startTime;
    private int elapsedTime;
    private int lastTime;
    private byte shotCount;
    private int targetX;
    private int targetY;
    private byte targetType;
    /**
     * Shared generator for spawning, hit sounds, miss offsets and menu animation. Its values are
     * used as nextInt() % n, which ranges from -(n-1) to n-1, so Math.abs is applied wherever an
     * index or frame is needed.
     */
    private Random random = new Random();
    /**
     * Number of leading enemies slots that form the first spawn group in spawnEnemies; the rest form
     * the second.
     */
    private byte firstGroupSize;
    /**
     * Ticks left before the results screen accepts key 5. tick sets it to 10 when it enters screen
     * 102 and lowers it once per tick there.
     */
    private byte messageTimer;
    /**
     * Calls left before iconFrame next steps. It is reset to 2 after each step.
     */
    private byte iconDelay = 0;
    /**
     * Round rules: command 24 sets 0 and command 25 sets 1. The value decides how many picked rows
     * a round uses, how each pick is made, and whether hits are multiplied by the chain.
     */
    private byte roundMode = 1;
    /**
     * Extra term added to both divisors in spawnEnemies. It is a third of the unpicked candidates
     * in roundMode 0 and 0 in roundMode 1, so a larger leftover pool makes spawns rarer.
     */
    private byte spawnDivisor = 0;
    private int selectedSlot = -1;
    /**
     * Cursor animation counters kept in 0..7. Each frame of a selected row adds 0 or 1 at random,
     * and dividing by 4 picks one of two sprite 4 frames, so the side pieces switch frames at
     * uneven times.
     */
    private byte animPhaseA;
    private byte animPhaseB;
    /**
     * Blink counter for screens 2, 23, 24 and 27, taken modulo 20 after each increment. Screen 27
     * starts it at -20; because Java's % keeps the sign, it climbs -19, -18 and so on up to 0
     * before cycling through 0..19. Sprite 1 therefore first appears on the 20th frame there.
     * Sprite 2 shows while the value is 7 to 19.
     */
    private byte fade = 0;
    /**
     * Rank column of the high-score screen: one line per stored score with its rank and
     * three-character name. pointsText holds the matching scores one per line, so the two columns
     * line up row for row.
     */
    private String rankText = "";
    private String pointsText = "";
    private boolean backgroundDrawn = false;

    /**
     * Points of each target type: bits 0-9 hold the amount (the shown value), bit 10 makes it
     * negative. Only bits 11 and up are read in moveEnemies: >> 11 gives 4 for most entries and 3
     * for 6184 and 6204.
     */
    private static final int targetPoints[] = {8212, 8222, 6184, 8222, 8242, 8252, 6204, 6204, 8232, 8242};

    /**
     * Eighteen target spots. Column 0 is the spot kind (0 or 1), which picks the stand sprites
     * drawScene draws. Column 1 is the keypad digit that hits a type-0 target there; a row holding
     * 10 matches no key. Columns 2 and 3 give x and ground y. Column 4 is the facing: 1 or 2
     * chooses the frame range moveEnemies uses, and 0 leaves frames unchanged. roundMode 0 also
     * groups candidates by column 1.
     */
    private final int spawnTable[][] = {
        {
            0, 4, -23, 124, 1
        }, {
            1, 10, -2, 124, 0
        }, {
            0, 4, 24, 124, 2
        }, {
            0, 5, 39, 124, 1
        }, {
            1, 10, 59, 124, 0
        }, {
            0, 5, 85, 124, 2
        }, {
            0, 6, 100, 124, 1
        }, {
            1, 10, 120, 124, 0
        }, {
            0, 6, 146, 124, 2
        }, {
            0, 7, -23, 192, 1
        }, {
            1, 10, -2, 192, 0
        }, {
            0, 7, 24, 192, 2
        }, {
            0, 8, 39, 192, 1
        }, {
            1, 10, 59, 192, 0
        }, {
            0, 8, 85, 192, 2
        }, {
            0, 9, 100, 192, 1
        }, {
            1, 10, 120, 192, 0
        }, {
            0, 9, 146, 192, 2
        }
    };
    /**
     * Offsets added to a spawnTable spot for a type-0 target; column 4 of the enemy row picks the
     * offset row. Example: spot 0 at (-23, 124) with offset row 0 (12, -30) places the target's
     * anchor at (-11, 94).
     */
    private final int offsetTable[][] = {
        {
            12, -30
        }, {
            2, -20
        }, {
            6, -35
        }, {
            -15, -14
        }
    };
    /**
     * Sizes for each type-0 look, indexed by enemy column 1 (0 to 5). Columns 0 and 1 are the body
     * frame width and height in sprite 23 + 2×row, and columns 2 and 3 the detail frame size in
     * sprite 24 + 2×row. The pairs 4-5, 6-7, 8-9 and 10-11 hold an x offset and a height above the
     * anchor for the detail, chosen by body frame. Example: row 0, frame 0 and anchor (-11, 94)
     * put the detail at x -11 + 10 = -1 and y 94 - (28 + 24) = 42.
     */
    private final int layoutTable[][] = {
        {
            46, 44, 20, 24, 17, 28, 10, 28, 14, 32,
            12, 32
        }, {
            46, 44, 20, 19, 17, 28, 10, 28, 14, 31,
            12, 31
        }, {
            46, 44, 20, 16, 17, 30, 10, 30, 14, 33,
            12, 33
        }, {
            46, 44, 20, 16, 17, 28, 10, 28, 14, 33,
            12, 33
        }, {
            46, 44, 20, 16, 17, 28, 10, 28, 14, 33,
            12, 33
        }, {
            46, 44, 20, 16, 17, 28, 10, 28, 14, 33,
            12, 33
        }
    };
    /**
     * One row per sound. Column 0 is the id playSound takes and column 1 the file number under
     * /sounds/. Column 2 set to 1 preloads the player, and a nonzero column 3 keeps an existing
     * player. Column 4 is the format (6 MIDI, 7 iMelody, 10 AMR; other values are ignored), column
     * 5 the extra repeats (negative loops forever) and column 8 the priority. Players are stored
     * by row index, which equals the id except for rows 29 and 30, whose ids are swapped.
     */
    private byte soundTable[][] = {
        {0, 0, 1, 1, 10, 0, 0, 0, 1}, {1, 1, 1, 1, 6, 0, 0, 0, 1}, {2, 2, 1, 1, 6, 0, 0, 0, 1},
        {3, 3, 1, 1, 6, 0, 0, 0, 1}, {4, 4, 1, 1, 6, 0, 0, 0, 1}, {5, 5, 1, 1, 6, 0, 0, 0, 1},
        {6, 6, 1, 1, 6, 0, 0, 0, 1}, {7, 7, 1, 1, 6, 0, 0, 0, 1}, {8, 8, 1, 1, 6, 0, 0, 0, 1},
        {9, 9, 1, 1, 6, 0, 0, 0, 1}, {10, 10, 1, 1, 10, 0, 0, 0, 3}, {11, 11, 1, 1, 10, 0, 0, 0, 3},
        {12, 12, 1, 1, 10, 0, 0, 0, 3}, {13, 13, 1, 1, 10, 0, 0, 0, 3}, {14, 15, 1, 1, 10, 0, 0, 0, 3},
        {15, 16, 1, 1, 10, 0, 0, 0, 3}, {16, 17, 1, 1, 10, 0, 0, 0, 3}, {17, 18, 1, 1, 10, 0, 0, 0, 3},
        {18, 20, 1, 1, 10, 0, 0, 0, 5}, {19, 21, 1, 1, 10, 0, 0, 0, 5}, {20, 22, 1, 1, 10, 0, 0, 0, 5},
        {21, 23, 1, 1, 10, 0, 0, 0, 5}, {22, 24, 1, 1, 10, 0, 0, 0, 5}, {23, 25, 1, 1, 10, 0, 0, 0, 5},
        {24, 27, 1, 1, 10, 0, 0, 0, 5}, {25, 28, 1, 1, 10, 0, 0, 0, 5}, {26, 30, 1, 1, 10, 0, 0, 0, 2},
        {27, 31, 1, 1, 10, 0, 0, 0, 2}, {28, 32, 1, 1, 10, 0, 0, 0, 2}, {30, 33, 1, 1, 10, 0, 0, 0, 5},
        {29, 34, 1, 1, 10, 0, 0, 0, 5}, {31, 35, 1, 1, 10, 0, 0, 0, 1}, {32, 36, 1, 1, 6, 0, 0, 0, 1}
    };
    Object resources[];
    private int tickCount;
    private int lastTick;

    // Outlined text whose fill changes colour in three horizontal bands
    private void drawGradientText(Graphics graphics, String s, int x, int y, int topColor, int middleColor, int bottomColor, int outlineColor)
    {
        // Each band is a third of the font height. With fontHeight 15, the bands start at y, y+5
        // and y+10.
        int band = fontHeight / 3;
        int twoBands = band * 2;
        // The outline pass also fills the text in middleColor. The three band passes below then
        // repaint the fill, each limited to its own strip.
        drawOutlinedText(graphics, s, x, y, middleColor, outlineColor, 20);
        // The caller's clip is saved so each band can be narrowed with clipRect and then restored.
        int clipX = graphics.getClipX();
        int clipWidth = graphics.getClipWidth();
        int clipY = graphics.getClipY();
        int clipHeight = graphics.getClipHeight();
        // Each band is cut to the caller's clip, which is put back after each band.
        graphics.clipRect(clipX, y, clipWidth, band);
        graphics.setColor(topColor);
        graphics.drawString(s, x, y, 20);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        graphics.clipRect(clipX, y + band, clipWidth, twoBands - band);
        graphics.setColor(middleColor);
        graphics.drawString(s, x, y, 20);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        // The bottom band takes whatever height the first two leave, so a 16 px font gives bands
        // of 5, 5 and 6 px.
        graphics.clipRect(clipX, y + twoBands, clipWidth, fontHeight - twoBands);
        graphics.setColor(bottomColor);
        graphics.drawString(s, x, y, 20);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private void drawOutlinedText(Graphics graphics, String s, int x, int y, int fillColor, int outlineColor, int anchor)
    {
        // The string is drawn in outlineColor at the eight one-pixel neighbours, then in fillColor
        // on top as the fill.
        graphics.setColor(outlineColor);
        graphics.drawString(s, x - 1, y - 1, anchor);
        graphics.drawString(s, x, y - 1, anchor);
        graphics.drawString(s, x + 1, y - 1, anchor);
        graphics.drawString(s, x + 1, y, anchor);
        graphics.drawString(s, x + 1, y + 1, anchor);
        graphics.drawString(s, x, y + 1, anchor);
        graphics.drawString(s, x - 1, y + 1, anchor);
        graphics.drawString(s, x - 1, y, anchor);
        graphics.setColor(fillColor);
        graphics.drawString(s, x, y, 20);
    }

    /**
     * Sets up a text region with its x and y speed, alignment and flags. The low three
     * alignment bits pick top (1), middle (2) or bottom (4). Bits 0x38 pick right (8), centre (16)
     * or left (32). Unless bit 2 is set, a nonzero speed replaces the matching alignment to suit
     * its direction.
     */
    private void setItemLayout(int region, int speedX, int speedY, int alignment, int regionFlags)
    {
        flags[region * 8 + 4] = speedX;
        flags[region * 8 + 5] = speedY;
        flags[region * 8 + 1] = regionFlags;
        // Alignment is chosen automatically only when flag 2 is clear: a negative y speed forces
        // top, a positive one bottom, a negative x speed left and a positive one right. Example:
        // setItemLayout(1, 0, -fontHeight, 33, 1026) has flag 2 set in 1026, so alignment 33 (left
        // and top) is kept even though the y speed is negative.
        if((flags[region * 8 + 1] & 2) == 0)
        {
            if(flags[region * 8 + 5] < 0)
                alignment = alignment & 0x38 | 1;
            else
            if(flags[region * 8 + 5] > 0)
                alignment = alignment & 0x38 | 4;
            if(flags[region * 8 + 4] < 0)
                alignment = alignment & 7 | 0x20;
            else
            if(flags[region * 8 + 4] > 0)
                alignment = alignment & 7 | 8;
        }
        flags[region * 8 + 0] = alignment;
        // Offsets go back to 0, so a region that is laid out again starts from its resting place
        // instead of mid-scroll.
        flags[region * 8 + 2] = 0;
        flags[region * 8 + 3] = 0;
    }

    /**
     * Draws s in a text region inside the box at x,y of size width by height, keeping that region's
     * state in flags. Offsets and overflow bits change on every call, so calling once per frame is what
     * makes text scroll.
     */
    private void drawWrappedText(Graphics graphics, String s, int region, int x, int y, int width, int height, int topColor, int middleColor, int 
            bottomColor, int outlineColor, int fillColor, int frameColor)
    {
        String lines[] = null;
        // align is a local copy that the overflow rules below may change for this call only.
        // Changes to speed and offset are written back to flags, so they persist to the next call.
        int align = flags[region * 8 + 0];
        int wrap = (flags[region * 8 + 1] & 1) == 0 ? 0 : 1;
        // Bit 0x10 draws a rounded frame one pixel larger than the box in frameColor. Bit 8 fills the box
        // in fillColor over the frame's middle.
        if((flags[region * 8 + 1] & 0x10) != 0)
        {
            graphics.setColor(frameColor);
            graphics.fillRoundRect(x - 1, y - 1, width + 2, height + 2, 10, 10);
        }
        if((flags[region * 8 + 1] & 8) != 0)
        {
            graphics.setColor(fillColor);
            graphics.fillRoundRect(x, y, width, height, 10, 10);
        }
        // Drawing is clipped to the box. After the lines are drawn the clip is reset to the whole
        // screen, not restored to the caller's clip.
        graphics.setClip(x, y, width, height);
        // With flag 1, text is wrapped to the box width less 2 px of inset. Otherwise it stays one
        // line and may scroll sideways instead.
        if(wrap != 0)
            lines = wrapText(s, font, width - 2, 0);
        else
            lines = (new String[] {
                s
            });
        // Scroll offsets from earlier calls shift every line drawn below.
        int lineX = flags[region * 8 + 2];
        int lineY = flags[region * 8 + 3];
        // Text taller than the box (less 2 px) is aligned by its y speed: up means top, down means
        // bottom. An automatic region with no speed gets -2, so it starts scrolling up 2 px per
        // call. Text that fits stops scrolling and loses its offset unless flag 4 is set.
        if(lines.length * fontHeight > height - 2)
        {
            if(flags[region * 8 + 5] < 0)
                align = align & 0x38 | 1;
            else
            if(flags[region * 8 + 5] > 0)
                align = align & 0x38 | 4;
            if((flags[region * 8 + 1] & 2) == 0 && flags[region * 8 + 5] == 0)
                flags[region * 8 + 5] = -2;
        } else
        if((flags[region * 8 + 1] & 4) == 0)
        {
            flags[region * 8 + 5] = 0;
            flags[region * 8 + 3] = 0;
        }
        // Vertical start. Top keeps a 1 px inset and, when scrolling automatically, starts one box
        // height lower so the text enters from the bottom. Middle centres the block: a height of
        // 17 with one 15 px line gives y + 1. Bottom puts the last line on the lower edge, or
        // above the box when the text moves down.
        switch(align & 7)
        {
        default:
            break;

        case 1:
            lineY += y;
            lineY++;
            if((flags[region * 8 + 1] & 2) == 0 && flags[region * 8 + 5] != 0)
                lineY += height;
            break;

        case 2:
            lineY += y + (height - lines.length * fontHeight >> 1);
            break;

        case 4:
            if(flags[region * 8 + 5] <= 0)
                lineY += y + height - lines.length * fontHeight;
            else
            if(flags[region * 8 + 5] > 0)
            {
                lineY += y - lines.length * fontHeight;
                if((flags[region * 8 + 1] & 2) != 0 && flags[region * 8 + 5] != 0)
                    lineY += height;
            }
            lineY--;
            break;
        }
        // Width of the first line, used for the single-line overflow test just below; the draw
        // loop recomputes it for each line.
        int lineWidth = font.stringWidth(lines[0]);
        // A single line wider than the box is left-aligned, or right-aligned when it moves right.
        // An automatic region with no speed gets -3, so the line scrolls left 3 px per call. A
        // line that fits is stopped and reset unless flag 4 is set.
        if(wrap == 0)
            if(lineWidth > width - 2)
            {
                if(flags[region * 8 + 4] < 0)
                    align = align & 7 | 0x20;
                else
                if(flags[region * 8 + 4] > 0)
                    align = align & 7 | 8;
                else
                    align = align & 7 | 0x20;
                if((flags[region * 8 + 1] & 2) == 0 && flags[region * 8 + 4] == 0)
                    flags[region * 8 + 4] = -3;
            } else
            if((flags[region * 8 + 1] & 4) == 0)
            {
                flags[region * 8 + 4] = 0;
                flags[region * 8 + 2] = 0;
            }
        // x ^ x & m clears bit m, because & binds tighter than ^. Flag 0x20 marks text running
        // past the bottom and 0x40 text starting above the top. paint and the high-score key
        // handler read these flags to show arrows and allow scrolling.
        if(lineY + lines.length * fontHeight <= (y + height) + 1)
            flags[region * 8 + 1] = flags[region * 8 + 1] ^ flags[region * 8 + 1] & 0x20;
        else
            flags[region * 8 + 1] = flags[region * 8 + 1] | 0x20;
        if(lineY >= y + 1)
            flags[region * 8 + 1] = flags[region * 8 + 1] ^ flags[region * 8 + 1] & 0x40;
        else
            flags[region * 8 + 1] = flags[region * 8 + 1] | 0x40;
        // Starting at -1 with a pre-increment walks the lines from 0 upward. The loop breaks once
        // the next line would cross the bottom edge less 1 px, so lines below the box are not
        // drawn.
        for(int line = -1; ++line < lines.length;)
        {
            // A trailing space is left out of the width, so centred and right-aligned lines line
            // up on their visible characters. An empty line keeps the width of the line before it.
            if(lines[line].length() > 0)
                if(lines[line].charAt(lines[line].length() - 1) == ' ')
                    lineWidth = font.stringWidth(lines[line].substring(0, lines[line].length() - 1));
                else
                    lineWidth = font.stringWidth(lines[line]);
            // Horizontal place of each line. Centre splits the free width: a box 82 px wide and a
            // 40 px line give x + 21. Left keeps a 1 px inset and, when scrolling automatically,
            // starts one box width to the right so the text enters from the right edge. Right puts
            // the line's end on the right edge less 1 px.
            switch(align & 0x38)
            {
            case 16:
                lineX = flags[region * 8 + 2] + (x + (width - lineWidth >> 1));
                break;

            case 32:
                lineX = flags[region * 8 + 2] + x;
                lineX++;
                if((flags[region * 8 + 1] & 2) == 0 && flags[region * 8 + 4] != 0)
                    lineX += width;
                break;

            case 8:
                if(flags[region * 8 + 4] <= 0)
                    lineX = flags[region * 8 + 2] + (x + width - lineWidth);
                else
                if(flags[region * 8 + 4] > 0)
                {
                    lineX = flags[region * 8 + 2] + (x - lineWidth);
                    if((flags[region * 8 + 1] & 2) != 0 && flags[region * 8 + 4] != 0)
                        lineX += width;
                }
                lineX--;
                break;
            }
            // Bit 0x200 selects banded text and 0x400 outlined text; otherwise plain text is drawn
            // in topColor.
            if((flags[region * 8 + 1] & 0x200) != 0)
                drawGradientText(graphics, lines[line], lineX, lineY, topColor, middleColor, bottomColor, outlineColor);
            else
            if((flags[region * 8 + 1] & 0x400) != 0)
                drawOutlinedText(graphics, lines[line], lineX, lineY, topColor, outlineColor, 20);
            else
            {
                graphics.setColor(topColor);
                graphics.drawString(lines[line], lineX, lineY, 20);
            }
            lineY += fontHeight;
            if(lineY + fontHeight <= (y + height) - 1)
                continue;
            break;
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
        // These two edge flags are judged from the last line drawn: 0x100 is set when it starts
        // left of the box, and 0x80 when it ends past the right edge.
        if(lineX >= x + 1)
            flags[region * 8 + 1] = flags[region * 8 + 1] ^ flags[region * 8 + 1] & 0x100;
        else
            flags[region * 8 + 1] = flags[region * 8 + 1] | 0x100;
        if(lineX + lineWidth <= (x + width) - 1)
            flags[region * 8 + 1] = flags[region * 8 + 1] ^ flags[region * 8 + 1] & 0x80;
        else
            flags[region * 8 + 1] = flags[region * 8 + 1] | 0x80;
        // Automatic regions move their offsets by the speed on every call. Once the text has fully
        // left the box on the side it moves toward, the offset returns to 0 and the text enters
        // again. Example: with speed -3 on a left-aligned line, the offset goes 0, -3, -6 and so
        // on until the line's right end passes x + 1, then back to 0.
        if((flags[region * 8 + 1] & 2) == 0)
        {
            if(flags[region * 8 + 4] < 0)
            {
                if(lineX + lineWidth < x + 1)
                    flags[region * 8 + 2] = 0;
                else
                    flags[region * 8 + 2] = flags[region * 8 + 2] + flags[region * 8 + 4];
            } else
            if(flags[region * 8 + 4] > 0)
                if(lineX >= (x + width) - 1)
                    flags[region * 8 + 2] = 0;
                else
                    flags[region * 8 + 2] = flags[region * 8 + 2] + flags[region * 8 + 4];
            if(flags[region * 8 + 5] < 0)
            {
                if(lineY < y + 1)
                    flags[region * 8 + 3] = 0;
                else
                    flags[region * 8 + 3] = flags[region * 8 + 3] + flags[region * 8 + 5];
            } else
            if(flags[region * 8 + 5] > 0)
                if(lineY - lines.length * fontHeight >= (y + height) - 1)
                    flags[region * 8 + 3] = 0;
                else
                    flags[region * 8 + 3] = flags[region * 8 + 3] + flags[region * 8 + 5];
        }
    }

    private void drawProgressBar(Graphics g, int x, int y, int w, int h,
                                 int val, int max, int barColor, int border, int topColor, int middleColor, int bottomColor, int outlineColor)
    {
        g.setClip(0, 0, screenWidth, screenHeight);

        g.setColor(barColor);
        // The inner fill is (w - 4) × val / max px wide: with w 82, val 50 and max 100 that is 39
        // px. max must not be 0.
        g.fillRect(x + 2, y + 2, (w - 4) * val / max, h - 4);

        g.setColor(border);
        // Two frames are drawn: the outer edge, and a second rectangle 2 px inside it around the
        // fill.
        g.drawRect(x, y, w - 1, h - 1);
        g.drawRect(x + 2, y + 2, w - 5, h - 5);

        // The percentage label is drawn in region 5 over the whole bar, so that region's layout
        // decides where the label sits; the same 50 of 100 reads "50%".
        drawWrappedText(g, (new StringBuffer()).append(100 * val / max).append("%").toString(), 5, x + 0, y + 0, w, h, topColor, middleColor, bottomColor, outlineColor, 0xffffff, 0);
    }

    private void drawBackground(Graphics g)
    {
        g.setClip(0, 0, 176, 220);
        backgroundDrawn = true;
        // Byte loop counters cover 6 columns (x 0 to 160) and 7 rows (y 0 to 192) of 32 px tiles
        // from sprite 5, enough for 176 by 220.
        for(byte x = -1; ++x * 32 < 176;)
        {
            for(byte y = -1; ++y * 32 < 220;)
                g.drawImage(sprites[5], x * 32, y * 32, 20);
        }

    }

    private boolean recordStoreExists(int id)
    {
        RecordStore rs = null;
        try
        {
            // The store is opened without creating it, so a store that does not exist throws and
            // gives false. A store that opens is closed again at once.
            rs = RecordStore.openRecordStore(new StringBuffer().append("BS").append(id).toString(), false);
        }
        catch(Exception e)
        {
            return false;
        }
        if(rs != null)
            try
            {
                rs.closeRecordStore();
            }
            catch(Exception e) { }
        return true;
    }

    private void deleteSaveSlot(int id)
    {
        if(!recordStoreExists(id))
            return;
        try
        {
            RecordStore rs = RecordStore.openRecordStore(new StringBuffer().append("BS").append(id).toString(), false);
            // The store's single record is deleted before the store itself. Any failure along the
            // way is swallowed.
            if(rs.getNumRecords() == 1)
                rs.deleteRecord(1);
            rs.closeRecordStore();
            RecordStore.deleteRecordStore(new StringBuffer().append("BS").append(id).toString());
        }
        catch(Exception e) { }
    }

    /** The current screen. */
    public static int screen;
    /**
     * Set by enterState and enterStateFlagged to the screen being left, so after a change it holds
     * the previous screen. onScreenChanged uses it to skip resetting the game clock when play
     * screen 100 is entered from screen 12.
     */
    public static int nextScreen;

    /**
     * Saved list cursors, one packed Integer per screen, written by putEntry.
     * releaseScreenResources saves the cursor when a list screen closes, and onScreenChanged reads
     * it back.
     */
    private Vector entries;




    /**
     * Strings of the current screen, filled by internString. optionsList and choiceLabels store
     * indexes into this list, and buildScreen replaces it on every screen change.
     */
    Vector screenStrings;






    /**
     * Status of the last loadRecord or saveRecord: 0 success, -1 any failure, -2 store not found,
     * 2 not enough free space. loadSettings and saveSettings return it.
     */
    int lastResult = 0;


    /**
     * Reads record 1 of store "BS" + recordNo, or returns null. lastResult becomes 0 only after
     * the read succeeds, and the store is closed whether or not the read worked.
     */
    private byte[] loadRecord(int recordNo) {
        byte[] data = null;
        RecordStore rs = null;
        lastResult = -1;
        try {
            String name = "BS" + recordNo;
            rs = RecordStore.openRecordStore(name, false);

            data = rs.getRecord(1);

            lastResult = 0;

        } catch (Exception e) {
            data = null;
            lastResult = -1;
        }
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
        return data;
    }

    /**
     * Writes data as record 1 of store "BS" + recordId, creating the store if needed, and returns
     * lastResult.
     */
    private int saveRecord(int recordId, byte[] data) {
        lastResult = 0;

        RecordStore rs = null;
        boolean closeAndDelete = false;

        try {
            String name = "BS" + recordId;
            rs = RecordStore.openRecordStore(name, true);

            // A new store has no record 1 yet, so a one-byte record holding data's first byte is
            // added for setRecord to replace. closeAndDelete remembers that the store is new; if
            // the space check then fails, the store is removed again after closing. data must hold
            // at least one byte here.
            if (rs.getNumRecords() < 1) {
                rs.addRecord(data, 0, 1);
                closeAndDelete = true;
            }

            // The write needs free space of twice the data size. Otherwise lastResult is 2 and
            // nothing is written: 20 bytes of scores need 40 bytes free.
            if (rs.getSizeAvailable() < (data.length * 2)) {
                lastResult = 2;
            } else {
                rs.setRecord(1, data, 0, data.length);
                closeAndDelete = false;
            }

        } catch (RecordStoreNotFoundException e) {
            lastResult = -2; 
        } catch (Exception e) {
            lastResult = -1;
        }
        if (rs != null) {
            try {
                rs.closeRecordStore();
                if (closeAndDelete) {
                    deleteSaveSlot(recordId);
                }
            } catch (Exception e) {
            }
        }

        return lastResult;
    }

    public static String[] wrapText(String str, Font font, int width, int padding) {
        String tmpWord = "";
        String wrappedText = "";
        String result = "";
        int lineNumber = 0;
        int printLength = 0;
        // Padding spaces are taken off the width here and put back in front of every line at the
        // end, so padded lines still fit.
        if (padding > 0) {
            width -= padding * font.charWidth(' ');
        }
        // Each pass cuts the next token: the text up to and including the earliest break character
        // from wrapChars, or the rest of the string when none is left. Example: "Hi you" gives "Hi
        // " and then "you".
        while (str.length() > 0) {
            int firstBreak = str.length();
            for (int k = 0; k < wrapChars.length; ++k) {
                int breakIndex = str.indexOf(wrapChars[k]);
                if ((breakIndex < firstBreak) && (breakIndex != -1)) {
                    firstBreak = breakIndex;
                }
            }
            if (firstBreak == str.length()) {
                tmpWord = str.substring(0, firstBreak);
                str = "";
            } else {
                tmpWord = str.substring(0, firstBreak + 1);
                str = str.substring(firstBreak + 1, str.length());
            }
            // Width of the token without its surrounding spaces. tmpWidth adds one space width
            // when the token had any, so printLength also counts the gap after it.
            int tmpWordWidth = tmpWord.length() <= 1
                    ? font.charsWidth(tmpWord.toCharArray(), 0, tmpWord.length())
                    : font.charsWidth(tmpWord.trim().toCharArray(), 0, tmpWord.trim().length());
            int tmpWidth = 0;
            if (tmpWord.trim().length() != tmpWord.length()) {
                tmpWidth = font.charWidth(' ');
            }
            // The token joins the current line while it fits and the line holds no newline yet. A
            // pending newline forces the line out before more text is added.
            if (((printLength + tmpWordWidth) < width) && (wrappedText.indexOf('\n') == -1)) {
                wrappedText += tmpWord;
                printLength += tmpWordWidth + tmpWidth;
            } else if (tmpWordWidth > width) {
                // word is wider than a line: split it character by character
                for (int i = 0; i < tmpWord.length(); ) {
                    // Characters are measured one by one. When the next one would overflow, all
                    // but the last fitting character go to the current line, which is flushed. If
                    // the remainder fits, it starts the next line and the loop ends; otherwise
                    // counting restarts on the remainder with an empty line.
                    if ((printLength + font.charWidth(tmpWord.charAt(i))) < width) {
                        printLength += font.charWidth(tmpWord.charAt(i));
                        ++i;
                    } else {
                        if (i > 1) {
                            wrappedText += tmpWord.substring(0, i - 1);
                            tmpWord = tmpWord.substring(i - 1, tmpWord.length());
                            tmpWordWidth = font.charsWidth(tmpWord.trim().toCharArray(), 0, tmpWord.trim().length());

                        }
                        if (tmpWordWidth < width) {
                            // lineNumber counts the "\n" separators in result, so the array at the
                            // end gets lineNumber + 1 slots. A flushed line that starts with a
                            // newline counts as one extra line.
                            if (wrappedText.indexOf('\n') == 0) {
                                ++lineNumber;
                            }
                            result += wrappedText;
                            // A newline is appended unless the flushed text already holds one
                            // somewhere other than its start.
                            if (!(wrappedText.indexOf('\n') == -1) && !(wrappedText.indexOf('\n') == 0)) {
                            } else {
                                result += "\n";
                            }
                            wrappedText = tmpWord;
                            printLength = tmpWordWidth + tmpWidth;
                            ++lineNumber;
                            break;
                        }
                        if (wrappedText.indexOf('\n') == 0) {
                            ++lineNumber;
                        }
                        result += wrappedText;
                        if (!(wrappedText.indexOf("\n") == -1) && !(wrappedText.indexOf('\n') == 0)) {
                        } else {
                            result += "\n";
                        }
                        wrappedText = "";
                        ++lineNumber;
                        printLength = 0;
                        i = 0;

                    }
                }
            } else {
                // Otherwise the token starts a new line. The current line is flushed with a
                // newline unless it or the token already supplies one, and lineNumber grows for
                // the new line.
                if (wrappedText.length() > 0) {

                    result += wrappedText;
                    if (!(wrappedText.indexOf('\n') == -1) || tmpWord.indexOf('\n') == 0) {
                    } else {
                        result += "\n";
                    }
                    if (tmpWord.indexOf('\n') != 0
                            || (str.indexOf('\n') == 0) && (tmpWord.indexOf('\n') == 0)
                            || wrappedText.indexOf('\n') != -1) {
                        ++lineNumber;
                    }
                }
                wrappedText = tmpWord;
                printLength = tmpWordWidth + tmpWidth;
            }
            // At the end of the input, the last open line is added without a trailing newline.
            if ((str.length() == 0) && (tmpWord.length() > 0)) {
                result += wrappedText;

            }
        }
        // One slot per counted line. Example: "Hi you" in a width that cannot hold both words
        // becomes "Hi \nyou" with lineNumber 1, giving {"Hi", "you"} after trimming.
        String[] s = new String[lineNumber + 1];
        String spaces = "";
        if (padding > 0) {
            for (int j = 0; j < padding; ++j) {
                spaces += ' ';
            }
        }
        int newlineIndex = 0;
        int arrayIndex;
        // Splits result at each "\n", trims each piece and puts the padding back in front. The
        // loop ends at the last piece or when all slots are filled.
        for (arrayIndex = 0; (newlineIndex != -1) && (lineNumber + 1 != arrayIndex); ++arrayIndex) {
            newlineIndex = result.indexOf("\n");

            String substring = newlineIndex == -1 ? result.substring(0, result.length()) : result.substring(0, newlineIndex);

            s[arrayIndex] = substring.trim();
            if (padding > 0) {
                s[arrayIndex] = spaces + s[arrayIndex];
            }

            if ((newlineIndex >= result.length()) || (newlineIndex == -1)) {
                result = "";
                break;
            }
            result = result.substring(newlineIndex + 1, result.length());
        }

        if (lineNumber > 0 && result.length() > 0) {
            if (padding > 0) {
                s[arrayIndex] = spaces + result;
            } else {
                s[arrayIndex] = result;
            }
        }
        return s;
    }

    public int loadLangHeader() {
        InputStream is;
        try {
            is = getClass().getResourceAsStream("/ldf");
        } catch (Exception e) {
            return -1;
        }
        if (is == null) {
            return -1;
        }
        byte[] tData;
        byte strLen;
        try {
            // Header layout: one skipped byte, the mode byte, then a length byte and that many
            // bytes of default file name. Lengths are read as signed bytes, so a length above 127
            // gives a negative array size, which is caught and returns -1.
            is.read();
            langMode = (byte) is.read();
            strLen = (byte) is.read();
            tData = new byte[strLen];
            is.read(tData);
            defaultLang = new String(tData);
            // mode 3: a table mapping requested language names to language files follows
            if (langMode == 3) {
                // Mode 3 adds a count byte, then count pairs of length-prefixed strings: a locale
                // name and its language file.
                byte count = (byte) is.read();
                langTable = new String[count][2];
                for (int i = 0; i < count; ++i) {
                    strLen = (byte) is.read();
                    tData = new byte[strLen];
                    is.read(tData);
                    langTable[i][0] = new String(tData);
                    strLen = (byte) is.read();
                    tData = new byte[strLen];
                    is.read(tData);
                    langTable[i][1] = new String(tData);
                }
            }
        } catch (Exception e) {
            return -1;
        }
        // 0 is returned only when everything, including the close, succeeded. A /ldf resource that
        // cannot be opened also gives -1.
        try {
            is.close();
        } catch (Exception e) {
            return -1;
        }
        return 0;
    }

    private int loadLang(String lang) {
        int errorCode = 0;
        try {
            String langFile = null;
            // The mode picks the file: none for 0 (returns -1), the default for 1, the locale name
            // for 2, and for 3 the file paired with the first table name equal to lang. A mode-3
            // locale with no match, or an unknown mode, leaves langFile null, and the default is
            // used below.
            switch (langMode) {
                case 0:
                    errorCode = -1;
                    break;
                case 1:
                    langFile = defaultLang;
                    break;
                case 2:
                    langFile = lang;
                    break;
                case 3: {
                    boolean f = true;
                    for (int i = 0; (i < langTable.length) && (f); ++i) {
                        if (langTable[i][0].compareTo(lang) == 0) {
                            langFile = langTable[i][1];
                            f = false;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            if (errorCode == -1) {
                return errorCode;
            }
            if (langFile == null) {
                langFile = defaultLang;
            }
            // Files live under /lang/ with the extension "lng". When the chosen file cannot be
            // opened, the default file is tried once more unless it was the default already.
            InputStream is = getClass().getResourceAsStream("/lang/" + langFile + "." + "lng");
            if (is == null) {
                if (langFile.compareTo(defaultLang) != 0) {
                    is = getClass().getResourceAsStream("/lang/" + defaultLang + "." + "lng");
                }
            }
            if (is == null) {
                return -1;
            }
            byte[] tData = new byte[2];
            is.read(tData, 0, 2);
            // The first two bytes give the file size, little-endian, counting themselves. (b +
            // 256) % 256 turns each signed byte into 0..255. Example: bytes 0x10, 0x01 read as
            // 0x0110 = 272, so 270 bytes of text data follow. The (short) cast makes sizes above
            // 32767 negative, and those return -1.
            int tSize = (short) ((((tData[1] + 256) % 256) << 8) | ((tData[0] + 256) % 256)) - 2;
            if (tSize < 0) {
                return -1;
            }
            tData = new byte[tSize];
            int readBytes = 0;
            int n;
            // A stream may return the block over several read calls.
            while (readBytes < tSize && (n = is.read(tData, readBytes, tSize - readBytes)) > 0)
                readBytes += n;
            // langData is replaced only when the whole block is read. Otherwise the earlier data
            // stays and 0 is still returned.
            if (readBytes == tSize) {
                langData = tData;
            }
            try {
                is.close();
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
        // Exceptions inside are swallowed, so a read failure still returns 0 with langData
        // unchanged. Only the mode-0 path and a file that cannot be opened return -1.
        return errorCode;
    }

    public void exitOnError(int errorCode) {
        // Used on the constructor's language results: any negative code ends the MIDlet through
        // destroyApp, which calls notifyDestroyed.
        if (errorCode < 0) {
            destroyApp(true);
        }
    }

    public static String getString(int stringId) {
        String r = "";
        if (langMode == 0) {
            return "BAADFOOD";
        }
        short strOffset;
        short strOffsetNext;
        // After the increment, id s reads its start offset from langData bytes 2s+3 and 2s+4 and
        // its end offset from bytes 2s+5 and 2s+6, both little-endian, so each string ends where
        // the next one begins. Example: id 0 uses bytes 3-4 and 5-6.
        ++stringId;
        int offset = stringId * 2;
        // An id below -1, or one whose base position 2(id+1) lies at or past the end of the data,
        // gives an empty string.
        if ((offset < 0) || (offset >= langData.length)) {
            return "";
        }
        strOffsetNext = (short) (((((langData[offset + 4] + 256) % 256) << 8) | ((langData[offset + 3] + 256) % 256)));
        strOffset = (short) (((((langData[offset + 2] + 256) % 256) << 8) | ((langData[offset + 1] + 256) % 256)));
        // The string's raw bytes are those between the two offsets; the switch below decodes them.
        byte[] v = new byte[strOffsetNext - strOffset];
        System.arraycopy(langData, strOffset, v, 0, v.length);
        // first byte of the language data gives the text encoding
        switch (langData[0]) {
            // Encoding 0 decodes with the platform's default charset. In every encoding '\r'
            // becomes '\n', which wrapText treats as a line break.
            case 0:
                r = new String(v, 0, v.length).replace('\r', '\n');
                break;
            // Encoding 1 reads little-endian 16-bit characters, so bytes 0x41, 0x00 give 'A'. An
            // odd last byte is dropped.
            case 1:
                StringBuffer strBuff = new StringBuffer(v.length / 2);
                for (int i = 0; i < v.length - 1; i += 2) {
                    short m = (short) ((((v[i + 1] + 256) % 256) << 8) | ((v[i] + 256) % 256));
                    strBuff.append((char) m);
                }
                r = strBuff.toString().replace('\r', '\n');
                break;
            // Encoding 2 is modified UTF-8. A 2-byte big-endian length is put in front so
            // DataInputStream.readUTF can read it; a decoding error leaves the result empty.
            case 2:
                try {
                    byte[] prependBytes = new byte[v.length + 2];
                    prependBytes[0] = (byte) (v.length >>> 8);
                    prependBytes[1] = (byte) (v.length);
                    System.arraycopy(v, 0, prependBytes, 2, v.length);
                    DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(prependBytes));
                    r = dataStream.readUTF().replace('\r', '\n');
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
        return r;
    }

    protected void startApp() {

        // screen is -1 only before the first start, because the constructor sets it, so the canvas
        // is built and screen 1 entered once. Later calls after a pause do nothing here.
        if (screen == -1) {

            canvas = new GameCanvas(this);
            // enterState(1) runs after the canvas exists, so onScreenChanged's cursor restore
            // takes place for the first screen.
            enterState(1);
            canvas.setCommandListener(this);
            if (canvas != null) {

                Display.getDisplay(this).setCurrent(canvas);
                canvas.start(true, true);
            }

        }

    }

    protected void pauseApp() {
        // Screens 1, 2, 12, 23, 24, 26 and 27 only stop sounds. Play and countdown (100 and 101)
        // switch to pause screen 23, and every other screen switches to 24. Both remember the
        // screen in pausedScreen, so key 0 on the pause screen returns to it.
        switch (screen) {
            case 1:
            case 2:
            case 12:
            case 23:
            case 24:
            case 26:
            case 27:
                stopAllSounds();
                break;
            case 100:
            case 101:

                stopAllSounds();
                pausedScreen = screen;
                enterState(23);
                break;
            default:
                stopAllSounds();
                pausedScreen = screen;
                enterState(24);
                break;
        }
    }

    protected void destroyApp(boolean unconditional) {
        if (canvas != null) {
            canvas.updating = false;
            canvas.running = false;
            canvas = null;
        }
        notifyDestroyed();
    }

    public void commandAction(Command c, Displayable d) {
        // buildScreen stores the command id in the priority of each Command it creates. The low 14
        // bits of the priority are therefore the same value a soft key would pass, including the
        // screen bits 10 to 13.
        int commandId = c.getPriority() & 0x3fff;
        boolean isBackCommand = c.getCommandType() == Command.BACK;
        handleCommand(commandId, isBackCommand);
    }

    private void buildScreen(int id) {
        ready = false;
        // The string pool, the item count and both soft keys are reset, so a screen without key
        // entries shows no soft keys.
        screenStrings = new Vector();
        itemCount = 0;
        leftCommand[0] = -1;
        leftCommand[1] = -1;
        rightCommand[0] = -1;
        rightCommand[1] = -1;
        // setting starts at 0xff, so choice entries (case 6) before any item line (case 4) fail the
        // bounds test and are skipped.
        int setting = 0xff;
        // Every pair of screenData is scanned, so a screen's entries apply in table order. A
        // case-6 choice therefore needs an earlier case-4 item on the same screen.
        for (int i = 0; i < screenData.length; i += 2) {
            int code = screenData[i];
            int screenID = screenData[i + 1];

            if (id == (screenID & 0x3ff)) {
                // Low nibble of the code: 0 plain screen, 1 text page, 2 menu list, 3 soft key, 4
                // item, 5 settings list, 6 setting choice, 7 text entry. Cases 0, 1, 2, 5 and 7
                // store the code in currentOpcode, whose low nibble then drives paint, key
                // handling and release.
                switch (code & 0xF) {
                    case 0: {
                        currentOpcode = code;
                        break;
                    }
                    case 1: {
                        this.optionsList = new Vector();
                        this.optionsList.insertElementAt(
                                new Integer(internString(Fieldshooter.getString(code >> 4 & 0x3ff), screenStrings)), 0);
                        currentOpcode = code;

                        // Region 0, the title, is centred and banded. Region 1, the text lines, is
                        // left and top aligned with manual scrolling and outline (1026 = 0x400 |
                        // 2), and its y speed is one line.
                        setItemLayout(0, 0, 0, 18, 512);
                        setItemLayout(1, 0, -fontHeight, 33, 1026);
                        break;
                    }
                    case 2: {
                        this.choiceLabels = new Vector();
                        this.choiceLabels.insertElementAt(
                                new Integer(internString(Fieldshooter.getString(code >> 4 & 0x3ff), screenStrings)), 0);
                        this.choiceValues = new Vector();

                        currentOpcode = code;
                        setItemLayout(0, 0, 0, 18, 512);
                        // Menu regions: 0 is the title, 1 the highlighted label and 2 the other
                        // labels. 514 adds flag 2 to region 2 so unselected labels stay still,
                        // while region 1 scrolls when a label is too wide.
                        setItemLayout(2, 0, 0, 18, 514);
                        setItemLayout(1, 0, 0, 18, 512);
                        break;
                    }
                    case 3: {
                        if (this.textBox != null) {
                            // If this screen has a text box, the soft key also becomes an OK
                            // Command. Its priority carries bits 25 and up of the code from bit
                            // 13, the screen bits 10-13, and the command number in bits 0-9.
                            this.textBox.addCommand(new Command(
                                    Fieldshooter.getString(code >> 4 & 0x3ff),
                                    Command.OK, ((code >>> 25) << 13) | (screenID & 0x3c00)
                                    | (code >> 14 & 0x3ff)));
                        }


                        // Bit 24 picks the side: 0 left, 1 right. [0] gets the command plus the
                        // screen bits. [1] packs the icon frame from bits 20-29 of the screen word
                        // and the label string id at bit 10, as paint expects. Regions 6 and 7
                        // draw the left and right labels.
                        if (((code >> 24) & 0x01) == 0) {
                            leftCommand[0] = (code >> 14 & 0x3ff) | (screenID & 0x3c00);
                            leftCommand[1] = (screenID >> 20 & 0x3ff) | ((code >> 4) & 0x3ff) << 10;

                        } else if (((code >> 24) & 0x01) == 1) {
                            rightCommand[0] = (code >> 14 & 0x3ff) | (screenID & 0x3c00);
                            rightCommand[1] = (screenID >> 20 & 0x3ff) | ((code >> 4) & 0x3ff) << 10;

                        }
                        setItemLayout(6, 0, 0, 34, 512);
                        setItemLayout(7, 0, 0, 10, 512);

                        break;
                    }
                    case 4: {

                        // On a text page an item is its string, wrapped into lines that follow the
                        // title.
                        if (this.optionsList != null) {
                            addWrappedText(Fieldshooter.getString(code >> 4 & 0x3ff), -1);
                            
                        }

                        // In a list an item adds a label and a value that packs its command,
                        // screen bits and setting index. The setting also decides which
                        // settingOptions slot later case-6 choices fill.
                        if (this.choiceLabels != null) {

                            // Bits 24-31 choose which settingOptions slot the following case-6
                            // entries fill.
                            setting = code >> 24 & 0xff;
                            this.choiceLabels.addElement(new Integer(
                                    internString(Fieldshooter.getString(code >> 4 & 0x3ff), screenStrings)));

                            this.choiceValues.addElement(new Integer((code >> 14 & 0x3ff) | (screenID & 0x3c00)
                                    | (setting << 14)));
                            itemCount++;
                        }
                        break;
                    }

                    case 5: {
                        // Settings list: a new choice-name pool, fresh lists and five empty
                        // settingOptions slots, so choices are rebuilt each time the screen opens.
                        // Regions 1 to 5 alternate between automatic (512) and still (514) for
                        // labels, values and the bar label.
                        cachedItems = new Vector();

                        this.choiceLabels = new Vector();
                        this.choiceLabels.insertElementAt(
                                new Integer(internString(Fieldshooter.getString(code >> 4 & 0x3ff), screenStrings)), 0);
                        this.choiceValues = new Vector();
                        settingOptions = new byte[5][];
                        currentOpcode = code;
                        setItemLayout(0, 0, 0, 18, 512);
                        setItemLayout(4, 0, 0, 18, 514);
                        setItemLayout(3, 0, 0, 18, 512);
                        setItemLayout(2, 0, 0, 18, 514);
                        setItemLayout(1, 0, 0, 18, 512);
                        setItemLayout(5, 0, 0, 18, 514);
                        break;
                    }
                    case 6: {

                        // Choices are ignored before the first item and for a setting index past
                        // the five slots.
                        if ((itemCount <= 0) || (setting >= settingOptions.length)) {
                            break;
                        }
                        byte[] choices = settingOptions[setting];
                        byte[] newChoices;
                        // Each choice grows the array by one: the first makes [kind, choice] and
                        // later ones append. Kind 0 stores an index into cachedItems of the
                        // choice's name, and kind 1 stores a number from bits 7-16 of the code.
                        // Example: three kind-0 choices make [0, a, b, c], so the edited value
                        // runs from 0 to 2.
                        if (choices == null) {
                            newChoices = new byte[2];
                        } else {
                            newChoices = new byte[choices.length + 1];
                            System.arraycopy(choices, 0, newChoices, 0, choices.length);
                        }


                        if (((code >> 4) & 0x7) == 0) {

                            newChoices[0] = 0;
                            newChoices[newChoices.length - 1] = (byte) ((internString(
                                    Fieldshooter.getString(code >> 7 & 0x3ff), cachedItems)));

                            settingOptions[setting] = newChoices;

                        } else if (((code >> 4) & 0x7) == 1) {
                            newChoices[0] = 1;
                            newChoices[newChoices.length - 1] = (byte) (code >> 7 & 0x3ff);

                            settingOptions[setting] = newChoices;

                        }
                        break;
                    }
                    case 7: // text input
                    {
                        currentOpcode = code;
                        // The text box's title comes from bits 4-13, its maximum size from bits
                        // 14-21 and its constraints from bits 22 and up. It replaces the canvas on
                        // the display at once, and commands from later case-3 entries are added to
                        // it.
                        textBox = new TextBox(Fieldshooter.getString(code >> 4 & 0x3ff), null, code >> 14 & 0xff,
                                code >> 22);
                        textBox.setCommandListener(this);
                        Display.getDisplay(this).setCurrent(textBox);

                        break;
                    }
                    default:
                        break;

                }
            }
        }
        // Counts the rows that fit above y screenHeight - 80, starting from fontHeight. With a 15
        // px font, list rows of 28 px give 5 and text-page lines of 18 px give 7.
        pageSize = 0;
        int y = fontHeight;
        if (this.choiceLabels != null) {
            while (y < (screenHeight - 64 - 12 - 4)) {
                y += 13 + fontHeight;
                ++pageSize;
            }
        } else if (this.optionsList != null) {
            while (y < (screenHeight - 64 - 12 - 4)) {
                y += 3 + fontHeight;
                ++pageSize;
            }
        }
        ready = true;
    }

    private int indexOfEntry(int key) {
        // Search runs from newest to oldest, matching the key in the low 10 bits; -1 means the
        // screen has no entry.
        for (int i = entries.size(); --i >= 0; ) {
            if ((((Integer) entries.elementAt(i)).intValue() & 0x3ff) == key) {
                return i;
            }
        }
        return -1;
    }

    // key in bits 0-9, attribute in bits 10-17, value from bit 18 upwards
    private void putEntry(int key, int attr, int val) {
        int data = (attr << 10) | (val << 18) | key;
        // A screen keeps at most one entry, since an existing one is overwritten in place. attr
        // must fit in 8 bits and key in 10, or they spill into the neighbouring fields. Example:
        // key 4, attr 2 and val 1 store 4 | 2<<10 | 1<<18 = 264196.
        int idx = indexOfEntry(key);
        if (idx == -1) {
            entries.addElement(new Integer(data));
        } else {
            entries.setElementAt(new Integer(data), idx);
        }
    }

    private int getEntryAttr(int key) {
        int idx = indexOfEntry(key);
        if (idx == -1) {
            return 0;
        }
        // Bits 10-17, the saved selection; 0 when the screen has no entry.
        return (((Integer) entries.elementAt(idx)).intValue() >> 10) & ((1 << 8) - 1);
    }

    private int getEntryValue(int key) {
        int idx = indexOfEntry(key);
        if (idx == -1) {
            return 0;
        }
        // Arithmetic shift of bits 18 and up: the saved first visible row, or 0 when none was
        // saved.
        return ((Integer) entries.elementAt(idx)).intValue() >> 18;
    }

    public void enterState(int toState) {
        // Order matters. releaseScreenResources must run while screen still names the screen being
        // left, and currentOpcode is cleared so a screen whose table sets no layout gets no list
        // drawing or list keys.
        enteringScreen = toState;
        releaseScreenResources();
        currentOpcode = 0;
        nextScreen = screen;
        screen = toState;
        onScreenChanged();
    }

    public void enterStateFlagged(int toState, boolean startLoader) {
        enteringScreen = toState;
        releaseScreenResources();
        currentOpcode = 0;
        // startLoader makes onScreenChanged show loading screen 13 instead, while loaderState
        // keeps toState as the screen to go to once loading is done.
        this.loadOnNextScreen = startLoader;
        this.loaderState = toState;
        nextScreen = screen;
        screen = toState;
        onScreenChanged();
    }

    private void addWrappedText(String s, int insertIndex) {

        if (this.optionsList == null) {
            return;
        }

        // Lines are wrapped 20 px narrower than the screen, matching the 10 px margins paint draws
        // them with. With insertIndex 0 or more, each line is inserted at the same index, so the
        // lines end up there in reverse order.
        String[] textArray = wrapText(s, font, screenWidth - 20, 0);
        int i = -1;
        if (insertIndex < 0) {
            while (++i < textArray.length) {
                this.optionsList.addElement(new Integer(internString(textArray[i], this.screenStrings)));
                itemCount++;
            }
        } else {
            while (++i < textArray.length) {
                this.optionsList.insertElementAt(
                        new Integer(internString(textArray[i], this.screenStrings)), insertIndex);
                itemCount++;
            }
        }
    }

    private int internString(String data, Vector vector) {
        if (vector == null) {
            vector = new Vector();
        }
        int foundIndex = 0;
        // Returns the index of an equal string already in the pool, or appends the string and
        // returns its new index. With a null vector a fresh one is used and discarded, so the
        // result is 0 and nothing is kept.
        do {
            foundIndex = vector.indexOf(data, foundIndex);
            if (foundIndex == -1) {
                vector.addElement(data);
                return vector.size() - 1;
            }
        } while (((String) vector.elementAt(foundIndex)).length() != data.length());

        return foundIndex;
    }



    /* Display */
    public int SCREEN_WIDTH = 176;
    public int SCREEN_HEIGHT = 220;

    /* Background */

    /* Foreground */

    /* Entities */
    /**
     * Each row is one entity and column 0 is its type. For types other than 0, columns 1 and 3 are
     * the top-left x and y, 4 is the x step added per drawn frame, 6 is the sprite frame, 8 is the
     * state and 9 is a tick capped at 15. For type 0, column 1 picks the layoutTable row, 3 the
     * spawnTable row and 4 the offsetTable row. Column 2 must be above -1 for it to be drawn.
     * Column 5 picks the frame of a second sprite. Effects and markers need column 7 to be 0 or
     * more.
     */
    /**
     * Targets on the field: [0] holds the type, [7] a countdown and [8] the state. Column 0 indexes
     * targetPoints, so it must be 0..9, and column 3 indexes spawnTable. Column 9 is zeroed on every
     * state change. Rows need at least 10 entries.
     */
    private int[][] enemies;
    /**
     * Target hit by the last shot, or minus the column of a missed shot.
     */
    private int targetIndex;
    /**
     * A shot sets it to 4 and each tick of play takes one away. drawScene shows the aim line, the
     * cannon direction and the burst while it is above 0, and the burst frame is 4 - aimPower.
     */
    private byte aimPower;
    /**
     * Miss point inside the keypad cell, drawn at random on each miss: x from 10 to 47 and y from
     * 10 to 34.
     */
    private int missX;
    private int missY;

    /**
     * Chosen at random for each round (0 or 1). It picks the backdrop, the foreground overlays and
     * which fixed rows the round adds.
     */
    private byte sceneVariant;
    /**
     * Hits in a row, minus one. Cleared to -1 whenever an enemy leaves state 2 for the exit state.
     */
    private int chain = -1;

    // Paints one frame: background, enemies, score popups, the aim line and the status bar
    private void drawScene(Graphics g, boolean useEpicEffects) {
        g.setClip(0, 0, this.SCREEN_WIDTH, this.SCREEN_HEIGHT);
        // Backdrop sprite 11 or 12 is drawn from the top-left corner of the target graphics.
        switch (sceneVariant) {
            case 0:
                g.drawImage(sprites[11], 0, 0, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                g.drawImage(sprites[12], 0, 0, Graphics.TOP | Graphics.LEFT);
                break;
        }
        int storedClipX, storedClipY, storedClipWidth, storedClipHeight;
        // Play area: the status bar below y 189 is drawn last with its own clip.
        g.setClip(0, 0, 176, 189);
        // The loop starts at firstGroupSize, so lower rows are skipped in this pass and the next. They
        // still get effects and ticks in the entity pass further down.
        for (int i = firstGroupSize - 1; ++i < enemies.length; )
            if (enemies[i][8] != 0)
                switch (enemies[i][0]) {     // Frames for each animation
                    // Types 1 and 3 walk in by column 4 per drawn frame but stop at x 139 and 144;
                    // when moving right, as they leave, they keep going. Each type draws one frame
                    // from a horizontal strip: clip to one frame, then shift the image left by
                    // frame × width.
                    case 1:
                        if (enemies[i][4] != 0)
                            if (enemies[i][1] + enemies[i][4] > 139) enemies[i][1] += enemies[i][4];
                            else enemies[i][1] = 139;
                        storedClipX = g.getClipX();
                        storedClipY = g.getClipY();
                        storedClipWidth = g.getClipWidth();
                        storedClipHeight = g.getClipHeight();
                        g.setClip(enemies[i][1], enemies[i][3], 37, 56);
                        g.drawImage(sprites[41], enemies[i][1] - enemies[i][6] * 37, enemies[i][3] - 0, Graphics.TOP | Graphics.LEFT);
                        g.setClip(storedClipX, storedClipY, storedClipWidth, storedClipHeight);
                        if (enemies[i][8] == 5 && enemies[i][7] >= 0)
                            drawMarker(g, enemies[i][1] + 33, enemies[i][3] + 11, enemies[i][6], 1, false);
                        break;
                    case 2:
                        // Types 2, 4, 6 and 7 move by their step on every drawn frame; moveEnemies
                        // decides when the step becomes 0 and when they leave.
                        if (enemies[i][4] != 0) enemies[i][1] += enemies[i][4];
                        storedClipX = g.getClipX();
                        storedClipY = g.getClipY();
                        storedClipWidth = g.getClipWidth();
                        storedClipHeight = g.getClipHeight();
                        g.setClip(enemies[i][1], enemies[i][3], 38, 28);
                        g.drawImage(sprites[39], enemies[i][1] - enemies[i][6] * 38, enemies[i][3] - 0, Graphics.TOP | Graphics.LEFT);
                        g.setClip(storedClipX, storedClipY, storedClipWidth, storedClipHeight);
                        if (enemies[i][8] == 5 && enemies[i][7] >= 0)
                            drawMarker(g, enemies[i][1] + 20, enemies[i][3] + 8, enemies[i][6], 1, false);
                        break;
                    case 3:
                        if (enemies[i][4] != 0)
                            if (enemies[i][1] + enemies[i][4] > 144) enemies[i][1] += enemies[i][4];
                            else enemies[i][1] = 144;
                        storedClipX = g.getClipX();
                        storedClipY = g.getClipY();
                        storedClipWidth = g.getClipWidth();
                        storedClipHeight = g.getClipHeight();
                        g.setClip(enemies[i][1], enemies[i][3], 32, 57);
                        g.drawImage(sprites[37], enemies[i][1] - enemies[i][6] * 32, enemies[i][3] - 0, Graphics.TOP | Graphics.LEFT);
                        g.setClip(storedClipX, storedClipY, storedClipWidth, storedClipHeight);
                        if (enemies[i][8] == 5 && enemies[i][7] >= 0)
                            drawMarker(g, enemies[i][1] + 14, enemies[i][3] + 15, enemies[i][6], 1, false);
                        break;
                    case 4:
                        if (enemies[i][4] != 0) enemies[i][1] += enemies[i][4];
                        storedClipX = g.getClipX();
                        storedClipY = g.getClipY();
                        storedClipWidth = g.getClipWidth();
                        storedClipHeight = g.getClipHeight();
                        g.setClip(enemies[i][1], enemies[i][3], 46, 19);
                        g.drawImage(sprites[35], enemies[i][1] - enemies[i][6] * 46, enemies[i][3] - 0, Graphics.TOP | Graphics.LEFT);
                        g.setClip(storedClipX, storedClipY, storedClipWidth, storedClipHeight);
                        // Type 4 adds a 14 px piece of sprite 36 above its body, 7 px up in frame
                        // 0 and 1 px up in frame 1. From frame 2 on no piece is drawn.
                        int secondFrame = enemies[i][5];
                        if (enemies[i][6] < 1) {
                            storedClipX = g.getClipX();
                            storedClipY = g.getClipY();
                            storedClipWidth = g.getClipWidth();
                            storedClipHeight = g.getClipHeight();
                            g.setClip(enemies[i][1] + 16 + 0, enemies[i][3] - 14 + 7, 14, 14);
                            g.drawImage(sprites[36], enemies[i][1] + 16 + 0 - secondFrame * 14, enemies[i][3] - 14 + 7 - 0, Graphics.TOP | Graphics.LEFT);
                            g.setClip(storedClipX, storedClipY, storedClipWidth, storedClipHeight);
                        } else if (enemies[i][6] < 2) {
                            storedClipX = g.getClipX();
                            storedClipY = g.getClipY();
                            storedClipWidth = g.getClipWidth();
                            storedClipHeight = g.getClipHeight();
                            g.setClip(enemies[i][1] + 16 + 0, enemies[i][3] - 14 + 13, 14, 14);
                            g.drawImage(sprites[36], enemies[i][1] + 16 + 0 - secondFrame * 14, enemies[i][3] - 14 + 13 - 0, Graphics.TOP | Graphics.LEFT);
                            g.setClip(storedClipX, storedClipY, storedClipWidth, storedClipHeight);
                        }
                        if (enemies[i][8] == 5 && enemies[i][7] >= 0)
                            drawMarker(g, enemies[i][1] + 22, enemies[i][3] + 4, enemies[i][6], 1, false);
                        break;
                    case 6:
                        if (enemies[i][4] != 0) enemies[i][1] += enemies[i][4];
                        storedClipX = g.getClipX();
                        storedClipY = g.getClipY();
                        storedClipWidth = g.getClipWidth();
                        storedClipHeight = g.getClipHeight();
                        g.setClip(enemies[i][1], enemies[i][3], 14, 21);
                        g.drawImage(sprites[40], enemies[i][1] - enemies[i][6] * 14, enemies[i][3] - 0, Graphics.TOP | Graphics.LEFT);
                        g.setClip(storedClipX, storedClipY, storedClipWidth, storedClipHeight);
                        if (enemies[i][8] == 5 && enemies[i][7] >= 0)
                            drawMarker(g, enemies[i][1] + 8, enemies[i][3] + 7, enemies[i][6], 1, false);
                        break;
                    case 7:
                        if (enemies[i][4] != 0) enemies[i][1] += enemies[i][4];
                        storedClipX = g.getClipX();
                        storedClipY = g.getClipY();
                        storedClipWidth = g.getClipWidth();
                        storedClipHeight = g.getClipHeight();
                        g.setClip(enemies[i][1], enemies[i][3], 32, 24);
                        g.drawImage(sprites[43], enemies[i][1] - enemies[i][6] * 32, enemies[i][3] - 0, Graphics.TOP | Graphics.LEFT);
                        g.setClip(storedClipX, storedClipY, storedClipWidth, storedClipHeight);
                        if (enemies[i][8] == 5 && enemies[i][7] >= 0)
                            drawMarker(g, enemies[i][1] + 14, enemies[i][3] + 5, enemies[i][6], 1, false);
                        break;
                }
        // The foreground overlays drawn here hide the first-pass types behind them. Types 5, 8 and
        // 9 below are drawn afterwards and appear in front.
        if (sceneVariant == 0) {
            g.drawImage(sprites[45], 154, 50, Graphics.TOP | Graphics.LEFT);
            g.drawImage(sprites[44], 0, 0, Graphics.TOP | Graphics.LEFT);
        } else if (sceneVariant == 1) {
            g.drawImage(sprites[45], 154, 51, Graphics.TOP | Graphics.LEFT);
            g.drawImage(sprites[46], 8, 19, Graphics.TOP | Graphics.LEFT);
            g.drawImage(sprites[47], 62, 0, Graphics.TOP | Graphics.LEFT);
        }
        // Types 8 and 9 are drawn whatever their state; type 5 only when it is active.
        for (int i = firstGroupSize - 1; ++i < enemies.length; )
            switch (enemies[i][0])     // Enemy render
            {
                case 5:
                    if (enemies[i][8] != 0) {
                        storedClipX = g.getClipX();
                        storedClipY = g.getClipY();
                        storedClipWidth = g.getClipWidth();
                        storedClipHeight = g.getClipHeight();
                        g.setClip(enemies[i][1], enemies[i][3], 16, 26);
                        g.drawImage(sprites[38], enemies[i][1] - enemies[i][6] * 16, enemies[i][3] - 0, Graphics.TOP | Graphics.LEFT);
                        g.setClip(storedClipX, storedClipY, storedClipWidth, storedClipHeight);
                        if (enemies[i][8] == 5 && enemies[i][7] >= 0)
                            drawMarker(g, enemies[i][1] + 9, enemies[i][3] + 13, enemies[i][6], 1, false);
                    }
                    break;
                case 8:
                    storedClipX = g.getClipX();
                    storedClipY = g.getClipY();
                    storedClipWidth = g.getClipWidth();
                    storedClipHeight = g.getClipHeight();
                    g.setClip(enemies[i][1], enemies[i][3], 20, 26);
                    g.drawImage(sprites[42], enemies[i][1] - enemies[i][6] * 20, enemies[i][3] - 0, Graphics.TOP | Graphics.LEFT);
                    g.setClip(storedClipX, storedClipY, storedClipWidth, storedClipHeight);
                    if (enemies[i][8] == 5 && enemies[i][7] >= 0)
                        drawMarker(g, enemies[i][1] + 13, enemies[i][3] + 3, enemies[i][6], 1, false);
                    break;
                case 9:
                    storedClipX = g.getClipX();
                    storedClipY = g.getClipY();
                    storedClipWidth = g.getClipWidth();
                    storedClipHeight = g.getClipHeight();
                    g.setClip(enemies[i][1], enemies[i][3], 46, 19);
                    g.drawImage(sprites[35], enemies[i][1] - enemies[i][6] * 46, enemies[i][3] - 0, Graphics.TOP | Graphics.LEFT);
                    g.setClip(storedClipX, storedClipY, storedClipWidth, storedClipHeight);
                    int secondFrame = enemies[i][5];
                    if (enemies[i][6] < 1) {
                        storedClipX = g.getClipX();
                        storedClipY = g.getClipY();
                        storedClipWidth = g.getClipWidth();
                        storedClipHeight = g.getClipHeight();
                        g.setClip(enemies[i][1] + 16 + 0, enemies[i][3] - 14 + 7, 14, 14);
                        g.drawImage(sprites[36], enemies[i][1] + 16 + 0 - secondFrame * 14, enemies[i][3] - 14 + 7 - 0, Graphics.TOP | Graphics.LEFT);
                        g.setClip(storedClipX, storedClipY, storedClipWidth, storedClipHeight);
                    } else if (enemies[i][6] < 2) {
                        storedClipX = g.getClipX();
                        storedClipY = g.getClipY();
                        storedClipWidth = g.getClipWidth();
                        storedClipHeight = g.getClipHeight();
                        g.setClip(enemies[i][1] + 16 + 0, enemies[i][3] - 14 + 13, 14, 14);
                        g.drawImage(sprites[36], enemies[i][1] + 16 + 0 - secondFrame * 14, enemies[i][3] - 14 + 13 - 0, Graphics.TOP | Graphics.LEFT);
                        g.setClip(storedClipX, storedClipY, storedClipWidth, storedClipHeight);
                    }
                    if (enemies[i][8] == 5 && enemies[i][7] >= 0)
                        drawMarker(g, enemies[i][1] + 22, enemies[i][3] + 4, enemies[i][6], 1, false);
                    break;
            }
        // Stands from spawnTable. Kind 0 gets two sprite 19 pieces and sprite 18. Kind 1 gets
        // sprites 20 and 21 plus a 9 by 7 frame of sprite 22 chosen by row as i / 3 % 6, so row 4
        // shows frame 1.
        for (int i = -1; ++i < spawnTable.length; )
            if (spawnTable[i][0] == 0) {
                g.drawImage(sprites[19], 0 + (spawnTable[i][2] + 32), 0 + (spawnTable[i][3] - 13 - 33) + 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(sprites[19], 0 + (spawnTable[i][2] + 1), 0 + (spawnTable[i][3] - 13) + 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(sprites[18], 0 + spawnTable[i][2], 0 + (spawnTable[i][3] - 13 - 33), Graphics.TOP | Graphics.LEFT);
            } else if (spawnTable[i][0] == 1) {
                g.drawImage(sprites[21], 0 + (spawnTable[i][2] + 32), 0 + (spawnTable[i][3] - 26 - 34) + 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(sprites[21], 0 + (spawnTable[i][2] + 2) + 2, 0 + (spawnTable[i][3] - 26) + 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(sprites[20], 0 + spawnTable[i][2], 0 + (spawnTable[i][3] - 26 - 34), Graphics.TOP | Graphics.LEFT);
                storedClipX = g.getClipX();
                storedClipY = g.getClipY();
                storedClipWidth = g.getClipWidth();
                storedClipHeight = g.getClipHeight();
                g.setClip(0 + (spawnTable[i][2]) + 8, -2 + (spawnTable[i][3] - 33), 9, 7);
                g.drawImage(sprites[22], 0 + (spawnTable[i][2]) + 8 - (i / 3 % 6 * 9), -2 + (spawnTable[i][3] - 33) - 0, Graphics.TOP | Graphics.LEFT);
                g.setClip(storedClipX, storedClipY, storedClipWidth, storedClipHeight);
            }
        //entity render
        int index = -1, effectX = SCREEN_WIDTH, effectY = 0, effectWidth = 0;
        while (++index < enemies.length) {
            if (enemies[index][0] == 0) {
                // A column 2 of -1 marks a row that was never filled, and it is skipped.
                if (enemies[index][2] > -1) {
                    int frame = enemies[index][6];             // animation frame
                    int detailFrame = enemies[index][5];
                    int layoutRow = enemies[index][1];                       // layoutTable row
                    // A type-0 entity stands on its spawnTable anchor plus the offsetTable offset.
                    // Its body strip (sprite 23 + 2 × layout row) is drawn with its bottom at that
                    // y. layoutTable columns 0 and 1 give the body frame size.
                    int anchorX = 0 + (spawnTable[enemies[index][3]][2]) + (offsetTable[enemies[index][4]][0]);
                    int anchorY = 0 + (spawnTable[enemies[index][3]][3]) + (offsetTable[enemies[index][4]][1]);
                    storedClipX = g.getClipX();
                    storedClipY = g.getClipY();
                    storedClipWidth = g.getClipWidth();
                    storedClipHeight = g.getClipHeight();
                    g.setClip(0 + anchorX, 0 + anchorY - layoutTable[layoutRow][1], layoutTable[layoutRow][0], layoutTable[layoutRow][1]);
                    g.drawImage(sprites[23 + (layoutRow * 2)], 0 + anchorX - frame * layoutTable[layoutRow][0], 0 + anchorY - layoutTable[layoutRow][1] - 0 * layoutTable[layoutRow][1], Graphics.TOP | Graphics.LEFT);
                    g.setClip(storedClipX, storedClipY, storedClipWidth, storedClipHeight);
                    // The detail's offset pair comes from the body frame: frames 0-1 use columns
                    // 6-7, 2-3 use 10-11, 4-5 use 4-5, and 6 and up use 8-9. The detail's height
                    // is subtracted too, so each pair gives the piece's lower edge above the
                    // anchor.
                    if (frame < 2) {
                        effectX = 0 + anchorX + layoutTable[layoutRow][6];
                        effectY = 0 + anchorY - (layoutTable[layoutRow][7] + layoutTable[layoutRow][3]);
                    } else if (frame < 4) {
                        effectX = 0 + anchorX + layoutTable[layoutRow][10];
                        effectY = 0 + anchorY - (layoutTable[layoutRow][11] + layoutTable[layoutRow][3]);
                    } else if (frame < 6) {
                        effectX = 0 + anchorX + layoutTable[layoutRow][4];
                        effectY = 0 + anchorY - (layoutTable[layoutRow][5] + layoutTable[layoutRow][3]);
                    } else {
                        effectX = 0 + anchorX + layoutTable[layoutRow][8];
                        effectY = 0 + anchorY - (layoutTable[layoutRow][9] + layoutTable[layoutRow][3]);
                    }
                    effectWidth = layoutTable[layoutRow][2];
                    storedClipX = g.getClipX();
                    storedClipY = g.getClipY();
                    storedClipWidth = g.getClipWidth();
                    storedClipHeight = g.getClipHeight();
                    g.setClip(effectX, effectY, layoutTable[layoutRow][2], layoutTable[layoutRow][3]);
                    g.drawImage(sprites[24 + (layoutRow * 2)], effectX - detailFrame * layoutTable[layoutRow][2], effectY - 0 * layoutTable[layoutRow][3], Graphics.TOP | Graphics.LEFT);
                    g.setClip(storedClipX, storedClipY, storedClipWidth, storedClipHeight);
                    // A raised target (state 2) gets sprite 48 above it, bobbing 0 to 2 px with
                    // its tick.
                    switch (enemies[index][8]) {
                        case 2:
                            if (useEpicEffects)
                                g.drawImage(sprites[48], effectX + 3, effectY - 20 - (enemies[index][9] % 3), Graphics.TOP | Graphics.LEFT);
                            break;
                    }
                }
            } else if (enemies[index][7] >= 0) {
                // For other types the popup is centred on that type's frame width and placed from
                // its corner.
                switch (enemies[index][0]) {
                    case 1:
                        effectWidth = 37;
                        break;
                    case 2:
                        effectWidth = 38;
                        break;
                    case 3:
                        effectWidth = 32;
                        break;
                    case 4:
                    case 9:
                        effectWidth = 46;
                        break;
                    case 5:
                        effectWidth = 16;
                        break;
                    case 6:
                        effectWidth = 14;
                        break;
                    case 7:
                        effectWidth = 32;
                        break;
                    case 8:
                        effectWidth = 20;
                        break;
                }
                effectX = enemies[index][1];
                effectY = enemies[index][3];
            }
            if (enemies[index][7] >= 0)
                switch (enemies[index][8]) {
                    // State 4, leaving unhit: 17 by 15 frames of sprite 50, stepping every 3
                    // ticks. The popup sits above the target and rises with its tick, or below it
                    // and sinks when the target is within 15 px of the top.
                    case 4:
                        if (useEpicEffects) {
                            int popupY = effectY > 15 ? effectY - 15 - (enemies[index][9]) : effectY + (enemies[index][9]);
                            storedClipX = g.getClipX();
                            storedClipY = g.getClipY();
                            storedClipWidth = g.getClipWidth();
                            storedClipHeight = g.getClipHeight();
                            g.setClip(effectX + (effectWidth >> 1) - 8, popupY, 17, 15);
                            g.drawImage(sprites[50], effectX + (effectWidth >> 1) - 8 - (enemies[index][9] / 3 * 17), popupY - 0, Graphics.TOP | Graphics.LEFT);
                            g.setClip(storedClipX, storedClipY, storedClipWidth, storedClipHeight);
                        }
                        break;
                    // State 5, hit: 26 by 13 frames of sprite 52. For ticks 0 to 5 the points are
                    // also drawn on it as text.
                    case 5:
                        if (useEpicEffects) {
                            int popupY = effectY > 13 ? effectY - 13 - (enemies[index][9]) : effectY + (enemies[index][9]);
                            storedClipX = g.getClipX();
                            storedClipY = g.getClipY();
                            storedClipWidth = g.getClipWidth();
                            storedClipHeight = g.getClipHeight();
                            g.setClip(effectX + ((effectWidth - 26) >> 1), popupY, 26, 13);
                            g.drawImage(sprites[52], effectX + ((effectWidth - 26) >> 1) - (enemies[index][9] / 3 * 26), popupY - 0, Graphics.TOP | Graphics.LEFT);
                            g.setClip(storedClipX, storedClipY, storedClipWidth, storedClipHeight);
                            if (enemies[index][9] / 3 <= 1) {
                                // The entity type indexes targetPoints directly, so types must stay
                                // within 0 to 9.
                                String letter = "" + ((targetPoints[enemies[index][0]] >> 10 & 1) == 1 ? -(targetPoints[enemies[index][0]] & 0x3ff) : (targetPoints[enemies[index][0]] & 0x3ff));
                                drawWrappedText(g,
                                        letter,
                                        3,
                                        effectX - 1 + (effectWidth >> 1) - (font.stringWidth(letter) >> 1),
                                        popupY - 1 + 6 - (fontHeight >> 1),
                                        font.stringWidth(letter) + 2,
                                        fontHeight + 2,
                                        0xF1F36F,
                                        0xF1B11D,
                                        0xF14407,
                                        0,
                                        0xFF00,
                                        0);

                                // Only roundMode 1 shows a chain multiplier. Any other value shows
                                // the bare value.
                                switch (roundMode) {
                                    case 1: {
                                        // chain counts the hits after the first, so the sixth hit
                                        // in a row (chain 5) shows "2x" and the eleventh "3x",
                                        // matching the multiplier used when scoring.
                                        if (chain >= 5) {
                                            String mult;
                                            int multX;
                                            // The multiplier goes left of the value, or right of it when it would leave the screen
                                            if ((multX = effectX + (effectWidth >> 1) - (font.stringWidth(letter) >> 1) - (font.stringWidth(mult = ((chain / 5 + 1) + "x")) + 2)) < 0) {
                                                mult = "x" + (chain / 5 + 1);
                                                multX = effectX + (effectWidth >> 1) + (font.stringWidth(letter) >> 1) + 2;
                                            }
                                            drawWrappedText(g,
                                                    mult,
                                                    3,
                                                    multX - 1,
                                                    popupY - 1 + 6 - (fontHeight >> 1),
                                                    font.stringWidth(mult) + 2,
                                                    fontHeight + 2,
                                                    0xF1F36F,
                                                    0xF1B11D,
                                                    0xF14407,
                                                    0,
                                                    0xFF00,
                                                    0);
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                        break;
                }
            // The tick stops at 15, which keeps popup frames within 0 to 5.
            enemies[index][9] = enemies[index][9] < 15 ? enemies[index][9] + 1 : enemies[index][9];
        }
        // Aim-line defaults: the line starts from the cannon at (44, 167), and direction 2 is the
        // middle cannon frame.
        int markerY = 0;
        int markerX = 0;
        int lineX = 44;
        int lineY = 167;
        int dir = 2;
        int targetFrame;
        boolean isObject = false;
        if (aimPower > 0) {
            // On a hit the aim points at the target; a miss uses a keypad cell instead.
            if (targetIndex > -1) {
                targetFrame = enemies[targetIndex][6];
                if (enemies[targetIndex][0] == 0) {
                    markerX = 0 + (spawnTable[enemies[targetIndex][3]][2]) + (offsetTable[enemies[targetIndex][4]][0]);
                    markerY = 0 + (spawnTable[enemies[targetIndex][3]][3]) + (offsetTable[enemies[targetIndex][4]][1]);
                    isObject = true;
                } else
                    switch (enemies[targetIndex][0]) {
                        case 1:
                            markerX = enemies[targetIndex][1] + 33;
                            markerY = enemies[targetIndex][3] + 11;
                            break;
                        case 2:
                            markerX = enemies[targetIndex][1] + 20;
                            markerY = enemies[targetIndex][3] + 8;
                            break;
                        case 3:
                            markerX = enemies[targetIndex][1] + 14;
                            markerY = enemies[targetIndex][3] + 15;
                            break;
                        case 4:
                        case 9:
                            markerX = enemies[targetIndex][1] + 22;
                            markerY = enemies[targetIndex][3] + 4;
                            break;
                        case 5:
                            markerX = enemies[targetIndex][1] + 9;
                            markerY = enemies[targetIndex][3] + 13;
                            break;
                        case 6:
                            markerX = enemies[targetIndex][1] + 8;
                            markerY = enemies[targetIndex][3] + 7;
                            break;
                        case 7:
                            markerX = enemies[targetIndex][1] + 14;
                            markerY = enemies[targetIndex][3] + 5;
                            break;
                        case 8:
                            markerX = enemies[targetIndex][1] + 13;
                            markerY = enemies[targetIndex][3] + 3;
                            break;
                    }
                storedClipX = g.getClipX();
                storedClipY = g.getClipY();
                storedClipWidth = g.getClipWidth();
                storedClipHeight = g.getClipHeight();
                // Sprite 15 has 32 px frames. Drawing it at x 144, 112 or 80 under a clip at 144
                // shows frame 0 after a hit, frame 1 after a miss and frame 2 with no recent shot.
                g.setClip(144, 157, 32, 32);
                g.drawImage(sprites[15], 144, 157, Graphics.TOP | Graphics.LEFT);
                g.setClip(storedClipX, storedClipY, storedClipWidth, storedClipHeight);
            } else {
                targetFrame = 0;
                // Negative targetIndex names a grid cell, numbered −targetIndex − 1, on a 3-wide
                // grid of 58 × 63 px cells offset by missX and missY. targetIndex −5 is
                // cell 4, column 1, row 1, which gives (58 + missX, 63 + missY).
                markerX = 58 * ((-targetIndex - 1) % 3) + missX;
                markerY = 63 * ((-targetIndex - 1) / 3) + missY;
                storedClipX = g.getClipX();
                storedClipY = g.getClipY();
                storedClipWidth = g.getClipWidth();
                storedClipHeight = g.getClipHeight();
                g.setClip(144, 157, 32, 32);
                g.drawImage(sprites[15], 112, 157, Graphics.TOP | Graphics.LEFT);
                g.setClip(storedClipX, storedClipY, storedClipWidth, storedClipHeight);
                if (useEpicEffects) {
                    // The 24×24 burst sits 24 px above the aim point when there is room. It is
                    // pinned to x 0 near the left edge and to x 152 near the right edge.
                    int burstY = markerY - 24 > 0 ? markerY - 24 : markerY;
                    int burstX = markerX - 12 > 0 ? markerX + 12 < 176 ? markerX - 12 : 152 : 0;
                    storedClipX = g.getClipX();
                    storedClipY = g.getClipY();
                    storedClipWidth = g.getClipWidth();
                    storedClipHeight = g.getClipHeight();
                    g.setClip(burstX, burstY, 24, 24);
                    // The burst frame advances as aimPower falls, and "-5" shows while aimPower is
                    // 2 or more.
                    g.drawImage(sprites[51], burstX - ((4 - (aimPower)) * 24), burstY - 0, Graphics.TOP | Graphics.LEFT);
                    g.setClip(storedClipX, storedClipY, storedClipWidth, storedClipHeight);
                    if (4 - aimPower <= 2)
                        drawWrappedText(g,
                                "-5",
                                3,
                                burstX - 1 + 12 - (font.stringWidth("-5") >> 1),
                                burstY - 1 + 12 - (fontHeight >> 1),
                                font.stringWidth("-5") + 2,
                                fontHeight + 2,
                                0xF1F36F,
                                0xF1B11D,
                                0xF14407,
                                0,
                                0xff0000,
                                0);
                }
            }
            // For a type-0 target the line ends at its head, which moves with the body frame.
            int aimX = markerX, aimY = markerY;
            if (isObject) {
                if (targetFrame < 2) {
                    aimX += 20;
                    aimY -= 33;
                } else if (targetFrame < 4) {
                    aimX += 22;
                    aimY -= 36;
                } else if (targetFrame < 6) {
                    aimX += 27;
                    aimY -= 33;
                } else {
                    aimX += 24;
                    aimY -= 36;
                }
            }
            // A rough angle in degrees from the cannon at x 88 to the aim point, using the screen
            // height 220, where 90 is straight up. Example: aim point (0, 100) gives 90 × 120 /
            // (120 + 88) = 51, which selects direction 1.
            int inc = 90;
            if (167 - aimY != 0 || 88 - aimX != 0) {
                if (88 - aimX > 0) inc = 90 * (SCREEN_HEIGHT - aimY) / (SCREEN_HEIGHT - aimY + (88 - aimX));
                else inc = 90 + (90 - 90 * (SCREEN_HEIGHT - aimY) / (SCREEN_HEIGHT - aimY + (aimX - 88)));
            }
            // Five cannon frames, each with its own muzzle point where the line starts.
            if (inc < 50) {
                dir = 0;
                lineX += 18;
                lineY += 14;
            } else if (inc < 70) {
                dir = 1;
                lineX += 27;
                lineY += 6;
            } else if (inc < 110) {
                dir = 2;
                lineX += 43;
                lineY += 1;
            } else if (inc < 130) {
                dir = 3;
                lineX += 58;
                lineY += 1;
            } else {
                dir = 4;
                lineX += 74;
                lineY += 7;
            }
            drawMarker(g, markerX, markerY, targetFrame, 0, isObject);
            g.setColor(0xFFDA5B);
            int lineEndX = aimX;
            int lineEndY = aimY;
            // Three 1 px lines side by side make the beam 3 px wide.
            g.drawLine(lineX - 1, lineY, lineEndX - 1, lineEndY);
            g.drawLine(lineX, lineY, lineEndX, lineEndY);
            g.drawLine(lineX + 1, lineY, lineEndX + 1, lineEndY);
        } else {
            storedClipX = g.getClipX();
            storedClipY = g.getClipY();
            storedClipWidth = g.getClipWidth();
            storedClipHeight = g.getClipHeight();
            g.setClip(144, 157, 32, 32);
            g.drawImage(sprites[15], 80, 157, Graphics.TOP | Graphics.LEFT);
            g.setClip(storedClipX, storedClipY, storedClipWidth, storedClipHeight);
        }
        g.setClip(0, 189, 176, 19);
        // Status bar sprite 13 fills y 189 to 208.
        g.drawImage(sprites[13], (SCREEN_WIDTH - 176) >> 1, 189, Graphics.TOP | Graphics.LEFT);
        storedClipX = g.getClipX();
        storedClipY = g.getClipY();
        storedClipWidth = g.getClipWidth();
        storedClipHeight = g.getClipHeight();
        g.setClip(44, 167, 76, 41);
        // The cannon frame for dir comes from a strip of 76 px frames.
        g.drawImage(sprites[14], 44 - dir * 76, 167, Graphics.TOP | Graphics.LEFT);
        g.setClip(storedClipX, storedClipY, storedClipWidth, storedClipHeight);
        g.setColor(0xFFFFFF);


        // Every second call, iconFrame steps back and forth through 0, 1, 2, 1, 0. It selects the
        // 16 px frame of both bar icons.
        if (--iconDelay <= 0) {
            iconDelay = 2;
            if (iconFrame + stepDir < 0 || iconFrame + stepDir > 2)
                stepDir *= -1;
            iconFrame += stepDir;
        }

        // Bar text is centred in the 19 px bar when fontHeight + 2 fits, otherwise aligned to its
        // bottom at 208. Example: fontHeight 13 gives y 191.
        int barTextY = fontHeight + 2 < 19 ?
                189 + ((19 - (fontHeight + 2)) >> 1) :
                208 - (fontHeight + 2);   // Y coordinate hard-centered in bar
        // Time is drawn right-aligned in region 2 at x 146 and the score left-aligned in region 1
        // at x 18, as the game screens lay those regions out.
        drawWrappedText(g,
                "" + timeLeft,
                2,
                146,
                barTextY + 2,
                30,
                fontHeight + 2,
                0xFFFCF6,
                0xFFCE81,
                0xFFAA22,
                0x2D1C00,
                0xffffff,
                0);
        drawWrappedText(g,
                "" + score,
                1,
                18,
                barTextY + 2,
                50,
                fontHeight + 2,
                0xFFFCF6,
                0xFFCE81,
                0xFFAA22,
                0x2D1C00,
                0xffffff,
                0);
        storedClipX = g.getClipX();
        storedClipY = g.getClipY();
        storedClipWidth = g.getClipWidth();
        storedClipHeight = g.getClipHeight();
        // Two 16 px icons, both animated by iconFrame.
        g.setClip(1, 190, 16, 16);
        g.drawImage(sprites[16], 1 - iconFrame * 16, 190, Graphics.TOP | Graphics.LEFT);
        g.setClip(storedClipX, storedClipY, storedClipWidth, storedClipHeight);
        storedClipX = g.getClipX();
        storedClipY = g.getClipY();
        storedClipWidth = g.getClipWidth();
        storedClipHeight = g.getClipHeight();
        g.setClip(131, 190, 16, 16);
        g.drawImage(sprites[17], 131 - iconFrame * 16, 190, Graphics.TOP | Graphics.LEFT);
        g.setClip(storedClipX, storedClipY, storedClipWidth, storedClipHeight);
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        // Black borders outside the 176 by 208 scene. With the sizes fixed at 176 and 220, only
        // the strip below y 208 has any area.
        g.setColor(0);
        g.fillRect(0, 0, SCREEN_WIDTH, 0);
        g.fillRect(0, 0, 0, 208);
        g.fillRect(0, 208, SCREEN_WIDTH, SCREEN_HEIGHT - 208);
        g.fillRect(176, 0, SCREEN_WIDTH - 176, 208);
    }

    private byte iconFrame = 0;
    private byte stepDir = +1;





	/**
	 * Screen to return to after the pause screen.
	 */
	public int pausedScreen;


	/**
	 * Scene image of 176 by 208. drawScene draws into it through backGraphics, and paint copies it
	 * to the screen at y 6.
	 */
	private Image backBuffer;
	public Graphics backGraphics;

	/**
	 * Set by enterStateFlagged; onScreenChanged uses it once to route through the loading screen.
	 */
	private boolean loadOnNextScreen;





	/**
	 * Stack of screens to return to. handleCommand pushes the current screen before opening a
	 * sub-screen and pops it on command 6, and screen 4 empties the stack.
	 */
	private Vector queue;



	/**
	 * Candidate spots shared through setTargets. Each Integer packs column 2 in bits 0-5, a
	 * spawnTable row in bits 6-11 and an offsetTable row in bits 12-17. Round setup copies the
	 * list, so the pool itself is not used up.
	 */
	private static Vector pool;



	/**
	 * Frames counted towards the next countdown step.
	 */
	private byte frameTick = 0;

	/**
	 * Countdown step; the round starts when it reaches 3.
	 */
	private byte startCountdown = 3;



	/**
	 * Whether the round is still running.
	 */
	private boolean roundRunning;


	/**
	 * Whether screens 1 and 2 move on by themselves after the delay.
	 */
	private boolean autoAdvance = false;


	/**
	 * Milliseconds screens 1 and 2 stay up before moving on by themselves.
	 */
	private int delay;





	/**
	 * Lets paint draw the tiled background once per visit to screens 100 to 102. It is set false
	 * on entering them and by the pause screens.
	 */
	private boolean backgroundPainted = false;

	/**
	 * Player for each soundTable row, by row index, or null until created. Typed as Object and
	 * cast where used.
	 */
	Object[] players;
	private int currentSound;
	/**
	 * Row index of the last player started. startPlayer starts no other player while that one is
	 * still playing.
	 */
	private int lastStarted;

	// draws one 13x14 frame of sprite 49 through a temporary clip
	private void drawMarker( Graphics g, int x, int y, int alignment, int col, boolean isAction){
		// For a type-0 target the marker follows the body frame up to its head; otherwise it is
		// centred on (x, y). The strip is shifted 13 px left, so the second 13 px frame is the one
		// shown.
		int sx = x,sy = y;
		if(isAction){
			if(alignment < 2){
				sx = x+14;
				sy = y-40;
			}			
			else if(alignment < 4){
				sx = x+16;
				sy = y-43;
			}
			else if(alignment < 6){
				sx = x+21;
				sy = y-40;
			}
			else{
				sx = x+18;
				sy = y-43;
			}
		}
		else{
			sx = x-6;
			sy = y-7;			
		}
		
		int px = g.getClipX();
		int py = g.getClipY();
		int pw = g.getClipWidth();
		int ph = g.getClipHeight();
		g.setClip(sx,sy,13,14);
		g.drawImage(sprites[49],sx-13,sy-0,Graphics.TOP | Graphics.LEFT);
		g.setClip(px,py,pw,ph);
	}
	
	public void push(int a){
		// Used by handleCommand to remember the screen to return to.
		queue.addElement(new Integer(a));
	}

	private int pop(){
		// Last in, first out. queue must not be empty, because Vector.lastElement throws on an
		// empty Vector.
		int t = ((Integer)queue.lastElement()).intValue();
		queue.removeElementAt(queue.size() - 1);
		return t;
	}

	public void prepare(  ){}

	public  int loadSettings(){
		// settings becomes null when the record cannot be read. The constructor then builds
		// defaults, because lastResult is not 0.
		settings = loadRecord(1);
		return lastResult;
	}
	public  int saveSettings(){
		saveRecord(1,settings);;
		return lastResult;

	}
	public  void preloadSounds(){
			// Every row of soundTable has 1 in column 2, so all players are created and prefetched
			// here, during construction.
			players =  new Object[soundTable.length];
			for (int i = 0 ; i < soundTable.length ; i++)
				if (soundTable[i][2] == 1) createPlayer(i);
	}
	public  void playRandomSound(){
		// Picks track 1 to 9 by time left: 61 seconds or more (and 0 or less) give 1-3, 31 to 60
		// give 4-6, and 1 to 30 give 7-9, each plus a random 0 to 2. Example: timeLeft 45 gives
		// (45 - 1) / 30 = 1, so track 4, 5 or 6.
		int mult = Math.abs(new Random().nextInt() % 3);
		
		if(timeLeft <= 0)
			++mult;
		else
			switch((timeLeft-1) / 30){
				case 0:{
					mult += 7;
				} break;
				case 1:{
					mult +=4;						
				} break;
				default:{
					mult +=1;
				} break;
			}
		playSound(mult);
	}
	public  void setSoundPriority(int sId,int p){
		// Used to give the miss sound a different priority on every third second.
		soundTable[sId][8] = (byte) p;
	}
	public  void playSound(int sId) {
			if (sId < 0 ) return;
			// The id is turned into a row index first; an unknown id does nothing.
			currentSound = indexOfSound(sId);
			if (currentSound < 0 ) return;

			// For each row i whose priority is below the requested sound's, stopSound(i) is
			// called, with i passed as an id. Example: sound 26 at priority 4 stops the rows of
			// priority 1, 2 and 3; at priority 2 it stops only those of priority 1.
			for (int i = 0 ; i < players.length ; i++){
				if (soundTable[i][8] < soundTable[currentSound][8])
					stopSound(i);
			}
	
			// Preloaded rows start directly; other rows are created first and then started.
			if (soundTable[currentSound][2] == 1) 
				startPlayer(currentSound);
			else {
				createPlayer(currentSound);
				startPlayer(currentSound);
			}
	}
	public  void stopSound(int sId) {
			// Takes a sound id, not a row index.
			int sInd = indexOfSound(sId);
			if (sInd < 0)
				return;
			stopPlayer(sInd);
	}
	public  void stopAllSounds(){
			// Counting down from the last row reaches every row; stopPlayer skips rows whose
			// format has no player or whose player is null.
			for (int i = soundTable.length ; --i >= 0 ;)
			    stopPlayer(i);
	}
	private  void stopPlayer(int ind) {
			// Only the three known formats have players, and errors from stop are ignored.
			switch (soundTable[ind][4]){
				case 6 :
				case 7 :
				case 10:
			          if (players[ind] != null) 
			              try {
			                ((Player) players[ind]).stop();
			              } catch (Exception _ex){}
					  break;
			} 
	}
	
	public  void createPlayer(int ind) { //creating players and storing them in players
			if (players[ind] != null) { //player is already created
			  if (soundTable[ind][3] != 0)
			    return;
			  // When column 3 is 0, the last player, which may still play, is closed and built again.
			  try { ((Player) players[ind]).close(); } catch (Exception e) {}
			  players[ind] = null;
			}
			
			String type = null, ext = null;;
			
			// The format column picks the MIME type and file extension; any other value leaves
			// both null and creates nothing.
			switch (soundTable[ind][4]) {
				case 6 :
					type = "audio/midi";		
					ext = ".mid"; 
					break;
				case 7 :
					type = "audio/imelody";		
					ext = ".iml"; 
					break;
				case 10:
					type = "audio/amr";		
					ext = ".amr"; 
					break;
			}
			
			if ((players[ind] == null) && (ext != null) && (type != null)) {
				// File name: /sounds/ plus a zero-padded two-digit number and the extension.
				// Example: row 14 (file 15, format 10) loads /sounds/15.amr.
				InputStream in = getClass().getResourceAsStream("/sounds/" + ((soundTable[ind][1] < 10)?"0":"") + soundTable[ind][1] + ext );
					try {
							players[ind] = Manager.createPlayer(in,type);
							if (players[ind] != null) {
								((Player) players[ind]).prefetch();
								if (ind >= 1 && ind <= 9)
									((Player) players[ind]).addPlayerListener(this);
								if (ind == 32) 
									((Player) players[ind]).addPlayerListener(this);

							}
					} catch (Exception e) {
						// A player that failed to build or prefetch is closed, with its stream.
						try { ((Player) players[ind]).close(); } catch (Exception e2) {}
						try { in.close(); } catch (Exception e2) {}
					}
			}
	}
	
	private  void startPlayer(int ind) { //playing sounds
			switch (soundTable[ind][4]){
				case 6 :
				case 7 :
				case 10:
					if (players[ind] != null) {
						Player player=null;
						try {
							player = (Player)players[ind];
						}
						catch (Exception _ex) {}
						if(player.getState() == Player.PREFETCHED){
							// A new sound starts only if the last started player (lastStarted) is no
							// longer STARTED. This means one sound never cuts off another.
							if(players[lastStarted] == null ||
								((Player)players[lastStarted]).getState() != Player.STARTED){
									if (soundTable[ind][5] < 0) player.setLoopCount(-1);
										else player.setLoopCount((soundTable[ind][5]+1));
										try {
											player.start();
											lastStarted = ind;
										} catch (Exception _ex2) {}
							}
						}
					}break;
			}
	}
	
	private  int indexOfSound(int soundId){ //transform sound id records position in array
		for (int i = 0; i < soundTable.length;  i++) 
		  if (soundTable[i][0] == soundId) 
		    return i;
		return -1;
	}

	
	public  void playerUpdate( Player player, String event, Object eventData ){
		// Screens 12 and 100 and above follow settings[3]. When it is 2, each finished track
		// chains to another random one.
		if(screen >= 100 || screen == 12){
			if(settings[3] == 2){
				if ( event.equals( PlayerListener.END_OF_MEDIA ) ){
					try{
						player.stop();
						playRandomSound();					
					}catch(Exception e){}
				}
				else if ( event.equals( PlayerListener.STOPPED ) || event.equals(PlayerListener.ERROR ) ){
					try{
						player.stop();						
					}catch(Exception e){}
				}
				
			}
		}
		else if(screen == 23 || screen == 24){
			try{
				player.stop();						
			}catch(Exception e){}
		}
		else{
			// On other screens, settings[2] == 2 replays sound id 32 each time it ends.
			if(settings[2] == 2){
				if ( event.equals( PlayerListener.END_OF_MEDIA ) ){
					try{
						player.stop();
						playSound(32);
					}catch(Exception e){}
				}
				else if ( event.equals( PlayerListener.STOPPED ) ||	event.equals(PlayerListener.ERROR ) ){
					try{
						player.stop();						
					}catch(Exception e){}
				}
			}				
		}
	}

			
	public Fieldshooter() {
		super();
		
		System.out.println("Compiled on 30-05-2006"); 
		exitOnError( loadLangHeader() );
		String lang =  System.getProperty("microedition.locale");
		if(lang != null)
			lang = lang.toUpperCase();
		exitOnError( loadLang(lang));
		
		screen = -1;

				
		queue = new Vector();
		entries = new Vector();
		
		sprites = new Image[53];
		byte imageIndex = -1;
		while (++imageIndex <= 10){
			try{
				sprites[imageIndex] = Image.createImage("/images/" + ( (imageIndex<10)?"0":"")+imageIndex + ".png");
			}catch(IOException e){}
		}
		
		prepare();
		
		if(loadSettings() != 0){
			settings = new byte[5];
			settingOptions = new byte[5][];
			settings[0] = 0;
			settings[1] = 1;
			settings[2] = 1;
			settings[3] = 1;
			settings[4] = 100;
			saveSettings();
		}
		
		// Create an off screen image
		try
		{
			backBuffer = Image.createImage( 176 ,208);
		}
		catch ( Exception e )
		{}
			
		backGraphics = backBuffer.getGraphics();
		
		preloadSounds();

		font = Font.getDefaultFont();
		fontHeight = font.getHeight();
		
	}	
			
	private void onScreenChanged() {	
			
		Thread initializer = null;
		// loadOnNextScreen is consumed once. It forces screen 13 and sets up a LevelLoader, which is
		// started only at the end, after screen state and cursors are set.
		if(loadOnNextScreen){
			loadOnNextScreen = false;	
			initializer = new LevelLoader(this);
			screen = 13;
			loadIndex = 0;
			// the loader steps once for each image slot
			loadLimit = sprites.length;
		}
		buildScreen(screen);
		switch(screen){			
			case 1:
			case 2:{
				delay = 3000;
				startTime = -1l;		
				autoAdvance = true;
				if(screen == 1)		{
											
					try{
						background = Image.createImage("/images/hg.png");
					}catch(Exception e){}	
				}
			} break;
			case 4: {
				if(queue != null)
					queue.removeAllElements();	
			} break;
			case 5 : {
				setItemLayout( 1, 0, -fontHeight, 33, 1027);
				setItemLayout( 2, 0, -fontHeight, 9, 1027);
				if(recordStoreExists(2)){
					String names;
					StringBuffer rankLines,scoreLines;
					rankLines=new StringBuffer(10);
					scoreLines=new StringBuffer(10);
					names = new String(loadRecord(2));

					byte[] scores = loadRecord(3);
					short entryScore;
					// each score is stored as a little-endian 16-bit value, names as 3 chars each
					if(scores != null)
					for(int i =0;i < scores.length;){
						entryScore = (short) (	
										(	(scores[i+1]+0x100)&0xff)<<8 |
										((scores[i]+0x100)&0xff)
										);  
						if(entryScore > 0){
							if(i/2+1 < 10){
								   							 
								 rankLines.append("0"+(i/2+1) +". "+names.substring(3*(i/2),3*(1+i/2)) +"\n"); 						
								 scoreLines.append(entryScore +"\n");
							}
							else{
								    
								rankLines.append((i/2+1) +". "+names.substring(3*(i/2),3*(1+i/2)) +"\n");
								 scoreLines.append(entryScore +"\n");
							}
						}
						else
							break;
						i+=2;
					}
					rankText = rankLines.toString();
					pointsText = scoreLines.toString();											

				}
				else{ 
					rankText = "";
					pointsText = "";
					addWrappedText(getString(38),-1);	
				}			
			} break;
			case 6: {
				if(editedSettings == null)
					editedSettings = new byte[5];		
				// A settings array of the wrong length is replaced with five zero bytes before it is
				// copied.
				if(settings.length != 5)
					settings = new byte[5];				
				System.arraycopy(settings, 0, editedSettings, 0, settings.length);
			} break;
			
			case 8: {
				addWrappedText(		"(c) 2006,\n" + 
									getString(69) +
									"\n" + getString(2) +
									"\n" + "v."+getAppProperty("MIDlet-Version"),-1);						
			} break;
			case 13:{
				loadingDrawn = false;
				setItemLayout(1,0,0,18,536);
				setItemLayout(5,0,0,18,514);	
			}break;
			case 14:{
				if(gameOver){
					pausedScreen = 4;
					enterState(24);
				}
				else{
					enterState(4);
				}
			}break;
			case 18: {
				addWrappedText(         
											getString(22) + ": " + getString(55)
										+	"\n"
										+	getString(23) + ": " + getString(59)
										+	"\n"
										+	getString(24) + ": " + getString(58)
										+	"\n"
										+	getString(25) + ": " + getString(53)
										+	"\n"
										+	getString(26) + ": " + getString(52)
										+	"\n"
										+	getString(27) + ": " + getString(56)
										+	"\n"
										+	getString(28) + ": " + getString(54)
										+	"\n"
										+	getString(29) + ": " + getString(51)
										+	"\n"
										+	getString(30) + ": " + getString(57)
										+	"\n"
										+	"\n"
										+	getString(21) + ": " + getString(41)
										+	"\n"
										+	getString(32) + ": " + getString(6)
										,-1);
			} break;
			case 21:{
				setItemLayout(1,0,0,34,512);
				setItemLayout(2,0,0,10,512);
				startCountdown = 0;
				sceneVariant = (byte) Math.abs(random.nextInt() % 2);
				targetIndex = -1;
				aimPower = 0;
				chain = -1;

				Vector candidates = new Vector();
				int n = -1;
				while(++n < pool.size())
					candidates.addElement(pool.elementAt(n));

				switch(roundMode){
					case 0: {
						firstGroupSize = 6;
					} break;
					case 1: {
						// firstGroupSize is the number of picked enemy rows: 6 for roundMode 0, or the
						// pool size capped at 30 for roundMode 1. For example, a pool of 12 with
						// sceneVariant 1 gives 12 + 4 = 16 rows.
						firstGroupSize = (byte) (30 < candidates.size() ? 30 : candidates.size());
					} break;
				}
				int extra = 0;
				switch(sceneVariant){
					case 0: {
						extra = 5;
					} break;
					case 1: {
						extra = 4;
					} break;
				}
				enemies = new int[firstGroupSize + extra][10];

				int row = -1;
				int groupEnd = 0;
				while(++row < enemies.length){
					enemies[row][2] = -1;
					if(row < firstGroupSize){
						int pick;
						switch(roundMode){
							case 0: {
								// pick from the run of candidates sharing the same table column 1
								int groupStart = groupEnd;
								for(; groupEnd < candidates.size()
										&& spawnTable[((Integer)candidates.elementAt(groupStart)).intValue() >> 6 & 0x3f][1]
										== spawnTable[((Integer)candidates.elementAt(groupEnd)).intValue() >> 6 & 0x3f][1]; groupEnd++){}
								// groupEnd is left on the last entry of the run. The pick is removed
								// below, so the next row's run starts there.
								groupEnd--;
								pick = groupStart + Math.abs(random.nextInt() % (groupEnd - groupStart + 1));
							} break;
							default: {
								pick = Math.abs(random.nextInt() % candidates.size());
							} break;
						}
						// candidate entries pack three 6-bit fields
						enemies[row][2] = ((Integer)candidates.elementAt(pick)).intValue() & 0x3f;
						enemies[row][3] = ((Integer)candidates.elementAt(pick)).intValue() >> 6 & 0x3f;
						enemies[row][4] = ((Integer)candidates.elementAt(pick)).intValue() >> 12 & 0x3f;

						// map a random index to the matching set bit of the mask 63
						int variant = Math.abs(random.nextInt() % 6);
						byte seen = -1;
						byte bit = -1;
						while(++bit < 8){
							if((63 >> bit & 1) != 1)
								continue;
							seen++;
							if(variant == seen){
								variant = bit;
								break;
							}
						}
						enemies[row][1] = variant;
						enemies[row][0] = 0;
						candidates.removeElementAt(pick);

						// insertion sort by columns 3 and 4
						int kind = enemies[row][2];
						int type = enemies[row][3];
						int level = enemies[row][4];
						int k = row;
						while(--k >= 0){
							if(type >= enemies[k][3] && (type != enemies[k][3] || level >= enemies[k][4])){
								enemies[k+1][2] = kind;
								enemies[k+1][3] = type;
								enemies[k+1][4] = level;
								break;
							}
							enemies[k+1][2] = enemies[k][2];
							enemies[k+1][3] = enemies[k][3];
							enemies[k+1][4] = enemies[k][4];
							enemies[k][2] = kind;
							enemies[k][3] = type;
							enemies[k][4] = level;
						}
					}
				}

				switch(roundMode){
					case 0: {
						// spawnDivisor is a third of the candidates left unpicked.
						spawnDivisor = (byte) (candidates.size() / 3);
					} break;
					case 1: {
						spawnDivisor = 0;
					} break;
				}

				int t = firstGroupSize;
				while(--t >= 0){
					moveDelay = 0;
					enemies[t][7] = 0;
					enemies[t][9] = 0;
					enemies[t][8] = 0;
					if(spawnTable[enemies[t][3]][4] == 1){
						enemies[t][6] = 4 + Math.abs(random.nextInt() % 2);
						enemies[t][5] = 4 + Math.abs(random.nextInt() % 2);
						continue;
					}
					if(spawnTable[enemies[t][3]][4] == 2){
						enemies[t][6] = 0 + Math.abs(random.nextInt() % 2);
						enemies[t][5] = 0 + Math.abs(random.nextInt() % 2);
					}
				}

				// slot starts one before firstGroupSize, so the first increment lands on the first
				// fixed row. The number of rows filled below must match extra (5 or 4).
				int slot = firstGroupSize - 1;
				switch(sceneVariant){
					case 0: {
						slot++;
						enemies[slot][0] = 3;
						enemies[slot][1] = 176;
						enemies[slot][3] = 10;
						enemies[slot][2] = 2;
						slot++;
						enemies[slot][0] = 4;
						enemies[slot][1] = -46;
						enemies[slot][3] = 37;
						enemies[slot][2] = 1;
						slot++;
						enemies[slot][0] = 6;
						enemies[slot][1] = 176;
						enemies[slot][3] = 10;
						enemies[slot][2] = 1;
						slot++;
						enemies[slot][0] = 2;
						enemies[slot][1] = 176;
						enemies[slot][3] = 15;
						slot++;
						enemies[slot][0] = 5;
						enemies[slot][1] = -16;
						enemies[slot][3] = 18;
						enemies[slot][2] = 0;
					} break;
					case 1: {
						slot++;
						enemies[slot][0] = 7;
						enemies[slot][1] = 176;
						enemies[slot][3] = 19;
						enemies[slot][2] = 1;
						slot++;
						enemies[slot][0] = 1;
						enemies[slot][1] = 176;
						enemies[slot][3] = 10;
						enemies[slot][2] = 2;
						slot++;
						enemies[slot][0] = 9;
						enemies[slot][1] = -46;
						enemies[slot][3] = 12;
						enemies[slot][2] = 0;
						slot++;
						enemies[slot][0] = 8;
						enemies[slot][1] = 78;
						enemies[slot][3] = 0;
						enemies[slot][2] = 1;
					} break;
				}

				score = 0;
				timeLeft = 90;
				gameOver = false;
				stopAllSounds();
				if(settings[3] == 2)
					playRandomSound();
				enterState(101);
			}break;
			case 23:
			case 24:{
				stopAllSounds();
				gameOver =true;
				setItemLayout(1,0,0,18,536); 
				setItemLayout(2,0,0,18,536);
			}break;
			case 27:{ 
				setItemLayout(1,0,0,18,536);
				fade = -20;
			}break;
			case 100:{
				setItemLayout(1,0,0,34,512);
				setItemLayout(2,0,0,10,512);
				setItemLayout(3,0,0,10,512);
				if(!gameOver && timeLeft > 0){
					roundRunning = true;
					if(nextScreen != 12)
						resumeGame(0);
				}
				backgroundPainted = false;
			}break;
			case 101	: {
				setItemLayout(1,0,0,34,512); 
				setItemLayout(2,0,0,10,512);	
				frameTick = 0;		
				setItemLayout(3,0,0,18,536);
				backgroundPainted = false;
			} break;
			case 102	: {
				setItemLayout(3,0,0,18,536);
				setItemLayout(4,0,0,18,536);
				setItemLayout(1,0,0,34,512);
				setItemLayout(2,0,0,10,512);
				setItemLayout(5,0,0,18,536);
				backgroundPainted = false;
			} break;
		}
		
		
			
		if(canvas != null){
			selectedItem = getEntryAttr(screen);
			if(itemCount<=selectedItem)
				selectedItem = 0;
			firstVisibleItem = getEntryValue(screen);
		}
		if(initializer != null)
			initializer.start();
	}	

	/**
	 * Called by LevelLoader when the loading for state is done: the game goes on to that state.
	 */
	public void onLoaded(int state) {
		enterState(state);
	}

    /**
     * Layout flags of the current screen; the low four bits pick how keys move the selection.
     */
    private int currentOpcode;



    private byte framesToNextSecond = 10;

    Vector cachedItems;
    /**
     * Whether the score made it into the high-score table.
     */
    private boolean qualified;

    private int delay2;


    private void releaseScreenResources() {
        switch (screen) {
            case 1:
                this.background = null;
                break;
            case 23:
                if (enteringScreen != 12) {
                    if (settings[3] == 2) {
                        playRandomSound();
                        break;
                    }
                }
                break;
            case 24:
                if (screen == 24 && pausedScreen == 101) {
                    if (settings[3] == 2) {
                        playRandomSound();
                    }
                } else if (settings[2] == 2) {
                    playSound(32);
                }
                break;
        }
        switch (currentOpcode & OPCODE_MASK) {
            case 1:
                this.optionsList = null;
                return;
            case 2:
                putEntry(screen, this.selectedItem, this.firstVisibleItem);
                this.choiceLabels = null;
                this.choiceValues = null;
                return;
            case 5:
                putEntry(screen, this.selectedItem, this.firstVisibleItem);
                this.choiceLabels = null;
                this.cachedItems = null;
                this.choiceValues = null;
                return;
            default:
                return;
        }
    }
    /**
     * Runs a menu command. With bit 0x400 set, the current screen is pushed and the screen
     * in the low bits is opened; command 6 goes back to the previous screen.
     */
    public void handleCommand(int command, boolean isBack) {
        if ((command & 0x400) != 0) {
            push(screen);
            enterState(command & 0x3ff);
            return;
        }
        if ((command & 0x3ff) == 6) {
            putEntry(screen, 0, 0);
            this.currentOpcode &= -241;
            enterState(pop());
            return;
        }
        switch (command & 0x3ff) {
            case 1:
                stopAllSounds();
                destroyApp(true);
                break;
            case 2:
                enterState(30);
                break;
            case 7:
                deleteSaveSlot(2);
                deleteSaveSlot(3);
                enterState(5);
                break;
            case 8:
                stopAllSounds();
                if (settings[2] == 2) {
                    playSound(32);
                }
                enterState(4);
                return;
            case 11:
                enterState(20);
                return;
            case 12:
                System.arraycopy(editedSettings, 0, settings, 0, settings.length);
                saveRecord(1, settings);
                if (screen == 19) {
                    if (settings[2] != 2) {
                        stopAllSounds();
                    } else if (settings[2] == 2) {
                        playSound(32);
                    }
                }
                enterState(6);
                return;
            case 13:
                System.arraycopy(settings, 0, editedSettings, 0, settings.length);
                if (screen == 19) {
                    if (settings[2] != 2) {
                        stopAllSounds();
                    } else if (settings[2] == 2) {
                        playSound(32);
                    }
                }
                enterState(6);
                return;
            case 17:
                enterState(6);
                return;
            case 18:
                enterState(6);
                return;
            case 19:
                enterState(6);
                return;
            case 20:
                boolean sound3 = settings[2] == 0;
                boolean sound4 = settings[3] == 0;
                if (sound4 && sound3) {
                    settings[2] = 1;
                }
                if (sound3 && sound4) {
                    settings[3] = 1;
                }
                if (settings[2] == 2) {
                    playSound(32);
                }
                if (settings[2] != 0) {
                    playSound(0);
                } else if (settings[3] != 0) {
                    playSound(0);
                }
                enterState(2);
                return;
            case 21:
                settings[2] = 0;
                settings[3] = 0;
                enterState(2);
                return;
            case 22:
                String name = "";
                byte[] scores;
                if (this.textBox != null) {
                    name = this.textBox.getString();
                    if (name.length() < 3) {

                        enterState(29);
                        Display.getDisplay(this).setCurrent(this.canvas);
                        this.textBox = null;
                        return;
                    }
                    if (name.indexOf("\n") > -1) {
                        name = name.replace('\n', '_');
                    }
                    if (name.indexOf(" ") > -1) {
                        name = name.replace(' ', '_');
                    }
                }
                if (recordStoreExists(2)) {
                    byte rank = -1;
                    String names = new String(loadRecord(2));
                    scores = loadRecord(3);
                    // Shift lower scores down and insert the new one in its place
                    byte i = (byte) (scores.length - 2);
                    while (i >= 0) {
                        if (rank < 0) {
                            if (((short) (((((short) ((scores[i + 1] + 256) % 256)) << 8) + ((short) ((scores[i] + 256) % 256))))) >= score) {
                                // rank ends up as the 0-based place of the new score. Example:
                                // with stored scores 90, 40, 0 and a new score of 60, the pairs 40
                                // and 0 move down and 60 lands in pair 1, so the rank is 1.
                                rank = (byte) ((i >> 1) + 1);
                                scores[i + 2] = (byte) (score & 255);
                                scores[i + 3] = (byte) ((score >>> 8) & 255);
                            } else if (i > 0) {
                                scores[i] = scores[i - 2];
                                scores[i + 1] = scores[i - 1];
                            } else {
                                rank = 0;
                                scores[0] = (byte) (score & 255);
                                scores[1] = (byte) ((score >>> 8) & 255);
                            }
                        }
                        i = (byte) (i - 2);
                    }
                    if ((rank * 3) > names.length()) {
                        // Names are kept as one string with three characters per rank, so the new
                        // name is inserted at character rank * 3, or appended when the string is
                        // shorter than that.
                        name = new StringBuffer().append(names).append(name).toString();
                    } else {
                        name = new StringBuffer().append(names.substring(0, rank * 3)).append(name).append(names.substring(rank * 3, names.length())).toString();
                    }
                } else {
                    scores = new byte[20];
                    scores[0] = (byte) (score & 255);
                    scores[1] = (byte) ((score >>> 8) & 255);
                }
                saveRecord(2, name.getBytes());
                saveRecord(3, scores);
                if (this.qualified) {
                    enterState(5);
                } else {
                    enterState(4);
                }
                Display.getDisplay(this).setCurrent(this.canvas);
                this.textBox = null;
                stopAllSounds();
                if (settings[2] == 2) {
                    playSound(32);
                }
                return;
            case 23:
                if (this.choiceValues != null && this.choiceValues.size() > 0) {
                    if (settings[2] == 1) {
                        playSound(31);
                    }
                    handleCommand(((Integer) this.choiceValues.elementAt(this.selectedItem)).intValue() & 16383, false);
                    return;
                }
                return;
            case 24:
                this.roundMode = 0;
                enterState(21);
                return;
            case 25:
                this.roundMode = 1;
                enterState(21);
                return;
            default:
                return;
        }
    }
    /**
     * Starts the round's current second afresh; spent is the frames of it already gone.
     */
    private void resumeGame(int spent) {
        framesToNextSecond = (byte) (10 - spent);
    }
    /**
     * Advances the current screen by one frame.
     */
    public void tick() {
        processPendingKey();
        switch (screen) {
            case 1:
            case 2:
                if (this.autoAdvance) {
                    if (this.startTime < 0) {
                        this.startTime = System.currentTimeMillis();
                    }
                    if (System.currentTimeMillis() - this.startTime >= this.delay) {
                        switch (screen) {
                            case 1:
                                enterState(27);
                                return;
                            case 2:
                                this.delay2 = 53;
                                enterStateFlagged(14, true);
                                return;
                            default:
                                return;
                        }
                    }
                    return;
                }
                return;
            case 100:
                if (!this.roundRunning) {
                    this.qualified = false;
                    if (this.score > 0) {
                        if (recordStoreExists(3)) {
                            byte[] scores = loadRecord(3);
                            if (((short) (((((short) ((scores[scores.length - 1] + 256) % 256)) << 8) + ((short) ((scores[scores.length - 2] + 256) % 256))))) < this.score) {
                                this.qualified = true;
                            }
                        } else {
                            this.qualified = true;
                        }
                    }
                    this.aimPower = 0;
                    enterState(102);
                    this.messageTimer = 10;
                    if (this.qualified) {
                        if (settings[3] == 1) {
                            playSound(29);
                            return;
                        }
                        return;
                    } else if (settings[3] == 1) {
                        playSound(30);
                        return;
                    } else {
                        return;
                    }
                }
                if (this.aimPower > 0) {
                    this.aimPower = (byte) (this.aimPower - 1);
                }
                // framesToNextSecond works as a 10-frame counter here, so timeLeft drops by one every ten
                // frames. With a start of 90, the sounds restart at 60, 30 and 0.
                framesToNextSecond = (byte) (framesToNextSecond - 1);
                if (framesToNextSecond < 1) {
                    framesToNextSecond = 10;
                    timeLeft--;
                    if (timeLeft % 30 == 0) {
                        stopAllSounds();
                        if (settings[3] == 2) {
                            playRandomSound();
                        }
                    }
                    if (timeLeft == 0) {
                        this.roundRunning = false;
                    }
                    spawnEnemies(timeLeft);
                    int i = this.enemies.length;
                    while (true) {
                        i--;
                        if (i < 0) {
                            break;
                        } else if (this.enemies[i][7] >= 0) {
                            this.enemies[i][7]--;
                        }
                    }
                }
                moveDelay = (byte) (moveDelay - 1);
                if (moveDelay < 1) {
                    moveDelay = 2;
                    moveEnemies();
                    return;
                }
                return;
            case 101:
                moveDelay = (byte) (moveDelay - 1);
                if (moveDelay < 1) {
                    moveDelay = 2;
                    moveEnemies();
                }
                if (this.frameTick < 10) {
                    this.frameTick = (byte) (this.frameTick + 1);
                    return;
                }
                this.frameTick = 0;
                this.startCountdown = (byte) (this.startCountdown + 1);
                if (this.startCountdown == 3) {
                    enterState(100);
                    return;
                }
                return;
            case 102:
                if (this.messageTimer > 0) {
                    this.messageTimer = (byte) (this.messageTimer - 1);
                }
                this.framesToNextSecond = (byte) (this.framesToNextSecond - 1);
                if (this.framesToNextSecond < 1) {
                    this.framesToNextSecond = 10;
                    spawnEnemies((45 + (this.random.nextInt() % 5)));
                    int i = this.enemies.length;
                    while (true) {
                        i--;
                        if (i < 0) {
                            break;
                        } else if (this.enemies[i][7] >= 0) {
                            this.enemies[i][7]--;
                        }
                    }
                }
                moveDelay = (byte) (moveDelay - 1);
                if (moveDelay < 1) {
                    moveDelay = 2;
                    moveEnemies();
                    return;
                }
                return;
            default:
                return;
        }
    }
    /**
     * Stores a key code to be handled on the next frame.
     */
    public void setPendingKey(int param) {
        this.pendingKey = param;
    }
    /**
     * Handles the stored key for the current screen, then clears it.
     */
    public void processPendingKey() {
        if (this.fireCooldown > 0) {
            this.fireCooldown = (byte) (this.fireCooldown - 1);
        }
        if (this.pendingKey == 0) {
            return;
        }
        switch (this.pendingKey) {
            case -7:
                if (this.rightCommand[0] > -1) {
                    handleCommand(this.rightCommand[0] & 16383, false);
                    this.pendingKey = 0;
                    return;
                }
                break;
            case -6:
                if (this.leftCommand[0] > -1) {
                    handleCommand(this.leftCommand[0] & 16383, false);
                    this.pendingKey = 0;
                    return;
                }
                break;
            default:
                break;
        }
        switch (this.currentOpcode & OPCODE_MASK) {
            case 1:
                switch (this.pendingKey) {
                    case -2:
                    case 56:
                        if (screen == 5) {
                            if ((flags[9] & 2) != 0 && (flags[9] & 32) != 0) {
                                if (flags[13] < 0) {
                                    flags[11] = flags[11] + flags[13];
                                } else if (flags[13] > 0) {
                                    flags[11] = flags[11] - flags[13];
                                }
                            }
                            if ((flags[17] & 2) != 0 && (flags[17] & 32) != 0) {
                                if (flags[21] < 0) {
                                    flags[19] = flags[19] + flags[21];
                                } else if (flags[21] > 0) {
                                    flags[19] = flags[19] - flags[21];
                                }
                            }
                        } else if (this.selectedItem < this.itemCount - this.pageSize) {
                            this.selectedItem++;
                            this.firstVisibleItem = this.selectedItem;
                        }
                        break;
                    case -1:
                    case 50:
                        if (screen == 5) {
                            if ((flags[9] & 2) != 0 && (flags[9] & 64) != 0) {
                                if (flags[13] < 0) {
                                    flags[11] = flags[11] - flags[13];
                                } else if (flags[13] > 0) {
                                    flags[11] = flags[11] + flags[13];
                                }
                            }
                            if ((flags[17] & 2) != 0 && (flags[17] & 64) != 0) {
                                if (flags[21] < 0) {
                                    flags[19] = flags[19] - flags[21];
                                } else if (flags[21] > 0) {
                                    flags[19] = flags[19] + flags[21];
                                }
                            }
                        } else if (this.selectedItem > 0) {
                            this.selectedItem--;
                            this.firstVisibleItem = this.selectedItem;
                        }
                        break;
                    default:
                        break;
                }
                this.pendingKey = 0;
                break;
            case 2:
                switch (this.pendingKey) {
                    case -5:
                    case 53:
                        if (this.choiceValues != null && this.choiceValues.size() > 0) {
                            if (settings[2] == 1) {
                                playSound(31);
                            }
                            handleCommand(((Integer) this.choiceValues.elementAt(this.selectedItem)).intValue() & 16383, false);
                            break;
                        }
                        break;
                    case -2:
                    case 56:
                        if (this.selectedItem < this.itemCount - 1) {
                            this.flags[10] = -82;
                            this.selectedItem++;
                            if (this.selectedItem - this.firstVisibleItem >= this.pageSize) {
                                this.firstVisibleItem = (this.selectedItem - this.pageSize) + 1;
                                break;
                            }
                        }
                        break;
                    case -1:
                    case 50:
                        if (this.selectedItem > 0) {
                            this.flags[10] = -82;
                            this.selectedItem--;
                            if (this.selectedItem < this.firstVisibleItem) {
                                this.firstVisibleItem = this.selectedItem;
                                break;
                            }
                        }
                        break;
                }
                this.pendingKey = 0;
                break;
            case 5:
                switch (this.pendingKey) {
                    case -5:
                    case -4:
                    case 53:
                    case 54:
                        int raised = (((Integer) this.choiceValues.elementAt(this.selectedItem)).intValue() >> 14) & 255;
                        if (settingOptions != null && raised < settingOptions.length && settingOptions[raised] != null) {
                            if (settingOptions[raised][0] == 0) {
                                if (editedSettings[raised] + 1 + 1 >= settingOptions[raised].length) {
                                    editedSettings[raised] = 0;
                                } else {
                                    editedSettings[raised]++;
                                }
                            } else if (settingOptions[raised][0] == 1) {
                                // Level settings move in steps of 10 and are clamped to 0..100,
                                // in the edited copy like the choices.
                                if (editedSettings[raised] + 10 < 100) {
                                    editedSettings[raised] = (byte) (editedSettings[raised] + 10);
                                } else {
                                    editedSettings[raised] = 100;
                                }
                            }
                            if ((raised != 2 || editedSettings[raised] != 0) && settings[2] == 1) {
                                playSound(31);
                            }
                        }
                        break;
                    case -3:
                    case 52:
                        int lowered = (((Integer) this.choiceValues.elementAt(this.selectedItem)).intValue() >> 14) & 255;
                        if (settingOptions != null && lowered < settingOptions.length && settingOptions[lowered] != null) {
                            if (settingOptions[lowered][0] == 0) {
                                if (editedSettings[lowered] - 1 < 0) {
                                    editedSettings[lowered] = (byte) ((settingOptions[lowered].length - 1) - 1);
                                } else {
                                    editedSettings[lowered]--;
                                }
                            } else if (settingOptions[lowered][0] == 1) {
                                if (editedSettings[lowered] - 10 > 0) {
                                    editedSettings[lowered] = (byte) (editedSettings[lowered] - 10);
                                } else {
                                    editedSettings[lowered] = 0;
                                }
                            }
                            if ((lowered != 2 || editedSettings[lowered] != 0) && settings[2] == 1) {
                                playSound(31);
                            }
                        }
                        break;
                    case -2:
                    case 56:
                        if (this.selectedItem < this.itemCount - 1) {
                            this.flags[26] = -82;
                            this.flags[10] = -82;
                            this.selectedItem++;
                            if (this.selectedItem - this.firstVisibleItem >= this.pageSize >> 1) {
                                this.firstVisibleItem = (this.selectedItem - (this.pageSize >> 1)) + 1;
                                break;
                            }
                        }
                        break;
                    case -1:
                    case 50:
                        if (this.selectedItem > 0) {
                            this.flags[26] = -82;
                            this.flags[10] = -82;
                            this.selectedItem--;
                            if (this.selectedItem < this.firstVisibleItem) {
                                this.firstVisibleItem = this.selectedItem;
                                break;
                            }
                        }
                        break;
                }
                this.pendingKey = 0;
                break;
            default:
                break;
        }
        switch (screen) {
            case 1:
                enterState(27);
                break;
            case 2:
                this.delay2 = 53;
                enterStateFlagged(14, true);
                break;
            case 23:
            case 24:
                switch (this.pendingKey) {
                    case 48:
                        enterState(this.pausedScreen);
                        this.gameOver = false;
                        break;
                    default:
                        break;
                }
                break;
            case 27:
                if (this.pendingKey == -5 && this.leftCommand[0] > -1) {
                    handleCommand(this.leftCommand[0] & 16383, false);
                }
                break;
            case 100:
                switch (this.pendingKey) {
                    case 48:
                        // Pausing remembers the screen in pausedScreen, and key '0' on the pause screen
                        // goes back to it.
                        this.pausedScreen = screen;
                        enterState(23);
                        break;
                    case 49:
                    case 50:
                    case 51:
                    case 52:
                    case 53:
                    case 54:
                    case 55:
                    case 56:
                    case 57:
                        if (this.fireCooldown < 1) {
                            this.fireCooldown = 3;
                            this.targetIndex = -1;
                            // Pick the hittable target in the key's column with the lowest countdown
                            int lowestCountdown = 99;
                            int i = this.enemies.length;
                            while (true) {
                                i--;
                                if (i < 0) {
                                    break;
                                } else if (this.enemies[i][0] == 0) {
                                    if (this.enemies[i][8] == 2 && this.spawnTable[this.enemies[i][3]][1] == ((this.pendingKey + 1) - 49) && this.enemies[i][7] >= 0 && this.enemies[i][7] < lowestCountdown) {
                                        lowestCountdown = this.enemies[i][7];
                                        this.targetIndex = i;
                                    }
                                } else if (this.enemies[i][8] == 2 && this.enemies[i][2] == (this.pendingKey - 49) && this.enemies[i][7] >= 0 && this.enemies[i][7] < lowestCountdown) {
                                    lowestCountdown = this.enemies[i][7];
                                    this.targetIndex = i;
                                }
                            }
                            this.aimPower = 4;
                            if (this.targetIndex != -1) {
                                this.chain++;
                                // Setting moveDelay to 0 makes the next tick move the sprites at once,
                                // so the hit shows without waiting.
                                this.moveDelay = 0;
                                this.enemies[this.targetIndex][7] = 2;
                                this.enemies[this.targetIndex][9] = 0;
                                this.enemies[this.targetIndex][8] = 5;
                                switch (this.roundMode) {
                                    case 0:
                                        if (this.roundRunning) {
                                            this.score = (short) (this.score + (((targetPoints[this.enemies[this.targetIndex][0]] >> 10) & 1) == 1 ? -(targetPoints[this.enemies[this.targetIndex][0]] & 1023) : targetPoints[this.enemies[this.targetIndex][0]] & 1023));
                                            break;
                                        }
                                        break;
                                    case 1:
                                        if (this.roundRunning) {
                                            this.score = (short) (this.score + ((((targetPoints[this.enemies[this.targetIndex][0]] >> 10) & 1) == 1 ? -(targetPoints[this.enemies[this.targetIndex][0]] & 1023) : targetPoints[this.enemies[this.targetIndex][0]] & 1023) * (this.chain / 5 + 1)));
                                            break;
                                        }
                                        break;
                                }
                                if (settings[3] == 1) {
                                    playSound(27 + Math.abs(this.random.nextInt() % 2));
                                }
                            } else {
                                this.chain = -1;
                                this.targetIndex = -((this.pendingKey + 1) - 49);
                                this.missX = 10 + Math.abs(this.random.nextInt() % 38);
                                this.missY = 10 + Math.abs(this.random.nextInt() % 25);
                                if (this.roundRunning) {
                                    this.score = (short) (this.score - 5);
                                }
                                if (timeLeft % 3 == 0) {
                                    setSoundPriority(26, 4);
                                } else {
                                    setSoundPriority(26, 2);
                                }
                                if (settings[3] == 1) {
                                    playSound(26);
                                }
                                if (settings[1] == 1) {
                                    Display.getDisplay(this).vibrate(500);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 101:
                switch (this.pendingKey) {
                    case 48:
                        this.pausedScreen = screen;
                        enterState(23);
                        break;
                    default:
                        break;
                }
                break;
            case 102:
                if (this.messageTimer <= 0 && this.pendingKey == 53) {
                    if (this.qualified) {
                        enterState(26);
                        break;
                    }
                    stopAllSounds();
                    if (settings[2] == 2) {
                        playSound(32);
                    }
                    enterState(4);
                }
                break;
            default:
                break;
        }
        this.pendingKey = 0;
    }

    /**
     * Key releases need no handling.
     */
    public void releaseKey(int key) {}



    // Advances the animation frame (column 6) and the state (column 8) of every enemy.
    private void moveEnemies() {
        // Walks rows from last to first. Each row changes only itself plus the shared random, moveDelay
        // and chain.
        for (int i = enemies.length; --i >= 0;) {
            switch (enemies[i][8]) {
                case 0:
                    if (enemies[i][0] != 0 || random.nextInt() % 10 != 0) {
                        break;
                    }
                    if (spawnTable[enemies[i][3]][4] == 1) {
                        enemies[i][6] = 4 + Math.abs(random.nextInt() % 2);
                        enemies[i][5] = 4 + Math.abs(random.nextInt() % 2);
                    }
                    else if (spawnTable[enemies[i][3]][4] == 2) {
                        enemies[i][6] = 0 + Math.abs(random.nextInt() % 2);
                        enemies[i][5] = 0 + Math.abs(random.nextInt() % 2);
                    }
                    break;
                    
                case 1:
                    if (enemies[i][0] == 0) {
                        if (spawnTable[enemies[i][3]][4] == 1) {
                            enemies[i][6] = 7;
                            enemies[i][5] = 2;
                        }
                        else if (spawnTable[enemies[i][3]][4] == 2) {
                            enemies[i][6] = 3;
                            enemies[i][5] = 2;
                        }
                        if (enemies[i][7] >= 0) {
                            if (spawnTable[enemies[i][3]][4] == 1) {
                                enemies[i][6] = 6;
                                enemies[i][5] = 2;
                            }
                            else if (spawnTable[enemies[i][3]][4] == 2) {
                                enemies[i][6] = 2;
                                enemies[i][5] = 2;
                            }
                            break;
                        }
                        moveDelay = 0;
                        // Only the bits above bit 10 of targetPoints are used. For type 0 this is 8212 >>
                        // 11 = 4.
                        enemies[i][7] = targetPoints[enemies[i][0]] >> 11;
                        enemies[i][9] = 0;
                        enemies[i][8] = 2;
                        if (enemies[i][1] < 4) {
                            if (settings[3] == 1) {
                                playSound(10 + Math.abs(random.nextInt() % 4));
                            }
                            break;
                        }
                        else {
                            if (settings[3] == 1) {
                                playSound(14 + Math.abs(random.nextInt() % 4));
                            }
                            break;
                        }
                    }
                    switch (enemies[i][0]) {
                        case 1:
                            enemies[i][6] = 0;
                            if (enemies[i][1] <= 139) {
                                moveDelay = 0;
                                enemies[i][7] = targetPoints[enemies[i][0]] >> 11;
                                enemies[i][9] = 0;
                                enemies[i][8] = 2;
                                enemies[i][4] = 0;
                                if (settings[3] == 1) {
                                    playSound(22);
                                    break;
                                }
                                break;
                            }
                            else {
                                break;
                            }
                            
                        case 2:
                            enemies[i][6] = (enemies[i][6] + 1) % 4;
                            if (enemies[i][1] % 58 > 5 && enemies[i][1] % 58 < 20 && random.nextInt() % 3 == 0) {
                                moveDelay = 0;
                                enemies[i][7] = targetPoints[enemies[i][0]] >> 11;
                                enemies[i][9] = 0;
                                enemies[i][8] = 2;
                                enemies[i][4] = 0;
                                enemies[i][2] = enemies[i][1] / 58;
                                if (settings[3] == 1) {
                                    playSound(18);
                                    break;
                                }
                                break;
                            }
                            else {
                                if (enemies[i][1] < -38) {
                                    moveDelay = 0;
                                    enemies[i][7] = 0;
                                    enemies[i][9] = 0;
                                    enemies[i][8] = 0;
                                    enemies[i][4] = 0;
                                    break;
                                }
                                break;
                            }
                            
                        case 3:
                            enemies[i][6] = 0;
                            if (enemies[i][1] <= 144) {
                                moveDelay = 0;
                                enemies[i][7] = targetPoints[enemies[i][0]] >> 11;
                                enemies[i][9] = 0;
                                enemies[i][8] = 2;
                                enemies[i][4] = 0;
                                if (settings[3] == 1) {
                                    playSound(20);
                                    break;
                                }
                                break;
                            }
                            else {
                                break;
                            }
                            
                        case 4:
                            enemies[i][6] = (enemies[i][6] + 1) % 2;
                            enemies[i][5] = 0;
                            if (enemies[i][1] >= 45) {
                                moveDelay = 0;
                                enemies[i][7] = targetPoints[enemies[i][0]] >> 11;
                                enemies[i][9] = 0;
                                enemies[i][8] = 2;
                                enemies[i][4] = 0;
                                if (settings[3] == 1) {
                                    playSound(25);
                                    break;
                                }
                                break;
                            }
                            else {
                                break;
                            }

                        case 5:
                            if (enemies[i][6] < 2) {
                                enemies[i][6]++;
                                break;
                            }
                            else {
                                moveDelay = 0;
                                enemies[i][7] = targetPoints[enemies[i][0]] >> 11;
                                enemies[i][9] = 0;
                                enemies[i][8] = 2;
                                enemies[i][4] = 0;
                                if (settings[3] == 1) {
                                    playSound(19);
                                    break;
                                }
                                break;
                            }
                            
                        case 6:
                            enemies[i][6] = (enemies[i][6] + 1) % 3;
                            if (enemies[i][1] <= 81) {
                                moveDelay = 0;
                                enemies[i][7] = targetPoints[enemies[i][0]] >> 11;
                                enemies[i][9] = 0;
                                enemies[i][8] = 2;
                                enemies[i][4] = 0;
                                if (settings[3] == 1) {
                                    playSound(21);
                                    break;
                                }
                                break;
                            }
                            else {
                                break;
                            }

                        case 7:
                            enemies[i][6] = (enemies[i][6] + 1) % 3;
                            if (enemies[i][1] <= 95) {
                                moveDelay = 0;
                                enemies[i][7] = targetPoints[enemies[i][0]] >> 11;
                                enemies[i][9] = 0;
                                enemies[i][8] = 2;
                                enemies[i][4] = 0;
                                if (settings[3] == 1) {
                                    playSound(23);
                                    break;
                                }
                                break;
                            }
                            else {
                                break;
                            }
                            
                        case 8:
                            enemies[i][6] = 0;
                            moveDelay = 0;
                            enemies[i][7] = targetPoints[enemies[i][0]] >> 11;
                            enemies[i][9] = 0;
                            enemies[i][8] = 2;
                            enemies[i][4] = 0;
                            if (settings[3] == 1) {
                                playSound(24);
                                break;
                            }
                            break;
                            
                        case 9:
                            // Type 9 counts its frame down from the 5 set in spawnEnemies before it
                            // enters state 2.
                            if (enemies[i][6] > 0) {
                                enemies[i][6]--;
                                enemies[i][5] = 0;
                                break;
                            }
                            else {
                                moveDelay = 0;
                                enemies[i][7] = targetPoints[enemies[i][0]] >> 11;
                                enemies[i][9] = 0;
                                enemies[i][8] = 2;
                                enemies[i][4] = 0;
                                if (settings[3] == 1) {
                                    playSound(25);
                                    break;
                                }
                                break;
                            }
                            
                    }
                    break;

                case 2:
                    if (enemies[i][0] == 0) {
                        if (spawnTable[enemies[i][3]][4] == 1) {
                            enemies[i][6] = 6 + Math.abs(random.nextInt() % 2);
                            enemies[i][5] = 3;
                        }
                        else if (spawnTable[enemies[i][3]][4] == 2) {
                            enemies[i][6] = 2 + Math.abs(random.nextInt() % 2);
                            enemies[i][5] = 3;
                        }
                    }
                    else {
                        switch (enemies[i][0]) {
                            case 1:
                                enemies[i][6] = 1;
                                break;
                            
                            case 2:
                                enemies[i][6] = 4 + (enemies[i][6] - 3) % 3;
                                break;
                                
                            case 3:
                                enemies[i][6] = 1;
                                break;

                            case 4:
                            case 9:
                                enemies[i][6] = (enemies[i][6] + 1) % 2;
                                enemies[i][5] = 1;
                                break;

                            case 5:
                                enemies[i][6] = 3;
                                break;
                                
                            case 6:
                                enemies[i][6] = 3;
                                break;
                                
                            case 7:
                                enemies[i][6] = 3;
                                break;
                                
                            case 8:
                                enemies[i][6] = 1;
                                break;
                                
                            default:
                                break;
                        }
                    }
                    if (enemies[i][7] == targetPoints[enemies[i][0]] >> 11 >> 1) {
                        switch (enemies[i][0]) {
                            case 2:
                            case 6:
                            case 7:
                                break;
                                
                            default:
                                moveDelay = 0;
                                enemies[i][7] = 2;
                                enemies[i][9] = 0;
                                enemies[i][8] = 3;
                                break;
                        }
                    }
                    // Column 7 going negative ends state 2 and starts the exit state 4. Types 2, 6
                    // and 7 start it with column 7 at 0, the rest at 1. chain is cleared to -1
                    // whenever any enemy does this.
                    if (enemies[i][7] < 0) {
                        switch (enemies[i][0]) {
                            case 2:
                            case 6:
                            case 7:
                                moveDelay = 0;
                                enemies[i][7] = 0;
                                enemies[i][9] = 0;
                                enemies[i][8] = 4;
                                break;
                                
                            default:
                                moveDelay = 0;
                                enemies[i][7] = 1;
                                enemies[i][9] = 0;
                                enemies[i][8] = 4;
                                break;
                        }
                        chain = -1;
                    }
                    break;

                case 3:
                    if (enemies[i][0] == 0) {
                        if (spawnTable[enemies[i][3]][4] == 1) {
                            enemies[i][6] = 7;
                            enemies[i][5] = 2;
                        }
                        else if (spawnTable[enemies[i][3]][4] == 2) {
                            enemies[i][6] = 3;
                            enemies[i][5] = 2;
                        }
                    }
                    else {
                        switch (enemies[i][0]) {
                            case 1:
                                enemies[i][6] = 0;
                                break;
                                
                            case 2:
                            case 6:
                            case 7:
                                // Forcing column 7 negative makes these types fall straight
                                // through the check below and go back to state 2 in this same call.
                                enemies[i][7] = -1;
                                break;
                                
                            case 3:
                                enemies[i][6] = 0;
                                break;
                                
                            case 4:
                            case 9:
                                enemies[i][6] = (enemies[i][6] + 1) % 2;
                                enemies[i][5] = 0;
                                break;

                            case 5:
                                enemies[i][6] = 2;
                                break;
                                
                            case 8:
                                enemies[i][6] = 0;
                                break;
                                
                            default:
                                break;
                        }
                    }
                    if (enemies[i][7] >= 0) {
                        if (enemies[i][0] == 0) {
                            if (spawnTable[enemies[i][3]][4] == 1) {
                                enemies[i][6] = 6;
                                enemies[i][5] = 2;
                                break;
                            }
                            if (spawnTable[enemies[i][3]][4] == 2) {
                                enemies[i][6] = 2;
                                enemies[i][5] = 2;
                                break;
                            }
                        }
                        break;
                    }
                    moveDelay = 0;
                    // Types 2, 6 and 7 arrive here in the same call, because the switch above forced
                    // their column 7 negative. For them, and for other types whose column 7 has gone
                    // negative, the enemy returns to state 2 with column 7 at half the targetPoints
                    // count minus one. For targetPoints[1] = 8222 that is (8222 >> 11 >> 1) - 1 = 2 -
                    // 1 = 1; for targetPoints[2] = 6184 it is 1 - 1 = 0.
                    enemies[i][7] = (targetPoints[enemies[i][0]] >> 11 >> 1) - 1;
                    enemies[i][9] = 0;
                    enemies[i][8] = 2;
                    break;

                // States 4 and 5 share this handling; the type 1 check below is the only place that
                // tells them apart.
                case 4:
                case 5:
                    if (enemies[i][0] == 0) {
                        if (spawnTable[enemies[i][3]][4] == 1) {
                            enemies[i][6] = 7;
                            enemies[i][5] = 2;
                        }
                        else if (spawnTable[enemies[i][3]][4] == 2) {
                            enemies[i][6] = 3;
                            enemies[i][5] = 2;
                        }
                    }
                    else {
                        switch (enemies[i][0]) {
                            case 1:
                                if (enemies[i][8] == 4) {
                                    enemies[i][6] = 0;
                                }
                                break;
                                
                            case 2:
                                if (enemies[i][7] >= 0) {
                                    enemies[i][6] = 4 + (enemies[i][6] - 3) % 3;
                                }
                                else {
                                    enemies[i][6] = (enemies[i][6] + 1) % 4;
                                }
                                break;
                                
                            case 3:
                                enemies[i][6] = 0;
                                break;

                            case 4:
                            case 9:
                                enemies[i][5] = 0;
                                break;

                            case 5:
                                if (enemies[i][6] == 3) {
                                    enemies[i][6] = 2;
                                }
                                break;
                                
                            case 8:
                                enemies[i][6] = 0;
                                break;
                                
                            default:
                                break;
                        }
                    }
                    
                    if (enemies[i][7] < 0) { 
                        if (enemies[i][0] == 0) {
                            moveDelay = 0;
                            enemies[i][7] = 0;
                            enemies[i][9] = 0;
                            enemies[i][8] = 0;
                            if (spawnTable[enemies[i][3]][4] == 1) {
                                enemies[i][6] = 4 + Math.abs(random.nextInt() % 2);
                                enemies[i][5] = 4 + Math.abs(random.nextInt() % 2);
                                break;
                            }
                            if (spawnTable[enemies[i][3]][4] == 2) {
                                enemies[i][6] = 0 + Math.abs(random.nextInt() % 2);
                                enemies[i][5] = 0 + Math.abs(random.nextInt() % 2);
                                break;
                            }
                            break;
                        }
                        else {
                            if (enemies[i][4] == 0) {
                                switch (enemies[i][0]) {
                                    case 1:
                                        enemies[i][4] = 5;
                                        break;
                                        
                                    case 2:
                                        enemies[i][4] = -5;
                                        break;
                                        
                                    case 3:
                                        enemies[i][4] = 5;
                                        break;

                                    case 6:
                                        enemies[i][4] = -5;
                                        break;
                                        
                                    case 7:
                                        enemies[i][4] = -5;
                                        break;
                                }
                            }
                            switch (enemies[i][0]) {
                                case 1:
                                    enemies[i][6] = 0;
                                    // Types 1 and 3 go idle beyond 176, the same column 1 that
                                    // spawnEnemies gives types 1, 2, 3 and 7 on activation.
                                    if (enemies[i][1] > 176) {
                                        moveDelay = 0;
                                        enemies[i][7] = 0;
                                        enemies[i][9] = 0;
                                        enemies[i][8] = 0;
                                        enemies[i][4] = 0;
                                        break;
                                    }
                                    break;
                                    
                                case 2:
                                    if (enemies[i][1] < -38) {
                                        moveDelay = 0;
                                        enemies[i][7] = 0;
                                        enemies[i][9] = 0;
                                        enemies[i][8] = 0;
                                        enemies[i][4] = 0;
                                    }
                                    break;

                                case 3:
                                    if (enemies[i][1] > 176) {
                                        moveDelay = 0;
                                        enemies[i][7] = 0;
                                        enemies[i][9] = 0;
                                        enemies[i][8] = 0;
                                        enemies[i][4] = 0;
                                    }
                                    break;
                                    
                                case 4:
                                case 9:
                                    if (enemies[i][6] < 4) {
                                        enemies[i][6]++;
                                        enemies[i][5] = 0;
                                        break;
                                    }
                                    else {
                                        moveDelay = 0;
                                        enemies[i][7] = 0;
                                        enemies[i][9] = 0;
                                        enemies[i][8] = 0;
                                        enemies[i][4] = 0;
                                        break;
                                    }
                                    
                                case 5:
                                    if (enemies[i][6] > 0) {
                                        enemies[i][6]--;
                                        break;
                                    }
                                    else {
                                        enemies[i][1] = -16;
                                        moveDelay = 0;
                                        enemies[i][7] = 0;
                                        enemies[i][9] = 0;
                                        enemies[i][8] = 0;
                                        enemies[i][4] = 0;
                                        break;
                                    }
                                    
                                case 6:
                                    enemies[i][6] = (enemies[i][6] + 1) % 3;
                                    if (enemies[i][1] < -14) {
                                        moveDelay = 0;
                                        enemies[i][7] = 0;
                                        enemies[i][9] = 0;
                                        enemies[i][8] = 0;
                                        enemies[i][4] = 0;
                                    }
                                    break;
                                    
                                case 7:
                                    enemies[i][6] = (enemies[i][6] + 1) % 3;
                                    if (enemies[i][1] < 8) {
                                        moveDelay = 0;
                                        enemies[i][7] = 0;
                                        enemies[i][9] = 0;
                                        enemies[i][8] = 0;
                                        enemies[i][4] = 0;
                                    }
                                    break;

                                case 8:
                                    moveDelay = 0;
                                    enemies[i][7] = 0;
                                    enemies[i][9] = 0;
                                    enemies[i][8] = 0;
                                    enemies[i][4] = 0;
                                    break;
                            }
                        }
                    }
                    break;
            }
        }
    }
    
    // Activates idle enemies at random: one from the first firstGroupSize slots, one from the rest.
    private void spawnEnemies(int secondsLeft) {
        // The divisor grows with secondsLeft, so the first group fills less often as secondsLeft
        // rises. Example: spawnDivisor = 0 and secondsLeft = 60 give 1 + 0 + 2 = 3, and 60 % 3 ==
        // 0, so this group is tried. spawnDivisor must keep the divisor non-zero, or the modulo
        // throws ArithmeticException.
        if (secondsLeft % (1 + spawnDivisor + secondsLeft / 30) == 0) {
            int idle = 0;
            for (int n = 0; n < firstGroupSize; ++n) {
                if (enemies[n][8] == 0) {
                    ++idle;
                }
            }
            if (idle > 0) {
                // The remainder lies in -(idle-1)..idle-1, so Math.abs yields 0..idle-1. Because the
                // remainder is small, Math.abs never sees Integer.MIN_VALUE.
                idle = Math.abs(random.nextInt() % idle);
                // Picks the idle-th idle slot in index order. n starts at -1 and is
                // pre-incremented, so the first idle slot matches 0. Example: idle slots 1, 4 and
                // 5 give idle = 3; a roll of 2 activates slot 5. firstGroupSize must not exceed
                // enemies.length.
                for (int n = -1, slot = -1; ++slot < firstGroupSize; ) {
                    if (enemies[slot][8] == 0 && idle == ++n) {
                        moveDelay = 0;
                        enemies[slot][7] = 2;
                        enemies[slot][9] = 0;
                        enemies[slot][8] = 1;
                        break;
                    }
                }
            }
        }
        // A roughly one-in-divisor chance that gets rarer as secondsLeft grows. Example:
        // spawnDivisor = 0 and secondsLeft = 30 give 5 + 0 + 2 = 7. As above, the divisor must not
        // be zero.
        if (random.nextInt() % (5 + spawnDivisor + secondsLeft / 15) == 0) {
            int idle = 0;
            // Counts downward while the pick loop below scans upward. Only the count has to
            // match, so the scan order decides which idle slot each roll value selects.
            for (int n = enemies.length; --n >= firstGroupSize;) {
                if (enemies[n][8] == 0) {
                    ++idle;
                }
            }
            if (idle > 0) {
                idle = Math.abs(random.nextInt() % idle);
                for (int n = -1, slot = firstGroupSize - 1; ++slot < enemies.length; ) {
                    if (enemies[slot][8] == 0 && idle == ++n) {
                        moveDelay = 0;
                        enemies[slot][7] = 2;
                        enemies[slot][9] = 0;
                        enemies[slot][8] = 1;
                        switch (enemies[slot][0]) {
                            case 1:
                                enemies[slot][4] = -5;
                                enemies[slot][1] = 176;
                                enemies[slot][3] = 10;
                                break;
                                
                            case 2:
                                enemies[slot][4] = -5;
                                enemies[slot][1] = 176;
                                enemies[slot][3] = 15;
                                break;
                                
                            case 3:
                                enemies[slot][4] = -5;
                                enemies[slot][1] = 176;
                                enemies[slot][3] = 10;
                                break;
                                
                            case 4:
                                enemies[slot][4] = 5;
                                enemies[slot][1] = -46;
                                enemies[slot][3] = 37;
                                break;
                                
                            case 5:
                                enemies[slot][4] = 5;
                                enemies[slot][1] = 10;
                                enemies[slot][3] = 18;
                                break;
                                
                            case 6:
                                enemies[slot][4] = -5;
                                enemies[slot][1] = 141;
                                enemies[slot][3] = 10;
                                break;
                                
                            case 7:
                                enemies[slot][4] = -5;
                                enemies[slot][1] = 176;
                                enemies[slot][3] = 19;
                                break;
                                
                            case 8:
                                enemies[slot][4] = 0;
                                enemies[slot][1] = 78;
                                enemies[slot][3] = 0;
                                break;

                            case 9:
                                enemies[slot][6] = 5;
                                enemies[slot][4] = 0;
                                enemies[slot][1] = 4;
                                enemies[slot][3] = 12;
                                break;
                        }        
                        break;
                    }
                }
            }
        }
    }

  private final static int OPCODE_MASK = 0x000f; // 1111


  private int loaderState = 0;
  private int loadLimit;
  private int titleDrop = 0;
  private int wavePhase = 1;

  public void paint(Graphics g2)
  {
    switch (currentOpcode & OPCODE_MASK)
    {
      case 1:
        if (ready && optionsList != null)
        {
          for (int i = 0; i <= screenWidth/32; i++)
            for (int j = 0; j <= screenHeight/32; j++)
              g2.drawImage(sprites[5], i*32, j*32, g2.TOP | g2.LEFT);

          g2.setClip(0, 61 , screenWidth, screenHeight-64-12-4+3);

          for (int i = 0; i <= screenWidth/32; i++)
            for (int j = 1; j <= (64+(screenHeight-64-12-4))/32; j++)
              g2.drawImage(sprites[6], i*32, j*32, g2.TOP | g2.LEFT);

          g2.setClip(0,0 , screenWidth, screenHeight);

          int tmpY = 64;
          String title = "null";
          if (optionsList != null && 0 < optionsList.size())
            title = (String) screenStrings.elementAt(((Integer) optionsList.elementAt(0)).intValue());

          for (int i = 0; i <= screenWidth/10; i++)
            g2.drawImage(sprites[8], i*10,  20, g2.TOP | g2.LEFT);

          drawWrappedText(g2, title, 0, 5, 20+(24-fontHeight)/2, screenWidth - 10, fontHeight+2, 0xfffcf6, 0xffce81, 0xffaa22, 0x2d1c00, 0xffffff, 0);

          g2.setColor(0x000000);

          // Rows start at the first visible entry and are fontHeight+3 apart.
          for (int i = firstVisibleItem; i+1 < optionsList.size(); i++)
          {
            if (tmpY+fontHeight > 64+(screenHeight-64-12-4))
              break;

            String title1 = "null";
            if (optionsList != null && i+1 < optionsList.size())
              title1 = (String) screenStrings.elementAt(((Integer) optionsList.elementAt(i+1)).intValue());

            drawWrappedText(g2, title1, 1, 10, tmpY-1, screenWidth - 20, 2+fontHeight, 0xffffff, 0xffffff, 0xffffff, 0, 0xffffff, 0);

            tmpY += fontHeight+3;
          }
          // right soft key: icon, or text when no icon is set
          if (rightCommand[1] > -1)
          {
            if ((rightCommand[1] & 0x00003FF) != 1023)
            {
              int oldx = g2.getClipX();
              int oldy = g2.getClipY();
              int oldwidth = g2.getClipWidth();
              int oldheight = g2.getClipHeight();
              g2.setClip(screenWidth - 12 - 2, screenHeight - 12 - 2, 12, 12);
              g2.drawImage(sprites[9], screenWidth - 12 - 2 - (rightCommand[1] & 0x00003FF)*12, screenHeight - 12 - 2 - (0), g2.TOP | g2.LEFT);
              g2.setClip(oldx, oldy, oldwidth, oldheight);
            }
            else if (((rightCommand[1] >> 10) & 0x00003FF) != 1023)
            {
              drawWrappedText(g2, getString((rightCommand[1] >> 10) & 0x00003FF), 7, screenWidth>>1, screenHeight-2-fontHeight, screenWidth>>1, fontHeight+2, 0xffffff, 0x88b8ff, 0x66ff, 0, 0xffffff, 0);
            }
          }
          // left soft key: icon, or text when no icon is set
          if (leftCommand[1] > -1)
          {
            if ((leftCommand[1] & 0x00003FF) != 1023)
            {
              int oldx = g2.getClipX();
              int oldy = g2.getClipY();
              int oldwidth = g2.getClipWidth();
              int oldheight = g2.getClipHeight();
              g2.setClip(2, screenHeight - 12 - 2, 12, 12);
              g2.drawImage(sprites[9], 2 - (leftCommand[1] & 0x00003FF)*12, screenHeight - 12 - 2 - (0), g2.TOP | g2.LEFT);
              g2.setClip(oldx, oldy, oldwidth, oldheight);
            }
            else if (((leftCommand[1] >> 10) & 0x00003FF) != 1023)
            {
              drawWrappedText(g2, getString((leftCommand[1] >> 10) & 0x00003FF), 6, 0, screenHeight-2-fontHeight, screenWidth>>1, fontHeight+2, 0xffffff, 0x88b8ff, 0x66ff, 0, 0xffffff, 0);
            }
          }


          if (itemCount > pageSize)
          {
            if (firstVisibleItem > 0)
            {
              int oldx = g2.getClipX();
              int oldy = g2.getClipY();
              int oldwidth = g2.getClipWidth();
              int oldheight = g2.getClipHeight();
              g2.setClip(((screenWidth - 14)>>1) + 0, screenHeight - 14 + 0 - (0), 14, 7);
              g2.drawImage(sprites[10], ((screenWidth - 14)>>1) + 0 - (0), screenHeight - 14 + 0 - (0) - (0), g2.TOP | g2.LEFT);
              g2.setClip(oldx, oldy, oldwidth, oldheight);
            }
            if (selectedItem < itemCount-pageSize)
            {
              int oldx = g2.getClipX();
              int oldy = g2.getClipY();
              int oldwidth = g2.getClipWidth();
              int oldheight = g2.getClipHeight();
              g2.setClip(((screenWidth - 14)>>1) + 0, screenHeight - 7 + 0, 14, 7);
              g2.drawImage(sprites[10], ((screenWidth - 14)>>1) + 0 - (0), screenHeight - 7 + 0 - (7), g2.TOP | g2.LEFT);
              g2.setClip(oldx, oldy, oldwidth, oldheight);
            }
          }
        }
        break;

      case 2:
        if (ready && choiceLabels != null)
        {
          for (int i = 0; i <= screenWidth/32; i++)
            for (int j = 0; j <= screenHeight/32; j++)
              g2.drawImage(sprites[5], i*32, j*32, g2.TOP | g2.LEFT);

          if (screen == 4)
          {
            // letters drop in first, then keep bouncing once they are in place
            if (titleDrop-25*(titleLetterFrames.length+1) < 4)
            {
              // Letter i starts falling once titleDrop reaches i*25, at y = titleDrop-50-i*25. It begins
              // 50 px above the top, out of sight for a 38 px tall letter, and moves 11 px per
              // frame until capped at 4. With 11 letters the intro runs while titleDrop < 304, 28
              // frames, and the last letter lands on the final one.
              titleDrop += 11;
              for (byte i = 0; i < titleLetterFrames.length; i++)
                if (titleDrop-i*25 >= 0)
                {
                  int oldx = g2.getClipX();
                  int oldy = g2.getClipY();
                  int oldwidth = g2.getClipWidth();
                  int oldheight = g2.getClipHeight();
                  g2.setClip(5+i*14,(titleDrop-50-i*25<4?titleDrop-50-i*25:4), 24, 38);
                  g2.drawImage(sprites[3], 5+i*14-(titleLetterFrames[i])*24, (titleDrop-50-i*25<4?titleDrop-50-i*25:4)-(0), g2.TOP | g2.LEFT);
                  g2.setClip(oldx, oldy, oldwidth, oldheight);
                }
            }
            else
            {
              for (byte i = 0; i < titleLetterFrames.length; i++)
              {
                // A triangle wave of 0..12 px: (wavePhase+i)*3 rises for 12, then falls for 12. For
                // example, wavePhase+i = 5 gives 15, in the falling half, so 12-3 = 9. Adding i
                // offsets each letter so they ripple.
                int wave = (wavePhase+(i)) * 3;
                if (((wave / 12) % 2) == 0)
                  wave = wave % 12;
                else
                  wave = 12 - (wave % 12);

                int oldx = g2.getClipX();
                int oldy = g2.getClipY();
                int oldwidth = g2.getClipWidth();
                int oldheight = g2.getClipHeight();
                g2.setClip(5+i*14, 4+wave, 24, 38);
                g2.drawImage(sprites[3], 5+i*14-(titleLetterFrames[i])*24, 4+wave-(0), g2.TOP | g2.LEFT);
                g2.setClip(oldx, oldy, oldwidth, oldheight);
              }

              // wavePhase wraps at 8 because 8 steps of 3 px make one full 24 px cycle, so the wave
              // repeats without a jump.
              wavePhase++;
              wavePhase %= 8;
            }
          }

          int tmpY = 64;

          if (screen != 4)
          {
            for (int i = 0; i <= screenWidth/10; i++)
              g2.drawImage(sprites[8], i*10,  20, g2.TOP | g2.LEFT);

            String title = "null";
            if (choiceLabels != null && 0 < choiceLabels.size())
              title = (String) screenStrings.elementAt(((Integer) choiceLabels.elementAt(0)).intValue());

            drawWrappedText(g2, title, 0, 5, 20+(24-fontHeight)/2, screenWidth - 10, fontHeight+2, 0xfffcf6, 0xffce81, 0xffaa22, 0x2d1c00, 0xffffff, 0);
          }

          for (int i = firstVisibleItem; i+1 < choiceLabels.size(); i++, tmpY += fontHeight+13)
          {
            if (tmpY+fontHeight > 64+(screenHeight-64-12-4))
              break;

            String title1 = "null";
            if (choiceLabels != null && i+1 < choiceLabels.size())
              title1 = (String) screenStrings.elementAt(((Integer) choiceLabels.elementAt(i+1)).intValue());

            if (i == selectedItem)
            {
              g2.drawImage(sprites[7], (screenWidth - 144)>>1, tmpY, g2.TOP | g2.LEFT);
              animPhaseA += Math.abs(random.nextInt() % 2);
              animPhaseB += Math.abs(random.nextInt() % 2);
              animPhaseA %= 8;
              animPhaseB %= 8;

              int oldx = g2.getClipX();
              int oldy = g2.getClipY();
              int oldwidth = g2.getClipWidth();
              int oldheight = g2.getClipHeight();
              g2.setClip(((screenWidth - 144)>>1) + 2, tmpY-17, 29, 41);
              g2.drawImage(sprites[4], ((screenWidth - 144)>>1) + 2 - (0 + animPhaseA/4)*29, tmpY-17-(0), g2.TOP | g2.LEFT);
              g2.setClip(oldx, oldy, oldwidth, oldheight);

              oldx = g2.getClipX();
              oldy = g2.getClipY();
              oldwidth = g2.getClipWidth();
              oldheight = g2.getClipHeight();
              g2.setClip(((screenWidth + 144)>>1) - 29 - 2, tmpY-17, 29, 41);
              g2.drawImage(sprites[4], ((screenWidth + 144)>>1) - 29 - 2 - (2 + animPhaseB/4)*29, tmpY-17-(0), g2.TOP | g2.LEFT);
              g2.setClip(oldx, oldy, oldwidth, oldheight);

              drawWrappedText(g2, title1, 1, ((screenWidth - 144)>>1) + 31, tmpY+(24-fontHeight)/2, 82, fontHeight+2, 0xffffff, 0x88b8ff, 0x66ff, 0, 0xffffff, 0);
            }
            else
            {
              g2.drawImage(sprites[7], (screenWidth - 144)>>1, tmpY, g2.TOP | g2.LEFT);
              drawWrappedText(g2, title1, 2, ((screenWidth - 144)>>1) + 31, tmpY+(24-fontHeight)/2, 82, fontHeight+2, 0xfffcf6, 0xffce81, 0xffaa22, 0x2d1c00, 0xffffff, 0);
            }

            g2.setClip(0,0, screenWidth, screenHeight);
          }

          if (rightCommand[1] > -1)
          {
            if ((rightCommand[1] & 0x00003FF) != 1023)
            {
              int oldx = g2.getClipX();
              int oldy = g2.getClipY();
              int oldwidth = g2.getClipWidth();
              int oldheight = g2.getClipHeight();
              g2.setClip(screenWidth - 12 - 2, screenHeight - 12 - 2, 12, 12);
              g2.drawImage(sprites[9], screenWidth - 12 - 2 - (rightCommand[1] & 0x00003FF)*12, screenHeight - 12 - 2 - (0), g2.TOP | g2.LEFT);
              g2.setClip(oldx, oldy, oldwidth, oldheight);
            }
            else if (((rightCommand[1] >> 10) & 0x00003FF) != 1023)
            {
              drawWrappedText(g2, getString((rightCommand[1] >> 10) & 0x00003FF), 7, screenWidth>>1, screenHeight-2-fontHeight, screenWidth>>1, fontHeight+2, 0xffffff, 0x88b8ff, 0x66ff, 0, 0xffffff, 0);
            }
          }
          if (leftCommand[1] > -1)
          {
            if ((leftCommand[1] & 0x00003FF) != 1023)
            {
              int oldx = g2.getClipX();
              int oldy = g2.getClipY();
              int oldwidth = g2.getClipWidth();
              int oldheight = g2.getClipHeight();
              g2.setClip(2, screenHeight - 12 - 2, 12, 12);
              g2.drawImage(sprites[9], 2 - (leftCommand[1] & 0x00003FF)*12, screenHeight - 12 - 2 - (0), g2.TOP | g2.LEFT);
              g2.setClip(oldx, oldy, oldwidth, oldheight);
            }
            else if (((leftCommand[1] >> 10) & 0x00003FF) != 1023)
            {
              drawWrappedText(g2, getString((leftCommand[1] >> 10) & 0x00003FF), 6, 0, screenHeight-2-fontHeight, screenWidth>>1, fontHeight+2, 0xffffff, 0x88b8ff, 0x66ff, 0, 0xffffff, 0);
            }
          }

          if (itemCount > pageSize)
          {
            if (selectedItem > 0)
            {
              int oldx = g2.getClipX();
              int oldy = g2.getClipY();
              int oldwidth = g2.getClipWidth();
              int oldheight = g2.getClipHeight();
              g2.setClip(((screenWidth - 14)>>1) + 0, screenHeight - 14 + 0 - (0), 14, 7);
              g2.drawImage(sprites[10], ((screenWidth - 14)>>1) + 0 - (0), screenHeight - 14 + 0 - (0) - (0), g2.TOP | g2.LEFT);
              g2.setClip(oldx, oldy, oldwidth, oldheight);
            }
            if (selectedItem < itemCount-1)
            {
              int oldx = g2.getClipX();
              int oldy = g2.getClipY();
              int oldwidth = g2.getClipWidth();
              int oldheight = g2.getClipHeight();
              g2.setClip(((screenWidth - 14)>>1) + 0, screenHeight - 7 + 0, 14, 7);
              g2.drawImage(sprites[10], ((screenWidth - 14)>>1) + 0 - (0), screenHeight - 7 + 0 - (7), g2.TOP | g2.LEFT);
              g2.setClip(oldx, oldy, oldwidth, oldheight);
            }
          }
        }
        break;
      case 5:
        if (ready && choiceLabels != null)
        {
          for (int i = 0; i <= screenWidth/32; i++)
            for (int j = 0; j <= screenHeight/32; j++)
              g2.drawImage(sprites[5], i*32, j*32, g2.TOP | g2.LEFT);

          int tmpY = 64;

          for (int i = 0; i <= screenWidth/10; i++)
            g2.drawImage(sprites[8], i*10,  20, g2.TOP | g2.LEFT);

          String title = "null";
          if (choiceLabels != null && 0 < choiceLabels.size())
            title = (String) screenStrings.elementAt(((Integer) choiceLabels.elementAt(0)).intValue());

          drawWrappedText(g2, title, 0, 5, 20+(24-fontHeight)/2, screenWidth - 10, fontHeight+2, 0xfffcf6, 0xffce81, 0xffaa22, 0x2d1c00, 0xffffff, 0);

          for (int i = firstVisibleItem; i+1 < choiceLabels.size(); i++)
          {
            // Bits 14-21 of the entry's value select the setting, the index into settingOptions,
            // settings and editedSettings. An index past settingOptions ends the list. choiceValues
            // is read at i while labels are read at i+1.
            int setting = (((Integer) choiceValues.elementAt(i)).intValue() >> 14) & 0x000000ff;

            if (tmpY+font.getHeight()+fontHeight > 64+(screenHeight-64-12-4) || setting >= settingOptions.length)
              break;

            g2.drawImage(sprites[7], (screenWidth - 144)>>1, tmpY, g2.TOP | g2.LEFT);

            g2.setColor(0x000000);
            String title1 = "null";
            if (choiceLabels != null && i+1 < choiceLabels.size())
              title1 = (String) screenStrings.elementAt(((Integer) choiceLabels.elementAt(i+1)).intValue());

            if (i == selectedItem)
              drawWrappedText(g2, title1, 3, (screenWidth - 144)>>1, tmpY+(24-fontHeight)/2, 144, fontHeight+2, 0xfffcf6, 0xffce81, 0xffaa22, 0x000000, 0xffffff, 0);
            else
              drawWrappedText(g2, title1, 4, (screenWidth - 144)>>1, tmpY+(24-fontHeight)/2, 144, fontHeight+2, 0xfffcf6, 0xffce81, 0xffaa22, 0x000000, 0xffffff, 0);

            tmpY += fontHeight+13;
            if (i == selectedItem)
            {
              g2.drawImage(sprites[7], (screenWidth - 144)>>1, tmpY, g2.TOP | g2.LEFT);

              // Type 1 items show editedSettings[setting] as a bar filled out of 100.
              if (settingOptions[setting][0] == 1)
                drawProgressBar(g2, ((screenWidth - 144)>>1) + 31, tmpY, 82, fontHeight+1, editedSettings[setting], 100, 0xffda52, 0x000000, 0xffffff, 0x88b8ff, 0x66ff, 0);

              animPhaseA += Math.abs(random.nextInt() % 2);
              animPhaseB += Math.abs(random.nextInt() % 2);
              animPhaseA %= 8;
              animPhaseB %= 8;

              int oldx = g2.getClipX();
              int oldy = g2.getClipY();
              int oldwidth = g2.getClipWidth();
              int oldheight = g2.getClipHeight();
              g2.setClip(((screenWidth - 144)>>1) + 2, tmpY-17, 29, 41);
              g2.drawImage(sprites[4], ((screenWidth - 144)>>1) + 2 - (0 + animPhaseA/4)*29, tmpY-17-(0), g2.TOP | g2.LEFT);
              g2.setClip(oldx, oldy, oldwidth, oldheight);

              oldx = g2.getClipX();
              oldy = g2.getClipY();
              oldwidth = g2.getClipWidth();
              oldheight = g2.getClipHeight();
              g2.setClip(((screenWidth + 144)>>1) - 29 - 2, tmpY-17, 29, 41);
              g2.drawImage(sprites[4], ((screenWidth + 144)>>1) - 29 - 2 - (2 + animPhaseB/4)*29, tmpY-17-(0), g2.TOP | g2.LEFT);
              g2.setClip(oldx, oldy, oldwidth, oldheight);

            }
            else if (settingOptions[setting][0] == 0)
              g2.drawImage(sprites[7], (screenWidth - 144)>>1, tmpY, g2.TOP | g2.LEFT);
            else if (settingOptions[setting][0] == 1)
            {
              g2.drawImage(sprites[7], (screenWidth - 144)>>1, tmpY, g2.TOP | g2.LEFT);
              drawProgressBar(g2, ((screenWidth - 144)>>1) + 31, tmpY, 82, fontHeight+1, settings[setting], 100, 0xffda52, 0, 0xfffcf6, 0xffce81, 0xffaa22, 0x2d1c00);
            }

            // no further level: the next entry starts right on this row
            if (editedSettings[setting] + 1 >= settingOptions[setting].length)
              continue;

            // Type 0 items name their next level: settingOptions[setting][1+level] indexes
            // cachedItems and is shown in angle brackets. The check above keeps
            // 1+editedSettings[setting] inside settingOptions[setting].
            if (settingOptions[setting][0] == 0)
            {
              String choice = "<" + (String) cachedItems.elementAt(settingOptions[setting][1+editedSettings[setting]]) + ">";
              if (i == selectedItem)
              {
                drawWrappedText(g2, choice, 1, ((screenWidth - 144)>>1) + 31, tmpY+(24-fontHeight)/2, 82, fontHeight+2, 0xffffff, 0x88b8ff, 0x66ff, 0, 0xffffff, 0);
              }
              else
              {
                drawWrappedText(g2, choice, 2, ((screenWidth - 144)>>1) + 31, tmpY+(24-fontHeight)/2, 82, fontHeight+2, 0xfffcf6, 0xffce81, 0xffaa22, 0x2d1c00, 0xffffff, 0);
              }
            }

            g2.setClip(0,0, screenWidth, screenHeight);

            tmpY += fontHeight+13;
          }

          if (rightCommand[1] > -1)
          {
            if ((rightCommand[1] & 0x00003FF) != 1023)
            {
              int oldx = g2.getClipX();
              int oldy = g2.getClipY();
              int oldwidth = g2.getClipWidth();
              int oldheight = g2.getClipHeight();
              g2.setClip(screenWidth - 12 - 2, screenHeight - 12 - 2, 12, 12);
              g2.drawImage(sprites[9], screenWidth - 12 - 2 - (rightCommand[1] & 0x00003FF)*12, screenHeight - 12 - 2 - (0), g2.TOP | g2.LEFT);
              g2.setClip(oldx, oldy, oldwidth, oldheight);
            }
            else if (((rightCommand[1] >> 10) & 0x00003FF) != 1023)
            {
              drawWrappedText(g2, getString((rightCommand[1] >> 10) & 0x00003FF), 7, screenWidth>>1, screenHeight-2-fontHeight, screenWidth>>1, fontHeight+2, 0xffffff, 0x88b8ff, 0x66ff, 0, 0xffffff, 0);
            }
          }
          if (leftCommand[1] > -1)
          {
            if ((leftCommand[1] & 0x00003FF) != 1023)
            {
              int oldx = g2.getClipX();
              int oldy = g2.getClipY();
              int oldwidth = g2.getClipWidth();
              int oldheight = g2.getClipHeight();
              g2.setClip(2, screenHeight - 12 - 2, 12, 12);
              g2.drawImage(sprites[9], 2 - (leftCommand[1] & 0x00003FF)*12, screenHeight - 12 - 2 - (0), g2.TOP | g2.LEFT);
              g2.setClip(oldx, oldy, oldwidth, oldheight);
            }
            else if (((leftCommand[1] >> 10) & 0x00003FF) != 1023)
            {
              drawWrappedText(g2, getString((leftCommand[1] >> 10) & 0x00003FF), 6, 0, screenHeight-2-fontHeight, screenWidth>>1, fontHeight+2, 0xffffff, 0x88b8ff, 0x66ff, 0, 0xffffff, 0);
            }
          }


          if (itemCount > (pageSize>>1))
          {
            if (selectedItem > 0)
            {
              int oldx = g2.getClipX();
              int oldy = g2.getClipY();
              int oldwidth = g2.getClipWidth();
              int oldheight = g2.getClipHeight();
              g2.setClip(((screenWidth - 14)>>1) + 0, screenHeight - 14 + 0 - (0), 14, 7);
              g2.drawImage(sprites[10], ((screenWidth - 14)>>1) + 0 - (0), screenHeight - 14 + 0 - (0) - (0), g2.TOP | g2.LEFT);
              g2.setClip(oldx, oldy, oldwidth, oldheight);
            }
            if (selectedItem < itemCount-1)
            {
              int oldx = g2.getClipX();
              int oldy = g2.getClipY();
              int oldwidth = g2.getClipWidth();
              int oldheight = g2.getClipHeight();
              g2.setClip(((screenWidth - 14)>>1) + 0, screenHeight - 7 + 0, 14, 7);
              g2.drawImage(sprites[10], ((screenWidth - 14)>>1) + 0 - (0), screenHeight - 7 + 0 - (7), g2.TOP | g2.LEFT);
              g2.setClip(oldx, oldy, oldwidth, oldheight);
            }
          }
        }
        break;
    }

    switch (screen)
    {
      case 1:
        g2.setColor(0xffffff);
        g2.fillRect(0, 0, screenWidth, screenHeight);
        if (background != null)
          g2.drawImage(background, (screenWidth>>1)-(background.getWidth()>>1), (screenHeight>>1)-(background.getHeight()>>1), g2.TOP | g2.LEFT);
        break;
      case 2:
        g2.setColor(0);
        g2.fillRect(0, 0, screenWidth, screenHeight);

        fade++;
        fade %= 20;
        g2.drawImage(sprites[0], (screenWidth>>1)-(sprites[0].getWidth()>>1), (screenHeight>>1)-(sprites[0].getHeight()>>1), g2.TOP | g2.LEFT);
        if (fade >= 0)
          g2.drawImage(sprites[1], (screenWidth>>1)+(sprites[0].getWidth()>>1)-sprites[1].getWidth(), (screenHeight>>1)+(sprites[0].getHeight()>>1)-sprites[1].getHeight(), g2.TOP | g2.LEFT);
        if (fade > 6)
          g2.drawImage(sprites[2], (screenWidth>>1)-(sprites[0].getWidth()>>1), (screenHeight>>1)+(sprites[0].getHeight()>>1)-sprites[2].getHeight(), g2.TOP | g2.LEFT);
        break;
      case 5:
        {
          {
            drawWrappedText(g2, rankText, 1, 9, 43+20, screenWidth - 20 - 0 + (0) - 2 - font.stringWidth("99999"), screenHeight-64-12-4+2, 0xffffff, 0xffffff, 0xffffff, 0, 0xffffff, 0);
          }

          {
            drawWrappedText(g2, pointsText, 2, 8 + (screenWidth - 20) - font.stringWidth("99999"), 43+20, 2 + font.stringWidth("99999"), screenHeight-64-12-4+2, 0xffffff, 0xffffff, 0xffffff, 0, 0xffffff, 0);
          }

          if ((flags[9] & 0x40)  != 0)
          {
            int oldx = g2.getClipX();
            int oldy = g2.getClipY();
            int oldwidth = g2.getClipWidth();
            int oldheight = g2.getClipHeight();
            g2.setClip(((screenWidth - 14)>>1) + 0, screenHeight - 14 + 0 - (0), 14, 7);
            g2.drawImage(sprites[10], ((screenWidth - 14)>>1) + 0 - (0), screenHeight - 14 + 0 - (0) - (0), g2.TOP | g2.LEFT);
            g2.setClip(oldx, oldy, oldwidth, oldheight);
          }

          if ((flags[9] & 0x20)  != 0)
          {
            int oldx = g2.getClipX();
            int oldy = g2.getClipY();
            int oldwidth = g2.getClipWidth();
            int oldheight = g2.getClipHeight();
            g2.setClip(((screenWidth - 14)>>1) + 0, screenHeight - 7 + 0, 14, 7);
            g2.drawImage(sprites[10], ((screenWidth - 14)>>1) + 0 - (0), screenHeight - 7 + 0 - (7), g2.TOP | g2.LEFT);
            g2.setClip(oldx, oldy, oldwidth, oldheight);
          }
        }
        break;
      case 13:
        // The splash and message are drawn only on the first frame after loadingDrawn is cleared.
        // Later frames repaint just the bar.
        if (!loadingDrawn)
        {
          loadingDrawn = true;
          g2.drawImage(sprites[0], (screenWidth>>1)-(sprites[0].getWidth()>>1), (screenHeight>>1)-(sprites[0].getHeight()>>1), g2.TOP | g2.LEFT);
          g2.drawImage(sprites[1], (screenWidth>>1)+(sprites[0].getWidth()>>1)-sprites[1].getWidth(), (screenHeight>>1)+(sprites[0].getHeight()>>1)-sprites[1].getHeight(), g2.TOP | g2.LEFT);
          g2.drawImage(sprites[2], (screenWidth>>1)-(sprites[0].getWidth()>>1), (screenHeight>>1)+(sprites[0].getHeight()>>1)-sprites[2].getHeight(), g2.TOP | g2.LEFT);

          String dialog = getString(43);
          font.stringWidth(dialog);

          drawWrappedText(g2, dialog, 1, 10, screenHeight-fontHeight-6-4-fontHeight-6-4, screenWidth - 20, fontHeight+6, 0xfffcf6, 0xffce81, 0xffaa22, 0x2d1c00, 0x88aaff, 0);
        }

        // clear the inside of the progress bar before redrawing it
        g2.setClip(12, screenHeight-fontHeight-6-4+2, screenWidth - 20 - 4, fontHeight+6-4);

        for (byte i = -1; (++i)*32 < (10+(screenWidth - 20)); )
          for (byte j = -1; (++j)*32 < (screenHeight-fontHeight-6-4+(fontHeight+6)); )
            g2.drawImage(sprites[6], i*32, j*32, g2.TOP | g2.LEFT);

        g2.setClip(0,0, screenWidth, screenHeight);

        // loadIndex is passed as the bar's current value and loadLimit as its maximum.
        drawProgressBar(g2, 10, screenHeight-fontHeight-6-4, screenWidth - 20, fontHeight+6, getLoadIndex(this), getLoadLimit(this), 0xffda52, 0, 0xfffcf6, 0xffce81, 0xffaa22, 0x2d1c00);

        break;
      case 23:
      case 24:
        {
          for (int i = 0; i <= screenWidth/32; i++)
            for (int j = 0; j <= screenHeight/32; j++)
              g2.drawImage(sprites[5], i*32, j*32, g2.TOP | g2.LEFT);

        fade++;
        fade %= 20;
        g2.drawImage(sprites[1], screenWidth - sprites[1].getWidth(), screenHeight - sprites[1].getHeight(), g2.TOP | g2.LEFT);
        if (fade > 6)
          g2.drawImage(sprites[2], 0, screenHeight - sprites[2].getHeight(), g2.TOP | g2.LEFT);

          for (byte i = 0; i < titleLetterFrames.length; i++)
          {
            int wave = (wavePhase+(i)) * 3;
            if (((wave / 12) % 2) == 0)
              wave = wave % 12;
            else
              wave = 12 - (wave % 12);

            int oldx = g2.getClipX();
            int oldy = g2.getClipY();
            int oldwidth = g2.getClipWidth();
            int oldheight = g2.getClipHeight();
            g2.setClip(5+i*14, 4+wave, 24, 38);
            g2.drawImage(sprites[3], 5+i*14-(titleLetterFrames[i])*24, 4+wave-(0), g2.TOP | g2.LEFT);
            g2.setClip(oldx, oldy, oldwidth, oldheight);
          }

          wavePhase++;
          wavePhase %= 8;
        }
        g2.setClip(0,0, screenWidth, screenHeight);

        drawWrappedText(g2, getString(42) + " " + getString(21), 1, 10, screenHeight-30, screenWidth - 20, fontHeight+6, 0xfffcf6, 0xffce81, 0xffaa22, 0x2d1c00, 0x88aaff, 0);
        // Clearing backgroundPainted lets the next of screens 100-102 repaint its background once.
        backgroundPainted = false;
        break;
      case 27:
        g2.setColor(0);
        g2.fillRect(0, 0, screenWidth, screenHeight);

        fade++;
        fade %= 20;
        g2.drawImage(sprites[0], (screenWidth>>1)-(sprites[0].getWidth()>>1), (screenHeight>>1)-(sprites[0].getHeight()>>1), g2.TOP | g2.LEFT);
        if (fade >= 0)
          g2.drawImage(sprites[1], (screenWidth>>1)+(sprites[0].getWidth()>>1)-sprites[1].getWidth(), (screenHeight>>1)+(sprites[0].getHeight()>>1)-sprites[1].getHeight(), g2.TOP | g2.LEFT);
        if (fade > 6)
          g2.drawImage(sprites[2], (screenWidth>>1)-(sprites[0].getWidth()>>1), (screenHeight>>1)+(sprites[0].getHeight()>>1)-sprites[2].getHeight(), g2.TOP | g2.LEFT);

        {
          drawWrappedText(g2, getString(1), 1, 10, screenHeight-fontHeight-6-12-4, screenWidth - 20, fontHeight+6, 0xfffcf6, 0xffce81, 0xffaa22, 0x2d1c00, 0x88aaff, 0);
        }

        if (rightCommand[1] > -1)
        {
          if ((rightCommand[1] & 0x00003FF) != 1023)
          {
            int oldx = g2.getClipX();
            int oldy = g2.getClipY();
            int oldwidth = g2.getClipWidth();
            int oldheight = g2.getClipHeight();
            g2.setClip(screenWidth - 12 - 2, screenHeight - 12 - 2, 12, 12);
            g2.drawImage(sprites[9], screenWidth - 12 - 2 - (rightCommand[1] & 0x00003FF)*12, screenHeight - 12 - 2 - (0), g2.TOP | g2.LEFT);
            g2.setClip(oldx, oldy, oldwidth, oldheight);
          }
          else if (((rightCommand[1] >> 10) & 0x00003FF) != 1023)
          {
            drawWrappedText(g2, getString((rightCommand[1] >> 10) & 0x00003FF), 7, screenWidth>>1, screenHeight-2-fontHeight, screenWidth>>1, fontHeight+2, 0xffffff, 0x88b8ff, 0x66ff, 0, 0xffffff, 0);
          }
        }
        if (leftCommand[1] > -1)
        {
          if ((leftCommand[1] & 0x00003FF) != 1023)
          {
            int oldx = g2.getClipX();
            int oldy = g2.getClipY();
            int oldwidth = g2.getClipWidth();
            int oldheight = g2.getClipHeight();
            g2.setClip(2, screenHeight - 12 - 2, 12, 12);
            g2.drawImage(sprites[9], 2 - (leftCommand[1] & 0x00003FF)*12, screenHeight - 12 - 2 - (0), g2.TOP | g2.LEFT);
            g2.setClip(oldx, oldy, oldwidth, oldheight);
          }
          else if (((leftCommand[1] >> 10) & 0x00003FF) != 1023)
          {
            drawWrappedText(g2, getString((leftCommand[1] >> 10) & 0x00003FF), 6, 0, screenHeight-2-fontHeight, screenWidth>>1, fontHeight+2, 0xffffff, 0x88b8ff, 0x66ff, 0, 0xffffff, 0);
          }
        }
        break;
      case 100:
        {
          // the scene is drawn into the back buffer at a reduced height
          screenWidth = 176;
          screenHeight = 208;
          drawScene(backGraphics, true);

          screenWidth = 176;
          screenHeight = 220;

          // backgroundPainted limits drawBackground to once until it is cleared, which screens 23 and 24 do,
          // instead of every frame.
          if (!backgroundPainted)
          {
            backgroundPainted = true;
            drawBackground(g2);
          }

          g2.drawImage(backBuffer, 0, 6, g2.TOP | g2.LEFT);
        }
        break;
      case 101:
        {
          screenWidth = 176;
          screenHeight = 208;
          drawScene(backGraphics, true);

          // The message is the string at 7 + startCountdown.
          String text = "" + getString(7+startCountdown);
          drawWrappedText(backGraphics, text, 3, 10, 74, screenWidth-20, fontHeight+6, 0xfff3e0, 0xffc33c, 0xff7f00, 0x000000, 0x353b00, 0x171a00);

          if (!backgroundPainted)
          {
            backgroundPainted = true;
            drawBackground(g2);
          }

          screenWidth = 176;
          screenHeight = 220;

          g2.drawImage(backBuffer, 0, 6, g2.TOP | g2.LEFT);
        }
        break;
      case 102:
        {
          screenWidth = 176;
          screenHeight = 208;
          drawScene(backGraphics, true);

          String text = "";

          if (qualified)
            text = getString(36);
          else
            text = getString(13);
          int textWidth = font.stringWidth(text);
          if (textWidth > 156)
            textWidth = 156;
          drawWrappedText(backGraphics, text, 3, (screenWidth>>1)-(textWidth>>1)-5, 43 + 8 - (fontHeight+6>>1), textWidth+10, fontHeight+6, 0xfff3e0, 0xffc33c, 0xff7f00, 0x000000, 0x353b00, 0x171a00);

          text = getString(48) + " " + score;
          textWidth = font.stringWidth(text);
          if (textWidth > 156)
            textWidth = 156;
          drawWrappedText(backGraphics, text, 4, (screenWidth>>1)-(textWidth>>1)-5, 86 + 8 - (fontHeight+6>>1), textWidth+10, fontHeight+6, 0xfff3e0, 0xffc33c, 0xff7f00, 0x000000, 0x353b00, 0x171a00);

          text = getString(42) + " " + getString(26);
          textWidth = font.stringWidth(text);
          if (textWidth > 156)
            textWidth = 156;
          drawWrappedText(backGraphics, text, 5, (screenWidth>>1)-(textWidth>>1)-5, 129 + 8 - (fontHeight+6>>1), textWidth+10, fontHeight+6, 0xfff3e0, 0xffc33c, 0xff7f00, 0x000000, 0x353b00, 0x171a00);
          if (!backgroundPainted)
          {
            backgroundPainted = true;
            drawBackground(g2);
          }
          screenWidth = 176;
          screenHeight = 220;
          g2.drawImage(backBuffer, 0, 6, g2.TOP | g2.LEFT);
        }
        break;
    }
  }

  static int getState(Fieldshooter fieldshooter)
  {
    return fieldshooter.loaderState;
  }

  static Image[] getImages(Fieldshooter fieldshooter)
  {
    return fieldshooter.sprites;
  }

  /**
   * Returns the value it stores, so the call can sit inside an expression. Screen 13 reads
   * loadIndex as the progress value.
   */
  static int setLoadIndex(Fieldshooter fieldshooter, int loadIndex)
  {
    fieldshooter.loadIndex = loadIndex;
    return loadIndex;
  }

  static int getLoadIndex(Fieldshooter fieldshooter)
  {
    return fieldshooter.loadIndex;
  }

  static int getLoadLimit(Fieldshooter fieldshooter)
  {
    return fieldshooter.loadLimit;
  }

  static Vector setTargets(Vector sharedList)
  {
    Fieldshooter.pool = sharedList;
    return sharedList;
  }

  static int[][] getLevelData(Fieldshooter fieldshooter)
  {
    return fieldshooter.spawnTable;
  }

  static int[][] getOffsets(Fieldshooter fieldshooter)
  {
    return fieldshooter.offsetTable;
  }

  static Vector getTargets()
  {
    return pool;
  }

  static int setState(Fieldshooter fieldshooter, int loaderState)
  {
    fieldshooter.loaderState = loaderState;
    return loaderState;
  }
}
