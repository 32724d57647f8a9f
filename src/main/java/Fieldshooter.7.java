import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class Fieldshooter
    extends MIDlet
    implements CommandListener, PlayerListener
{
  /**
   * The low four bits of currentOpcode pick which menu layout paint() draws; the upper bits are
   * not read here.
   */
  private final static int OPCODE_MASK = 0x000f; // 1111

  public static int screen;
  private int currentOpcode;
  private GameCanvas canvas;

  public int screenWidth = 176;
  public int screenHeight = 220;
  private Image backBuffer;
  public Graphics backGraphics;
  private int selectedIndex = 0;
  Vector strings;
  public static byte[] costs;
  public static byte[] levelBytes;
  public static byte[][] itemTypes;
  Vector cachedItems;
  Image background;
  private Image[] sprites;
  private byte animPhaseA = 0;
  private byte animPhaseB = 0;
  private Font font;
  private int fontHeight;
  private Vector choiceValues;
  private Vector choiceLabels;
  private Vector optionsList;
  private int cursorX = 0;
  private int cursorY = 0;
  private int itemCount = 0;
  private int pageSize = 0;
  /**
   * Only index 1 is read in paint(), as the packed soft-key value for the left key; rightSlot[1]
   * is the right key.
   */
  private int[] firstRegion = new int[2];
  private int[] rightSlot = new int[2];
  private boolean ready = false;
  private int dialogWidth;
  private int dialogHeight;
  private int[] flags = new int[64];
  private static Vector sharedList;
  private boolean hudVisible;
  private int depth = 0;
  private int speed = 1;
  /**
   * One frame index per title letter into the sprites[3] strip of 24 px cells. The length sets how
   * many letters are drawn and how long the drop-in lasts.
   */
  private byte[] stepTable = {0, 1, 1, 2, 3, 4, 5, 5, 6, 1, 2};
  private byte difficulty = 3;
  private short score = 0;
  private boolean hasSound;
  private Random random = new Random();
  private byte fade = 0;
  private String scoreText = "";
  private String hiScoreText = "";
  private boolean busy = false;
  private final int[][] offsetTable = {{12, -30}, {2, -20}, {6, -35}, {-15, -14}};

  /**
   * Draws in two passes: first the menu layout chosen by currentOpcode, then the overlay for the
   * current screen on top of it. Both can draw in the same call.
   */
  public void paint(Graphics g2)
  {
    switch (currentOpcode & OPCODE_MASK)
    {
      case 1:
        if (ready && optionsList != null)
        {
          // One tile more than width/32 covers the partial last column: 176/32 = 5, so 6 tiles
          // span 192 px; likewise 7 rows span 224 px.
          for (int i = 0; i <= screenWidth/32; i++)
            for (int j = 0; j <= screenHeight/32; j++)
              g2.drawImage(sprites[5], i*32, j*32, g2.TOP | g2.LEFT);

          // Limits the panel tiles to y 61 through screenHeight-16, 143 px tall at height 220.
          // This is the same bottom edge the rows stop at.
          g2.setClip(0, 61 , screenWidth, screenHeight-64-12-4+3);

          for (int i = 0; i <= screenWidth/32; i++)
            for (int j = 1; j <= (64+(screenHeight-64-12-4))/32; j++)
              g2.drawImage(sprites[6], i*32, j*32, g2.TOP | g2.LEFT);

          g2.setClip(0,0 , screenWidth, screenHeight);

          int tmpY = 64;
          String title = "null";
          // Element 0 of the list is the title's string index, and entries start at element 1,
          // hence the i+1 indexing below.
          if (optionsList != null && 0 < optionsList.size())
            title = (String) strings.elementAt(((Integer) optionsList.elementAt(0)).intValue());

          // 18 tiles of 10 px cover the 176 px width. The band sits at y 20 and is 24 px tall, and
          // the title y centers the font in it.
          for (int i = 0; i <= screenWidth/10; i++)
            g2.drawImage(sprites[8], i*10,  20, g2.TOP | g2.LEFT);

          drawWrappedText(g2, title, 0, 5, 20+(24-fontHeight)/2, screenWidth - 10, fontHeight+2, 0xfffcf6, 0xffce81, 0xffaa22, 0x2d1c00, 0xffffff, 0);

          g2.setColor(0x000000);

          // cursorY is the first visible entry; rows are fontHeight+3 apart.
          for (int i = cursorY; i+1 < optionsList.size(); i++)
          {
            // Stops before a row would cross screenHeight-16, which is 204 at height 220. The
            // strip below is left for the soft keys and arrows.
            if (tmpY+fontHeight > 64+(screenHeight-64-12-4))
              break;

            String title1 = "null";
            if (optionsList != null && i+1 < optionsList.size())
              title1 = (String) strings.elementAt(((Integer) optionsList.elementAt(i+1)).intValue());

            drawWrappedText(g2, title1, 1, 10, tmpY-1, screenWidth - 20, 2+fontHeight, 0xffffff, 0xffffff, 0xffffff, 0, 0xffffff, 0);

            tmpY += fontHeight+3;
          }
          // right soft key: icon, or text when no icon is set
          if (rightSlot[1] > -1)
          {
            // Slot value layout: bits 0-9 hold an icon cell in sprites[9], bits 10-19 a string
            // index, and 1023 in either field means none. A negative value hides the key. The icon
            // wins when both are set.
            if ((rightSlot[1] & 0x00003FF) != 1023)
            {
              int oldx = g2.getClipX();
              int oldy = g2.getClipY();
              int oldwidth = g2.getClipWidth();
              int oldheight = g2.getClipHeight();
              // The 12x12 clip shows one cell of the icon strip, and shifting the image left by
              // index*12 selects it; cell 3 is drawn at x - 36.
              g2.setClip(screenWidth - 12 - 2, screenHeight - 12 - 2, 12, 12);
              g2.drawImage(sprites[9], screenWidth - 12 - 2 - (rightSlot[1] & 0x00003FF)*12, screenHeight - 12 - 2 - (0), g2.TOP | g2.LEFT);
              g2.setClip(oldx, oldy, oldwidth, oldheight);
            }
            else if (((rightSlot[1] >> 10) & 0x00003FF) != 1023)
            {
              drawWrappedText(g2, getString((rightSlot[1] >> 10) & 0x00003FF), 7, screenWidth>>1, screenHeight-2-fontHeight, screenWidth>>1, fontHeight+2, 0xffffff, 0x88b8ff, 0x66ff, 0, 0xffffff, 0);
            }
          }
          // left soft key: icon, or text when no icon is set
          if (firstRegion[1] > -1)
          {
            if ((firstRegion[1] & 0x00003FF) != 1023)
            {
              int oldx = g2.getClipX();
              int oldy = g2.getClipY();
              int oldwidth = g2.getClipWidth();
              int oldheight = g2.getClipHeight();
              g2.setClip(2, screenHeight - 12 - 2, 12, 12);
              g2.drawImage(sprites[9], 2 - (firstRegion[1] & 0x00003FF)*12, screenHeight - 12 - 2 - (0), g2.TOP | g2.LEFT);
              g2.setClip(oldx, oldy, oldwidth, oldheight);
            }
            else if (((firstRegion[1] >> 10) & 0x00003FF) != 1023)
            {
              drawWrappedText(g2, getString((firstRegion[1] >> 10) & 0x00003FF), 6, 0, screenHeight-2-fontHeight, screenWidth>>1, fontHeight+2, 0xffffff, 0x88b8ff, 0x66ff, 0, 0xffffff, 0);
            }
          }


          // Scroll arrows appear only when there are more entries than fit on a page.
          if (itemCount > pageSize)
          {
            if (cursorY > 0)
            {
              int oldx = g2.getClipX();
              int oldy = g2.getClipY();
              int oldwidth = g2.getClipWidth();
              int oldheight = g2.getClipHeight();
              // sprites[10] holds the up arrow in its top 7 rows and the down arrow below them.
              // The down arrow is shown by drawing the image 7 px higher inside a 7 px clip.
              g2.setClip(((screenWidth - 14)>>1) + 0, screenHeight - 14 + 0 - (0), 14, 7);
              g2.drawImage(sprites[10], ((screenWidth - 14)>>1) + 0 - (0), screenHeight - 14 + 0 - (0) - (0), g2.TOP | g2.LEFT);
              g2.setClip(oldx, oldy, oldwidth, oldheight);
            }
            if (cursorX < itemCount-pageSize)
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
            if (depth-25*(stepTable.length+1) < 4)
            {
              // Letter i starts falling once depth reaches i*25, at y = depth-50-i*25. It begins
              // 50 px above the top, out of sight for a 38 px tall letter, and moves 11 px per
              // frame until capped at 4. With 11 letters the intro runs while depth < 304, 28
              // frames, and the last letter lands on the final one.
              depth += 11;
              for (byte i = 0; i < stepTable.length; i++)
                if (depth-i*25 >= 0)
                {
                  int oldx = g2.getClipX();
                  int oldy = g2.getClipY();
                  int oldwidth = g2.getClipWidth();
                  int oldheight = g2.getClipHeight();
                  g2.setClip(5+i*14,(depth-50-i*25<4?depth-50-i*25:4), 24, 38);
                  g2.drawImage(sprites[3], 5+i*14-(stepTable[i])*24, (depth-50-i*25<4?depth-50-i*25:4)-(0), g2.TOP | g2.LEFT);
                  g2.setClip(oldx, oldy, oldwidth, oldheight);
                }
            }
            else
            {
              for (byte i = 0; i < stepTable.length; i++)
              {
                // A triangle wave of 0..12 px: (speed+i)*3 rises for 12, then falls for 12. For
                // example, speed+i = 5 gives 15, in the falling half, so 12-3 = 9. Adding i
                // offsets each letter so they ripple.
                int tmpspeed = (speed+(i)) * 3;
                if (((tmpspeed / 12) % 2) == 0)
                  tmpspeed = tmpspeed % 12;
                else
                  tmpspeed = 12 - (tmpspeed % 12);

                int oldx = g2.getClipX();
                int oldy = g2.getClipY();
                int oldwidth = g2.getClipWidth();
                int oldheight = g2.getClipHeight();
                g2.setClip(5+i*14, 4+tmpspeed, 24, 38);
                g2.drawImage(sprites[3], 5+i*14-(stepTable[i])*24, 4+tmpspeed-(0), g2.TOP | g2.LEFT);
                g2.setClip(oldx, oldy, oldwidth, oldheight);
              }

              // speed wraps at 8 because 8 steps of 3 px make one full 24 px cycle, so the wave
              // repeats without a jump.
              speed++;
              speed %= 8;
            }
          }

          int tmpY = 64;

          if (screen != 4)
          {
            for (int i = 0; i <= screenWidth/10; i++)
              g2.drawImage(sprites[8], i*10,  20, g2.TOP | g2.LEFT);

            String title = "null";
            if (choiceLabels != null && 0 < choiceLabels.size())
              title = (String) strings.elementAt(((Integer) choiceLabels.elementAt(0)).intValue());

            drawWrappedText(g2, title, 0, 5, 20+(24-fontHeight)/2, screenWidth - 10, fontHeight+2, 0xfffcf6, 0xffce81, 0xffaa22, 0x2d1c00, 0xffffff, 0);
          }

          // Choice rows are fontHeight+13 apart, room for the 24 px row sprite.
          for (int i = cursorY; i+1 < choiceLabels.size(); i++, tmpY += fontHeight+13)
          {
            if (tmpY+fontHeight > 64+(screenHeight-64-12-4))
              break;

            String title1 = "null";
            if (choiceLabels != null && i+1 < choiceLabels.size())
              title1 = (String) strings.elementAt(((Integer) choiceLabels.elementAt(i+1)).intValue());

            if (i == cursorX)
            {
              // Row sprites are 144 px wide, centered at (176-144)/2 = 16. The label sits between
              // the two 29 px side sprites, at +31 and 82 px wide, since 144 - 2*31 = 82.
              g2.drawImage(sprites[7], (screenWidth - 144)>>1, tmpY, g2.TOP | g2.LEFT);
              // Each side advances its phase by 0 or 1 at random, so the two animate out of step.
              // phase/4 picks frame 0 or 1, and the right side uses frames 2-3.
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

          if (rightSlot[1] > -1)
          {
            if ((rightSlot[1] & 0x00003FF) != 1023)
            {
              int oldx = g2.getClipX();
              int oldy = g2.getClipY();
              int oldwidth = g2.getClipWidth();
              int oldheight = g2.getClipHeight();
              g2.setClip(screenWidth - 12 - 2, screenHeight - 12 - 2, 12, 12);
              g2.drawImage(sprites[9], screenWidth - 12 - 2 - (rightSlot[1] & 0x00003FF)*12, screenHeight - 12 - 2 - (0), g2.TOP | g2.LEFT);
              g2.setClip(oldx, oldy, oldwidth, oldheight);
            }
            else if (((rightSlot[1] >> 10) & 0x00003FF) != 1023)
            {
              drawWrappedText(g2, getString((rightSlot[1] >> 10) & 0x00003FF), 7, screenWidth>>1, screenHeight-2-fontHeight, screenWidth>>1, fontHeight+2, 0xffffff, 0x88b8ff, 0x66ff, 0, 0xffffff, 0);
            }
          }
          if (firstRegion[1] > -1)
          {
            if ((firstRegion[1] & 0x00003FF) != 1023)
            {
              int oldx = g2.getClipX();
              int oldy = g2.getClipY();
              int oldwidth = g2.getClipWidth();
              int oldheight = g2.getClipHeight();
              g2.setClip(2, screenHeight - 12 - 2, 12, 12);
              g2.drawImage(sprites[9], 2 - (firstRegion[1] & 0x00003FF)*12, screenHeight - 12 - 2 - (0), g2.TOP | g2.LEFT);
              g2.setClip(oldx, oldy, oldwidth, oldheight);
            }
            else if (((firstRegion[1] >> 10) & 0x00003FF) != 1023)
            {
              drawWrappedText(g2, getString((firstRegion[1] >> 10) & 0x00003FF), 6, 0, screenHeight-2-fontHeight, screenWidth>>1, fontHeight+2, 0xffffff, 0x88b8ff, 0x66ff, 0, 0xffffff, 0);
            }
          }

          if (itemCount > pageSize)
          {
            if (cursorX > 0)
            {
              int oldx = g2.getClipX();
              int oldy = g2.getClipY();
              int oldwidth = g2.getClipWidth();
              int oldheight = g2.getClipHeight();
              g2.setClip(((screenWidth - 14)>>1) + 0, screenHeight - 14 + 0 - (0), 14, 7);
              g2.drawImage(sprites[10], ((screenWidth - 14)>>1) + 0 - (0), screenHeight - 14 + 0 - (0) - (0), g2.TOP | g2.LEFT);
              g2.setClip(oldx, oldy, oldwidth, oldheight);
            }
            if (cursorX < itemCount-1)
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
            title = (String) strings.elementAt(((Integer) choiceLabels.elementAt(0)).intValue());

          drawWrappedText(g2, title, 0, 5, 20+(24-fontHeight)/2, screenWidth - 10, fontHeight+2, 0xfffcf6, 0xffce81, 0xffaa22, 0x2d1c00, 0xffffff, 0);

          for (int i = cursorY; i+1 < choiceLabels.size(); i++)
          {
            // Bits 14-21 of the entry's value select the item type, the index into itemTypes,
            // costs and levelBytes. An index past itemTypes ends the list. choiceValues is read at
            // i while labels are read at i+1.
            int prediktacio = (((Integer) choiceValues.elementAt(i)).intValue() >> 14) & 0x000000ff;

            // Each entry needs two rows, so the check includes the second row's height before the
            // first is drawn.
            if (tmpY+font.getHeight()+fontHeight > 64+(screenHeight-64-12-4) || prediktacio >= itemTypes.length)
              break;

            g2.drawImage(sprites[7], (screenWidth - 144)>>1, tmpY, g2.TOP | g2.LEFT);

            g2.setColor(0x000000);
            String title1 = "null";
            if (choiceLabels != null && i+1 < choiceLabels.size())
              title1 = (String) strings.elementAt(((Integer) choiceLabels.elementAt(i+1)).intValue());

            if (i == cursorX)
              drawWrappedText(g2, title1, 3, (screenWidth - 144)>>1, tmpY+(24-fontHeight)/2, 144, fontHeight+2, 0xfffcf6, 0xffce81, 0xffaa22, 0x000000, 0xffffff, 0);
            else
              drawWrappedText(g2, title1, 4, (screenWidth - 144)>>1, tmpY+(24-fontHeight)/2, 144, fontHeight+2, 0xfffcf6, 0xffce81, 0xffaa22, 0x000000, 0xffffff, 0);

            tmpY += fontHeight+13;
            // Only the selected entry's second row gets the animated side sprites.
            if (i == cursorX)
            {
              g2.drawImage(sprites[7], (screenWidth - 144)>>1, tmpY, g2.TOP | g2.LEFT);

              // Type 1 items show costs[p] as a bar filled out of 100.
              if (itemTypes[prediktacio][0] == 1)
                drawProgressBar(g2, ((screenWidth - 144)>>1) + 31, tmpY, 82, fontHeight+1, costs[prediktacio], 100, 0xffda52, 0x000000, 0xffffff, 0x88b8ff, 0x66ff, 0);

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
            else if (itemTypes[prediktacio][0] == 0)
              g2.drawImage(sprites[7], (screenWidth - 144)>>1, tmpY, g2.TOP | g2.LEFT);
            else if (itemTypes[prediktacio][0] == 1)
            {
              g2.drawImage(sprites[7], (screenWidth - 144)>>1, tmpY, g2.TOP | g2.LEFT);
              drawProgressBar(g2, ((screenWidth - 144)>>1) + 31, tmpY, 82, fontHeight+1, costs[prediktacio], 100, 0xffda52, 0, 0xfffcf6, 0xffce81, 0xffaa22, 0x2d1c00);
            }

            // no further level: the next entry starts right on this row
            if (levelBytes[prediktacio] + 1 >= itemTypes[prediktacio].length)
              continue;

            // Type 0 items name their next level: itemTypes[p][1+level] indexes cachedItems and is
            // shown in angle brackets. The check above keeps 1+levelBytes[p] inside itemTypes[p].
            if (itemTypes[prediktacio][0] == 0)
            {
              String projectile = "<" + (String) cachedItems.elementAt(itemTypes[prediktacio][1+levelBytes[prediktacio]]) + ">";
              if (i == cursorX)
              {
                drawWrappedText(g2, projectile, 1, ((screenWidth - 144)>>1) + 31, tmpY+(24-fontHeight)/2, 82, fontHeight+2, 0xffffff, 0x88b8ff, 0x66ff, 0, 0xffffff, 0);
              }
              else
              {
                drawWrappedText(g2, projectile, 2, ((screenWidth - 144)>>1) + 31, tmpY+(24-fontHeight)/2, 82, fontHeight+2, 0xfffcf6, 0xffce81, 0xffaa22, 0x2d1c00, 0xffffff, 0);
              }
            }

            g2.setClip(0,0, screenWidth, screenHeight);

            tmpY += fontHeight+13;
          }

          if (rightSlot[1] > -1)
          {
            if ((rightSlot[1] & 0x00003FF) != 1023)
            {
              int oldx = g2.getClipX();
              int oldy = g2.getClipY();
              int oldwidth = g2.getClipWidth();
              int oldheight = g2.getClipHeight();
              g2.setClip(screenWidth - 12 - 2, screenHeight - 12 - 2, 12, 12);
              g2.drawImage(sprites[9], screenWidth - 12 - 2 - (rightSlot[1] & 0x00003FF)*12, screenHeight - 12 - 2 - (0), g2.TOP | g2.LEFT);
              g2.setClip(oldx, oldy, oldwidth, oldheight);
            }
            else if (((rightSlot[1] >> 10) & 0x00003FF) != 1023)
            {
              drawWrappedText(g2, getString((rightSlot[1] >> 10) & 0x00003FF), 7, screenWidth>>1, screenHeight-2-fontHeight, screenWidth>>1, fontHeight+2, 0xffffff, 0x88b8ff, 0x66ff, 0, 0xffffff, 0);
            }
          }
          if (firstRegion[1] > -1)
          {
            if ((firstRegion[1] & 0x00003FF) != 1023)
            {
              int oldx = g2.getClipX();
              int oldy = g2.getClipY();
              int oldwidth = g2.getClipWidth();
              int oldheight = g2.getClipHeight();
              g2.setClip(2, screenHeight - 12 - 2, 12, 12);
              g2.drawImage(sprites[9], 2 - (firstRegion[1] & 0x00003FF)*12, screenHeight - 12 - 2 - (0), g2.TOP | g2.LEFT);
              g2.setClip(oldx, oldy, oldwidth, oldheight);
            }
            else if (((firstRegion[1] >> 10) & 0x00003FF) != 1023)
            {
              drawWrappedText(g2, getString((firstRegion[1] >> 10) & 0x00003FF), 6, 0, screenHeight-2-fontHeight, screenWidth>>1, fontHeight+2, 0xffffff, 0x88b8ff, 0x66ff, 0, 0xffffff, 0);
            }
          }


          // Entries take two rows each here, so half the page size is the threshold for showing
          // arrows.
          if (itemCount > (pageSize>>1))
          {
            if (cursorX > 0)
            {
              int oldx = g2.getClipX();
              int oldy = g2.getClipY();
              int oldwidth = g2.getClipWidth();
              int oldheight = g2.getClipHeight();
              g2.setClip(((screenWidth - 14)>>1) + 0, screenHeight - 14 + 0 - (0), 14, 7);
              g2.drawImage(sprites[10], ((screenWidth - 14)>>1) + 0 - (0), screenHeight - 14 + 0 - (0) - (0), g2.TOP | g2.LEFT);
              g2.setClip(oldx, oldy, oldwidth, oldheight);
            }
            if (cursorX < itemCount-1)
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
        // With no background image the screen stays plain white.
        if (background != null)
          g2.drawImage(background, (screenWidth>>1)-(background.getWidth()>>1), (screenHeight>>1)-(background.getHeight()>>1), g2.TOP | g2.LEFT);
        break;
      case 2:
        g2.setColor(0);
        g2.fillRect(0, 0, screenWidth, screenHeight);

        // fade cycles 0..19 and never goes below 0, so sprites[1] is drawn every frame. sprites[2]
        // shows for fade 7..19, 13 of every 20 frames, which makes it blink.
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
            // The right column is sized for a five-digit number plus 2 px; the left column gets
            // the remaining width.
            drawWrappedText(g2, scoreText, 1, 9, 43+20, screenWidth - 20 - 0 + (0) - 2 - font.stringWidth("99999"), screenHeight-64-12-4+2, 0xffffff, 0xffffff, 0xffffff, 0, 0xffffff, 0);
          }

          {
            drawWrappedText(g2, hiScoreText, 2, 8 + (screenWidth - 20) - font.stringWidth("99999"), 43+20, 2 + font.stringWidth("99999"), screenHeight-64-12-4+2, 0xffffff, 0xffffff, 0xffffff, 0, 0xffffff, 0);
          }

          // Bits 0x40 and 0x20 of flags[9] turn on the up and down arrows on this screen.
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
        // The splash and message are drawn only on the first frame after hudVisible is cleared.
        // Later frames repaint just the bar.
        if (!hudVisible)
        {
          hudVisible = true;
          g2.drawImage(sprites[0], (screenWidth>>1)-(sprites[0].getWidth()>>1), (screenHeight>>1)-(sprites[0].getHeight()>>1), g2.TOP | g2.LEFT);
          g2.drawImage(sprites[1], (screenWidth>>1)+(sprites[0].getWidth()>>1)-sprites[1].getWidth(), (screenHeight>>1)+(sprites[0].getHeight()>>1)-sprites[1].getHeight(), g2.TOP | g2.LEFT);
          g2.drawImage(sprites[2], (screenWidth>>1)-(sprites[0].getWidth()>>1), (screenHeight>>1)+(sprites[0].getHeight()>>1)-sprites[2].getHeight(), g2.TOP | g2.LEFT);

          String dialog = getString(43);
          font.stringWidth(dialog);

          // The message box sits one bar height plus a 4 px gap above the bar.
          drawWrappedText(g2, dialog, 1, 10, screenHeight-fontHeight-6-4-fontHeight-6-4, screenWidth - 20, fontHeight+6, 0xfffcf6, 0xffce81, 0xffaa22, 0x2d1c00, 0x88aaff, 0);
        }

        // clear the inside of the progress bar before redrawing it
        g2.setClip(12, screenHeight-fontHeight-6-4+2, screenWidth - 20 - 4, fontHeight+6-4);

        // The byte counters start at -1 and are incremented in the test, so the first tile is at
        // 0. At 176x220, i runs 0..5 and j runs 0..6, well inside byte range.
        for (byte i = -1; (++i)*32 < (10+(screenWidth - 20)); )
          for (byte j = -1; (++j)*32 < (screenHeight-fontHeight-6-4+(fontHeight+6)); )
            g2.drawImage(sprites[6], i*32, j*32, g2.TOP | g2.LEFT);

        g2.setClip(0,0, screenWidth, screenHeight);

        // dialogWidth is passed as the bar's current value and dialogHeight as its maximum.
        drawProgressBar(g2, 10, screenHeight-fontHeight-6-4, screenWidth - 20, fontHeight+6, getDialogWidth(this), getDialogHeight(this), 0xffda52, 0, 0xfffcf6, 0xffce81, 0xffaa22, 0x2d1c00);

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

          for (byte i = 0; i < stepTable.length; i++)
          {
            int tmpspeed = (speed+(i)) * 3;
            if (((tmpspeed / 12) % 2) == 0)
              tmpspeed = tmpspeed % 12;
            else
              tmpspeed = 12 - (tmpspeed % 12);

            int oldx = g2.getClipX();
            int oldy = g2.getClipY();
            int oldwidth = g2.getClipWidth();
            int oldheight = g2.getClipHeight();
            g2.setClip(5+i*14, 4+tmpspeed, 24, 38);
            g2.drawImage(sprites[3], 5+i*14-(stepTable[i])*24, 4+tmpspeed-(0), g2.TOP | g2.LEFT);
            g2.setClip(oldx, oldy, oldwidth, oldheight);
          }

          speed++;
          speed %= 8;
        }
        g2.setClip(0,0, screenWidth, screenHeight);

        drawWrappedText(g2, getString(42) + " " + getString(21), 1, 10, screenHeight-30, screenWidth - 20, fontHeight+6, 0xfffcf6, 0xffce81, 0xffaa22, 0x2d1c00, 0x88aaff, 0);
        // Clearing busy lets the next of screens 100-102 repaint its background once.
        busy = false;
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

        if (rightSlot[1] > -1)
        {
          if ((rightSlot[1] & 0x00003FF) != 1023)
          {
            int oldx = g2.getClipX();
            int oldy = g2.getClipY();
            int oldwidth = g2.getClipWidth();
            int oldheight = g2.getClipHeight();
            g2.setClip(screenWidth - 12 - 2, screenHeight - 12 - 2, 12, 12);
            g2.drawImage(sprites[9], screenWidth - 12 - 2 - (rightSlot[1] & 0x00003FF)*12, screenHeight - 12 - 2 - (0), g2.TOP | g2.LEFT);
            g2.setClip(oldx, oldy, oldwidth, oldheight);
          }
          else if (((rightSlot[1] >> 10) & 0x00003FF) != 1023)
          {
            drawWrappedText(g2, getString((rightSlot[1] >> 10) & 0x00003FF), 7, screenWidth>>1, screenHeight-2-fontHeight, screenWidth>>1, fontHeight+2, 0xffffff, 0x88b8ff, 0x66ff, 0, 0xffffff, 0);
          }
        }
        if (firstRegion[1] > -1)
        {
          if ((firstRegion[1] & 0x00003FF) != 1023)
          {
            int oldx = g2.getClipX();
            int oldy = g2.getClipY();
            int oldwidth = g2.getClipWidth();
            int oldheight = g2.getClipHeight();
            g2.setClip(2, screenHeight - 12 - 2, 12, 12);
            g2.drawImage(sprites[9], 2 - (firstRegion[1] & 0x00003FF)*12, screenHeight - 12 - 2 - (0), g2.TOP | g2.LEFT);
            g2.setClip(oldx, oldy, oldwidth, oldheight);
          }
          else if (((firstRegion[1] >> 10) & 0x00003FF) != 1023)
          {
            drawWrappedText(g2, getString((firstRegion[1] >> 10) & 0x00003FF), 6, 0, screenHeight-2-fontHeight, screenWidth>>1, fontHeight+2, 0xffffff, 0x88b8ff, 0x66ff, 0, 0xffffff, 0);
          }
        }
        break;
      case 100:
        {
          // the scene is drawn into the back buffer at a reduced height
          screenWidth = 176;
          // The height is 208 only while drawing into the back buffer, and it must be set back to
          // 220 before leaving, since the other screens lay out against it. The 208 px frame is
          // blitted at y 6, so it ends at 214.
          screenHeight = 208;
          drawScene(backGraphics, true);

          screenWidth = 176;
          screenHeight = 220;

          // busy limits drawBackground to once until it is cleared, which screens 23 and 24 do,
          // instead of every frame.
          if (!busy)
          {
            busy = true;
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

          // The message is the string at 7 + difficulty.
          String text = "" + getString(7+difficulty);
          drawWrappedText(backGraphics, text, 3, 10, 74, screenWidth-20, fontHeight+6, 0xfff3e0, 0xffc33c, 0xff7f00, 0x000000, 0x353b00, 0x171a00);

          if (!busy)
          {
            busy = true;
            // Unlike screen 100, drawBackground runs here while the height is still 208.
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

          if (hasSound)
            text = getString(36);
          else
            text = getString(13);
          // Widths are capped at 156 = 176-20, so the box, 10 px wider, stays 5 px from each edge:
          // x = 88-78-5 = 5.
          int textWidth = font.stringWidth(text);
          if (textWidth > 156)
            textWidth = 156;
          // The three boxes are centered on y 51, 94 and 137 by subtracting half the box height.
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
          if (!busy)
          {
            busy = true;
            drawBackground(g2);
          }
          screenWidth = 176;
          screenHeight = 220;
          g2.drawImage(backBuffer, 0, 6, g2.TOP | g2.LEFT);
        }
        break;
    }
  }

  static int getSelectedIndex(Fieldshooter fieldshooter)
  {
    return fieldshooter.selectedIndex;
  }

  static Image[] getSprites(Fieldshooter fieldshooter)
  {
    return fieldshooter.sprites;
  }

  /**
   * Returns the value it stores, so the call can sit inside an expression. Screen 13 reads
   * dialogWidth as the progress value.
   */
  static int setDialogWidth(Fieldshooter fieldshooter, int dialogWidth)
  {
    fieldshooter.dialogWidth = dialogWidth;
    return dialogWidth;
  }

  static int getDialogWidth(Fieldshooter fieldshooter)
  {
    return fieldshooter.dialogWidth;
  }

  static int getDialogHeight(Fieldshooter fieldshooter)
  {
    return fieldshooter.dialogHeight;
  }

  static Vector setSharedList(Vector sharedList)
  {
    Fieldshooter.sharedList = sharedList;
    return sharedList;
  }

  static int[][] getPositionTable(Fieldshooter fieldshooter)
  {
    return fieldshooter.positionTable;
  }

  static int[][] getOffsetTable(Fieldshooter fieldshooter)
  {
    return fieldshooter.offsetTable;
  }

  static Vector getSharedList()
  {
    return sharedList;
  }

  static int setSelectedIndex(Fieldshooter fieldshooter, int selectedIndex)
  {
    fieldshooter.selectedIndex = selectedIndex;
    return selectedIndex;
  }
}
