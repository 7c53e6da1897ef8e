/*
 * Tests the scoring, fault, set, tournament, save, key, aiming and ball rules by building a Phone,
 * setting its canvas to exiting, and then calling GameScreen, Shot and GameCanvas methods straight
 * from the test thread. A watcher thread records which banner codes appear while an action runs,
 * so several tests check the banners as well as the points, sets, stages and ranks that result.
 * Each test builds its own Phone, and match keeps that Phone in a field so later steps can reach
 * its canvas.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

// The rules that the jobs rest on, each worked on a match that the test itself drives in place of the game thread.
public class RulesTest {
    /**
     * Set by match; the tournament test uses its canvas to build a second GameScreen that reads
     * the saved progress back.
     */
    Phone phone;

    /**
     * Starts a game on slot 0 with the given games count and tournament flag; the tests use one
     * game, or two for the point and fault rules.
     */
    GameScreen match(int games, boolean tournament) {
        this.phone = new Phone();
        GameCanvas.setExiting(this.phone.canvas, true);
        Phone.sleep(100);
        GameScreen screen = this.phone.screen();
        screen.startGame(0, games, tournament, "甲");
        return screen;
    }

    // The banners shown while the action runs.
    static List<Integer> banners(GameScreen screen, Runnable action) {
        List<Integer> seen = new ArrayList<Integer>();
        // A code is recorded only when showingBanner goes from false to true, so a banner held
        // across many polls is counted once.
        Thread watcher = new Thread(() -> {
            boolean shown = false;
            while (!Thread.currentThread().isInterrupted()) {
                if (screen.showingBanner && !shown) {
                    seen.add(screen.bannerCode);
                }
                shown = screen.showingBanner;
                Thread.yield();
            }
        });
        watcher.start();
        action.run();
        // The loop checks its interrupt flag on each pass, so interrupting it ends the sampling
        // once the action has returned.
        watcher.interrupt();
        return seen;
    }

    // A rally point ends: side 1 the human's ball, 2 the computer's.
    static void rally(Shot shot, int side, boolean out, boolean net) {
        shot.side = (byte) side;
        // With served cleared, finishTurn treats the ball as a rally ball, not a serve, so out and
        // net give the point to the other side.
        shot.served = false;
        shot.finishTurn(out, net, false);
    }

    @Test
    public void pointsAreCalledServerFirstThroughDeuceAndAdvantageToTheGame() {
        GameScreen screen = match(2, false);
        // The human wins the first point: one banner, code -1, with the server's score first, 15
        // to 0.
        List<Integer> seen = banners(screen, () -> rally(screen.shot, 1, false, false));
        assertEquals("[-1]", seen.toString());
        assertArrayEquals(new int[] {15, 0}, screen.bannerValues);
        // Both sides at 3 is deuce; a point to the human gives the advantage banner 4 and leaves
        // the human at 4.
        screen.player.points = 3;
        screen.opponent.points = 3;
        assertTrue(banners(screen, () -> rally(screen.shot, 1, false, false)).contains(4));
        assertEquals(4, screen.player.getPoints());
        // A point to the computer from advantage brings back deuce, banner 3, with both sides at
        // 3.
        assertEquals("[3]", banners(screen, () -> rally(screen.shot, 2, false, false)).toString());
        assertEquals(3, screen.player.getPoints());
        assertEquals(3, screen.opponent.getPoints());
        // From deuce the human needs two points in a row: the first gives advantage, the second
        // wins the game, resets both scores and ends the human's turn to serve.
        rally(screen.shot, 1, false, false);
        rally(screen.shot, 1, false, false);
        assertEquals(1, screen.setScores[0][0]);
        assertEquals(0, screen.player.getPoints());
        assertEquals(0, screen.opponent.getPoints());
        assertTrue(!screen.playerTurn);
    }

    @Test
    public void faultsDoubleFaultsOutNetAndVolleyedServes() {
        GameScreen screen = match(2, false);
        Shot shot = screen.shot;
        shot.served = true;
        shot.side = 1;
        // A first serve out is a fault, banner 9: the faults count goes to 1 and no point is
        // given.
        assertEquals("[9]", banners(screen, () -> shot.finishTurn(true, false, false)).toString());
        assertEquals(1, screen.player.faults);
        assertEquals(0, screen.opponent.getPoints());
        shot.served = true;
        shot.side = 1;
        // A second serve out is a double fault, banner 10: the point goes to the computer and the
        // faults count goes back to 0.
        assertTrue(banners(screen, () -> shot.finishTurn(true, false, false)).contains(10));
        assertEquals(1, screen.opponent.getPoints());
        assertEquals(0, screen.player.faults);
        // The human's rally ball landing out gives banner 6 and the point to the computer.
        assertTrue(banners(screen, () -> rally(shot, 1, true, false)).contains(6));
        assertEquals(2, screen.opponent.getPoints());
        // The computer's ball into the net gives banner 8 and the point to the human.
        assertTrue(banners(screen, () -> rally(shot, 2, false, true)).contains(8));
        assertEquals(1, screen.player.getPoints());
        shot.served = true;
        shot.side = 2;
        // The computer's serve, finished with the third flag set, gives banner 16 and the point to
        // the human.
        assertTrue(banners(screen, () -> shot.finishTurn(false, false, true)).contains(16));
        assertEquals(2, screen.player.getPoints());
        // a fault, the point played on the second serve: the next point's fault is a first fault again
        shot.served = true;
        shot.side = 1;
        shot.finishTurn(true, false, false);
        rally(shot, 1, false, false);
        shot.served = true;
        shot.side = 1;
        assertTrue(banners(screen, () -> shot.finishTurn(true, false, false)).contains(9));
        // This fault is a first fault again, so the computer's score stays at 2.
        assertEquals(2, screen.opponent.getPoints());
    }

    @Test
    public void setAndMatchPointsAndTwoSetsWinTheMatch() {
        GameScreen screen = match(1, false);
        // Before any set is won, the human's set point shows banner 12.
        assertEquals("[12]", banners(screen, () -> screen.checkSetPoint((byte) 1)).toString());
        // Each applyMove here closes a one-game set, one for each side, as currentSet shows, so
        // the sets stand at one each.
        screen.applyMove((byte) 1);
        assertEquals(1, screen.currentSet);
        screen.applyMove((byte) -1);
        assertEquals(2, screen.currentSet);
        // At one set each the computer's chance is a match point, banner 13, and the match is not
        // yet over.
        assertEquals("[13]", banners(screen, () -> screen.checkSetPoint((byte) -1)).toString());
        assertTrue(!screen.finished);
        // A second set to the human wins the match with banner 15; outside a tournament the last
        // action is 0.
        assertTrue(banners(screen, () -> screen.applyMove((byte) 1)).contains(15));
        assertTrue(screen.finished);
        assertEquals(0, screen.getLastAction());
    }

    @Test
    public void tournamentWinsLossesStagesAndSeasons() {
        GameScreen screen = match(1, true);
        // Two sets won in a tournament give last action 1 and stage result 1 while the stage stays
        // 0.
        screen.applyMove((byte) 1);
        screen.applyMove((byte) 1);
        assertEquals(1, screen.getLastAction());
        assertEquals(1, screen.stageResults[0]);
        assertEquals(0, screen.stage);

        // With that stage's result set to 2 beforehand, another win gives last action 2, moves to
        // stage 1 and marks opponent 0 with -1.
        screen.stageResults[0] = 2;
        screen.startGame(0, 1, true, "甲");
        screen.applyMove((byte) 1);
        screen.applyMove((byte) 1);
        assertEquals(2, screen.getLastAction());
        assertEquals(1, screen.stage);
        assertEquals(-1, screen.opponents[0]);

        // A win at stage 4 is saved at once: a new GameScreen on the same canvas loads it and
        // reads result 1 for that stage.
        screen.stage = 4;
        screen.startGame(0, 1, true, "甲");
        screen.applyMove((byte) 1);
        screen.applyMove((byte) 1);
        GameScreen saved = new GameScreen(this.phone.canvas, 0);
        assertTrue(saved.loadProgress(true));
        assertEquals(1, saved.stageResults[4]);
        screen.startGame(0, 1, true, "甲");
        // Losing two sets shows banner 18, gives last action 3 and puts stage 0 and level 1 back.
        assertTrue(banners(screen, () -> {
            screen.applyMove((byte) -1);
            screen.applyMove((byte) -1);
        }).contains(18));
        assertEquals(3, screen.getLastAction());
        assertEquals(0, screen.stage);
        assertEquals(1, screen.level);
    }

    @Test
    public void seasonRankCrownsAChampionAndRanksALoser() {
        Phone phone = new Phone();
        GameScreen loser = phone.screen();
        // With no stage results set, the screen's rank comes out at 300.
        loser.computeResult();
        assertEquals(300, loser.rank);
        GameScreen champion = new GameScreen(phone.canvas, 0);
        // A result of 3 in every one of the five stages gives rank 1 and sets the champion flag.
        champion.stageResults = new byte[] {3, 3, 3, 3, 3};
        champion.computeResult();
        assertEquals(1, champion.rank);
        assertTrue(champion.champion);
    }

    @Test
    public void recordsReadBackWhatWasWritten() throws Exception {
        Phone phone = new Phone();
        GameScreen screen = phone.screen();
        screen.options = new byte[] {1, 0, 0};
        screen.stats = new byte[] {61, 62, 63, 64, 65};
        phone.canvas.playerName = "乙";
        screen.level = 3;
        screen.stage = 2;
        screen.totalScore = 140;
        assertTrue(screen.saveProgress(0));
        assertTrue(screen.saveRecord());
        // The name is cleared so the assertion below shows that building a new GameScreen reads
        // the saved name, options and stats back.
        phone.canvas.playerName = "";
        GameScreen again = new GameScreen(phone.canvas, 0);
        assertArrayEquals(screen.options, again.options);
        assertArrayEquals(screen.stats, again.stats);
        assertEquals("乙", phone.canvas.playerName);
        assertTrue(again.loadProgress(true));
        assertEquals(3, again.level);
        assertEquals(2, again.stage);
        assertEquals(140, again.totalScore);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        phone.canvas.writeArray(out, new byte[] {-1, 7, 0}, 3);
        // The byte written after the array shows that readArray takes exactly three bytes and
        // leaves the next one in the stream.
        out.writeByte(42);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertArrayEquals(new byte[] {-1, 7, 0}, phone.canvas.readArray(in, 0, 3));
        assertEquals(42, in.readByte());
    }

    @Test
    public void keysAreHeldUntilReleasedAndPolledOnceAPress() {
        GameCanvas canvas = new Phone().canvas;
        canvas.keyPressed(Phone.LEFT);
        assertEquals(Phone.LEFT, canvas.pollKey());
        // A press is returned once; the next poll gives 0 while the key is still held.
        assertEquals(0, canvas.pollKey());
        canvas.keyPressed(Phone.FIRE);
        // clearKeys drops the held FIRE, so it only polls again after a release and a new press.
        canvas.clearKeys();
        assertEquals(0, canvas.pollKey());
        canvas.keyReleased(Phone.FIRE);
        canvas.keyPressed(Phone.FIRE);
        assertEquals(Phone.FIRE, canvas.pollKey());
        // nextRandom with 0 is expected to return 0.
        assertEquals(0, canvas.nextRandom(0));
    }

    @Test
    public void framesTheMatchCounts() {
        GameScreen screen = match(1, false);
        assertEquals(12, GameCanvas.getFrameCount(screen.messageSprites));
        assertTrue(GameCanvas.getFrameCount(screen.serveSprites) >= 10);
        assertTrue(GameCanvas.getFrameCount(screen.opponentServeSprites) >= 10);
        assertEquals(12, GameCanvas.getFrameCount(screen.meterSprites));
        assertEquals("获胜！", this.phone.canvas.getString(14, 15));
    }

    @Test
    public void aimKeysKeepTheServeInTheServiceBox() {
        GameScreen screen = match(1, false);
        // In state 5 with aiming on, five presses of key 55 are expected to leave aim[1] at 46, so
        // the serve aim stops there and does not move further.
        screen.player.setState(5);
        screen.player.setAim(true, true);
        for (int i = 0; i < 5; i++) {
            screen.player.handleKey(55);
        }
        assertEquals(46, screen.player.aim[1]);
    }

    @Test
    public void ballBouncesWhereTheCursorShowedAndABounceInWinsAtEitherSide() {
        GameScreen screen = match(1, false);
        Shot shot = screen.shot;
        screen.opponent.firstShot = false;
        // The computer hits toward the point 0, -120; after up to 400 updates the first bounce
        // must lie exactly where the landing cursor showed.
        shot.hit(screen.opponent.posX, screen.opponent.posY, 35, screen.opponent, new int[] {0, -120});
        for (int i = 0; i < 400 && shot.bounceCount == 0; i++) {
            shot.update(false);
        }
        assertArrayEquals(shot.landing, shot.bouncePos);
        // the human's ball bounced in and runs out at the left, as at the right, before the computer reaches it
        shot.side = 1;
        shot.served = false;
        // The human's ball has already bounced once and is moving left past the side line at x
        // -15950, so within ten updates the point must end with side 0 and go to the human.
        shot.bounceCount = 1;
        shot.posX = -15950;
        shot.posY = 5000;
        shot.posZ = 2000;
        shot.velX = -300;
        shot.velY = 200;
        shot.velZ = 500;
        for (int i = 0; i < 10 && shot.side != 0; i++) {
            shot.update(true);
        }
        assertEquals(1, screen.player.getPoints());
        assertEquals(0, screen.opponent.getPoints());
    }

    @Test
    public void computerRunsToTheBallItMustReturn() {
        GameScreen screen = match(1, false);
        // After the human serves toward -39, 92, the computer's plan puts it in mode 15.
        screen.shot.serve(screen.player.posX, screen.player.posY, 35, screen.player, new int[] {-39, 92});
        screen.opponent.planAi();
        assertEquals(15, screen.opponent.mode);
    }

    @Test
    public void roundingAndRoots() {
        // The cases agree with dividing by 10 to the second argument and rounding to nearest: 15
        // with 1 gives 2, -14 gives -1, 2501 with 3 gives 3.
        assertEquals(2, GameScreen.roundTo(15, 1));
        assertEquals(-1, GameScreen.roundTo(-14, 1));
        assertEquals(3, GameScreen.roundTo(2501, 3));
        // bisectRoot of 10000 must land within 1 of 100, and of -10000 within 1 of -100, so
        // negative input gives a negative root.
        assertTrue(Math.abs(GameScreen.bisectRoot(10000) - 100) <= 1);
        assertTrue(Math.abs(GameScreen.bisectRoot(-10000) + 100) <= 1);
    }
}
