import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class Fieldshooter extends MIDlet implements CommandListener, PlayerListener {

    public static int screen;
    public static int nextScreen;
    public static int currentLevel;

    private Vector entries;
    private int selectedIndex;
    public int pausedScreen;

    private GameCanvas canvas;
    private TextBox textBox;

    public int screenWidth = 176;
    public int screenHeight = 220;

    private boolean fromInGame;
    private int flaggedState;

    Vector screenStrings;
    Vector choiceStrings;

    private Font font;
    private int fontHeight;

    private Vector itemData;
    private Vector itemLabels;
    private Vector textLines;

    private int itemCount = 0;
    private int visibleRows = 0;
    private int[] firstCommand = new int[2];
    private int[] secondCommand = new int[2];
    private boolean screenReady = false;

    static byte[] langData;
    static byte langMode = 0;
    static String defaultLang = "";
    static String[][] langTable = null;

    public static byte[][] choiceData;

    int lastResult = 0;

    // characters after which a line may be broken
    private static char[] wrapChars = new char[]{'\n', ' ', ',', '?', '-', ':', ';', '/', '.', '"', '!'};

    /**
     * This reads record 1 of store "BS" + recordNo and returns null with lastResult -1 on any
     * failure. The store is closed either way.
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

    private int saveRecord(int recordId, byte[] data) {
        lastResult = 0;

        RecordStore rs = null;
        boolean closeAndDelete = false;

        try {
            String name = "BS" + recordId;
            rs = RecordStore.openRecordStore(name, true);

            // An empty store gets a one-byte placeholder so that record id 1 exists for setRecord.
            // closeAndDelete stays set until the real write succeeds, and deleteSaveSlot is called
            // after closing if it never does.
            if (rs.getNumRecords() < 1) {
                rs.addRecord(data, 0, 1);
                closeAndDelete = true;
            }

            // Twice the data length must be free. Otherwise the result is 2 and the record is left
            // unwritten.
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

        // The result is 0 when saved, 2 when space is short, -2 when the store is not found, and
        // -1 on any other error.
        return lastResult;
    }

    /**
     * This splits str into lines narrower than width pixels. Each word ends just after its break
     * character, and the width shrinks by padding spaces, which are then put in front of every
     * line.
     */
    public static String[] wrapText(String str, Font font, int width, int padding) {
        String tmpWord = "";
        String wrappedText = "";
        String result = "";
        int lineNumber = 0;
        int printLength = 0;
        if (padding > 0) {
            width -= padding * font.charWidth(' ');
        }
        while (str.length() > 0) {
            int highestNewsIndex = str.length();
            for (int k = 0; k < wrapChars.length; ++k) {
                int currNewsIndex = str.indexOf(wrapChars[k]);
                if ((currNewsIndex < highestNewsIndex) && (currNewsIndex != -1)) {
                    highestNewsIndex = currNewsIndex;
                }
            }
            if (highestNewsIndex == str.length()) {
                tmpWord = str.substring(0, highestNewsIndex);
                str = "";
            } else {
                tmpWord = str.substring(0, highestNewsIndex + 1);
                str = str.substring(highestNewsIndex + 1, str.length());
            }
            // A single-character token is measured untrimmed so a lone space still has width.
            // Longer tokens are measured trimmed, and their trailing space is added through
            // tmpWidth.
            int tmpWordWidth = tmpWord.length() <= 1
                    ? font.charsWidth(tmpWord.toCharArray(), 0, tmpWord.length())
                    : font.charsWidth(tmpWord.trim().toCharArray(), 0, tmpWord.trim().length());
            int tmpWidth = 0;
            if (tmpWord.trim().length() != tmpWord.length()) {
                tmpWidth = font.charWidth(' ');
            }
            // A word joins the current line only if it fits and the line holds no newline yet.
            if (((printLength + tmpWordWidth) < width) && (wrappedText.indexOf('\n') == -1)) {
                wrappedText += tmpWord;
                printLength += tmpWordWidth + tmpWidth;
            } else if (tmpWordWidth > width) {
                // word is wider than a line: split it character by character
                for (int i = 0; i < tmpWord.length(); ) {
                    if ((printLength + font.charWidth(tmpWord.charAt(i))) < width) {
                        printLength += font.charWidth(tmpWord.charAt(i));
                        ++i;
                    } else {
                        // Characters before i-1 stay on the line, and the rest is measured again
                        // as the next piece.
                        if (i > 1) {
                            wrappedText += tmpWord.substring(0, i - 1);
                            tmpWord = tmpWord.substring(i - 1, tmpWord.length());
                            tmpWordWidth = font.charsWidth(tmpWord.trim().toCharArray(), 0, tmpWord.trim().length());

                        }
                        if (tmpWordWidth < width) {
                            if (wrappedText.indexOf('\n') == 0) {
                                ++lineNumber;
                            }
                            result += wrappedText;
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
                        // The scan restarts from the first character of the remaining piece on an
                        // empty line.
                        i = 0;

                    }
                }
            } else {
                if (wrappedText.length() > 0) {

                    result += wrappedText;
                    // No break is added when the line already holds a newline or the next word
                    // begins with one.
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
            if ((str.length() == 0) && (tmpWord.length() > 0)) {
                result += wrappedText;

            }
        }
        // lineNumber counts breaks, so the array has one more slot than that.
        String[] s = new String[lineNumber + 1];
        String spaces = "";
        if (padding > 0) {
            for (int j = 0; j < padding; ++j) {
                spaces += ' ';
            }
        }
        int newlineIndex = 0;
        int arrayIndex;
        // The loop also stops at the array size, so surplus newlines cannot index past it.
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
            // The header is one skipped byte, the mode, and a length-prefixed default name. In
            // mode 3, a count of name/file pairs follows. Lengths are signed bytes, so a length of
            // 128 or more fails and returns -1.
            is.read();
            langMode = (byte) is.read();
            strLen = (byte) is.read();
            tData = new byte[strLen];
            is.read(tData);
            defaultLang = new String(tData);
            // mode 3: a table mapping requested language names to language files follows
            if (langMode == 3) {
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
        try {
            is.close();
        } catch (Exception e) {
            return -1;
        }
        return 0;
    }

    /**
     * Mode 0 returns -1. Mode 1 always uses the default, mode 2 uses lang as the file name, and
     * mode 3 maps lang through langTable. An unmapped name or missing file falls back to the
     * default file, and other exceptions are swallowed with 0 returned.
     */
    private int loadLang(String lang) {
        int errorCode = 0;
        try {
            String langFile = null;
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
            // The first two bytes are a little-endian size that counts those two bytes. For
            // example, bytes 0x10 0x02 give 0x0210 = 528, so 526 bytes follow. A size above 32767
            // turns negative through the short cast and is rejected.
            int tSize = (short) ((((tData[1] + 256) % 256) << 8) | ((tData[0] + 256) % 256)) - 2;
            if (tSize < 0) {
                return -1;
            }
            tData = new byte[tSize];
            int readBytes = is.read(tData);
            // langData is replaced only when one read call returns the whole block. Otherwise the
            // earlier data stays and 0 is still returned.
            if (readBytes == tSize) {
                langData = tData;
            }
            try {
                is.close();
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
        return errorCode;
    }

    public void exitOnError(int errorCode) {
        // Only negative codes end the MIDlet.
        if (errorCode < 0) {
            destroyApp(true);
        }
    }

    public static String getString(int stringId) {
        String r = "";
        // Mode 0 means no language data is loaded, so langData is not touched.
        if (langMode == 0) {
            return "BAADFOOD";
        }
        short strOffset;
        short strOffsetNext;
        ++stringId;
        int offset = stringId * 2;
        if ((offset < 0) || (offset >= langData.length)) {
            return "";
        }
        // Offsets are little-endian, relative to langData, and a string ends where the next one
        // starts. For stringId 0, offset is 2, the start comes from bytes 3-4 and the end from
        // bytes 5-6.
        strOffsetNext = (short) (((((langData[offset + 4] + 256) % 256) << 8) | ((langData[offset + 3] + 256) % 256)));
        strOffset = (short) (((((langData[offset + 2] + 256) % 256) << 8) | ((langData[offset + 1] + 256) % 256)));
        byte[] v = new byte[strOffsetNext - strOffset];
        System.arraycopy(langData, strOffset, v, 0, v.length);
        // first byte of the language data gives the text encoding
        switch (langData[0]) {
            case 0:
                r = new String(v, 0, v.length).replace('\r', '\n');
                break;
            case 1:
                StringBuffer strBuff = new StringBuffer(v.length / 2);
                for (int i = 0; i < v.length - 1; i += 2) {
                    short m = (short) ((((v[i + 1] + 256) % 256) << 8) | ((v[i] + 256) % 256));
                    strBuff.append((char) m);
                }
                r = strBuff.toString().replace('\r', '\n');
                break;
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

        // Setup runs only while screen is -1. enterState(1) changes it, so a resume after pauseApp
        // does not build a second canvas.
        if (screen == -1) {

            canvas = new GameCanvas(this);
            enterState(1);
            canvas.setCommandListener(this);
            if (canvas != null) {

                Display.getDisplay(this).setCurrent(canvas);
                canvas.start(true, true);
            }

        }

    }

    protected void pauseApp() {
        // Screens 1, 2, 12, 23, 24, 26 and 27 only stop sound. Screens 100 and 101 are kept in
        // pausedScreen and switched to 23. Every other screen is kept and switched to 24.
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
            // Both flags are cleared before the reference is dropped, so the canvas sees that it
            // should stop.
            canvas.updating = false;
            canvas.running = false;
            canvas = null;
        }
        notifyDestroyed();
    }

    public void commandAction(Command c, Displayable d) {
        // The low 14 bits of the priority carry the target as packed in buildScreen case 3. The
        // higher bits are ignored here.
        int commandId = c.getPriority() & 0x3fff;
        boolean isBackCommand = c.getCommandType() == Command.BACK;
        handleCommand(commandId, isBackCommand);
    }

    private void buildScreen(int id) {
        screenReady = false;
        screenStrings = new Vector();
        itemCount = 0;
        firstCommand[0] = -1;
        firstCommand[1] = -1;
        secondCommand[0] = -1;
        secondCommand[1] = -1;
        // t starts at 0xff, so choice entries (case 6) before any item line (case 4) fail the
        // bounds test and are skipped.
        int t = 0xff;
        // screenData is read as pairs of a code word and a screen word. Only pairs whose screen
        // word has low 10 bits equal to id apply, and the low 4 bits of the code pick the kind of
        // entry.
        for (int i = 0; i < screenData.length; i += 2) {
            int code = screenData[i];
            int screenID = screenData[i + 1];

            if (id == (screenID & 0x3ff)) {
                switch (code & 0xF) {
                    case 0: {
                        selectedIndex = code;
                        break;
                    }
                    case 1: {
                        this.textLines = new Vector();
                        this.textLines.insertElementAt(
                                new Integer(internString(Fieldshooter.getString(code >> 4 & 0x3ff), screenStrings)), 0);
                        selectedIndex = code;

                        setItemLayout(0, 0, 0, 18, 512);
                        setItemLayout(1, 0, -fontHeight, 33, 1026);
                        break;
                    }
                    case 2: {
                        this.itemLabels = new Vector();
                        this.itemLabels.insertElementAt(
                                new Integer(internString(Fieldshooter.getString(code >> 4 & 0x3ff), screenStrings)), 0);
                        this.itemData = new Vector();

                        selectedIndex = code;
                        setItemLayout(0, 0, 0, 18, 512);
                        setItemLayout(2, 0, 0, 18, 514);
                        setItemLayout(1, 0, 0, 18, 512);
                        break;
                    }
                    case 3: {
                        if (this.textBox != null) {
                            this.textBox.addCommand(new Command(
                                    Fieldshooter.getString(code >> 4 & 0x3ff),
                                    Command.OK, ((code >>> 25) << 13) | (screenID & 0x3c00)
                                    | (code >> 14 & 0x3ff)));
                        }


                        // Bit 24 selects which soft command the entry fills. In both, [0] is the
                        // target id plus screen bits 10-13, and [1] is screen-word bits 20-29 plus
                        // the string id from bit 10.
                        if (((code >> 24) & 0x01) == 0) {
                            firstCommand[0] = (code >> 14 & 0x3ff) | (screenID & 0x3c00);
                            firstCommand[1] = (screenID >> 20 & 0x3ff) | ((code >> 4) & 0x3ff) << 10;

                        } else if (((code >> 24) & 0x01) == 1) {
                            secondCommand[0] = (code >> 14 & 0x3ff) | (screenID & 0x3c00);
                            secondCommand[1] = (screenID >> 20 & 0x3ff) | ((code >> 4) & 0x3ff) << 10;

                        }
                        setItemLayout(6, 0, 0, 34, 512);
                        setItemLayout(7, 0, 0, 10, 512);

                        break;
                    }
                    case 4: {

                        if (this.textLines != null) {
                            addWrappedText(Fieldshooter.getString(code >> 4 & 0x3ff), -1);
                            
                        }

                        if (this.itemLabels != null) {

                            // Bits 24-31 choose which choiceData slot the following case-6 entries
                            // fill.
                            t = code >> 24 & 0xff;
                            this.itemLabels.addElement(new Integer(
                                    internString(Fieldshooter.getString(code >> 4 & 0x3ff), screenStrings)));

                            this.itemData.addElement(new Integer((code >> 14 & 0x3ff) | (screenID & 0x3c00)
                                    | (t << 14)));
                            itemCount++;
                        }
                        break;
                    }

                    case 5: {
                        choiceStrings = new Vector();

                        this.itemLabels = new Vector();
                        this.itemLabels.insertElementAt(
                                new Integer(internString(Fieldshooter.getString(code >> 4 & 0x3ff), screenStrings)), 0);
                        this.itemData = new Vector();
                        choiceData = new byte[5][];
                        selectedIndex = code;
                        setItemLayout(0, 0, 0, 18, 512);
                        setItemLayout(4, 0, 0, 18, 514);
                        setItemLayout(3, 0, 0, 18, 512);
                        setItemLayout(2, 0, 0, 18, 514);
                        setItemLayout(1, 0, 0, 18, 512);
                        setItemLayout(5, 0, 0, 18, 514);
                        break;
                    }
                    case 6: {

                        if ((itemCount <= 0) || (t >= choiceData.length)) {
                            break;
                        }
                        byte[] a3 = choiceData[t];
                        byte[] newArr;
                        // The first entry for a slot makes two bytes, a type flag at 0 and a value
                        // at 1. Each later entry appends one byte.
                        if (a3 == null) {
                            newArr = new byte[2];
                        } else {
                            byte[] oldArr = new byte[a3.length];
                            System.arraycopy(a3, 0, oldArr, 0, a3.length);

                            newArr = new byte[a3.length + 1];
                            System.arraycopy(oldArr, 0, newArr, 0, oldArr.length);
                        }


                        if (((code >> 4) & 0x7) == 0) {

                            newArr[0] = 0;
                            // The byte cast keeps only the low 8 bits of the index or value.
                            newArr[newArr.length - 1] = (byte) ((internString(
                                    Fieldshooter.getString(code >> 7 & 0x3ff), choiceStrings)));

                            choiceData[t] = newArr;

                        } else if (((code >> 4) & 0x7) == 1) {
                            newArr[0] = 1;
                            newArr[newArr.length - 1] = (byte) (code >> 7 & 0x3ff);

                            choiceData[t] = newArr;

                        }
                        break;
                    }
                    case 7: // text input
                    {
                        selectedIndex = code;
                        // The maximum size comes from bits 14-21 and the constraints from bit 22
                        // upwards.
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
        // Rows are counted while the running height stays below screenHeight - 80. With height 220
        // and fontHeight 12, menu rows step 25 and give 6, and text rows step 15 and give 9.
        visibleRows = 0;
        int y = fontHeight;
        if (this.itemLabels != null) {
            while (y < (screenHeight - 64 - 12 - 4)) {
                y += 13 + fontHeight;
                ++visibleRows;
            }
        } else if (this.textLines != null) {
            while (y < (screenHeight - 64 - 12 - 4)) {
                y += 3 + fontHeight;
                ++visibleRows;
            }
        }
        screenReady = true;
    }

    private int indexOfEntry(int key) {
        // The search runs from the end and matches only the low 10 bits, which hold the key.
        for (int i = entries.size(); --i >= 0; ) {
            if ((((Integer) entries.elementAt(i)).intValue() & 0x3ff) == key) {
                return i;
            }
        }
        return -1;
    }

    // key in bits 0-9, attribute in bits 10-17, value from bit 18 upwards
    private void putEntry(int key, int attr, int val) {
        // For example, key 5, attr 3 and val 7 pack to 7<<18 | 3<<10 | 5 = 1838085. The key must
        // fit in 10 bits. attr bits above 8 are not masked here and land in the value.
        int data = (attr << 10) | (val << 18) | key;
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
        return (((Integer) entries.elementAt(idx)).intValue() >> 10) & ((1 << 8) - 1);
    }

    private int getEntryValue(int key) {
        int idx = indexOfEntry(key);
        if (idx == -1) {
            return 0;
        }
        // The signed shift returns a negative val as negative, which gives a range of -8192..8191.
        return ((Integer) entries.elementAt(idx)).intValue() >> 18;
    }

    public void enterState(int toState) {
        currentLevel = toState;
        releaseScreenResources();
        selectedIndex = 0;
        // nextScreen holds the screen being left, and resources are released before screen
        // changes.
        nextScreen = screen;
        screen = toState;
        onScreenChanged();
    }

    public void enterStateFlagged(int toState, boolean fromInGame) {
        currentLevel = toState;
        releaseScreenResources();
        selectedIndex = 0;
        this.fromInGame = fromInGame;
        this.flaggedState = toState;
        nextScreen = screen;
        screen = toState;
        onScreenChanged();
    }

    private void addWrappedText(String s, int insertIndex) {

        if (this.textLines == null) {
            return;
        }

        String[] textArray = wrapText(s, font, screenWidth - 20, 0);
        int i = -1;
        // With a non-negative index, each line is inserted at the same position, so the lines end
        // up there in reverse order.
        if (insertIndex < 0) {
            while (++i < textArray.length) {
                this.textLines.addElement(new Integer(internString(textArray[i], this.screenStrings)));
                itemCount++;
            }
        } else {
            while (++i < textArray.length) {
                this.textLines.insertElementAt(
                        new Integer(internString(textArray[i], this.screenStrings)), insertIndex);
                itemCount++;
            }
        }
    }

    /**
     * This returns the index of an equal string, adding it first if absent. A null vector is
     * replaced by a local one the caller never sees.
     */
    private int internString(String data, Vector vector) {
        if (vector == null) {
            vector = new Vector();
        }
        int foundIndex = 0;
        do {
            foundIndex = vector.indexOf(data, foundIndex);
            if (foundIndex == -1) {
                vector.addElement(data);
                return vector.size() - 1;
            }
        } while (((String) vector.elementAt(foundIndex)).length() != data.length());

        return foundIndex;
    }


}
