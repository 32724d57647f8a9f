import java.util.Random;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class Fieldshooter extends MIDlet implements CommandListener, PlayerListener {

    /**
     * Sounds play only when index 3 holds 1.
     */
    public static byte[] portB;
    /**
     * One row per enemy. Column 0 indexes abst, so it must be 0..9, and column 3 indexes
     * sprite_row. Column 8 is the state 0..5, column 7 a counter and column 9 is zeroed on every
     * state change. Rows need at least 10 entries.
     */
    private int[][] enems;
    /**
     * Reset to 0 on every enemy state change.
     */
    private byte hitpos2;
    private Random rnd = new Random();
    /**
     * Number of leading enems slots that form the first spawn group in setEnems; the rest form the
     * second.
     */
    private byte tada;
    /**
     * Cleared to -1 whenever an enemy leaves state 2 for the exit state.
     */
    private int opt9 = -1;
    private byte port1;
    /**
     * Only bits 11 and up are read in moveEnems: >> 11 gives 4 for most entries and 3 for 6184 and
     * 6204.
     */
    private static final int[] abst = {8212, 8222, 6184, 8222, 8242, 8252, 6204, 6204, 8232, 8242};

    // Advances the animation frame (column 6) and the state (column 8) of every enemy.
    private void moveEnems() {
        // Walks rows from last to first. Each row changes only itself plus the shared rnd, hitpos2
        // and opt9.
        for (int i2 = enems.length; --i2 >= 0;) {
            switch (enems[i2][8]) {
                case 0:
                    // Only type 0 enemies act in state 0, and only on a roughly one-in-ten roll. A
                    // negative nextInt still gives remainder 0 for multiples of 10.
                    if (enems[i2][0] != 0 || rnd.nextInt() % 10 != 0) {
                        break;
                    }
                    if (sprite_row[enems[i2][3]][4] == 1) {
                        // Math.abs of a remainder by 2 is always 0 or 1, so the frame is 4 or 5.
                        enems[i2][6] = 4 + Math.abs(rnd.nextInt() % 2);
                        enems[i2][5] = 4 + Math.abs(rnd.nextInt() % 2);
                    }
                    else if (sprite_row[enems[i2][3]][4] == 2) {
                        enems[i2][6] = 0 + Math.abs(rnd.nextInt() % 2);
                        enems[i2][5] = 0 + Math.abs(rnd.nextInt() % 2);
                    }
                    break;
                    
                case 1:
                    if (enems[i2][0] == 0) {
                        if (sprite_row[enems[i2][3]][4] == 1) {
                            enems[i2][6] = 7;
                            enems[i2][5] = 2;
                        }
                        else if (sprite_row[enems[i2][3]][4] == 2) {
                            enems[i2][6] = 3;
                            enems[i2][5] = 2;
                        }
                        // While column 7 is still non-negative, a type 0 enemy holds its frame and
                        // stays in state 1. Once it goes negative, state 2 begins.
                        if (enems[i2][7] >= 0) {
                            if (sprite_row[enems[i2][3]][4] == 1) {
                                enems[i2][6] = 6;
                                enems[i2][5] = 2;
                            }
                            else if (sprite_row[enems[i2][3]][4] == 2) {
                                enems[i2][6] = 2;
                                enems[i2][5] = 2;
                            }
                            break;
                        }
                        hitpos2 = 0;
                        // Only the bits above bit 10 of abst are used. For type 0 this is 8212 >>
                        // 11 = 4.
                        enems[i2][7] = abst[enems[i2][0]] >> 11;
                        enems[i2][9] = 0;
                        enems[i2][8] = 2;
                        // Column 1 chooses between two groups of four sounds: 10..13 or 14..17.
                        if (enems[i2][1] < 4) {
                            if (portB[3] == 1) {
                                playSound(10 + Math.abs(rnd.nextInt() % 4));
                            }
                            break;
                        }
                        else {
                            if (portB[3] == 1) {
                                playSound(14 + Math.abs(rnd.nextInt() % 4));
                            }
                            break;
                        }
                    }
                    switch (enems[i2][0]) {
                        case 1:
                            enems[i2][6] = 0;
                            if (enems[i2][1] <= 139) {
                                hitpos2 = 0;
                                enems[i2][7] = abst[enems[i2][0]] >> 11;
                                enems[i2][9] = 0;
                                enems[i2][8] = 2;
                                enems[i2][4] = 0;
                                if (portB[3] == 1) {
                                    playSound(22);
                                    break;
                                }
                                break;
                            }
                            else {
                                break;
                            }
                            
                        case 2:
                            enems[i2][6] = (enems[i2][6] + 1) % 4;
                            // Java's remainder keeps the sign of column 1, so a negative column 1
                            // never passes this window. Example: column 1 = 70 gives 70 % 58 = 12,
                            // inside 6..19. With roughly a one-in-three roll the enemy enters
                            // state 2 and column 2 becomes 70 / 58 = 1.
                            if (enems[i2][1] % 58 > 5 && enems[i2][1] % 58 < 20 && rnd.nextInt() % 3 == 0) {
                                hitpos2 = 0;
                                enems[i2][7] = abst[enems[i2][0]] >> 11;
                                enems[i2][9] = 0;
                                enems[i2][8] = 2;
                                enems[i2][4] = 0;
                                enems[i2][2] = enems[i2][1] / 58;
                                if (portB[3] == 1) {
                                    playSound(18);
                                    break;
                                }
                                break;
                            }
                            else {
                                // Type 2 enemies that pass -38 without triggering go straight back
                                // to idle state 0, skipping state 2.
                                if (enems[i2][1] < -38) {
                                    hitpos2 = 0;
                                    enems[i2][7] = 0;
                                    enems[i2][9] = 0;
                                    enems[i2][8] = 0;
                                    enems[i2][4] = 0;
                                    break;
                                }
                                break;
                            }
                            
                        case 3:
                            enems[i2][6] = 0;
                            if (enems[i2][1] <= 144) {
                                hitpos2 = 0;
                                enems[i2][7] = abst[enems[i2][0]] >> 11;
                                enems[i2][9] = 0;
                                enems[i2][8] = 2;
                                enems[i2][4] = 0;
                                if (portB[3] == 1) {
                                    playSound(20);
                                    break;
                                }
                                break;
                            }
                            else {
                                break;
                            }
                            
                        case 4:
                            enems[i2][6] = (enems[i2][6] + 1) % 2;
                            enems[i2][5] = 0;
                            if (enems[i2][1] >= 45) {
                                hitpos2 = 0;
                                enems[i2][7] = abst[enems[i2][0]] >> 11;
                                enems[i2][9] = 0;
                                enems[i2][8] = 2;
                                enems[i2][4] = 0;
                                if (portB[3] == 1) {
                                    playSound(25);
                                    break;
                                }
                                break;
                            }
                            else {
                                break;
                            }

                        case 5:
                            // Type 5 counts its frame up to 2 in state 1 before it enters state 2.
                            if (enems[i2][6] < 2) {
                                enems[i2][6]++;
                                break;
                            }
                            else {
                                hitpos2 = 0;
                                enems[i2][7] = abst[enems[i2][0]] >> 11;
                                enems[i2][9] = 0;
                                enems[i2][8] = 2;
                                enems[i2][4] = 0;
                                if (portB[3] == 1) {
                                    playSound(19);
                                    break;
                                }
                                break;
                            }
                            
                        case 6:
                            enems[i2][6] = (enems[i2][6] + 1) % 3;
                            if (enems[i2][1] <= 81) {
                                hitpos2 = 0;
                                enems[i2][7] = abst[enems[i2][0]] >> 11;
                                enems[i2][9] = 0;
                                enems[i2][8] = 2;
                                enems[i2][4] = 0;
                                if (portB[3] == 1) {
                                    playSound(21);
                                    break;
                                }
                                break;
                            }
                            else {
                                break;
                            }

                        case 7:
                            enems[i2][6] = (enems[i2][6] + 1) % 3;
                            if (enems[i2][1] <= 95) {
                                hitpos2 = 0;
                                enems[i2][7] = abst[enems[i2][0]] >> 11;
                                enems[i2][9] = 0;
                                enems[i2][8] = 2;
                                enems[i2][4] = 0;
                                if (portB[3] == 1) {
                                    playSound(23);
                                    break;
                                }
                                break;
                            }
                            else {
                                break;
                            }
                            
                        case 8:
                            enems[i2][6] = 0;
                            hitpos2 = 0;
                            enems[i2][7] = abst[enems[i2][0]] >> 11;
                            enems[i2][9] = 0;
                            enems[i2][8] = 2;
                            enems[i2][4] = 0;
                            if (portB[3] == 1) {
                                playSound(24);
                                break;
                            }
                            break;
                            
                        case 9:
                            // Type 9 counts its frame down from the 5 set in setEnems before it
                            // enters state 2.
                            if (enems[i2][6] > 0) {
                                enems[i2][6]--;
                                enems[i2][5] = 0;
                                break;
                            }
                            else {
                                hitpos2 = 0;
                                enems[i2][7] = abst[enems[i2][0]] >> 11;
                                enems[i2][9] = 0;
                                enems[i2][8] = 2;
                                enems[i2][4] = 0;
                                if (portB[3] == 1) {
                                    playSound(25);
                                    break;
                                }
                                break;
                            }
                            
                    }
                    // Leaves the state-1 case once the per-type handling has run.
                    break;

                case 2:
                    if (enems[i2][0] == 0) {
                        if (sprite_row[enems[i2][3]][4] == 1) {
                            enems[i2][6] = 6 + Math.abs(rnd.nextInt() % 2);
                            enems[i2][5] = 3;
                        }
                        else if (sprite_row[enems[i2][3]][4] == 2) {
                            enems[i2][6] = 2 + Math.abs(rnd.nextInt() % 2);
                            enems[i2][5] = 3;
                        }
                    }
                    else {
                        switch (enems[i2][0]) {
                            case 1:
                                enems[i2][6] = 1;
                                break;
                            
                            case 2:
                                // Maps any frame into the 4..6 cycle. Frames 3, 4, 5 and 6 give 4,
                                // 5, 6 and 4. Java's remainder keeps the sign, so frame 0 gives 4,
                                // frame 1 gives 2 and frame 2 gives 3; all of these reach the
                                // cycle within a few ticks.
                                enems[i2][6] = 4 + (enems[i2][6] - 3) % 3;
                                break;
                                
                            case 3:
                                enems[i2][6] = 1;
                                break;

                            case 4:
                            case 9:
                                enems[i2][6] = (enems[i2][6] + 1) % 2;
                                enems[i2][5] = 1;
                                break;

                            case 5:
                                enems[i2][6] = 3;
                                break;
                                
                            case 6:
                                enems[i2][6] = 3;
                                break;
                                
                            case 7:
                                enems[i2][6] = 3;
                                break;
                                
                            case 8:
                                enems[i2][6] = 1;
                                break;
                                
                            default:
                                break;
                        }
                    }
                    // Midpoint check: column 7 equals half its starting value, e.g. 8222 >> 11 >>
                    // 1 = 2. Types 2, 6 and 7 skip state 3 and stay in state 2 until column 7 goes
                    // negative. Every other type pauses in state 3 with column 7 set to 2.
                    if (enems[i2][7] == abst[enems[i2][0]] >> 11 >> 1) {
                        switch (enems[i2][0]) {
                            case 2:
                            case 6:
                            case 7:
                                break;
                                
                            default:
                                hitpos2 = 0;
                                enems[i2][7] = 2;
                                enems[i2][9] = 0;
                                enems[i2][8] = 3;
                                break;
                        }
                    }
                    // Column 7 going negative ends state 2 and starts the exit state 4. Types 2, 6
                    // and 7 start it with column 7 at 0, the rest at 1. opt9 is cleared to -1
                    // whenever any enemy does this.
                    if (enems[i2][7] < 0) {
                        switch (enems[i2][0]) {
                            case 2:
                            case 6:
                            case 7:
                                hitpos2 = 0;
                                enems[i2][7] = 0;
                                enems[i2][9] = 0;
                                enems[i2][8] = 4;
                                break;
                                
                            default:
                                hitpos2 = 0;
                                enems[i2][7] = 1;
                                enems[i2][9] = 0;
                                enems[i2][8] = 4;
                                break;
                        }
                        opt9 = -1;
                    }
                    break;

                case 3:
                    if (enems[i2][0] == 0) {
                        if (sprite_row[enems[i2][3]][4] == 1) {
                            enems[i2][6] = 7;
                            enems[i2][5] = 2;
                        }
                        else if (sprite_row[enems[i2][3]][4] == 2) {
                            enems[i2][6] = 3;
                            enems[i2][5] = 2;
                        }
                    }
                    else {
                        switch (enems[i2][0]) {
                            case 1:
                                enems[i2][6] = 0;
                                break;
                                
                            case 2:
                            case 6:
                            case 7:
                                // Forcing column 7 negative makes these types fall straight
                                // through line 379 and go back to state 2 in this same call.
                                enems[i2][7] = -1;
                                break;
                                
                            case 3:
                                enems[i2][6] = 0;
                                break;
                                
                            case 4:
                            case 9:
                                enems[i2][6] = (enems[i2][6] + 1) % 2;
                                enems[i2][5] = 0;
                                break;

                            case 5:
                                enems[i2][6] = 2;
                                break;
                                
                            case 8:
                                enems[i2][6] = 0;
                                break;
                                
                            default:
                                break;
                        }
                    }
                    if (enems[i2][7] >= 0) {
                        if (enems[i2][0] == 0) {
                            if (sprite_row[enems[i2][3]][4] == 1) {
                                enems[i2][6] = 6;
                                enems[i2][5] = 2;
                                break;
                            }
                            if (sprite_row[enems[i2][3]][4] == 2) {
                                enems[i2][6] = 2;
                                enems[i2][5] = 2;
                                break;
                            }
                        }
                        break;
                    }
                    hitpos2 = 0;
                    // Types 2, 6 and 7 arrive here in the same call, because line 354 forced their
                    // column 7 negative. For them, and for other types whose column 7 has gone
                    // negative, the enemy returns to state 2 with column 7 at half the abst count
                    // minus one. For abst[1] = 8222 that is (8222 >> 11 >> 1) - 1 = 2 - 1 = 1; for
                    // abst[2] = 6184 it is 1 - 1 = 0.
                    enems[i2][7] = (abst[enems[i2][0]] >> 11 >> 1) - 1;
                    enems[i2][9] = 0;
                    enems[i2][8] = 2;
                    break;

                // States 4 and 5 share this handling; line 415 is the only place that tells them
                // apart.
                case 4:
                case 5:
                    if (enems[i2][0] == 0) {
                        if (sprite_row[enems[i2][3]][4] == 1) {
                            enems[i2][6] = 7;
                            enems[i2][5] = 2;
                        }
                        else if (sprite_row[enems[i2][3]][4] == 2) {
                            enems[i2][6] = 3;
                            enems[i2][5] = 2;
                        }
                    }
                    else {
                        switch (enems[i2][0]) {
                            case 1:
                                if (enems[i2][8] == 4) {
                                    enems[i2][6] = 0;
                                }
                                break;
                                
                            case 2:
                                if (enems[i2][7] >= 0) {
                                    enems[i2][6] = 4 + (enems[i2][6] - 3) % 3;
                                }
                                else {
                                    enems[i2][6] = (enems[i2][6] + 1) % 4;
                                }
                                break;
                                
                            case 3:
                                enems[i2][6] = 0;
                                break;

                            case 4:
                            case 9:
                                enems[i2][5] = 0;
                                break;

                            case 5:
                                if (enems[i2][6] == 3) {
                                    enems[i2][6] = 2;
                                }
                                break;
                                
                            case 8:
                                enems[i2][6] = 0;
                                break;
                                
                            default:
                                break;
                        }
                    }
                    
                    // A negative column 7 ends the exit phase. Type 0 goes straight back to idle
                    // with a fresh random frame.
                    if (enems[i2][7] < 0) { 
                        if (enems[i2][0] == 0) {
                            hitpos2 = 0;
                            enems[i2][7] = 0;
                            enems[i2][9] = 0;
                            enems[i2][8] = 0;
                            if (sprite_row[enems[i2][3]][4] == 1) {
                                enems[i2][6] = 4 + Math.abs(rnd.nextInt() % 2);
                                enems[i2][5] = 4 + Math.abs(rnd.nextInt() % 2);
                                break;
                            }
                            if (sprite_row[enems[i2][3]][4] == 2) {
                                enems[i2][6] = 0 + Math.abs(rnd.nextInt() % 2);
                                enems[i2][5] = 0 + Math.abs(rnd.nextInt() % 2);
                                break;
                            }
                            break;
                        }
                        else {
                            // Only types 1, 2, 3, 6 and 7 get a non-zero column 4 here; for other
                            // types a zero column 4 stays 0.
                            if (enems[i2][4] == 0) {
                                switch (enems[i2][0]) {
                                    case 1:
                                        enems[i2][4] = 5;
                                        break;
                                        
                                    case 2:
                                        enems[i2][4] = -5;
                                        break;
                                        
                                    case 3:
                                        enems[i2][4] = 5;
                                        break;

                                    case 6:
                                        enems[i2][4] = -5;
                                        break;
                                        
                                    case 7:
                                        enems[i2][4] = -5;
                                        break;
                                }
                            }
                            switch (enems[i2][0]) {
                                case 1:
                                    enems[i2][6] = 0;
                                    // Types 1 and 3 go idle beyond 176, the same column 1 that
                                    // setEnems gives types 1, 2, 3 and 7 on activation.
                                    if (enems[i2][1] > 176) {
                                        hitpos2 = 0;
                                        enems[i2][7] = 0;
                                        enems[i2][9] = 0;
                                        enems[i2][8] = 0;
                                        enems[i2][4] = 0;
                                        break;
                                    }
                                    break;
                                    
                                case 2:
                                    if (enems[i2][1] < -38) {
                                        hitpos2 = 0;
                                        enems[i2][7] = 0;
                                        enems[i2][9] = 0;
                                        enems[i2][8] = 0;
                                        enems[i2][4] = 0;
                                    }
                                    break;

                                case 3:
                                    if (enems[i2][1] > 176) {
                                        hitpos2 = 0;
                                        enems[i2][7] = 0;
                                        enems[i2][9] = 0;
                                        enems[i2][8] = 0;
                                        enems[i2][4] = 0;
                                    }
                                    break;
                                    
                                case 4:
                                case 9:
                                    // Types 4 and 9 step their frame up to 4 and then go idle.
                                    if (enems[i2][6] < 4) {
                                        enems[i2][6]++;
                                        enems[i2][5] = 0;
                                        break;
                                    }
                                    else {
                                        hitpos2 = 0;
                                        enems[i2][7] = 0;
                                        enems[i2][9] = 0;
                                        enems[i2][8] = 0;
                                        enems[i2][4] = 0;
                                        break;
                                    }
                                    
                                case 5:
                                    if (enems[i2][6] > 0) {
                                        enems[i2][6]--;
                                        break;
                                    }
                                    else {
                                        // Type 5 is put back to column 1 = -16 when its frame
                                        // reaches 0.
                                        enems[i2][1] = -16;
                                        hitpos2 = 0;
                                        enems[i2][7] = 0;
                                        enems[i2][9] = 0;
                                        enems[i2][8] = 0;
                                        enems[i2][4] = 0;
                                        break;
                                    }
                                    
                                case 6:
                                    enems[i2][6] = (enems[i2][6] + 1) % 3;
                                    if (enems[i2][1] < -14) {
                                        hitpos2 = 0;
                                        enems[i2][7] = 0;
                                        enems[i2][9] = 0;
                                        enems[i2][8] = 0;
                                        enems[i2][4] = 0;
                                    }
                                    break;
                                    
                                case 7:
                                    enems[i2][6] = (enems[i2][6] + 1) % 3;
                                    if (enems[i2][1] < 8) {
                                        hitpos2 = 0;
                                        enems[i2][7] = 0;
                                        enems[i2][9] = 0;
                                        enems[i2][8] = 0;
                                        enems[i2][4] = 0;
                                    }
                                    break;

                                // Type 8 goes idle on its first tick in the exit state.
                                case 8:
                                    hitpos2 = 0;
                                    enems[i2][7] = 0;
                                    enems[i2][9] = 0;
                                    enems[i2][8] = 0;
                                    enems[i2][4] = 0;
                                    break;
                            }
                        }
                    }
                    break;
            }
        }
    }
    
    // Activates idle enemies at random: one from the first tada slots, one from the rest.
    private void setEnems(int i2) {
        // The divisor grows with i2, so the first group fills less often as i2 rises. Example:
        // port1 = 0 and i2 = 60 give 1 + 0 + 2 = 3, and 60 % 3 == 0, so this group is tried. port1
        // must keep the divisor non-zero, or the modulo throws ArithmeticException.
        if (i2 % (1 + port1 + i2 / 30) == 0) {
            int i3 = 0;
            for (int i4 = 0; i4 < tada; ++i4) {
                if (enems[i4][8] == 0) {
                    ++i3;
                }
            }
            if (i3 > 0) {
                // The remainder lies in -(i3-1)..i3-1, so Math.abs yields 0..i3-1. Because the
                // remainder is small, Math.abs never sees Integer.MIN_VALUE.
                i3 = Math.abs(rnd.nextInt() % i3);
                // Picks the i3-th idle slot in index order. i4 starts at -1 and is
                // pre-incremented, so the first idle slot matches 0. Example: idle slots 1, 4 and
                // 5 give i3 = 3; a roll of 2 activates slot 5. tada must not exceed enems.length.
                for (int i4 = -1, i5 = -1; ++i5 < tada; ) {
                    if (enems[i5][8] == 0 && i3 == ++i4) {
                        hitpos2 = 0;
                        // Activation puts a slot into state 1 with column 7 at 2. Slots in the
                        // first group keep their other columns. Slots in the second group below
                        // also get per-type values for columns 1, 3 and 4.
                        enems[i5][7] = 2;
                        enems[i5][9] = 0;
                        enems[i5][8] = 1;
                        break;
                    }
                }
            }
        }
        // A roughly one-in-divisor chance that gets rarer as i2 grows. Example: port1 = 0 and i2 =
        // 30 give 5 + 0 + 2 = 7. As at line 598, the divisor must not be zero.
        if (rnd.nextInt() % (5 + port1 + i2 / 15) == 0) {
            int i3 = 0;
            // Counts downward while the pick loop at line 627 scans upward. Only the count has to
            // match, so the scan order decides which idle slot each roll value selects.
            for (int i4 = enems.length; --i4 >= tada;) {
                if (enems[i4][8] == 0) {
                    ++i3;
                }
            }
            if (i3 > 0) {
                i3 = Math.abs(rnd.nextInt() % i3);
                for (int i4 = -1, i5 = tada - 1; ++i5 < enems.length; ) {
                    if (enems[i5][8] == 0 && i3 == ++i4) {
                        hitpos2 = 0;
                        enems[i5][7] = 2;
                        enems[i5][9] = 0;
                        enems[i5][8] = 1;
                        switch (enems[i5][0]) {
                            case 1:
                                enems[i5][4] = -5;
                                enems[i5][1] = 176;
                                enems[i5][3] = 10;
                                break;
                                
                            case 2:
                                enems[i5][4] = -5;
                                enems[i5][1] = 176;
                                enems[i5][3] = 15;
                                break;
                                
                            case 3:
                                enems[i5][4] = -5;
                                enems[i5][1] = 176;
                                enems[i5][3] = 10;
                                break;
                                
                            case 4:
                                enems[i5][4] = 5;
                                enems[i5][1] = -46;
                                enems[i5][3] = 37;
                                break;
                                
                            case 5:
                                enems[i5][4] = 5;
                                enems[i5][1] = 10;
                                enems[i5][3] = 18;
                                break;
                                
                            case 6:
                                enems[i5][4] = -5;
                                enems[i5][1] = 141;
                                enems[i5][3] = 10;
                                break;
                                
                            case 7:
                                enems[i5][4] = -5;
                                enems[i5][1] = 176;
                                enems[i5][3] = 19;
                                break;
                                
                            case 8:
                                enems[i5][4] = 0;
                                enems[i5][1] = 78;
                                enems[i5][3] = 0;
                                break;

                            case 9:
                                // Type 9 starts at frame 5. In state 1 it counts this down to 0
                                // before it enters state 2.
                                enems[i5][6] = 5;
                                enems[i5][4] = 0;
                                enems[i5][1] = 4;
                                enems[i5][3] = 12;
                                break;
                        }        
                        break;
                    }
                }
            }
        }
    }

}
