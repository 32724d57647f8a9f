import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class Fieldshooter extends MIDlet implements CommandListener, PlayerListener {

    /* Display */
    public int SCREEN_WIDTH = 176;
    public int SCREEN_HEIGHT = 220;

    /* Background */
    Image background;

    /* Foreground */
    private Image[] sprites;
    private Font font;
    private int fontHeight;

    /* Entities */
    // Bits 0-9 hold the shown value, bit 10 makes it negative
    private static final int[] charMap = {8212, 8222, 6184, 8222, 8242, 8252, 6204, 6204, 8232, 8242};
    public static int timeLeft = 90;
    private short score = 0;
    /**
     * Each row is one entity and column 0 is its type. For types other than 0, columns 1 and 3 are
     * the top-left x and y, 4 is the x step added per drawn frame, 6 is the sprite frame, 8 is the
     * state and 9 is a tick capped at 15. For type 0, column 1 picks the layoutTable row, 3 the
     * spawnTable row and 4 the bonusTable row. Column 2 must be above -1 for it to be drawn.
     * Column 5 picks the frame of a second sprite. Effects and markers need column 7 to be 0 or
     * more.
     */
    private int[][] enemies;
    private int targetIndex;
    private byte aimPower;
    private int cursorX2;
    private int animFrame;

    private byte hitCount;
    private int chain = -1;
    private byte colorIndex;

    // Paints one frame: background, enemies, score popups, the aim line and the status bar
    private void drawScene(Graphics g, boolean useEpicEffects) {
        g.setClip(0, 0, this.SCREEN_WIDTH, this.SCREEN_HEIGHT);
        switch (hitCount) {
            case 0:
                g.drawImage(sprites[11], 0, 0, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                g.drawImage(sprites[12], 0, 0, Graphics.TOP | Graphics.LEFT);
                break;
        }
        int storedClipX, storedClipY, storedClipWidth, storedClipHeight;
        // Entities and effects are clipped to the 176×189 field so nothing spills into the status
        // bar.
        g.setClip(0, 0, 176, 189);
        // The loop starts at colorIndex, so lower rows are skipped in this pass and the next. They
        // still get effects and ticks in the entity pass further down.
        for (int i = colorIndex - 1; ++i < enemies.length; )
            if (enemies[i][8] != 0)
                switch (enemies[i][0]) {     // Frames for each animation
                    case 1:
                        // Types 1 and 3 move only while the new x stays above their stop column,
                        // 139 for type 1 and 144 for type 3. A step that would reach or pass it
                        // pins x there instead. For example, x 145 with step −8 becomes 139.
                        if (enemies[i][4] != 0)
                            if (enemies[i][1] + enemies[i][4] > 139) enemies[i][1] += enemies[i][4];
                            else enemies[i][1] = 139;
                        // Every sprite here is a horizontal strip of equal frames. Clipping to one
                        // frame and drawing the strip shifted left by frame × width shows only
                        // that frame. For example, frame 2 of the 37 px strip is drawn at x − 74.
                        // The clip is saved and restored so the field clip stays in force for the
                        // next draw.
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
                        // Types 4 and 9 carry a second 14×14 sprite, chosen by column 5, at x +
                        // 16. It sits at y − 7 for frame 0 and y − 1 for frame 1. Frames 2 and up
                        // show no second sprite.
                        int dnumber = enemies[i][5];
                        if (enemies[i][6] < 1) {
                            storedClipX = g.getClipX();
                            storedClipY = g.getClipY();
                            storedClipWidth = g.getClipWidth();
                            storedClipHeight = g.getClipHeight();
                            g.setClip(enemies[i][1] + 16 + 0, enemies[i][3] - 14 + 7, 14, 14);
                            g.drawImage(sprites[36], enemies[i][1] + 16 + 0 - dnumber * 14, enemies[i][3] - 14 + 7 - 0, Graphics.TOP | Graphics.LEFT);
                            g.setClip(storedClipX, storedClipY, storedClipWidth, storedClipHeight);
                        } else if (enemies[i][6] < 2) {
                            storedClipX = g.getClipX();
                            storedClipY = g.getClipY();
                            storedClipWidth = g.getClipWidth();
                            storedClipHeight = g.getClipHeight();
                            g.setClip(enemies[i][1] + 16 + 0, enemies[i][3] - 14 + 13, 14, 14);
                            g.drawImage(sprites[36], enemies[i][1] + 16 + 0 - dnumber * 14, enemies[i][3] - 14 + 13 - 0, Graphics.TOP | Graphics.LEFT);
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
        // The foreground layer is drawn between the two entity passes. This puts types 1, 2, 3, 4,
        // 6 and 7 behind it and types 5, 8 and 9 in front.
        if (hitCount == 0) {
            g.drawImage(sprites[45], 154, 50, Graphics.TOP | Graphics.LEFT);
            g.drawImage(sprites[44], 0, 0, Graphics.TOP | Graphics.LEFT);
        } else if (hitCount == 1) {
            g.drawImage(sprites[45], 154, 51, Graphics.TOP | Graphics.LEFT);
            g.drawImage(sprites[46], 8, 19, Graphics.TOP | Graphics.LEFT);
            g.drawImage(sprites[47], 62, 0, Graphics.TOP | Graphics.LEFT);
        }
        // In this pass only type 5 checks column 8. Types 8 and 9 are drawn in any state, and none
        // of these three is moved.
        for (int i = colorIndex - 1; ++i < enemies.length; )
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
                    int dnumber = enemies[i][5];
                    if (enemies[i][6] < 1) {
                        storedClipX = g.getClipX();
                        storedClipY = g.getClipY();
                        storedClipWidth = g.getClipWidth();
                        storedClipHeight = g.getClipHeight();
                        g.setClip(enemies[i][1] + 16 + 0, enemies[i][3] - 14 + 7, 14, 14);
                        g.drawImage(sprites[36], enemies[i][1] + 16 + 0 - dnumber * 14, enemies[i][3] - 14 + 7 - 0, Graphics.TOP | Graphics.LEFT);
                        g.setClip(storedClipX, storedClipY, storedClipWidth, storedClipHeight);
                    } else if (enemies[i][6] < 2) {
                        storedClipX = g.getClipX();
                        storedClipY = g.getClipY();
                        storedClipWidth = g.getClipWidth();
                        storedClipHeight = g.getClipHeight();
                        g.setClip(enemies[i][1] + 16 + 0, enemies[i][3] - 14 + 13, 14, 14);
                        g.drawImage(sprites[36], enemies[i][1] + 16 + 0 - dnumber * 14, enemies[i][3] - 14 + 13 - 0, Graphics.TOP | Graphics.LEFT);
                        g.setClip(storedClipX, storedClipY, storedClipWidth, storedClipHeight);
                    }
                    if (enemies[i][8] == 5 && enemies[i][7] >= 0)
                        drawMarker(g, enemies[i][1] + 22, enemies[i][3] + 4, enemies[i][6], 1, false);
                    break;
            }
        // spawnTable rows of kind 0 or 1 draw a fixed prop at the x and y in columns 2 and 3. For
        // kind 1, the 9×7 frame of sprite 22 comes from the row number: row 7 gives 7 / 3 % 6 = 2,
        // drawn 18 px left.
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
        int index = -1, t0_width = SCREEN_WIDTH, t0_i_y = 0, t13_i_xwidth = 0;
        while (++index < enemies.length) {
            if (enemies[index][0] == 0) {
                if (enemies[index][2] > -1) {
                    int anm_j = enemies[index][6];             // animation frame
                    int r_c = enemies[index][5];
                    int i = enemies[index][1];                       // animation type
                    // A type-0 entity stands on its spawnTable anchor plus the bonusTable offset.
                    // Its body strip (sprite 23 + 2 × layout row) is drawn with its bottom at that
                    // y. layoutTable columns 0 and 1 give the body frame size.
                    int t0_x = 0 + (spawnTable[enemies[index][3]][2]) + (bonusTable[enemies[index][4]][0]);
                    int t0_y = 0 + (spawnTable[enemies[index][3]][3]) + (bonusTable[enemies[index][4]][1]);
                    storedClipX = g.getClipX();
                    storedClipY = g.getClipY();
                    storedClipWidth = g.getClipWidth();
                    storedClipHeight = g.getClipHeight();
                    g.setClip(0 + t0_x, 0 + t0_y - layoutTable[i][1], layoutTable[i][0], layoutTable[i][1]);
                    g.drawImage(sprites[23 + (i * 2)], 0 + t0_x - anm_j * layoutTable[i][0], 0 + t0_y - layoutTable[i][1] - 0 * layoutTable[i][1], Graphics.TOP | Graphics.LEFT);
                    g.setClip(storedClipX, storedClipY, storedClipWidth, storedClipHeight);
                    // The second strip (sprite 24 + 2 × layout row) is placed by frame pair.
                    // Frames 0–1 use layoutTable columns 6/7, 2–3 use 10/11, 4–5 use 4/5, and 6
                    // and up use 8/9. Each y is raised further by the height in column 3, and
                    // column 2 is that strip's width.
                    if (anm_j < 2) {
                        t0_width = 0 + t0_x + layoutTable[i][6];
                        t0_i_y = 0 + t0_y - (layoutTable[i][7] + layoutTable[i][3]);
                    } else if (anm_j < 4) {
                        t0_width = 0 + t0_x + layoutTable[i][10];
                        t0_i_y = 0 + t0_y - (layoutTable[i][11] + layoutTable[i][3]);
                    } else if (anm_j < 6) {
                        t0_width = 0 + t0_x + layoutTable[i][4];
                        t0_i_y = 0 + t0_y - (layoutTable[i][5] + layoutTable[i][3]);
                    } else {
                        t0_width = 0 + t0_x + layoutTable[i][8];
                        t0_i_y = 0 + t0_y - (layoutTable[i][9] + layoutTable[i][3]);
                    }
                    // Effects below centre on this second strip rather than on the body.
                    t13_i_xwidth = layoutTable[i][2];
                    storedClipX = g.getClipX();
                    storedClipY = g.getClipY();
                    storedClipWidth = g.getClipWidth();
                    storedClipHeight = g.getClipHeight();
                    g.setClip(t0_width, t0_i_y, layoutTable[i][2], layoutTable[i][3]);
                    g.drawImage(sprites[24 + (i * 2)], t0_width - r_c * layoutTable[i][2], t0_i_y - 0 * layoutTable[i][3], Graphics.TOP | Graphics.LEFT);
                    g.setClip(storedClipX, storedClipY, storedClipWidth, storedClipHeight);
                    // State 2 is shown only for type-0 entities. Its image bobs by tick % 3, that
                    // is 0, 1 or 2 px.
                    switch (enemies[index][8]) {
                        case 2:
                            if (useEpicEffects)
                                g.drawImage(sprites[48], t0_width + 3, t0_i_y - 20 - (enemies[index][9] % 3), Graphics.TOP | Graphics.LEFT);
                            break;
                    }
                }
            } else if (enemies[index][7] >= 0) {
                // For other types, effects centre on the same frame widths used to draw them
                // above.
                switch (enemies[index][0]) {
                    case 1:
                        t13_i_xwidth = 37;
                        break;
                    case 2:
                        t13_i_xwidth = 38;
                        break;
                    case 3:
                        t13_i_xwidth = 32;
                        break;
                    case 4:
                    case 9:
                        t13_i_xwidth = 46;
                        break;
                    case 5:
                        t13_i_xwidth = 16;
                        break;
                    case 6:
                        t13_i_xwidth = 14;
                        break;
                    case 7:
                        t13_i_xwidth = 32;
                        break;
                    case 8:
                        t13_i_xwidth = 20;
                        break;
                }
                t0_width = enemies[index][1];
                t0_i_y = enemies[index][3];
            }
            if (enemies[index][7] >= 0)
                switch (enemies[index][8]) {
                    case 4:
                        if (useEpicEffects) {
                            // A popup starts above the anchor and rises 1 px per tick. With 15 px
                            // or less of room above, it starts at the anchor and sinks instead, so
                            // it stays on screen. Its frame is tick / 3. For example, at y 40 and
                            // tick 6 it is drawn at y 19, frame 2.
                            int t13_i_y = t0_i_y > 15 ? t0_i_y - 15 - (enemies[index][9]) : t0_i_y + (enemies[index][9]);
                            storedClipX = g.getClipX();
                            storedClipY = g.getClipY();
                            storedClipWidth = g.getClipWidth();
                            storedClipHeight = g.getClipHeight();
                            g.setClip(t0_width + (t13_i_xwidth >> 1) - 8, t13_i_y, 17, 15);
                            g.drawImage(sprites[50], t0_width + (t13_i_xwidth >> 1) - 8 - (enemies[index][9] / 3 * 17), t13_i_y - 0, Graphics.TOP | Graphics.LEFT);
                            g.setClip(storedClipX, storedClipY, storedClipWidth, storedClipHeight);
                        }
                        break;
                    case 5:
                        if (useEpicEffects) {
                            int t13_i_y = t0_i_y > 13 ? t0_i_y - 13 - (enemies[index][9]) : t0_i_y + (enemies[index][9]);
                            storedClipX = g.getClipX();
                            storedClipY = g.getClipY();
                            storedClipWidth = g.getClipWidth();
                            storedClipHeight = g.getClipHeight();
                            // The 26 px popup is centred on the entity. For a 46 px wide entity it
                            // starts 10 px in.
                            g.setClip(t0_width + ((t13_i_xwidth - 26) >> 1), t13_i_y, 26, 13);
                            g.drawImage(sprites[52], t0_width + ((t13_i_xwidth - 26) >> 1) - (enemies[index][9] / 3 * 26), t13_i_y - 0, Graphics.TOP | Graphics.LEFT);
                            g.setClip(storedClipX, storedClipY, storedClipWidth, storedClipHeight);
                            // The value text shows only during popup frames 0 and 1, that is ticks
                            // 0 to 5.
                            if (enemies[index][9] / 3 <= 1) {
                                // The entity type indexes charMap directly, so types must stay
                                // within 0 to 9.
                                String letter = "" + ((charMap[enemies[index][0]] >> 10 & 1) == 1 ? -(charMap[enemies[index][0]] & 0x3ff) : (charMap[enemies[index][0]] & 0x3ff));
                                drawWrappedText(g,
                                        letter,
                                        3,
                                        t0_width - 1 + (t13_i_xwidth >> 1) - (font.stringWidth(letter) >> 1),
                                        t13_i_y - 1 + 6 - (fontHeight >> 1),
                                        font.stringWidth(letter) + 2,
                                        fontHeight + 2,
                                        0xF1F36F,
                                        0xF1B11D,
                                        0xF14407,
                                        0,
                                        0xFF00,
                                        0);

                                // Only alignX 1 shows a chain multiplier. Any other value shows
                                // the bare value.
                                switch (alignX) {
                                    case 1: {
                                        // From a chain of 5 the multiplier is chain / 5 + 1, so
                                        // chain 12 shows "3x".
                                        if (chain >= 5) {
                                            String mult;
                                            int multX;
                                            // The multiplier goes left of the value, or right of it when it would leave the screen
                                            if ((multX = t0_width + (t13_i_xwidth >> 1) - (font.stringWidth(letter) >> 1) - (font.stringWidth(mult = ((chain / 5 + 1) + "x")) + 2)) < 0) {
                                                mult = "x" + (chain / 5 + 1);
                                                multX = t0_width + (t13_i_xwidth >> 1) + (font.stringWidth(letter) >> 1) + 2;
                                            }
                                            drawWrappedText(g,
                                                    mult,
                                                    3,
                                                    multX - 1,
                                                    t13_i_y - 1 + 6 - (fontHeight >> 1),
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
            // The tick stops at 15, so tick / 3 never goes past frame 5 of the popup strips. It
            // advances for every row on every call, whatever the state.
            enemies[index][9] = enemies[index][9] < 15 ? enemies[index][9] + 1 : enemies[index][9];
        }
        int anm_j = 0;
        int r_c = 0;
        int lineX = 44;
        int lineY = 167;
        int dir = 2;
        int targetFrame;
        boolean isobject = false;
        if (aimPower > 0) {
            // A targetIndex of 0 or more aims at that entity row, at the same point its marker is
            // drawn.
            if (targetIndex > -1) {
                targetFrame = enemies[targetIndex][6];
                if (enemies[targetIndex][0] == 0) {
                    r_c = 0 + (spawnTable[enemies[targetIndex][3]][2]) + (bonusTable[enemies[targetIndex][4]][0]);
                    anm_j = 0 + (spawnTable[enemies[targetIndex][3]][3]) + (bonusTable[enemies[targetIndex][4]][1]);
                    isobject = true;
                } else
                    switch (enemies[targetIndex][0]) {
                        case 1:
                            r_c = enemies[targetIndex][1] + 33;
                            anm_j = enemies[targetIndex][3] + 11;
                            break;
                        case 2:
                            r_c = enemies[targetIndex][1] + 20;
                            anm_j = enemies[targetIndex][3] + 8;
                            break;
                        case 3:
                            r_c = enemies[targetIndex][1] + 14;
                            anm_j = enemies[targetIndex][3] + 15;
                            break;
                        case 4:
                        case 9:
                            r_c = enemies[targetIndex][1] + 22;
                            anm_j = enemies[targetIndex][3] + 4;
                            break;
                        case 5:
                            r_c = enemies[targetIndex][1] + 9;
                            anm_j = enemies[targetIndex][3] + 13;
                            break;
                        case 6:
                            r_c = enemies[targetIndex][1] + 8;
                            anm_j = enemies[targetIndex][3] + 7;
                            break;
                        case 7:
                            r_c = enemies[targetIndex][1] + 14;
                            anm_j = enemies[targetIndex][3] + 5;
                            break;
                        case 8:
                            r_c = enemies[targetIndex][1] + 13;
                            anm_j = enemies[targetIndex][3] + 3;
                            break;
                    }
                storedClipX = g.getClipX();
                storedClipY = g.getClipY();
                storedClipWidth = g.getClipWidth();
                storedClipHeight = g.getClipHeight();
                // Sprite 15 is a strip of 32 px frames seen through a clip at x 144. Drawing it at
                // 144 shows frame 0 (entity target), at 112 frame 1 (grid cell), and at 80 frame 2
                // (no aim power).
                g.setClip(144, 157, 32, 32);
                g.drawImage(sprites[15], 144, 157, Graphics.TOP | Graphics.LEFT);
                g.setClip(storedClipX, storedClipY, storedClipWidth, storedClipHeight);
            } else {
                targetFrame = 0;
                // Negative targetIndex names a grid cell, numbered −targetIndex − 1, on a 3-wide
                // grid of 58 × 63 px cells offset by cursorX2 and animFrame. targetIndex −5 is
                // cell 4, column 1, row 1, which gives (58 + cursorX2, 63 + animFrame).
                r_c = 58 * ((-targetIndex - 1) % 3) + cursorX2;
                anm_j = 63 * ((-targetIndex - 1) / 3) + animFrame;
                storedClipX = g.getClipX();
                storedClipY = g.getClipY();
                storedClipWidth = g.getClipWidth();
                storedClipHeight = g.getClipHeight();
                g.setClip(144, 157, 32, 32);
                g.drawImage(sprites[15], 112, 157, Graphics.TOP | Graphics.LEFT);
                g.setClip(storedClipX, storedClipY, storedClipWidth, storedClipHeight);
                if (useEpicEffects) {
                    // The 24×24 burst sits 24 px above the aim point when there is room. It is
                    // pinned to x 0 near the left edge and to x 176 near the right edge.
                    int anm_j0 = anm_j - 24 > 0 ? anm_j - 24 : anm_j;
                    int r_c0 = r_c - 12 > 0 ? r_c + 12 < 176 ? r_c - 12 : 176 : 0;
                    storedClipX = g.getClipX();
                    storedClipY = g.getClipY();
                    storedClipWidth = g.getClipWidth();
                    storedClipHeight = g.getClipHeight();
                    g.setClip(r_c0, anm_j0, 24, 24);
                    // The frame is 4 − aimPower, so aimPower 4 shows frame 0. "-5" is drawn only
                    // while aimPower is 2 or more.
                    g.drawImage(sprites[51], r_c0 - ((4 - (aimPower)) * 24), anm_j0 - 0, Graphics.TOP | Graphics.LEFT);
                    g.setClip(storedClipX, storedClipY, storedClipWidth, storedClipHeight);
                    if (4 - aimPower <= 2)
                        drawWrappedText(g,
                                "-5",
                                3,
                                r_c0 - 1 + 12 - (font.stringWidth("-5") >> 1),
                                anm_j0 - 1 + 12 - (fontHeight >> 1),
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
            int aimX = r_c, aimY = anm_j;
            // For a type-0 target, the line points at a spot offset from the anchor that depends
            // on the frame pair.
            if (isobject) {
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
            // inc is an angle-like value where 90 means straight ahead. It comes from the ratio of
            // the gap to the screen bottom and the gap to x 88. Aiming at x 88 gives 90. Aiming at
            // (44, 120) gives 90 × 100 / 144 = 62, and (132, 120) gives 90 + (90 − 62) = 118.
            int inc = 90;
            if (167 - aimY != 0 || 88 - aimX != 0) {
                if (88 - aimX > 0) inc = 90 * (SCREEN_HEIGHT - aimY) / (SCREEN_HEIGHT - aimY + (88 - aimX));
                else inc = 90 + (90 - 90 * (SCREEN_HEIGHT - aimY) / (SCREEN_HEIGHT - aimY + (aimX - 88)));
            }
            // inc picks one of five frames of sprite 14 (dir) and the matching start point of the
            // aim line. For example, inc 62 gives dir 1 and a start at (71, 173).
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
            drawMarker(g, r_c, anm_j, targetFrame, 0, isobject);
            g.setColor(0xFFDA5B);
            int lineEndX = aimX;
            int lineEndY = aimY;
            // Three parallel lines 1 px apart make the aim line 3 px wide.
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
        // The status bar is the 19 px strip from y 189 to 208.
        g.setClip(0, 189, 176, 19);
        g.drawImage(sprites[13], (SCREEN_WIDTH - 176) >> 1, 189, Graphics.TOP | Graphics.LEFT);
        storedClipX = g.getClipX();
        storedClipY = g.getClipY();
        storedClipWidth = g.getClipWidth();
        storedClipHeight = g.getClipHeight();
        g.setClip(44, 167, 76, 41);
        g.drawImage(sprites[14], 44 - dir * 76, 167, Graphics.TOP | Graphics.LEFT);
        g.setClip(storedClipX, storedClipY, storedClipWidth, storedClipHeight);
        g.setColor(0xFFFFFF);


        // Every second call, inputState steps back and forth through 0, 1, 2, 1, 0. It selects the
        // 16 px frame of both bar icons.
        if (--prevState <= 0) {
            prevState = 2;
            if (inputState + stepDir < 0 || inputState + stepDir > 2)
                stepDir *= -1;
            inputState += stepDir;
        }

        // Centres the text box in the 19 px bar when it fits. For example, fontHeight 13 gives a
        // 15 px box at y 191. A taller box is aligned to the bar bottom at 208.
        int t13_iy = fontHeight + 2 < 19 ?
                189 + ((19 - (fontHeight + 2)) >> 1) :
                208 - (fontHeight + 2);   // Y coordinate hard-centered in bar
        drawWrappedText(g,
                "" + timeLeft,
                2,
                146,
                t13_iy + 2,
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
                t13_iy + 2,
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
        g.setClip(1, 190, 16, 16);
        g.drawImage(sprites[16], 1 - inputState * 16, 190, Graphics.TOP | Graphics.LEFT);
        g.setClip(storedClipX, storedClipY, storedClipWidth, storedClipHeight);
        storedClipX = g.getClipX();
        storedClipY = g.getClipY();
        storedClipWidth = g.getClipWidth();
        storedClipHeight = g.getClipHeight();
        g.setClip(131, 190, 16, 16);
        g.drawImage(sprites[17], 131 - inputState * 16, 190, Graphics.TOP | Graphics.LEFT);
        g.setClip(storedClipX, storedClipY, storedClipWidth, storedClipHeight);
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.setColor(0);
        g.fillRect(0, 0, SCREEN_WIDTH, 0);
        g.fillRect(0, 0, 0, 208);
        // Blacks out everything below y 208. On the default 176×220 screen this 12 px strip is the
        // only area these fills cover.
        g.fillRect(0, 208, SCREEN_WIDTH, SCREEN_HEIGHT - 208);
        g.fillRect(176, 0, SCREEN_WIDTH - 176, 208);
    }

    /**
     * Offsets from a spawnTable anchor for type-0 entities, chosen by entity column 4. Valid
     * indexes are 0 to 3.
     */
    private final int[][] bonusTable = new int[][]{
            {12, -30},
            {2, -20},
            {6, -35},
            {-15, -14}
    };
    /**
     * Calls left before inputState next steps. It is reset to 2 after each step.
     */
    private byte prevState = 0;
    private byte inputState = 0;
    private byte stepDir = +1;
    private byte alignX;
}
