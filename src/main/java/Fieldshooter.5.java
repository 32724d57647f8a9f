import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

/**
 * Main MIDlet: runs the menus, the game and the screen state machine.
 */
public class Fieldshooter extends MIDlet implements CommandListener, PlayerListener {
    public static int highScore;

    /** The current screen. */
    public static int screen;
    /**
     * Layout flags of the current screen; the low four bits pick how keys move the selection.
     */
    private int currentOpcode;

    private GameCanvas canvas;
    /**
     * Settings in use; index 1 turns vibration on, indexes 2 and 3 hold the sound modes.
     */
    public static byte[] costs;
    /**
     * Settings as edited in the options menu.
     */
    public static byte[] levelBytes;
    /**
     * Choices of each setting; element 0 tells whether it is a list (0) or a level (1).
     */
    public static byte[][] settingOptions;
    private int[] flags = new int[64];
    public boolean gameOver;

    /**
     * Targets on the field: [0] holds the type, [7] a countdown and [8] the state.
     */
    private int[][] enemies;
    /**
     * Frames counted towards the next countdown step.
     */
    private byte frameTick = 0;

    /**
     * Countdown step; the round starts when it reaches 3.
     */
    private byte difficulty = 3;
    /**
     * Frames left until the sprites move again.
     */
    private byte flag;
    private byte maxLevel = 10;

    /**
     * Time left in the round, counted down every ten frames.
     */
    public static int timeLeft = 90;
    /**
     * Whether the round is still running.
     */
    private boolean finished;
    private byte fireCooldown;
    /**
     * Points scored this round.
     */
    private short score = 0;
    Vector cachedItems;
    /**
     * Whether the score made it into the high-score table.
     */
    private boolean hasSound;
    /**
     * Key code waiting to be handled on the next frame.
     */
    private int pendingKey = 0;
    /**
     * Whether screens 1 and 2 move on by themselves after the delay.
     */
    private boolean gameOver2 = false;
    private long startTime;
    /**
     * Image of screen 1, dropped when that screen is left.
     */
    Image background;

    /**
     * Screen to return to after the pause screen.
     */
    public int lives;
    private int delay;
    private int delay2;
    /**
     * Selected list item.
     */
    private int cursorX = 0;
    /**
     * First visible list item.
     */
    private int cursorY = 0;

    private int itemCount = 0;
    /**
     * Number of visible list rows.
     */
    private int pageSize = 0;
    /**
     * Left and right button targets
     */
    private int[] firstRegion = new int[2];
    private int[] rightSlot = new int[2];
    private Vector choiceValues;
    /**
     * Target hit by the last shot, or minus the column of a missed shot.
     */
    private int targetIndex;
    private byte aimPower;

    private int cursorX2;
    private int animFrame;
    private Random random = new Random();
    private byte messageTimer;
    /**
     * Hits in a row, minus one.
     */
    private int chain = -1;
    private byte alignX;
    /**
     * Points of each target type: bits 0-9 hold the amount, bit 10 makes it negative.
     */
    private static final int[] itemTypes = {8212, 8222, 6184, 8222, 8242, 8252, 6204, 6204, 8232, 8242};
    /**
     * The text box used to set high scores.
     */
    private TextBox nameBox;
    private Vector optionsList;
    /**
     * The set of options for the current screen
     */
    private Vector choiceLabels;
    /**
     * Called when a screen is left. Layouts 2 and 5 save the selection through putEntry so the
     * list reopens where it was.
     */
    private void releaseScreenResources() {
        switch (screen) {
            case 1:
                this.background = null;
                break;
            case 23:
                if (highScore != 12) {
                    if ((byte) costs[3] == (byte) 2) {
                        playRandomSound();
                        break;
                    }
                }
                break;
            case 24:
                // Resuming from the pause screen back to screen 101 plays a random sound, while
                // other exits from screen 24 replay sound 32.
                if (screen == 24 && lives == 101) {
                    if ((byte) costs[3] == (byte) 2) {
                        playRandomSound();
                    }
                } else if ((byte) costs[2] == (byte) 2) {
                    playSound(32);
                }
                break;
        }
        switch (currentOpcode & 0xf) {
            case 1:
                this.optionsList = null;
                return;
            case 2:
                putEntry(screen, this.cursorX, this.cursorY);
                this.choiceLabels = null;
                this.choiceValues = null;
                return;
            case 5:
                putEntry(screen, this.cursorX, this.cursorY);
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
     * @param command
     * @param parameter
     */
    public void handleCommand(int command, boolean parameter) {
        // Bit 0x400 means "open a screen". For example, 0x405 pushes the current screen and opens
        // screen 5. Any other command uses only the low ten bits (0x3ff).
        if ((command & 0x400) != 0) {
            push(screen);
            enterState(command & 0x3ff);
            return;
        }
        // Going back resets this screen's saved list position to the top.
        if ((command & 0x3ff) == 6) {
            putEntry(screen, 0, 0);
            // -241 is ~0xF0, so this clears bits 4-7 and keeps the low four layout bits.
            this.currentOpcode &= -241;
            enterState(pop());
            return;
        }
        switch (command & 0x3ff) {
            case 1:
                stopAllSounds();
                // Sounds are stopped before the MIDlet is destroyed.
                destroyApp(true);
                break;
            case 2:
                enterState(30);
                break;
            case 7:
                // Deletes the name and score records, which empties the high-score table.
                deleteSaveSlot(2);
                deleteSaveSlot(3);
                enterState(5);
                break;
            case 8:
                stopAllSounds();
                if ((byte) costs[2] == (byte) 2) {
                    playSound(32);
                }
                enterState(4);
                return;
            case 11:
                enterState(20);
                return;
            case 12:
                // Commits the edited settings and saves them as record 1.
                System.arraycopy(levelBytes, 0, costs, 0, costs.length);
                saveRecord(1, costs);
                if (screen == 19) {
                    if ((byte) costs[2] != (byte) 2) {
                        stopAllSounds();
                    } else if ((byte) costs[2] == (byte) 2) {
                        playSound(32);
                    }
                }
                enterState(6);
                return;
            case 13:
                // Drops the edits by copying the settings in use back over the edited copy.
                System.arraycopy(costs, 0, levelBytes, 0, costs.length);
                if (screen == 19) {
                    if ((byte) costs[2] != (byte) 2) {
                        stopAllSounds();
                    } else if ((byte) costs[2] == (byte) 2) {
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
                // When both sound modes are off, turning sound on sets both to mode 1.
                boolean sound3 = costs[2] == 0;
                boolean sound4 = costs[3] == 0;
                if (sound4 && sound3) {
                    costs[2] = 1;
                }
                if (sound3 && sound4) {
                    costs[3] = 1;
                }
                if ((byte) costs[2] == (byte) 2) {
                    playSound(32);
                }
                if (costs[2] != 0) {
                    playSound(0);
                } else if (costs[3] != 0) {
                    playSound(0);
                }
                enterState(2);
                return;
            case 21:
                costs[2] = 0;
                costs[3] = 0;
                enterState(2);
                return;
            case 22:
                String oldRecords = "";
                byte[] newRecords;
                if (this.nameBox != null) {
                    oldRecords = this.nameBox.getString();
                    // Names shorter than three characters are discarded and nothing is saved.
                    if (oldRecords.length() < 3) {

                        enterState(29);
                        Display.getDisplay(this).setCurrent(this.canvas);
                        this.nameBox = null;
                        return;
                    }
                    // The replacements keep the name's length, so the three-character check above
                    // still holds.
                    if (oldRecords.indexOf("\n") > -1) {
                        oldRecords = oldRecords.replace('\n', '_');
                    }
                    if (oldRecords.indexOf(" ") > -1) {
                        oldRecords = oldRecords.replace(' ', '_');
                    }
                }
                if (recordStoreExists(2)) {
                    byte tmpStr = -1;
                    String highScores = new String(loadRecord(2));
                    newRecords = loadRecord(3);
                    // Shift lower scores down and insert the new one in its place
                    byte i = (byte) (newRecords.length - 2);
                    while (i >= 0) {
                        if (tmpStr < 0) {
                            // Each score is a little-endian unsigned 16-bit pair, and (b + 256) %
                            // 256 turns a signed byte into 0..255. For example, bytes 0x2C, 0x01
                            // read as 300. The loop walks from the lowest stored score upwards and
                            // moves every pair below the new score one slot down. The first pair
                            // that is at least as high as the new score gets the new one written
                            // just after it, so on a tie the older entry stays above.
                            if (((short) (((((short) ((newRecords[i + 1] + 256) % 256)) << 8) + ((short) ((newRecords[i] + 256) % 256))))) >= score) {
                                // tmpStr ends up as the 0-based rank of the new score. Example:
                                // with stored scores 90, 40, 0 and a new score of 60, the pairs 40
                                // and 0 move down and 60 lands in pair 1, so the rank is 1.
                                tmpStr = (byte) ((i >> 1) + 1);
                                newRecords[i + 2] = (byte) (score & 255);
                                newRecords[i + 3] = (byte) ((score >>> 8) & 255);
                            } else if (i > 0) {
                                newRecords[i] = newRecords[i - 2];
                                newRecords[i + 1] = newRecords[i - 1];
                            } else {
                                // The new score beats every stored one, so it takes the top pair
                                // and rank 0.
                                tmpStr = 0;
                                newRecords[0] = (byte) (score & 255);
                                newRecords[1] = (byte) ((score >>> 8) & 255);
                            }
                        }
                        i = (byte) (i - 2);
                    }
                    if ((tmpStr * 3) > highScores.length()) {
                        // Names are kept as one string with three characters per rank, so the new
                        // name is inserted at character rank * 3.
                        oldRecords = new StringBuffer().append(highScores.substring(0, tmpStr * 3)).append(oldRecords).toString();
                    } else {
                        oldRecords = new StringBuffer().append(highScores.substring(0, tmpStr * 3)).append(oldRecords).append(highScores.substring(tmpStr * 3, highScores.length())).toString();
                    }
                } else {
                    // No table yet, so a new one is made with 10 little-endian pairs (20 bytes).
                    // The new score goes first and the rest stay zero.
                    newRecords = new byte[20];
                    newRecords[0] = (byte) (score & 255);
                    newRecords[1] = (byte) ((score >>> 8) & 255);
                }
                // Names are saved as record 2 and scores as record 3.
                saveRecord(2, oldRecords.getBytes());
                saveRecord(3, newRecords);
                if (this.hasSound) {
                    enterState(5);
                } else {
                    enterState(4);
                }
                Display.getDisplay(this).setCurrent(this.canvas);
                this.nameBox = null;
                stopAllSounds();
                if ((byte) costs[2] == (byte) 2) {
                    playSound(32);
                }
                return;
            case 23:
                if (this.choiceValues != null && this.choiceValues.size() > 0) {
                    if ((byte) costs[2] == (byte) 1) {
                        playSound(31);
                    }
                    // 16383 (0x3fff) keeps the 14-bit command. Bits 14-21 of the same value hold a
                    // setting index, which is read with >> 14 & 255 in the options layout.
                    handleCommand(((Integer) this.choiceValues.elementAt(this.cursorX)).intValue() & 16383, false);
                    return;
                }
                return;
            case 24:
                this.alignX = (byte) 0;
                enterState(21);
                return;
            case 25:
                this.alignX = (byte) 1;
                enterState(21);
                return;
            default:
                return;
        }
    }
    /**
     * Advances the current screen by one frame.
     */
    public void tick() {
        // Keys are handled before the frame logic, so a key takes effect in the same frame.
        processPendingKey();
        switch (screen) {
            case 1:
            case 2:
                if (this.gameOver2) {
                    // A negative startTime means the delay has not started yet, so it starts on
                    // the first frame shown.
                    if (this.startTime < 0) {
                        this.startTime = System.currentTimeMillis();
                    }
                    // Screens 1 and 2 move on by themselves once delay milliseconds have passed.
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
                // At the end of the round, decide whether the score enters the table before
                // showing the result screen.
                if (!this.finished) {
                    this.hasSound = false;
                    if (this.score > 0) {
                        if (recordStoreExists(3)) {
                            byte[] newRecord = loadRecord(3);
                            // The last pair of record 3 is the lowest score in the table, so
                            // beating it is enough to qualify.
                            if (((short) (((((short) ((newRecord[newRecord.length - 1] + 256) % 256)) << 8) + ((short) ((newRecord[newRecord.length - 2] + 256) % 256))))) < this.score) {
                                this.hasSound = true;
                            }
                        } else {
                            this.hasSound = true;
                        }
                    }
                    this.aimPower = (byte) 0;
                    enterState(102);
                    this.messageTimer = (byte) 10;
                    if (this.hasSound) {
                        if ((byte) costs[3] == (byte) 1) {
                            playSound(29);
                            return;
                        }
                        return;
                    } else if ((byte) costs[3] == (byte) 1) {
                        playSound(30);
                        return;
                    } else {
                        return;
                    }
                }
                if (this.aimPower > 0) {
                    this.aimPower = (byte) (this.aimPower - 1);
                }
                // maxLevel works as a 10-frame counter here, so timeLeft drops by one every ten
                // frames. With a start of 90, the sounds restart at 60, 30 and 0.
                maxLevel = (byte) (maxLevel - 1);
                if (((byte) maxLevel) < 1) {
                    maxLevel = (byte) 10;
                    timeLeft--;
                    if (timeLeft % 30 == 0) {
                        stopAllSounds();
                        if ((byte) costs[3] == (byte) 2) {
                            playRandomSound();
                        }
                    }
                    // Ending the round here makes the next tick take the end-of-round branch
                    // above.
                    if (timeLeft == 0) {
                        this.finished = false;
                    }
                    spawnSprites(timeLeft);
                    // Every target with a countdown of zero or more counts down once per time
                    // step.
                    int i = this.enemies.length;
                    while (true) {
                        i--;
                        int i2 = i;
                        if (i2 < 0) {
                            break;
                        } else if (this.enemies[i2][7] >= 0) {
                            int[] enemy = this.enemies[i2];
                            enemy[7] = enemy[7] - 1;
                        }
                    }
                }
                // Sprites move every second frame.
                flag = (byte) (flag - 1);
                if (((byte) flag) < 1) {
                    flag = (byte) 2;
                    updateSprites();
                    return;
                }
                return;
            case 101:
                flag = (byte) (flag - 1);
                if (((byte) flag) < 1) {
                    flag = (byte) 2;
                    updateSprites();
                }
                // The countdown advances one step every 11 frames: 10 frames counting up, then one
                // that resets the counter.
                if (this.frameTick < (byte) 10) {
                    this.frameTick = (byte) (this.frameTick + 1);
                    return;
                }
                this.frameTick = (byte) 0;
                this.difficulty = (byte) (this.difficulty + 1);
                if (this.difficulty == (byte) 3) {
                    enterState(100);
                    return;
                }
                return;
            case 102:
                if (this.messageTimer > 0) {
                    this.messageTimer = (byte) (this.messageTimer - 1);
                }
                this.maxLevel = (byte) (this.maxLevel - 1);
                if (((byte) this.maxLevel) < 1) {
                    this.maxLevel = (byte) 10;
                    // nextInt() can be negative, so the spawn value ranges from 41 to 49.
                    spawnSprites((45 + (this.random.nextInt() % 5)));
                    int i3 = this.enemies.length;
                    while (true) {
                        i3--;
                        int i4 = i3;
                        if (i4 < 0) {
                            break;
                        } else if (this.enemies[i4][7] >= 0) {
                            int[] enemy = this.enemies[i4];
                            enemy[7] = enemy[7] - 1;
                        }
                    }
                }
                flag = (byte) (flag - 1);
                if (((byte) flag) < 1) {
                    flag = (byte) 2;
                    updateSprites();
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
        // The cooldown runs down every frame, even when no key is waiting.
        if (this.fireCooldown > 0) {
            this.fireCooldown = (byte) (this.fireCooldown - 1);
        }
        if (this.pendingKey == 0) {
            return;
        }
        switch (this.pendingKey) {
            case -7:
                // The soft keys (-6 left, -7 right) run their button command only when one is set.
                // Otherwise the key falls through to the layout and screen handling.
                if (this.rightSlot[0] > -1) {
                    handleCommand(this.rightSlot[0] & 16383, false);
                    this.pendingKey = 0;
                    return;
                }
                break;
            case -6:
                if (this.firstRegion[0] > -1) {
                    handleCommand(this.firstRegion[0] & 16383, false);
                    this.pendingKey = 0;
                    return;
                }
                break;
            default:
                break;
        }
        switch (this.currentOpcode & 15) {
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
                        } else if (this.cursorX < this.itemCount - this.pageSize) {
                            this.cursorX++;
                            this.cursorY = this.cursorX;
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
                        } else if (this.cursorX > 0) {
                            this.cursorX--;
                            this.cursorY = this.cursorX;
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
                            if ((byte) costs[2] == (byte) 1) {
                                playSound(31);
                            }
                            handleCommand(((Integer) this.choiceValues.elementAt(this.cursorX)).intValue() & 16383, false);
                            break;
                        }
                        break;
                    case -2:
                    case 56:
                        if (this.cursorX < this.itemCount - 1) {
                            this.flags[10] = -82;
                            this.cursorX++;
                            // Layout 2 keeps the selection inside the visible rows. Example: with
                            // pageSize 4 and rows 0-3 shown, moving to row 4 shows rows 1-4.
                            if (this.cursorX - this.cursorY >= this.pageSize) {
                                this.cursorY = (this.cursorX - this.pageSize) + 1;
                                break;
                            }
                        }
                        break;
                    case -1:
                    case 50:
                        if (this.cursorX > 0) {
                            this.flags[10] = -82;
                            this.cursorX--;
                            if (this.cursorX < this.cursorY) {
                                this.cursorY = this.cursorX;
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
                        int oldx = (((Integer) this.choiceValues.elementAt(this.cursorX)).intValue() >> 14) & 255;
                        if (settingOptions != null && oldx < settingOptions.length && settingOptions[oldx] != null) {
                            if (settingOptions[oldx][0] == (byte) 0) {
                                // Element 0 of a choice list is its type flag, so the usable
                                // choices are 0 to length - 2, and stepping past the last one
                                // wraps to 0. Example: with length 4 the choices are 0, 1 and 2,
                                // and from 2 the test 2 + 1 + 1 >= 4 sends it back to 0.
                                if (((int) (levelBytes[oldx] + 1)) + 1 >= settingOptions[oldx].length) {
                                    levelBytes[oldx] = (byte) 0;
                                } else {
                                    levelBytes[oldx]++;
                                }
                            } else if (settingOptions[oldx][0] == (byte) 1) {
                                // Level settings move in steps of 10 and are clamped to 0..100.
                                // They are written straight to costs, not to the edited copy in
                                // levelBytes.
                                if (((int) (costs[oldx] + 10)) < 100) {
                                    costs[oldx] = (byte) (costs[oldx] + 10);
                                } else {
                                    costs[oldx] = (byte) 100;
                                }
                            }
                            // The click sounds only in sound mode 1, and not when setting 2 has
                            // just been turned to 0.
                            if ((oldx != 2 || levelBytes[oldx] != 0) && (byte) costs[2] == (byte) 1) {
                                playSound(31);
                            }
                        }
                        break;
                    case -3:
                    case 52:
                        int oldx2 = (((Integer) this.choiceValues.elementAt(this.cursorX)).intValue() >> 14) & 255;
                        if (settingOptions != null && oldx2 < settingOptions.length && settingOptions[oldx2] != null) {
                            if (settingOptions[oldx2][0] == (byte) 0) {
                                if (((int) (levelBytes[oldx2] - 1)) < 0) {
                                    // Stepping down from choice 0 wraps to the last choice, length
                                    // - 2.
                                    levelBytes[oldx2] = (byte) ((settingOptions[oldx2].length - 1) - 1);
                                } else {
                                    levelBytes[oldx2]--;
                                }
                            } else if (settingOptions[oldx2][0] == (byte) 1) {
                                if (((int) (costs[oldx2] - 10)) > 0) {
                                    costs[oldx2] = (byte) (costs[oldx2] - 10);
                                } else {
                                    costs[oldx2] = (byte) 0;
                                }
                            }
                            if ((oldx2 != 2 || levelBytes[oldx2] != 0) && (byte) costs[2] == (byte) 1) {
                                playSound(31);
                            }
                        }
                        break;
                    case -2:
                    case 56:
                        if (this.cursorX < this.itemCount - 1) {
                            this.flags[26] = -82;
                            this.flags[10] = -82;
                            this.cursorX++;
                            // Layout 5 shows pageSize >> 1 items, so with pageSize 8 the window
                            // holds four items.
                            if (this.cursorX - this.cursorY >= this.pageSize >> 1) {
                                this.cursorY = (this.cursorX - (this.pageSize >> 1)) + 1;
                                break;
                            }
                        }
                        break;
                    case -1:
                    case 50:
                        if (this.cursorX > 0) {
                            this.flags[26] = -82;
                            this.flags[10] = -82;
                            this.cursorX--;
                            if (this.cursorX < this.cursorY) {
                                this.cursorY = this.cursorX;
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
        // Layouts 1, 2 and 5 have already cleared the key above, so these per-screen checks only
        // see a key on screens with other layouts.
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
                        enterState(this.lives);
                        this.gameOver = false;
                        break;
                    default:
                        break;
                }
                break;
            case 27:
                // On screen 27 the fire key also runs the left button's command.
                if (this.pendingKey == -5 && this.firstRegion[0] > -1) {
                    handleCommand(this.firstRegion[0] & 16383, false);
                }
                break;
            case 100:
                switch (this.pendingKey) {
                    case 48:
                        // Pausing remembers the screen in lives, and key '0' on the pause screen
                        // goes back to it.
                        this.lives = screen;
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
                            // The cooldown drops by one at the start of every frame, so after a
                            // shot the next one can fire three frames later.
                            this.fireCooldown = 3;
                            this.targetIndex = -1;
                            // Pick the hittable target in the key's column with the lowest countdown
                            int range = 99;
                            int i = this.enemies.length;
                            while (true) {
                                i--;
                                int i2 = i;
                                if (i2 < 0) {
                                    break;
                                } else if (this.enemies[i2][0] == 0) {
                                    // Type 0 targets take their column from spawnTable[e[3]][1]
                                    // and compare it with key - 48, so key '1' matches column 1.
                                    // All other types compare e[2] with key - 49, so key '1'
                                    // matches column 0. Only targets in state 2 with a countdown
                                    // of zero or more can be hit, and the one with the lowest
                                    // countdown is picked.
                                    if (this.enemies[i2][8] == 2 && this.spawnTable[this.enemies[i2][3]][1] == ((this.pendingKey + 1) - 49) && this.enemies[i2][7] >= 0 && this.enemies[i2][7] < range) {
                                        range = this.enemies[i2][7];
                                        this.targetIndex = i2;
                                    }
                                } else if (this.enemies[i2][8] == 2 && this.enemies[i2][2] == (this.pendingKey - 49) && this.enemies[i2][7] >= 0 && this.enemies[i2][7] < range) {
                                    range = this.enemies[i2][7];
                                    this.targetIndex = i2;
                                }
                            }
                            this.aimPower = (byte) 4;
                            if (this.targetIndex != -1) {
                                this.chain++;
                                // Setting flag to 0 makes the next tick move the sprites at once,
                                // so the hit shows without waiting.
                                this.flag = (byte) 0;
                                // A hit target gets a countdown of 2 and state 5.
                                this.enemies[this.targetIndex][7] = 2;
                                this.enemies[this.targetIndex][9] = 0;
                                this.enemies[this.targetIndex][8] = 5;
                                switch (this.alignX) {
                                    case 0:
                                        if (this.finished) {
                                            // Points count only while the round is running. A set
                                            // bit 10 makes the amount negative.
                                            this.score = (short) (this.score + (((itemTypes[this.enemies[this.targetIndex][0]] >> 10) & 1) == 1 ? -(itemTypes[this.enemies[this.targetIndex][0]] & 1023) : itemTypes[this.enemies[this.targetIndex][0]] & 1023));
                                            break;
                                        }
                                        break;
                                    case 1:
                                        if (this.finished) {
                                            // Chained mode multiplies the points by chain / 5 + 1.
                                            // Because chain is hits minus one, hits 1 to 5 score
                                            // single points and hits 6 to 10 score double. For
                                            // example, the sixth hit in a row on a type 0 target
                                            // gives 20 * 2 = 40.
                                            this.score = (short) (this.score + ((((itemTypes[this.enemies[this.targetIndex][0]] >> 10) & 1) == 1 ? -(itemTypes[this.enemies[this.targetIndex][0]] & 1023) : itemTypes[this.enemies[this.targetIndex][0]] & 1023) * (this.chain / 5 + 1)));
                                            break;
                                        }
                                        break;
                                }
                                if ((byte) costs[3] == (byte) 1) {
                                    playSound(27 + Math.abs(this.random.nextInt() % 2));
                                }
                            } else {
                                this.chain = -1;
                                // Stores a miss as minus the key's column, so key '5' gives -5.
                                this.targetIndex = -((this.pendingKey + 1) - 49);
                                this.cursorX2 = 10 + Math.abs(this.random.nextInt() % 38);
                                this.animFrame = 10 + Math.abs(this.random.nextInt() % 25);
                                if (this.finished) {
                                    this.score = (short) (this.score - 5);
                                }
                                if (timeLeft % 3 == 0) {
                                    setSoundPriority(26, 4);
                                } else {
                                    setSoundPriority(26, 2);
                                }
                                if ((byte) costs[3] == (byte) 1) {
                                    playSound(26);
                                }
                                if ((byte) costs[1] == (byte) 1) {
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
                        this.lives = screen;
                        enterState(23);
                        break;
                    default:
                        break;
                }
                break;
            case 102:
                // The result screen ignores keys until messageTimer runs out. After that, '5'
                // opens name entry if the score qualified and screen 4 if not.
                if (this.messageTimer <= 0 && this.pendingKey == 53) {
                    if (this.hasSound) {
                        enterState(26);
                        break;
                    }
                    stopAllSounds();
                    if ((byte) costs[2] == (byte) 2) {
                        playSound(32);
                    }
                    enterState(4);
                }
                break;
            default:
                break;
        }
        // The key is always cleared, so each press is handled once.
        this.pendingKey = 0;
    }

    /**
     * Key releases need no handling.
     */
    public void releaseKey(int key) {}

}
