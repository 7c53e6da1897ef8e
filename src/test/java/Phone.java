import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts CatMID in MicroEmulator's Headless host, as the emulator starts it, and works its keys and commands.
class Phone {
    /**
     * Key codes as the Headless display takes them.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    CatMID midlet;
    GameCanvas canvas;
    GameConfig config;
    Set<Integer> banners = new HashSet<Integer>();
    boolean computerReturned;
    boolean computerServed;
    boolean humanReturned;

    // args go before the MIDlet's class: "--rms", "file", "--id", name keep the records on disk across starts.
    Phone(String... args) {
        // Cleared so a MIDlet from an earlier run is not taken for this one.
        CatMID.instance = null;
        String[] all = new String[args.length + 2];
        // The system class loader makes the MIDlet's classes the test's own, so fields like
        // CatMID.instance and GameScreen's statics are shared.
        all[0] = "--usesystemclassloader";
        System.arraycopy(args, 0, all, 1, args.length);
        all[all.length - 1] = "CatMID";
        Headless.main(all);
        this.midlet = CatMID.instance;
        this.canvas = this.midlet.gameCanvas;
        this.config = this.midlet.menuScreen;
        waitFor("the first screen", () -> current() == this.config, 5000);
    }

    // The arguments that keep the records in a folder of their own, emptied first.
    static String[] onDisk(String id) {
        // Wiped so each run with this id starts with an empty store.
        delete(new File(System.getProperty("user.home"), ".microemulator/" + id));
        return new String[] {"--rms", "file", "--id", id};
    }

    static void delete(File file) {
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            // Contents go first, since a folder must be empty to delete.
            delete(files[i]);
        }
        file.delete();
    }

    GameScreen screen() {
        return this.canvas.screen;
    }

    Displayable current() {
        return Display.getDisplay(this.midlet).getCurrent();
    }

    DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(this.midlet).getDisplayAccess();
    }

    void command(Command command) {
        // Works as a user's choice on the current screen.
        display().commandAction(command, current());
    }

    // Starts a match from the first screen.
    void start(Command command) {
        command(command);
        awaitMatch();
    }

    // Waits for a match's VS banner, then for play.
    void awaitMatch() {
        waitFor("the VS banner", () -> current() == this.canvas && screen().showingBanner && screen().bannerCode == 17, 10000);
        waitFor("the match", this::playing, 5000);
    }

    boolean playing() {
        GameScreen screen = screen();
        return screen.player != null && !screen.finished && !screen.showingBanner && !screen.showingTable;
    }

    void press(int key) {
        // Held 150 ms, about three 50 ms ticks, so the engine's tick sees the key.
        display().keyPressed(key);
        sleep(150);
        display().keyReleased(key);
        sleep(120);
    }

    // Fire shows the power meter, fire again serves.
    void serve() {
        press(FIRE);
        sleep(200);
        press(FIRE);
    }

    // Plays on until done: serves when the human is to serve; with returnOnce, runs and swings at the computer's balls
    // (option 0 on) until the human has returned one.
    void playUntil(Condition done, boolean returnOnce, int ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the match did not end in " + ms + " ms");
            }
            GameScreen screen = screen();
            Shot shot = screen.shot;
            Player2 human = screen.player;
            if (screen.showingBanner) {
                this.banners.add(screen.bannerCode);
            } else if (human != null && shot != null && !screen.finished) {
                // These flags only ever turn true; side 2 is the computer's.
                this.computerServed |= shot.side == 2 && shot.served;
                this.computerReturned |= shot.side == 2 && !shot.served;
                this.humanReturned |= screen.returns > 0;
                // Human state 10 on the player's turn is taken as ready to serve.
                if (human.state == 10 && screen.playerTurn) {
                    serve();
                } else if (returnOnce && !this.humanReturned && shot.side == 2 && human.state <= 4) {
                    press(FIRE);
                }
            }
            sleep(20);
        }
    }

    static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of polling on.
            throw new RuntimeException(e);
        }
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(String what, Condition condition, int ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited " + ms + " ms for " + what);
            }
            sleep(20);
        }
    }
}
