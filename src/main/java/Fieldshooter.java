import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class Fieldshooter extends MIDlet implements CommandListener, PlayerListener
{

    private int[] cellData = {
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
    public static int currentLevel;
    public static int gameMode;
    private java.util.Vector objects;
    private int frameCounter;
    public boolean paused;
    public int gameState;
    private GameCanvas canvas;
    private javax.microedition.lcdui.TextBox nameBox;
    private Image bufferImage;
    /**
     * Screen size in pixels. drawBackground uses the same 176 by 220 as literals.
     */
    public int screenWidth = 176;
    public int screenHeight = 220;
    public Graphics bufferGraphics;
    private boolean loaded;
    private int loadProgress;
    Vector menuItems;
    Vector menuActions;
    Image background;
    private  Image sprites[];
    private byte foreCycleCol = 0;
    private byte backCycleCol = 0;
    private javax.microedition.lcdui.Font font;
    private int fontHeight;
    private java.util.Vector choiceValues;
    private java.util.Vector choiceLabels;
    private java.util.Vector optionsList;
    private int cursorX = 0;
    private int cursorY = 0;
    private int itemCount = 0;
    private int pageSize = 0;
    private int firstRegion[] = new int[2];
    private int rightSlot[] = new int[2];
    private boolean ready = false;
    static byte langData[];
    static byte langMode = 0;
    static String defaultLang = "";
    static String langTable[][] = (String[][]) null;
    private java.util.Vector pool;
    public static byte levelBytes[];
    public static byte costs[];
    public static byte itemTypes[][];
    int dialogWidth = 0;
    private int scrollOffset;
    private int scrollLimit;
    // Eight ints per text region: alignment, flags, x offset, y offset, x speed, y speed
    private int flags[] = new int[64];
    private static char punctuation[] = new char[] {
        '\n', ' ', ',', '?', '-', ':', ';', '/', '.', '"',
        '!'
    };
    private static java.util.Vector lineBuffer;
    private int grid[][];
    private boolean hudVisible;
    private int menuIndex = 0;
    private int menuStep = 1;
    private byte stepTable[] = {0, 1, 1, 2, 3, 4, 5, 5, 6, 1, 2};
    private byte flag = 0;
    private byte maxLevel = 3;
    private byte levelIndex;
    private byte fireCooldown = 10;
    public static int timeLeft = 90;
    private boolean soundOn;
    private byte difficulty;
    private short score = 0;
    private boolean gameOver;
    private int pendingKey = 0;
    private boolean keyHeld = false;
    private long startTime;
    private int elapsedTime;
    private int lastTime;
    private byte shotCount;
    private int targetX;
    private int targetY;
    private byte targetType;
    private Random random = new Random();
    private byte colorIndex;
    private byte messageTimer;
    private byte prevState = 0;
    private byte alignX = 1;
    private byte alignY = 0;
    private int selectedSlot = -1;
    private byte animPhaseA;
    private byte animPhaseB;
    private byte fade = 0;
    private String scoreText = "";
    private String hiScoreText = "";
    private boolean backgroundDrawn = false;

    private static final int charMap[] = {8212, 8222, 6184, 8222, 8242, 8252, 6204, 6204, 8232, 8242};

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
    private final int bonusTable[][] = {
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
    private byte itemTable[][] = {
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
    private void drawGradientText(Graphics graphics, String s, int i, int j, int k, int l, int i1, int j1)
    {
        // Each band is a third of the font height. With fontHeight 15, the bands start at j, j+5
        // and j+10.
        int k1 = fontHeight / 3;
        int l1 = k1 * 2;
        // The outline goes first so the three bands are drawn over it.
        drawOutlinedText(graphics, s, i, j, l, j1, 20);
        int i2 = graphics.getClipX();
        int j2 = graphics.getClipWidth();
        graphics.setClip(i2, j, j2, j + k1);
        graphics.setColor(k);
        graphics.drawString(s, i, j, 20);
        graphics.setClip(i2, j + k1, j2, j + l1);
        graphics.setColor(l);
        graphics.drawString(s, i, j, 20);
        graphics.setClip(i2, j + l1, j2, j + fontHeight);
        graphics.setColor(i1);
        graphics.drawString(s, i, j, 20);
        // Reset the clip to full screen height, keeping the caller's x range.
        graphics.setClip(i2, 0, j2, screenHeight);
    }

    private void drawOutlinedText(Graphics graphics, String s, int i, int j, int k, int l, int i1)
    {
        // The string is drawn in colour l at the eight one-pixel neighbours, then in k on top as
        // the fill.
        graphics.setColor(l);
        graphics.drawString(s, i - 1, j - 1, i1);
        graphics.drawString(s, i, j - 1, i1);
        graphics.drawString(s, i + 1, j - 1, i1);
        graphics.drawString(s, i + 1, j, i1);
        graphics.drawString(s, i + 1, j + 1, i1);
        graphics.drawString(s, i, j + 1, i1);
        graphics.drawString(s, i - 1, j + 1, i1);
        graphics.drawString(s, i - 1, j, i1);
        graphics.setColor(k);
        graphics.drawString(s, i, j, 20);
    }

    /**
     * Sets up text region i with x speed j, y speed k, alignment l and flags i1. The low three
     * alignment bits pick top (1), middle (2) or bottom (4). Bits 0x38 pick right (8), centre (16)
     * or left (32). Unless bit 2 is set, a nonzero speed replaces the matching alignment to suit
     * its direction.
     */
    private void setItemLayout(int i, int j, int k, int l, int i1)
    {
        flags[i * 8 + 4] = j;
        flags[i * 8 + 5] = k;
        flags[i * 8 + 1] = i1;
        if((flags[i * 8 + 1] & 2) == 0)
        {
            if(flags[i * 8 + 5] < 0)
                l = l & 0x38 | 1;
            else
            if(flags[i * 8 + 5] > 0)
                l = l & 0x38 | 4;
            if(flags[i * 8 + 4] < 0)
                l = l & 7 | 0x20;
            else
            if(flags[i * 8 + 4] > 0)
                l = l & 7 | 8;
        }
        // Scroll offsets always start at zero.
        flags[i * 8 + 0] = l;
        flags[i * 8 + 2] = 0;
        flags[i * 8 + 3] = 0;
    }

    /**
     * Draws s in text region i inside the box at j,k of size l by i1, keeping that region's state
     * in flags. Offsets and overflow bits change on every call, so calling once per frame is what
     * makes text scroll.
     */
    private void drawWrappedText(Graphics graphics, String s, int i, int j, int k, int l, int i1, int j1, int k1, int 
            l1, int i2, int j2, int k2)
    {
        // byte0 stays 0, so it adds nothing to any position below.
        byte byte0 = 0;
        String as[] = null;
        int i3 = flags[i * 8 + 0];
        // Bit 1 wraps words to the box width minus 2 pixels; without it, the whole string is a
        // single line.
        int j3 = (flags[i * 8 + 1] & 1) == 0 ? 0 : 1;
        String s1 = s;
        // Bit 0x10 draws a rounded frame one pixel larger than the box in k2. Bit 8 fills the box
        // in j2 over the frame's middle.
        if((flags[i * 8 + 1] & 0x10) != 0)
        {
            graphics.setColor(k2);
            graphics.fillRoundRect(j - 1, k - 1, l + 2, i1 + 2, 10, 10);
        }
        if((flags[i * 8 + 1] & 8) != 0)
        {
            graphics.setColor(j2);
            graphics.fillRoundRect(j, k, l, i1, 10, 10);
        }
        // Clip to the box so scrolled text is cut at its edges. The full-screen clip is restored
        // after the loop.
        graphics.setClip(j, k, l, i1 + byte0);
        if(j3 != 0)
            as = wrapText(s1, font, l - 2, byte0);
        else
            as = (new String[] {
                s1
            });
        int l3 = flags[i * 8 + 2];
        int k4 = flags[i * 8 + 3];
        // When the wrapped lines are taller than the box, the text scrolls vertically and the
        // vertical alignment follows the scroll direction. If bit 2 is clear and no y speed was
        // set, the text starts moving up 2 pixels per frame. If the text fits and bit 4 is clear,
        // the y speed and offset are reset so the text sits still.
        if(as.length * fontHeight > i1 - 2 - byte0)
        {
            if(flags[i * 8 + 5] < 0)
                i3 = i3 & 0x38 | 1;
            else
            if(flags[i * 8 + 5] > 0)
                i3 = i3 & 0x38 | 4;
            if((flags[i * 8 + 1] & 2) == 0 && flags[i * 8 + 5] == 0)
                flags[i * 8 + 5] = -2;
        } else
        if((flags[i * 8 + 1] & 4) == 0)
        {
            flags[i * 8 + 5] = 0;
            flags[i * 8 + 3] = 0;
        }
        switch(i3 & 7)
        {
        default:
            break;

        case 1: // '\001'
            // Top alignment. While scrolling, the text starts one box height lower so it enters
            // from the bottom edge.
            k4 += k + byte0;
            k4++;
            if((flags[i * 8 + 1] & 2) == 0 && flags[i * 8 + 5] != 0)
                k4 += i1;
            break;

        case 2: // '\002'
            k4 += k + (i1 - as.length * fontHeight >> 1) + byte0;
            break;

        case 4: // '\004'
            if(flags[i * 8 + 5] <= 0)
                k4 += k + i1 - as.length * fontHeight;
            else
            if(flags[i * 8 + 5] > 0)
            {
                k4 += k - as.length * fontHeight;
                if((flags[i * 8 + 1] & 2) != 0 && flags[i * 8 + 5] != 0)
                    k4 += i1;
            }
            k4--;
            break;
        }
        int j4 = font.stringWidth(as[0]);
        // A single unwrapped line wider than the box less its 2-pixel margin scrolls horizontally
        // and is left-aligned when no x speed is set. Unless bit 2 is set, it then moves left 3
        // pixels per frame.
        if(j3 == 0)
            if(j4 > l - 2)
            {
                if(flags[i * 8 + 4] < 0)
                    i3 = i3 & 7 | 0x20;
                else
                if(flags[i * 8 + 4] > 0)
                    i3 = i3 & 7 | 8;
                else
                    i3 = i3 & 7 | 0x20;
                if((flags[i * 8 + 1] & 2) == 0 && flags[i * 8 + 4] == 0)
                    flags[i * 8 + 4] = -3;
            } else
            if((flags[i * 8 + 1] & 4) == 0)
            {
                flags[i * 8 + 4] = 0;
                flags[i * 8 + 2] = 0;
            }
        // Since & binds tighter than ^, x ^ x & 0x20 clears bit 0x20. Bit 0x20 marks text running
        // past the bottom edge and 0x40 past the top. Bits 0x80 and 0x100 below do the same for
        // the right and left edges.
        if(k4 + as.length * fontHeight <= (k + i1) - byte0 + 1)
            flags[i * 8 + 1] = flags[i * 8 + 1] ^ flags[i * 8 + 1] & 0x20;
        else
            flags[i * 8 + 1] = flags[i * 8 + 1] | 0x20;
        if(k4 >= k + byte0 + 1)
            flags[i * 8 + 1] = flags[i * 8 + 1] ^ flags[i * 8 + 1] & 0x40;
        else
            flags[i * 8 + 1] = flags[i * 8 + 1] | 0x40;
        for(int l4 = -1; ++l4 < as.length;)
        {
            // A trailing space left by wrapping is excluded from the width, so right and centred
            // lines line up. An empty line keeps the previous width.
            if(as[l4].length() > 0)
                if(as[l4].charAt(as[l4].length() - 1) == ' ')
                    j4 = font.stringWidth(as[l4].substring(0, as[l4].length() - 1));
                else
                    j4 = font.stringWidth(as[l4]);
            switch(i3 & 0x38)
            {
            case 16: // '\020'
                l3 = flags[i * 8 + 2] + (j + (l - j4 >> 1));
                break;

            case 32: // ' '
                l3 = flags[i * 8 + 2] + j;
                l3++;
                if((flags[i * 8 + 1] & 2) == 0 && flags[i * 8 + 4] != 0)
                    l3 += l;
                break;

            case 8: // '\b'
                if(flags[i * 8 + 4] <= 0)
                    l3 = flags[i * 8 + 2] + (j + l - j4);
                else
                if(flags[i * 8 + 4] > 0)
                {
                    l3 = flags[i * 8 + 2] + (j - j4);
                    if((flags[i * 8 + 1] & 2) != 0 && flags[i * 8 + 4] != 0)
                        l3 += l;
                }
                l3--;
                break;
            }
            // Bit 0x200 selects banded text and 0x400 outlined text; otherwise plain text is drawn
            // in j1.
            if((flags[i * 8 + 1] & 0x200) != 0)
                drawGradientText(graphics, as[l4], l3, k4 + byte0, j1, k1, l1, i2);
            else
            if((flags[i * 8 + 1] & 0x400) != 0)
                drawOutlinedText(graphics, as[l4], l3, k4 + byte0, j1, i2, 20);
            else
            {
                graphics.setColor(j1);
                graphics.drawString(as[l4], l3, k4 + byte0, 20);
            }
            k4 += fontHeight;
            // Stop once the next line would cross the lower edge of the box.
            if(k4 + fontHeight <= (k + i1 - byte0) - 1)
                continue;
            break;
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
        if(l3 >= j + 1)
            flags[i * 8 + 1] = flags[i * 8 + 1] ^ flags[i * 8 + 1] & 0x100;
        else
            flags[i * 8 + 1] = flags[i * 8 + 1] | 0x100;
        if(l3 + j4 <= (j + l) - 1)
            flags[i * 8 + 1] = flags[i * 8 + 1] ^ flags[i * 8 + 1] & 0x80;
        else
            flags[i * 8 + 1] = flags[i * 8 + 1] | 0x80;
        // Advance the scroll offsets for the next call. Once the text has left the box completely,
        // the offset returns to 0, so the text loops. Setting bit 2 turns all of this motion off.
        if((flags[i * 8 + 1] & 2) == 0)
        {
            if(flags[i * 8 + 4] < 0)
            {
                if(l3 + j4 < j + 1)
                    flags[i * 8 + 2] = 0;
                else
                    flags[i * 8 + 2] = flags[i * 8 + 2] + flags[i * 8 + 4];
            } else
            if(flags[i * 8 + 4] > 0)
                if(l3 >= (j + l) - 1)
                    flags[i * 8 + 2] = 0;
                else
                    flags[i * 8 + 2] = flags[i * 8 + 2] + flags[i * 8 + 4];
            if(flags[i * 8 + 5] < 0)
            {
                if(k4 < k + 1)
                    flags[i * 8 + 3] = 0;
                else
                    flags[i * 8 + 3] = flags[i * 8 + 3] + flags[i * 8 + 5];
            } else
            if(flags[i * 8 + 5] > 0)
                if(k4 - as.length * fontHeight >= (k + i1) - 1)
                    flags[i * 8 + 3] = 0;
                else
                    flags[i * 8 + 3] = flags[i * 8 + 3] + flags[i * 8 + 5];
        }
    }

    private void drawProgressBar(Graphics g, int x, int y, int w, int h,
                                 int val, int max, int barColor, int border, int txt, int shadow, int fg, int label_old_outline_color)
    {
        g.setClip(0, 0, screenWidth, screenHeight);

        g.setColor(barColor);
        // The fill width scales with val over max. With w 100, val 30 and max 120, the fill is
        // 96*30/120 = 24 pixels and the label reads 25%. A max of 0 throws ArithmeticException.
        g.fillRect(x + 2, y + 2, (w - 4) * val / max, h - 4);

        g.setColor(border);
        g.drawRect(x, y, w - 1, h - 1);
        g.drawRect(x + 2, y + 2, w - 5, h - 5);

        // The label goes through text region 5, so that region's alignment and flags decide where
        // it sits.
        drawWrappedText(g, (new StringBuffer()).append(100 * val / max).append("%").toString(), 5, x + 0, y + 0, w, h, txt, shadow, fg, label_old_outline_color, 0xffffff, 0);
    }

    private void drawBackground(Graphics g)
    {
        g.setClip(0, 0, 176, 220);
        backgroundDrawn = true;
        // Tiles sprites[5] in 32-pixel steps. Six columns and seven rows cover 176 by 220, and the
        // last row is partly clipped.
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
            // Opening with createIfNecessary false throws when the store is missing, and that
            // exception is how absence is detected.
            rs = RecordStore.openRecordStore(new StringBuffer().append("BS").append(id).toString(), false);
        }
        catch(Exception e)
        {
            return false;
        }
        if(rs != null)
            try
            {
                // Close the handle opened for the test, because a record store stays open until
                // every open is matched by a close.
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
            // A record is removed only when the store holds exactly one.
            if(rs.getNumRecords() == 1)
                rs.deleteRecord(1);
            // The store is closed before deleteRecordStore, which fails while it is still open.
            // Any RMS error is ignored.
            rs.closeRecordStore();
            RecordStore.deleteRecordStore(new StringBuffer().append("BS").append(id).toString());
        }
        catch(Exception e) { }
    }
}
