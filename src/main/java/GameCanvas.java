import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The engine: runs the match on its own thread, holds the keys, and loads and draws the sprite sets.
// A sprite set is a Vector: 0 the parts (sx, sy, w, h, dx, dy each), 1 where each frame's parts start, 2 the image.
public class GameCanvas extends Canvas implements Runnable {
    /**
     * Read after setFullScreenMode, so they hold the full-screen size, and paint clears exactly
     * this area.
     */
    static short screenWidth;
    static short screenHeight;
    /**
     * Written by the UI thread through hideNotify and showNotify and read by the engine thread,
     * hence volatile.
     */
    public volatile boolean paused = false;
    GameScreen screen;
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    int lineHeight = this.font.getHeight();
    Vector smallDigits = new Vector();
    Vector largeDigits = new Vector();
    String[] helpLines;
    int pendingText;
    boolean hasSound = false;
    String playerName = "玩家";
    private CatMID midlet;
    private Thread engine;
    private volatile boolean exiting = false;
    private boolean playing = false;
    private volatile boolean starting = false;
    private int court;
    private int games;
    private boolean tournament;
    /**
     * Set by key events on the UI thread and read by the engine thread on each tick.
     */
    private volatile int heldKey = 0;
    private volatile boolean polled = false;
    /**
     * Cached images by set id, shared by every set of that id; ids must stay below 50.
     */
    private Image[] images = new Image[50];
    private Random random = new Random();

    public GameCanvas() {
        // Full screen first, so that getWidth and getHeight then report the whole screen.
        this.setFullScreenMode(true);
        screenWidth = (short) this.getWidth();
        screenHeight = (short) this.getHeight();
        // The digit sets load once here; later loadFrames calls without reload keep them.
        this.loadFrames(1, this.smallDigits, false);
        this.loadFrames(2, this.largeDigits, false);
        Vector lines = this.readLines("/help.txt");
        this.helpLines = new String[lines.size()];
        lines.copyInto(this.helpLines);
        try {
            // Probes for the Mobile Media API; where the class is missing, hasSound stays false.
            Class.forName("javax.microedition.media.Manager");
            this.hasSound = true;
        }
        catch (ClassNotFoundException exception) {
        }
    }

    void setMidlet(CatMID catMID) {
        this.midlet = catMID;
        // Only the first call starts the engine; later calls just change the midlet.
        if (this.engine == null) {
            this.engine = new Thread(this);
            this.engine.start();
        }
    }

    // Starts a match on the game thread, GameScreen.startGame blocks while its banners slide.
    void startMatch(int court, int games, boolean tournament) {
        this.court = court;
        this.games = games;
        this.tournament = tournament;
        // Set last: starting is volatile, so the engine thread that reads it as true also sees
        // court, games and tournament.
        this.starting = true;
        Display.getDisplay(this.midlet).setCurrent(this);
    }

    public void run() {
        while (!this.exiting) {
            if (this.starting) {
                // Cleared before startGame blocks, so a start asked for meanwhile is kept for the
                // next turn.
                this.starting = false;
                this.playing = this.screen.startGame(this.court, this.games, this.tournament, this.playerName);
            } else if (this.playing && !this.paused && this.screen.tick(this.heldKey)) {
                this.playing = false;
                this.endMatch();
            }
            // Repaints even when paused or idle; with the 50 ms sleep the loop runs at most about
            // 20 times a second.
            this.requestRepaint();
            this.sleepMs(50);
        }
    }

    // After a match: a tournament goes on to its next match, anything else back to the first screen.
    void endMatch() {
        byte action = this.screen.getLastAction();
        // A negative action, as after quitting from the in-game menu, or any exhibition ends at
        // the first screen.
        if (action < 0 || !this.screen.tournament) {
            this.screen.playTheme();
            Display.getDisplay(this.midlet).setCurrent(this.midlet.menuScreen);
            return;
        }
        // Action 3 ends the season: the result is computed, stored and read back before the
        // ranking is shown.
        if (action == 3) {
            this.screen.computeResult();
            this.screen.saveProgress(0);
            this.screen.loadProgress(true);
            Alert alert = new Alert("赛季结束", "排名：第" + this.screen.rank + "名" + (this.screen.champion ? "，冠军！" : ""), null, AlertType.INFO);
            alert.setTimeout(3000);
            Display.getDisplay(this.midlet).setCurrent(alert, this);
            // The alert returns to this canvas after 3000 ms; the engine waits as long, so the
            // next match does not start under it.
            this.sleepMs(3000);
        }
        // Any other tournament action starts the next match with the same court, games and name on
        // the next loop turn.
        this.starting = true;
    }

    void stopEngine() {
        // The engine leaves its loop at its next check, after the current tick and sleep.
        setExiting(this, true);
        if (this.screen != null) {
            this.screen.releasePlayer();
        }
    }

    static void setExiting(GameCanvas gameCanvas, boolean exiting) {
        gameCanvas.exiting = exiting;
    }

    public void hideNotify() {
        this.paused = true;
    }

    public void showNotify() {
        this.paused = false;
    }

    protected void keyPressed(int keyCode) {
        this.heldKey = keyCode;
        // A new press clears polled, so pollKey reports it once.
        this.polled = false;
    }

    protected void keyReleased(int keyCode) {
        // Only the last key pressed clears on release; releasing an earlier one leaves the later
        // one held.
        if (this.heldKey == keyCode) {
            this.heldKey = 0;
        }
    }

    // The key held, once a press: the menus poll a press again in the loop that it opens.
    int pollKey() {
        // A held FIRE gives FIRE on the first poll and 0 on every later one until the next
        // keyPressed.
        int key = this.polled ? 0 : this.heldKey;
        this.polled = true;
        return key;
    }

    void clearKeys() {
        this.heldKey = 0;
    }

    void sleepMs(int ms) {
        try {
            Thread.sleep(ms);
        }
        catch (InterruptedException exception) {
        }
    }

    void requestRepaint() {
        this.repaint();
        // serviceRepaints blocks until paint has run, so the engine never ticks ahead of the
        // screen.
        this.serviceRepaints();
    }

    int nextRandom(int n) {
        // An n of 0 or less gives 0, where Random.nextInt would throw IllegalArgumentException.
        return n > 0 ? this.random.nextInt(n) : 0;
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (this.screen != null) {
            this.screen.paint(g);
        }
    }

    // The lines of a UTF-8 text resource.
    Vector readLines(String name) {
        Vector lines = new Vector();
        try {
            InputStream in = this.getClass().getResourceAsStream(name);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The whole resource is gathered before decoding, so no multi-byte UTF-8 character is
            // split.
            for (int b = in.read(); b >= 0; b = in.read()) {
                bytes.write(b);
            }
            in.close();
            String text = new String(bytes.toByteArray(), "UTF-8");
            // One trailing newline is dropped so it gives no empty last line; an empty file still
            // gives one empty line.
            String[] split = split(text.endsWith("\n") ? text.substring(0, text.length() - 1) : text, '\n');
            for (int i = 0; i < split.length; i++) {
                lines.addElement(split[i]);
            }
        }
        catch (IOException exception) {
            // Lines are added only after the whole read, so a read error returns an empty Vector.
            exception.printStackTrace();
        }
        return lines;
    }

    /**
     * Every separator ends a cell: "a,,b" on ',' gives "a", "" and "b", and "" gives one empty
     * cell.
     */
    static String[] split(String line, char separator) {
        Vector cells = new Vector();
        int start = 0;
        for (int end = line.indexOf(separator); end >= 0; end = line.indexOf(separator, start)) {
            cells.addElement(line.substring(start, end));
            start = end + 1;
        }
        cells.addElement(line.substring(start));
        String[] result = new String[cells.size()];
        cells.copyInto(result);
        return result;
    }

    // Fills the set from /f<id>.txt (a line a frame) and /<id>.png, unless it is loaded already and reload is not asked.
    void loadFrames(int id, Vector set, boolean reload) {
        if (set.size() > 2 && !reload) {
            return;
        }
        set.removeAllElements();
        Vector lines = this.readLines("/f" + id + ".txt");
        // One frame a line; an empty line is a frame with no parts.
        int[] starts = new int[lines.size()];
        String[][] numbers = new String[starts.length][];
        int count = 0;
        for (int i = 0; i < starts.length; i++) {
            String line = (String) lines.elementAt(i);
            // split would turn an empty line into one empty cell, which parseShort rejects.
            numbers[i] = line.length() == 0 ? new String[0] : split(line, ' ');
            // Lines of 12 and 6 numbers give starts {0, 12} and 18 parts.
            starts[i] = count;
            count += numbers[i].length;
        }
        short[] parts = new short[count];
        for (int i = 0; i < starts.length; i++) {
            for (int j = 0; j < numbers[i].length; j++) {
                // Each number must fit a short, else NumberFormatException.
                parts[starts[i] + j] = Short.parseShort(numbers[i][j]);
            }
        }
        try {
            if (this.images[id] == null) {
                this.images[id] = Image.createImage("/" + id + ".png");
            }
        }
        catch (IOException exception) {
            exception.printStackTrace();
        }
        // The order matters: readers take parts, starts and image by index 0, 1 and 2.
        set.addElement(parts);
        set.addElement(starts);
        set.addElement(this.images[id]);
    }

    static int getFrameCount(Vector set) {
        return ((int[]) set.elementAt(1)).length;
    }

    // Where the parts of a frame lie in the set's parts: first and end.
    static int[] frameParts(Vector set, int frame, int part) {
        int[] starts = (int[]) set.elementAt(1);
        int first = starts[frame];
        int end = frame + 1 < starts.length ? starts[frame + 1] : ((short[]) set.elementAt(0)).length;
        if (part >= 0) {
            // Six numbers a part: part 1 of a frame starting at 12 spans 18 to 24. part must be
            // below the frame's part count.
            first += part * 6;
            end = first + 6;
        }
        return new int[] {first, end};
    }

    // part -1 draws the whole frame.
    void drawVectorSprite(Graphics g, Vector set, int x, int y, int frame, int part) {
        short[] parts = (short[]) set.elementAt(0);
        Image image = (Image) set.elementAt(2);
        int[] range = frameParts(set, frame, part);
        for (int i = range[0]; i < range[1]; i += 6) {
            g.drawRegion(image, parts[i], parts[i + 1], parts[i + 2], parts[i + 3], 0, x + parts[i + 4], y + parts[i + 5], Graphics.TOP | Graphics.LEFT);
        }
    }

    // clip is left, top, right, bottom; null draws unclipped.
    void drawVectorSpriteClip(Graphics g, Vector set, int x, int y, int frame, int part, short[] clip) {
        if (clip == null) {
            this.drawVectorSprite(g, set, x, y, frame, part);
            return;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // clipRect intersects with the current clip, so the sprite stays inside both.
        g.clipRect(clip[0], clip[1], clip[2] - clip[0], clip[3] - clip[1]);
        this.drawVectorSprite(g, set, x, y, frame, part);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    void computeFrameBounds(int x, int y, Vector set, int frame, short[] out) {
        this.computePartBounds(x, y, set, frame, out, -1);
    }

    // out is left, top, right, bottom on the screen of a part, or of the whole frame for part -1.
    void computePartBounds(int x, int y, Vector set, int frame, short[] out, int part) {
        short[] parts = (short[]) set.elementAt(0);
        int[] range = frameParts(set, frame, part);
        // Started inverted so the first part sets all four; a frame with no parts leaves left
        // above right.
        out[0] = out[1] = Short.MAX_VALUE;
        out[2] = out[3] = Short.MIN_VALUE;
        for (int i = range[0]; i < range[1]; i += 6) {
            out[0] = (short) Math.min(out[0], x + parts[i + 4]);
            out[1] = (short) Math.min(out[1], y + parts[i + 5]);
            out[2] = (short) Math.max(out[2], x + parts[i + 4] + parts[i + 2]);
            out[3] = (short) Math.max(out[3], y + parts[i + 5] + parts[i + 3]);
        }
    }

    // The set forgets its frames and image; loadFrames fills it again.
    void releaseSet(Vector set) {
        // The cached image stays in images, and loadFrames reuses it.
        set.removeAllElements();
    }

    // Keeps the first count elements of the set (the frame tables) and lets the rest go.
    void trimSet(Vector set, int count) {
        // A count of 2 keeps parts and starts, drops the image, and leaves a size that loadFrames
        // treats as not loaded.
        set.setSize(count);
    }

    // Drops the loaded images from id first on, but those whose ids are kept.
    void releaseImages(short[] kept, int first) {
        // Ids below first are always kept; a null kept spares nothing else.
        for (int id = first; id < this.images.length; id++) {
            boolean keep = false;
            for (int i = 0; kept != null && i < kept.length; i++) {
                keep |= kept[i] == id;
            }
            if (!keep) {
                this.images[id] = null;
            }
        }
    }

    // Draws the digits of text from the digit set, advance apart, ending at x when alignRight.
    void drawDigits(Graphics g, int x, int y, String text, boolean alignRight, Vector digits, int advance) {
        if (alignRight) {
            // "120" with advance 8, aligned right at x 100, starts at 76, so the last digit ends
            // at 100.
            x -= text.length() * advance;
        }
        for (int i = 0; i < text.length(); i++) {
            // Every character must be a digit; its value is the frame.
            this.drawVectorSprite(g, digits, x + i * advance, y, text.charAt(i) - '0', -1);
        }
    }

    void drawOutlinedString(String text, Graphics g, int x, int y, int anchor, int outline, int color) {
        g.setFont(this.font);
        g.setColor(outline);
        // Four one-pixel offset copies make the outline; the text in color goes on top last.
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    // Fills the table with the rows of /t<id>.txt, each a String[] of its comma-separated cells.
    void loadTable(int id, Vector table) {
        Vector lines = this.readLines("/t" + id + ".txt");
        for (int i = 0; i < lines.size(); i++) {
            // There is no quoting, so every comma splits; each row is a String[] that accessCell
            // may change in place.
            table.addElement(split((String) lines.elementAt(i), ','));
        }
    }

    // Reads (or writes value when write is set) a cell: as text into out[0] when out is given, else as a number.
    int accessCell(Vector table, int row, int column, int value, String[] out, boolean write) {
        String[] cells = (String[]) table.elementAt(row);
        if (write) {
            // Writing changes only the row in memory.
            cells[column] = String.valueOf(value);
        }
        if (out != null) {
            out[0] = cells[column];
            return 0;
        }
        // Without out, the cell must parse as an int.
        return Integer.parseInt(cells[column]);
    }

    String getString(int table, int index) {
        // The table file is read again on every call; index is the row, and column 0 holds the
        // text.
        Vector rows = new Vector();
        this.loadTable(table, rows);
        String[] out = new String[1];
        this.accessCell(rows, index, 0, 0, out, false);
        return out[0];
    }

    // An array is written as its kind, its length and its bytes.
    void writeArray(DataOutputStream out, byte[] array, int kind) throws IOException {
        out.writeByte(kind);
        // readArray reads the length as a signed short, so only arrays of up to 32767 bytes come
        // back.
        out.writeShort(array.length);
        out.write(array);
    }

    // Reads what writeArray wrote into a new array, from index offset on.
    byte[] readArray(DataInputStream in, int offset, int kind) throws IOException {
        // A wrong kind throws, so a misplaced read fails instead of taking foreign bytes.
        if (in.readByte() != kind) {
            throw new IOException("not an array of kind " + kind);
        }
        // The first offset bytes stay zero: offset 2 and length 5 give 7 bytes, with data from
        // index 2.
        byte[] array = new byte[offset + in.readShort()];
        in.readFully(array, offset, array.length - offset);
        return array;
    }
}
