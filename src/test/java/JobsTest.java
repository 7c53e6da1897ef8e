/*
 * Drives each game job from outside through Phone, pressing keys and commands through the
 * emulator's display and waiting on polled conditions with time limits. The tests read GameScreen
 * and GameCanvas fields directly to check the effects. They cover pausing, a full exhibition
 * match, a tournament moving between matches and seasons, progress and settings kept in an on-disk
 * record store across restarts, the in-game menu, the score table's colours, sounds, and the
 * portal and exit commands. Because GameScreen's menu flags are static, the tests depend on each
 * match leaving them cleared.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.ui.Message;

// One test a job of shared/jobs.md, each through CatMID as MicroEmulator starts it.
public class JobsTest {
    /**
     * Four minutes is the upper limit for a whole match played through playUntil.
     */
    static final int MATCH_MS = 240000;

    @Test
    public void startShowsTheFirstScreenAndPausingPausesTheGame() throws Exception {
        Phone phone = new Phone();
        phone.start(phone.config.exhibitionCommand);
        MIDletAccess access = MIDletBridge.getMIDletAccess(phone.midlet);
        // Pausing through the MIDlet must set the canvas's paused flag, so the frame counter has
        // to stay still for 300 ms.
        access.pauseApp();
        assertTrue(phone.canvas.paused);
        int frame = phone.screen().frameState[0];
        Phone.sleep(300);
        assertEquals(frame, phone.screen().frameState[0]);
        access.startApp();
        assertFalse(phone.canvas.paused);
        // After resuming, the counter must pass the value it held when paused.
        Phone.waitFor("the game to go on", () -> phone.screen().frameState[0] > frame, 2000);
        Phone.sleep(200);
        assertTrue(phone.current() == phone.canvas);
    }

    @Test
    public void exhibitionMatchIsPlayedToItsEndAndBack() {
        Phone phone = new Phone();
        // Court index 1 and games index 0 must arrive as courtType 1 and gamesToWin 1, because
        // startMatch adds one to the games index.
        phone.config.courtChoice.setSelectedIndex(1, true);
        phone.config.gamesChoice.setSelectedIndex(0, true);
        // With option 0 on, playUntil's returnOnce presses can make the human run and swing at the
        // computer's balls.
        phone.screen().options[0] = 1;
        phone.start(phone.config.exhibitionCommand);
        GameScreen screen = phone.screen();
        assertEquals(1, screen.courtType);
        assertEquals(1, screen.gamesToWin);
        assertTrue(screen.player.getName() + " VS " + screen.opponent.getName(), screen.player.getName().equals("玩家"));
        // The match plays until the form comes back, so endMatch must take an exhibition straight
        // to the first screen.
        phone.playUntil(() -> phone.current() == phone.config, true, MATCH_MS);
        assertTrue(phone.humanReturned);
        assertTrue(phone.computerReturned);
        assertTrue(phone.computerServed);
        assertTrue(phone.banners.toString(), phone.banners.contains(-1));
        assertTrue(phone.banners.toString(), phone.banners.contains(15) || phone.banners.contains(18));
        // With one game a set, the winner must hold two sets as sets() counts them.
        assertEquals(2, Math.max(sets(screen, 0), sets(screen, 1)));
        assertTrue(screen.finished);
    }

    /**
     * Counts the rows of setScores where this side reached gamesToWin; with gamesToWin 1, a set
     * won 1 to 0 counts once.
     */
    static int sets(GameScreen screen, int side) {
        int won = 0;
        for (int i = 0; i < screen.setScores.length; i++) {
            won += screen.setScores[i][side] == screen.gamesToWin ? 1 : 0;
        }
        return won;
    }

    @Test
    public void tournamentGoesFromMatchToMatchAndSeasonToSeason() {
        Phone phone = new Phone();
        phone.config.gamesChoice.setSelectedIndex(0, true);
        phone.start(phone.config.newTournamentCommand);
        GameScreen screen = phone.screen();
        assertTrue(screen.tournament);
        assertEquals(60, screen.stats[0]);
        // The first match counts as over once the stage moves or its stage result is recorded.
        phone.playUntil(() -> screen.stage == 1 || screen.stageResults[0] > 0, false, MATCH_MS);
        phone.awaitMatch();
        // A fresh screen that loads the saved progress must see the same stage, which shows that
        // progress is stored between matches.
        GameScreen saved = new GameScreen(phone.canvas, 0);
        assertTrue(saved.loadProgress(true));
        assertEquals(screen.stage, saved.stage);
        // the last stage: its end is the season's end
        screen.stage = 4;
        screen.stageResults[4] = 2;
        List<String> shown = new ArrayList<String>();
        // Besides its condition, the lambda records the text of every Alert shown while playing,
        // to catch the season alert from endMatch.
        phone.playUntil(() -> {
            if (phone.current() instanceof Alert) {
                shown.add(((Alert) phone.current()).getString());
            }
            return screen.level == 1 && phone.playing();
        }, false, MATCH_MS);
        assertFalse(shown.isEmpty());
        // The first alert must name the rank that computeResult set.
        assertTrue(shown.get(0), shown.get(0).contains("第" + screen.rank + "名"));
        // After saveProgress(0) and the reload in endMatch, the season starts again from stage 0
        // with the last stage's result cleared.
        assertEquals(0, screen.stage);
        assertEquals(0, screen.stageResults[4]);
    }

    @Test
    public void tournamentContinuesAfterTheGameWasClosed() throws Exception {
        Phone phone = new Phone(Phone.onDisk("continue"));
        // nothing to continue: the store is closed again
        phone.command(phone.config.continueCommand);
        // RecordStore.deleteRecordStore fails on a store that is still open, so this also relies
        // on the failed continue having closed it.
        RecordStore.deleteRecordStore("s");
        phone.start(phone.config.newTournamentCommand);
        // The stage and level set here must be saved when the match is quit and the MIDlet exits.
        phone.screen().stage = 3;
        phone.screen().level = 2;
        quit(phone);
        phone.command(phone.config.exitCommand);
        Phone.waitFor("the MIDlet to end", () -> CatMID.instance == null, 5000);

        // This start does not go through onDisk, so the folder written by the first run is kept.
        Phone again = new Phone("--rms", "file", "--id", "continue");
        again.start(again.config.continueCommand);
        assertTrue(again.screen().tournament);
        assertEquals(3, again.screen().stage);
        assertEquals(2, again.screen().level);
    }

    // In-game menu, row 3, quit and confirm.
    static void quit(Phone phone) {
        phone.press(Phone.LEFT_SOFT);
        // Presses DOWN at most four times, stopping on row 3 whatever row the menu opens on.
        for (int i = 0; i < 4 && phone.screen().menuIndex != 3; i++) {
            phone.press(Phone.DOWN);
        }
        phone.press(Phone.FIRE);
        assertTrue(GameScreen.inExitPrompt);
        // Left soft confirms the prompt, and since getLastAction is then negative, endMatch
        // returns to the form.
        phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the first screen", () -> phone.current() == phone.config, 5000);
    }

    @Test
    public void inGameMenuResumesSwitchesOptionsScrollsHelpAndQuits() throws Exception {
        Phone phone = new Phone();
        phone.start(phone.config.exhibitionCommand);
        GameScreen screen = phone.screen();
        phone.press(Phone.LEFT_SOFT);
        assertTrue(GameScreen.inMenu);
        // Fire on the menu's opening row resumes the match.
        phone.press(Phone.FIRE);
        assertFalse(GameScreen.inMenu);

        phone.press(Phone.LEFT_SOFT);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        assertTrue(screen.inOptions);
        byte run = screen.options[0];
        // LEFT flips option 0 between 0 and 1.
        phone.press(Phone.LEFT);
        assertEquals(1 - run, screen.options[0]);
        // Painting into an image runs the options drawing code without waiting for a repaint.
        paint(phone);
        phone.press(Phone.FIRE);
        assertFalse(screen.inOptions);

        // After the options close, the menu shows again, and DOWN then FIRE opens help.
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        assertTrue(GameScreen.inHelp);
        // Help must be longer than the lines it shows, so two DOWN presses scroll it to 2 and one
        // UP back to 1.
        assertTrue(screen.totalLines > screen.visibleLines);
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        assertEquals(2, screen.scrollTop);
        phone.press(Phone.UP);
        assertEquals(1, screen.scrollTop);
        paint(phone);
        phone.press(Phone.LEFT_SOFT);
        assertTrue(GameScreen.inMenu);

        phone.press(Phone.UP);
        phone.press(Phone.FIRE);
        assertTrue(GameScreen.inExitPrompt);
        // Right soft backs out of the prompt to the menu, and a second right soft leaves the menu.
        phone.press(Phone.RIGHT_SOFT);
        assertTrue(GameScreen.inMenu);
        phone.press(Phone.RIGHT_SOFT);
        assertFalse(GameScreen.inMenu);
        quit(phone);
        // Quitting leaves the last action at -1.
        assertEquals(-1, screen.getLastAction());
    }

    // Paints the canvas as the phone does, into an image the size of the screen.
    static Image paint(Phone phone) {
        Image image = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        phone.canvas.paint(image.getGraphics());
        return image;
    }

    @Test
    public void scoreTableShowsWhoServes() {
        Phone phone = new Phone();
        phone.start(phone.config.exhibitionCommand);
        GameScreen screen = phone.screen();
        // Right soft opens the score table, and the test waits for its step 2 before reading
        // pixels.
        phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the table", () -> screen.showingTable && screen.tableStep == 2, 2000);
        int[] pixel = new int[1];
        // The corner pixels of table cells 11 and 12 are compared with two fixed colours.
        paint(phone).getRGB(pixel, 0, 1, screen.tableBounds[11][0], screen.tableBounds[11][1] - 0, 1, 1);
        assertEquals(0x4060a0, pixel[0] & 0xffffff);
        paint(phone).getRGB(pixel, 0, 1, screen.tableBounds[12][0], screen.tableBounds[12][1], 1, 1);
        assertEquals(0x203050, pixel[0] & 0xffffff);
        // A second right soft closes the table and play resumes.
        phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the match", phone::playing, 2000);
    }

    @Test
    public void optionsAndNameAreKeptAcrossRuns() throws Exception {
        Phone phone = new Phone(Phone.onDisk("settings"));
        phone.config.nameField.setString("小明");
        phone.start(phone.config.exhibitionCommand);
        // Option 1 is flipped through the menu: DOWN to the options row, FIRE, DOWN to option 1,
        // LEFT, FIRE to close.
        byte cursor = phone.screen().options[1];
        phone.press(Phone.LEFT_SOFT);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.press(Phone.DOWN);
        phone.press(Phone.LEFT);
        phone.press(Phone.FIRE);
        assertEquals(1 - cursor, phone.screen().options[1]);
        // Right soft closes the menu so that quit can open it again from the start.
        phone.press(Phone.RIGHT_SOFT);
        quit(phone);
        phone.command(phone.config.exitCommand);
        Phone.waitFor("the MIDlet to end", () -> CatMID.instance == null, 5000);

        Phone again = new Phone("--rms", "file", "--id", "settings");
        // A restart on the same folder must show the typed name and the flipped option.
        assertEquals("小明", again.config.nameField.getString());
        assertEquals(1 - cursor, again.screen().options[1]);
        // the settings read, their store is closed again
        RecordStore.deleteRecordStore("s");
    }

    @Test
    public void soundsPlayUnlessSilenced() throws Exception {
        Phone phone = new Phone();
        // On the first screen, sound 0 must be playing, because GameConfig's constructor called
        // playTheme.
        assertEquals(0, GameScreen.currentSound);
        assertEquals(javax.microedition.media.Player.STARTED, phone.screen().soundPlayer.getState());
        phone.start(phone.config.exhibitionCommand);
        GameScreen screen = phone.screen();
        // Once a match starts, the theme player must be gone or stopped, and sound 1 must follow
        // during play.
        assertTrue(screen.soundPlayer == null || screen.soundPlayer.getState() != javax.microedition.media.Player.STARTED);
        phone.playUntil(() -> GameScreen.currentSound == 1, false, 20000);
        screen.playWin();
        assertEquals(2, GameScreen.currentSound);
        screen.playLose();
        assertEquals(3, GameScreen.currentSound);
        screen.playWula(1);
        assertEquals(4, GameScreen.currentSound);
        // With option 2 at 0, playTheme and playPunch change nothing, so the current sound stays
        // at 4.
        screen.options[2] = 0;
        screen.playTheme();
        screen.playPunch();
        assertEquals(4, GameScreen.currentSound);
    }

    @Test
    public void moreGamesAndExitOpenThePortalAndExitEnds() {
        List<String> requests = new ArrayList<String>();
        // The listener collects the text of each emulator message, which includes each page the
        // MIDlet asks the platform to open.
        Message.addListener((level, title, text, throwable) -> requests.add(text));
        Phone phone = new Phone();
        // The portal command makes exactly one request.
        phone.command(phone.config.moreCommand);
        Phone.waitFor("the portal", () -> requests.size() == 1, 5000);
        assertTrue(requests.get(0), requests.get(0).endsWith("http://portal.example/cms/go/jpgd"));
        assertNotNull(CatMID.instance);
        // Exit makes a second request, ends the MIDlet and leaves no sound player.
        phone.command(phone.config.exitCommand);
        Phone.waitFor("the MIDlet to end", () -> CatMID.instance == null, 5000);
        assertEquals(2, requests.size());
        assertNull(phone.screen().soundPlayer);

        // a phone that can open no page still exits
        Phone failing = new Phone();
        MicroEmulator host = MIDletBridge.getMicroEmulator();
        // A proxy emulator makes platformRequest throw ConnectionNotFoundException and hands every
        // other call to the real host.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(), new Class<?>[] {MicroEmulator.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("platformRequest")) {
                        throw new ConnectionNotFoundException(String.valueOf(args[0]));
                    }
                    return method.invoke(host, args);
                }));
        failing.command(failing.config.exitCommand);
        Phone.waitFor("the MIDlet to end", () -> CatMID.instance == null, 5000);
    }
}
