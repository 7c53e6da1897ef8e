/*
 * Runs one tennis-style match on a MIDP canvas, plus the menu, help, exit prompt and options
 * screens around it. startGame loads sprite sets through the canvas, builds the two Player2
 * objects and the Shot and creates setScores, so it must run before tick or paint use them; tick
 * then advances players and shot, applyMove turns won games into set, match and tournament
 * progress, and finishGame saves to a RecordStore and frees sprites. Banners, the score table,
 * options and menu run as blocking loops that poll keys, sleep 50 ms and request repaints, while
 * paint picks what to draw from the flags they set. Every sound shares one Player field.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class GameScreen
{
  protected GameCanvas canvas;
  
  /**
   * Three on/off flags flipped in runOptions: index 1 gates drawCursor, index 2 gates every play
   * method, and leaving options with index 2 at 0 stops the current sound.
   */
  byte[] options = { 0, 1, 1 };
  boolean champion = false;
  /**
   * Three distinct rows of table 0, the rivals of the current stage; a negative first entry means
   * none are chosen yet, so setupSprites draws a fresh set with randomDistinct(3).
   */
  byte[] opponents = { -1, -1, -1 };
  /**
   * Checked in finishRound: above 2 it triggers the wula clip.
   */
  int streak;
  boolean idle = false;
  short[] backdropBounds = new short[4];
  Vector backgroundSprites = new Vector();
  Vector readySprites = new Vector();
  Vector idleSprites = new Vector();
  Vector opponentIdleSprites = new Vector();
  Vector runRightSprites = new Vector();
  Vector opponentRunRightSprites = new Vector();
  Vector runLeftSprites = new Vector();
  Vector opponentRunLeftSprites = new Vector();
  Vector runUpDownSprites = new Vector();
  Vector serveSprites = new Vector();
  Vector opponentRunUpDownSprites = new Vector();
  Vector opponentServeSprites = new Vector();
  Vector smashSprites = new Vector();
  Vector opponentSmashSprites = new Vector();
  Vector forehandSprites = new Vector();
  Vector backhandSprites = new Vector();
  Vector sideStepSprites = new Vector();
  Vector opponentForehandSprites = new Vector();
  Vector opponentBackhandSprites = new Vector();
  Vector opponentSideStepSprites = new Vector();
  Vector spareSprites = new Vector();
  Vector overlaySprites = new Vector();
  Vector meterSprites = new Vector();
  Vector extraSprites = new Vector();
  Vector ballSprites = new Vector();
  Vector tableSprites = new Vector();
  Vector messageSprites = new Vector();
  Vector bannerSprites = new Vector();
  Vector menuSprites = new Vector();
  Vector optionSprites = new Vector();
  Vector cursorSprites = new Vector();
  Vector helpSprites = new Vector();
  Vector sprites29 = new Vector();
  /**
   * Games won per set, indexed [set][side] with side 0 the player and side 1 the opponent;
   * startGame allocates it as three sets of two.
   */
  byte[][] setScores = null;
  int gamesToWin;
  int totalScore = 0;
  int[] counters = new int[2];
  Player2 player;
  Player2 opponent;
  /**
   * True while the player serves; applyMove flips it after every decided game and setupSprites
   * uses it to pick which side calls switchSide first.
   */
  boolean playerTurn = false;
  /**
   * Tournament stage, used to index stageResults; applyMove wraps it back to 0 once it passes 4,
   * raising level instead.
   */
  byte stage;
  byte level;
  int rank = 150;
  byte selection = -1;
  /**
   * Five raw skill values; setupSprites divides each by ten with roundTo before handing them to
   * the player, so 70 becomes 7 and 64 becomes 6.
   */
  byte[] stats = { 70, 70, 70, 70, 70 };
  /**
   * Only index 2 is written here: finishRound counts points the player won while having no faults.
   */
  int[] tallies = new int[5];
  boolean finished;
  Shot shot;
  int score;
  int lastResult;
  boolean drawHint;
  int shakeAmount;
  int returns;
  private String storeName = "s";
  protected Vector messages;
  protected String playerName = "玩家";
  /**
   * Repaint-needed bits: starts with the low seven set, refreshPlayers ORs in bits 0 and 1, tick
   * requests a repaint while any bit is set, and paint clears it after drawing play.
   */
  protected byte dirtyFlags = 127;
  /**
   * Slot 0 counts ticks and drives the cursor animation; slots 1 and 2 are bit fields accessed
   * only through packedValue.
   */
  protected int[] frameState = new int[3];
  private boolean loading = false;
  String pendingMessage = null;
  int delay = 0;
  boolean inOptions = false;
  int optionIndex = 0;
  int lastKey = 0;
  /**
   * These mode flags are static, so they persist across GameScreen instances and are shared by all
   * of them.
   */
  static boolean inMenu = false;
  static boolean inHelp;
  static boolean inExitPrompt;
  static boolean soundReady;
  static int staticCount;
  static int staticValue;
  static boolean bonusActive;
  static int bonusKind;
  static int bonusTimer;
  static boolean showDots;
  static int fadeFrames;
  static int dotTimer;
  int menuIndex = 0;
  /**
   * Per-stage win counts in a tournament; values stay 0..3 because a third win advances the stage,
   * which keeps them valid as indexes into opponents in setupSprites and into stagePoints in
   * computeResult.
   */
  byte[] stageResults = new byte[5];
  /**
   * Snapshot of stageResults that saveProgress writes; loadProgress reads it back into
   * stageResults, not into this array.
   */
  byte[] savedResults = new byte[5];
  /**
   * Outcome code for the caller: 0 after startGame, 1 a tournament match won, 2 the stage
   * advanced, 3 the level advanced, -1 the player quit from the exit prompt.
   */
  byte lastAction = 0;
  short[] leftBounds = new short[4];
  short[] rightBounds = new short[4];
  /**
   * Thirteen slots, but setupSprites fills only 1..12; slot 0 stays null and drawTable never reads
   * it.
   */
  short[][] tableBounds = new short[13][];
  int currentSet = 0;
  boolean tournament = false;
  boolean showCursor = false;
  int courtType = 0;
  int resultSum = 0;
  String[] rivalNames = new String[5];
  int settingsRecordId = 1;
  /**
   * -1 means no progress record exists yet, so saveProgress adds one and loadProgress returns
   * false.
   */
  int progressRecordId = -1;
  boolean busy = false;
  /**
   * Banner position in pixels, advanced by a quarter screen width per step; drawBanner shows
   * content once it reaches the screen width.
   */
  int slideOffset = 0;
  int slideStep = 1;
  int waitCount = 0;
  int bannerCode = 0;
  boolean showingBanner = false;
  int[] bannerValues;
  boolean showingTable = false;
  /**
   * Animation step of the score table, 0..4, advanced by showTable and used by drawTable both as
   * the frame index and to pick the vertical lift.
   */
  int tableStep = 0;
  boolean backgroundDrawn = false;
  public int scrollTop = 0;
  public int visibleLines = 0;
  public int totalLines = 0;
  int[] cursorOffset = new int[2];
  Player soundPlayer = null;
  /**
   * Static index (0..4) of the clip soundPlayer holds, letting each play method skip restarting a
   * clip that is already playing.
   */
  static int currentSound = -1;
  private InputStream soundStream = null;
  
  public GameScreen(GameCanvas canvas, int mode)
  {
    this.canvas = canvas;
    this.messages = new Vector();
    // Reads saved settings at construction; on an empty store loadRecord writes the defaults
    // instead.
    loadRecord();
  }
  
  public void drawBackdrop(Graphics g, short[] clip)
  {
    this.canvas.drawVectorSpriteClip(g, this.backgroundSprites, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 0, -1, clip);
    // During normal play overlay parts 0 and 2 are drawn; while the score table shows only part 1;
    // in help no overlay at all.
    if ((!inHelp) && (!this.showingTable))
    {
      this.canvas.drawVectorSprite(g, this.overlaySprites, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 8, 0);
      this.canvas.drawVectorSprite(g, this.overlaySprites, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 8, 2);
    }
    else if (this.showingTable)
    {
      this.canvas.drawVectorSprite(g, this.overlaySprites, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 8, 1);
    }
  }
  
  /**
   * Returns count values from nextRandom(20) with no repeats; callers ask for 3 and 5. A count
   * larger than the number of distinct values nextRandom(20) can return would keep the inner loop
   * redrawing without end.
   */
  byte[] randomDistinct(int count)
  {
    byte[] bytes = new byte[count];
    for (int i = 0; i < bytes.length; i++)
    {
      bytes[i] = ((byte)this.canvas.nextRandom(20));
      boolean repeated = true;
      // After any redraw the scan restarts over all earlier entries, since the new value may match
      // one already checked.
      while (repeated)
      {
        repeated = false;
        for (int j = 0; j < i; j++) {
          if (bytes[j] == bytes[i])
          {
            bytes[i] = ((byte)this.canvas.nextRandom(20));
            repeated = true;
          }
        }
      }
    }
    return bytes;
  }
  
  /**
   * Blocking loop that owns input until -6 or -5 is pressed; -3/-4 toggle the highlighted flag and
   * -2/-1 move the highlight cyclically through indexes 0..2, so moving up from 0 lands on 2.
   */
  void runOptions()
  {
    this.inOptions = true;
    this.optionIndex = 0;
    while (this.inOptions)
    {
      this.lastKey = this.canvas.pollKey();
      switch (this.lastKey)
      {
      case -6: 
      case -5: 
        this.inOptions = false;
        this.busy = false;
        this.backgroundDrawn = false;
        break;
      case -4: 
      case -3: 
        // Any positive value becomes 0 and 0 becomes 1, keeping each flag binary.
        this.options[this.optionIndex] = (this.options[this.optionIndex] > 0 ? (byte)0 : (byte)1);
        break;
      case -2: 
        this.optionIndex += 1;
        if (this.optionIndex > 2) {
          this.optionIndex = 0;
        }
        break;
      case -1: 
        this.optionIndex -= 1;
        if (this.optionIndex < 0) {
          this.optionIndex = 2;
        }
        break;
      }
      // Keys are cleared every pass so one press acts once; the 50 ms sleep plus repaint lets
      // paint show the options screen via inOptions.
      this.canvas.clearKeys();
      this.canvas.sleepMs(50);
      this.canvas.requestRepaint();
    }
    // Applied after the loop, so turning sound off takes effect only when the screen is closed.
    if (this.options[2] == 0) {
      stopSound();
    }
  }
  
  /**
   * Modes are checked in a fixed order: help, then exit prompt, then menu, then play. Help and
   * exit prompt use the key argument and return; the menu instead runs its own blocking loop
   * reading canvas.pollKey, and once the menu closes, the play keys below see the original
   * argument again.
   */
  void handleKey(int key)
  {
    if (inHelp)
    {
      switch (key)
      {
      case -6: 
        inHelp = false;
        inMenu = true;
        // Frees the help sprite set down to two entries when returning to the menu, matching the
        // loadFrames call made on entering help.
        this.canvas.trimSet(this.helpSprites, 2);
        this.canvas.pendingText = 0;
        this.menuIndex = 0;
        this.scrollTop = 0;
        this.visibleLines = 0;
        this.totalLines = 0;
        break;
      case -2: 
      case Canvas.KEY_NUM8: 
        this.scrollTop += 1;
        // Clamps to the last full page: with 30 lines and 10 visible, scrollTop stops at 20 so
        // drawTextBox never indexes past the end.
        if (this.scrollTop > this.totalLines - this.visibleLines) {
          this.scrollTop = (this.totalLines - this.visibleLines);
        }
        break;
      case -1: 
      case Canvas.KEY_NUM2: 
        this.scrollTop -= 1;
        if (this.scrollTop < 0) {
          this.scrollTop = 0;
        }
        break;
      }
      this.canvas.clearKeys();
      return;
    }
    if (inExitPrompt)
    {
      switch (key)
      {
      case -7: 
        inExitPrompt = false;
        inMenu = true;
        this.canvas.pendingText = 0;
        this.menuIndex = 0;
        break;
      case -6: 
        // Confirming exit ends the game first, then lastAction becomes -1 so the caller can tell a
        // quit from a finished match.
        finishGame(false);
        this.lastAction = -1;
        inExitPrompt = false;
        this.canvas.pendingText = 0;
        this.menuIndex = 0;
        break;
      }
      this.canvas.clearKeys();
      return;
    }
    // Stays here until a menu choice clears inMenu; while paused it returns with inMenu still set,
    // so the next tick re-enters the loop.
    while (inMenu)
    {
      if (this.canvas.paused)
      {
        this.canvas.clearKeys();
        this.canvas.sleepMs(50);
        this.canvas.requestRepaint();
        return;
      }
      switch (this.canvas.pollKey())
      {
      case -7: 
        inMenu = false;
        this.busy = false;
        break;
      case -6: 
      case -5: 
        // menuIndex 0 resumes play, 1 opens options, 2 opens help, 3 opens the exit prompt.
        if (this.menuIndex == 0)
        {
          inMenu = false;
          this.busy = false;
        }
        else if (this.menuIndex == 1)
        {
          runOptions();
        }
        else if (this.menuIndex == 2)
        {
          inHelp = true;
          this.canvas.loadFrames(36, this.helpSprites, true);
          inMenu = false;
          this.canvas.pendingText = 0;
          this.scrollTop = 0;
          // Help shows as many lines as fit in four fifths of the screen: a height of 320 and line
          // height 16 give 256 / 16 = 16 lines.
          this.visibleLines = (4 * GameCanvas.screenHeight / 5 / this.canvas.lineHeight);
          this.totalLines = this.canvas.helpLines.length;
        }
        else if (this.menuIndex == 3)
        {
          inExitPrompt = true;
          inMenu = false;
        }
        break;
      case -4: 
      case -2: 
        this.menuIndex += 1;
        // Both pairs of direction keys step the menu cyclically over its four entries.
        if (this.menuIndex > 3) {
          this.menuIndex = 0;
        }
        break;
      case -3: 
      case -1: 
        this.menuIndex -= 1;
        if (this.menuIndex < 0) {
          this.menuIndex = 3;
        }
        break;
      }
      this.canvas.clearKeys();
      this.canvas.sleepMs(50);
      this.canvas.requestRepaint();
    }
    switch (key)
    {
    // In play, -7 shows the score table and waits for -7 again to close it.
    case -7: 
      this.canvas.clearKeys();
      showTable(true);
      inMenu = false;
      this.busy = false;
      this.canvas.requestRepaint();
      break;
    case -6: 
      // -6 opens the menu; backgroundDrawn is reset so drawMenu redraws the full screen, and sound
      // stops while the menu is up.
      inMenu = true;
      this.backgroundDrawn = false;
      this.canvas.clearKeys();
      this.busy = false;
      this.canvas.requestRepaint();
      stopSound();
    }
  }
  
  /**
   * Returns true once finishGame has run, telling the caller to leave this screen; otherwise
   * false.
   */
  boolean tick(int key)
  {
    this.frameState[0] += 1;
    handleKey(key);
    if (this.finished) {
      return true;
    }
    // Phase is byte slot 0 of frameState[1]; startGame writes 4, and only phase 4 moves players
    // and shot.
    int phase = packedValue(0, 0, false);
    if ((!inMenu) && (!inHelp) && (!inExitPrompt))
    {
      switch (phase)
      {
      case 4: 
        refreshPlayers(true, key);
      }
      if (this.dirtyFlags != 0) {
        this.canvas.requestRepaint();
      }
      return false;
    }
    return false;
  }
  
  boolean isPlayerOne(Player2 candidate)
  {
    return candidate == this.player;
  }
  
  /**
   * Positive direction means the player is about to gain a game, negative the opponent. Set point
   * holds when one more game reaches gamesToWin exactly; match point when that side also already
   * owns one finished set. Example: gamesToWin 6, player at 5 games in set 1 with set 0 won,
   * direction 1 shows banner 13; without the earlier set it shows 12.
   */
  void checkSetPoint(byte direction)
  {
    boolean setPoint = false;
    boolean matchPoint = false;
    if (direction > 0)
    {
      if (this.setScores[this.currentSet][0] + 1 == this.gamesToWin) {
        setPoint = true;
      }
    }
    else if ((direction < 0) && (this.setScores[this.currentSet][1] + 1 == this.gamesToWin)) {
      setPoint = true;
    }
    int[] setsWon = new int[2];
    // Only sets before currentSet are counted, and a set counts only when its score equals
    // gamesToWin.
    for (int i = 0; i < this.currentSet; i++) {
      if (this.setScores[i][0] == this.gamesToWin) {
        setsWon[0] += 1;
      } else if (this.setScores[i][1] == this.gamesToWin) {
        setsWon[1] += 1;
      }
    }
    if ((setsWon[0] == 1) && (setPoint) && (direction > 0)) {
      matchPoint = true;
    } else if ((setsWon[1] == 1) && (setPoint) && (direction < 0)) {
      matchPoint = true;
    }
    if (matchPoint) {
      showBanner(13, null);
    } else if (setPoint) {
      showBanner(12, null);
    }
  }
  
  byte getLastAction()
  {
    return this.lastAction;
  }
  
  /**
   * Positive direction gives the game to the player, negative to the opponent, zero records
   * nothing. A decided game flips the server, resets both players and shows the table without
   * waiting. When either side reaches gamesToWin the set closes; two sets win the match, which
   * updates tournament state and ends through finishGame.
   */
  void applyMove(byte direction)
  {
    if (direction > 0) {
      this.setScores[this.currentSet][0] += 1;
    } else if (direction < 0) {
      this.setScores[this.currentSet][1] += 1;
    }
    if (direction != 0)
    {
      this.playerTurn = (!this.playerTurn);
      this.player.reset();
      this.opponent.reset();
      showTable(false);
      // Example with gamesToWin 3: scores 3-1, 1-3, 3-0 give sets won 2 to 1, so winner is 1 and
      // the match ends.
      if ((this.setScores[this.currentSet][0] >= this.gamesToWin) || (this.setScores[this.currentSet][1] >= this.gamesToWin))
      {
        playWula(2);
        this.currentSet += 1;
        int[] setsWon = new int[2];
        // All three sets are compared, including unplayed ones; their 0-0 scores count for neither
        // side.
        for (int i = 0; i < this.setScores.length; i++) {
          if (this.setScores[i][0] > this.setScores[i][1]) {
            setsWon[0] += 1;
          } else if (this.setScores[i][1] > this.setScores[i][0]) {
            setsWon[1] += 1;
          }
        }
        int winner = 0;
        if (setsWon[0] == 2) {
          winner = 1;
        } else if (setsWon[1] == 2) {
          winner = -1;
        }
        if (winner > 0)
        {
          if (this.tournament)
          {
            // Within a tournament stage, the third match win (count above 2) moves to the next
            // stage and clears the rival list so a new trio is drawn.
            this.stageResults[this.stage] = ((byte)(this.stageResults[this.stage] + 1));
            this.lastAction = 1;
            if (this.stageResults[this.stage] > 2)
            {
              this.stage = ((byte)(this.stage + 1));
              this.lastAction = 2;
              this.opponents = new byte[] { -1, -1, -1 };
            }
          }
          playWin();
          showBanner(15, null);
        }
        else if (winner < 0)
        {
          if (this.tournament)
          {
            // A tournament loss moves straight to the next stage with new rivals, leaving that
            // stage's win count as it was.
            this.stage = ((byte)(this.stage + 1));
            this.lastAction = 2;
            this.opponents = new byte[] { -1, -1, -1 };
          }
          playLose();
          showBanner(18, null);
        }
        // The snapshot for saveProgress is taken before a possible level-up below replaces
        // savedResults with zeros.
        System.arraycopy(this.stageResults, 0, this.savedResults, 0, this.stageResults.length);
        // Passing stage 4 completes a level: computeSums totals the results, stage wraps to 0 and
        // rivals are cleared.
        if (this.stage > 4)
        {
          computeSums();
          this.level = ((byte)(this.level + 1));
          this.opponents = new byte[] { -1, -1, -1 };
          this.stage = 0;
          this.savedResults = new byte[5];
          this.lastAction = 3;
        }
        if (winner != 0)
        {
          // finishGame is called only when a match is decided; a set win alone falls through to
          // reset the shot for the next game.
          finishGame(false);
          return;
        }
      }
    }
    // Reached after any point without a match result; the serving side's player moves to serving
    // position.
    this.shot.reset();
    if (this.playerTurn) {
      this.player.switchSide();
    } else {
      this.opponent.switchSide();
    }
  }
  
  /**
   * Frees every set setupSprites loaded; sprites29 is trimmed to two entries rather than released,
   * and the help set is handled in handleKey.
   */
  void releaseSprites()
  {
    this.canvas.releaseSet(this.readySprites);
    this.canvas.releaseSet(this.idleSprites);
    this.canvas.releaseSet(this.opponentIdleSprites);
    this.canvas.releaseSet(this.runRightSprites);
    this.canvas.releaseSet(this.opponentRunRightSprites);
    this.canvas.releaseSet(this.runLeftSprites);
    this.canvas.releaseSet(this.opponentRunLeftSprites);
    this.canvas.releaseSet(this.runUpDownSprites);
    this.canvas.releaseSet(this.opponentRunUpDownSprites);
    this.canvas.releaseSet(this.serveSprites);
    this.canvas.releaseSet(this.opponentServeSprites);
    this.canvas.releaseSet(this.smashSprites);
    this.canvas.releaseSet(this.opponentSmashSprites);
    this.canvas.releaseSet(this.forehandSprites);
    this.canvas.releaseSet(this.opponentForehandSprites);
    this.canvas.releaseSet(this.backhandSprites);
    this.canvas.releaseSet(this.opponentBackhandSprites);
    this.canvas.releaseSet(this.sideStepSprites);
    this.canvas.releaseSet(this.opponentSideStepSprites);
    this.canvas.releaseSet(this.overlaySprites);
    this.canvas.releaseSet(this.meterSprites);
    this.canvas.releaseSet(this.ballSprites);
    this.canvas.releaseSet(this.tableSprites);
    this.canvas.releaseSet(this.messageSprites);
    this.canvas.releaseSet(this.bannerSprites);
    this.canvas.releaseSet(this.menuSprites);
    this.canvas.releaseSet(this.cursorSprites);
    this.canvas.releaseSet(this.backgroundSprites);
    this.canvas.releaseSet(this.optionSprites);
    this.canvas.trimSet(this.sprites29, 2);
    this.canvas.releaseImages(null, 3);
  }
  
  /**
   * Stops, closes and drops the shared Player; any failure while doing so is swallowed and
   * soundPlayer may stay set.
   */
  void releasePlayer()
  {
    stopSound();
    try
    {
      if (this.soundPlayer == null) {
        return;
      }
      this.soundPlayer.stop();
      this.soundPlayer.close();
      this.soundPlayer = null;
    }
    catch (Exception exception) {}
  }
  
  /**
   * Loads all sprite sets, creates both players and the Shot, and precomputes anchor boxes for
   * banner and table drawing. It reads stage, stageResults, playerTurn, courtType and opponents,
   * so startGame sets those first.
   */
  void setupSprites(int court)
  {
    this.canvas.loadFrames(17, this.idleSprites, false);
    this.canvas.loadFrames(18, this.opponentIdleSprites, false);
    this.canvas.loadFrames(9, this.runRightSprites, false);
    this.canvas.loadFrames(19, this.opponentRunRightSprites, false);
    this.canvas.loadFrames(10, this.runLeftSprites, false);
    this.canvas.loadFrames(20, this.opponentRunLeftSprites, false);
    this.canvas.loadFrames(11, this.runUpDownSprites, false);
    this.canvas.loadFrames(21, this.opponentRunUpDownSprites, false);
    this.canvas.loadFrames(12, this.serveSprites, false);
    this.canvas.loadFrames(22, this.opponentServeSprites, false);
    this.canvas.loadFrames(13, this.smashSprites, false);
    this.canvas.loadFrames(23, this.opponentSmashSprites, false);
    this.canvas.loadFrames(14, this.forehandSprites, false);
    this.canvas.loadFrames(24, this.opponentForehandSprites, false);
    this.canvas.loadFrames(15, this.backhandSprites, false);
    this.canvas.loadFrames(25, this.opponentBackhandSprites, false);
    this.canvas.loadFrames(16, this.sideStepSprites, false);
    this.canvas.loadFrames(26, this.opponentSideStepSprites, false);
    this.canvas.loadFrames(28, this.overlaySprites, false);
    this.canvas.loadFrames(38, this.meterSprites, false);
    this.canvas.loadFrames(27, this.ballSprites, false);
    this.canvas.loadFrames(39, this.tableSprites, false);
    this.canvas.loadFrames(40, this.messageSprites, false);
    this.canvas.loadFrames(41, this.bannerSprites, false);
    this.canvas.loadFrames(43, this.menuSprites, false);
    this.canvas.loadFrames(8, this.readySprites, false);
    this.canvas.loadFrames(46, this.optionSprites, false);
    // courtType 1 and 2 pick cursor sets 48 and 49; any other value, including the 47 startGame
    // substitutes for courts above 3, picks 47.
    if (this.courtType == 1) {
      this.canvas.loadFrames(48, this.cursorSprites, false);
    } else if (this.courtType == 2) {
      this.canvas.loadFrames(49, this.cursorSprites, false);
    } else {
      this.canvas.loadFrames(47, this.cursorSprites, false);
    }
    this.canvas.loadFrames(29, this.sprites29, false);
    // Background resource is 4 + court, so startGame's substitution for courts above 3 gives
    // resource 51.
    this.canvas.loadFrames(4 + court, this.backgroundSprites, true);
    this.canvas.computePartBounds(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, this.backgroundSprites, 0, this.backdropBounds, 4);
    byte[] skills = new byte[5];
    for (int i = 0; i < skills.length; i++) {
      // Skill values are stats divided by ten with half rounded up: 75 becomes 8, 74 becomes 7.
      skills[i] = ((byte)roundTo(this.stats[i], 1));
    }
    this.player = new Player2(this, skills, this.playerName, true);
    this.player.setState(0);
    String[] names = new String[1];
    Vector table = new Vector();
    this.canvas.loadTable(0, table);
    if (this.opponents[0] < 0) {
      this.opponents = randomDistinct(3);
    }
    // The current rival is opponents[wins so far in this stage], so each stage match faces the
    // next of the three; column 0 holds the name and columns 1..5 the five skills.
    this.canvas.accessCell(table, this.opponents[this.stageResults[this.stage]], 0, 0, names, false);
    skills = new byte[5];
    for (int i = 0; i < 5; i++) {
      skills[i] = ((byte)this.canvas.accessCell(table, this.opponents[this.stageResults[this.stage]], i + 1, 0, null, false));
    }
    this.opponent = new Player2(this, skills, names[0], false);
    this.opponent.setState(0);
    if (this.playerTurn) {
      this.player.switchSide();
    } else {
      this.opponent.switchSide();
    }
    // Parts 0 and 2 of banner frame 0 give the anchors where drawBanner prints the left and right
    // numbers.
    this.canvas.computePartBounds(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, this.bannerSprites, 0, this.leftBounds, 0);
    this.canvas.computePartBounds(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, this.bannerSprites, 0, this.rightBounds, 2);
    // Slot i of tableBounds is part i of table frame 5; drawTable reads 1..6 for set scores, 7..8
    // for points, 9..10 for names, 11..12 for the serve marker.
    for (int i = 1; i < this.tableBounds.length; i++)
    {
      this.tableBounds[i] = new short[4];
      this.canvas.computePartBounds(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, this.tableSprites, 5, this.tableBounds[i], i);
    }
    this.shot = new Shot(this);
    this.resultSum = 0;
  }
  
  int getStageIndex()
  {
    return this.stage;
  }
  
  int getLevelCount()
  {
    return this.level;
  }
  
  /**
   * Sums this level's stage results; beyond level 9 it also lowers stat 0 by a random drop and
   * stat 3 by 15 minus that drop, so 15 points are removed in total: a drop of 4 takes 4 and 11.
   */
  void computeSums()
  {
    this.resultSum = 0;
    for (int i = 0; i < this.stageResults.length; i++) {
      this.resultSum += this.stageResults[i];
    }
    if (this.level > 9)
    {
      int drop = this.canvas.nextRandom(16);
      this.stats[0] = ((byte)(this.stats[0] - drop));
      this.stats[3] = ((byte)(this.stats[3] - (15 - drop)));
    }
  }
  
  void resetStats()
  {
    // Four skills at 60 and the fifth at 80.
    byte base = 60;
    this.stats = new byte[] { base, base, base, base, 80 };
  }
  
  /**
   * Order matters: playerTurn and courtType must be set before setupSprites reads them, and the
   * score state after it. Writing 4 to phase slot 0 enables player updates in tick. The banners
   * block: in a tournament the stage banner (code equal to wins so far) shows first, then the wula
   * clip and the names banner 17.
   */
  boolean startGame(int court, int games, boolean tournament, String name)
  {
    this.playerName = name;
    if (!tournament) {
      this.opponents = new byte[] { -1, -1, -1 };
    }
    this.playerTurn = true;
    // Courts above 3 are mapped to 47, which also serves as the courtType value that selects the
    // default cursor set.
    if (court > 3) {
      court = 47;
    }
    this.courtType = court;
    setupSprites(court);
    this.gamesToWin = games;
    this.lastAction = 0;
    this.score = 0;
    this.currentSet = 0;
    this.tallies = new int[5];
    this.setScores = new byte[3][2];
    this.tournament = tournament;
    this.showCursor = false;
    for (int i = 0; i < this.frameState.length; i++) {
      this.frameState[i] = 0;
    }
    this.finished = false;
    this.busy = false;
    packedValue(0, 4, true);
    this.loading = false;
    if (tournament) {
      showBanner(this.stageResults[this.stage], null);
    }
    playWula(1);
    showBanner(17, null);
    stopSound();
    return true;
  }
  
  /**
   * Adds stage points to totalScore without resetting it first, using -100, 10, 50, 200 for 0..3
   * wins: results 3,1,0,2,0 add 60. Five distinct rivals each score 500 plus ten times their five
   * skills summed; skills totalling 33 give 830. Beating the best rival gives rank 1 and champion;
   * beating only the worst gives rank 2 plus nextRandom(3); otherwise (1000 - totalScore) / 5, so
   * 60 gives 188.
   */
  void computeResult()
  {
    int[] stagePoints = { -100, 10, 50, 200 };
    for (int i = 0; i < this.stageResults.length; i++) {
      this.totalScore += stagePoints[this.stageResults[i]];
    }
    byte[] rivals = randomDistinct(5);
    Vector table = new Vector();
    this.canvas.loadTable(0, table);
    int best = 0;
    int worst = 1000;
    String[] names = new String[1];
    for (int i = 0; i < rivals.length; i++)
    {
      int rivalScore = (this.canvas.accessCell(table, rivals[i], 1, 0, null, false) + this.canvas.accessCell(table, rivals[i], 2, 0, null, false) + this.canvas.accessCell(table, rivals[i], 3, 0, null, false) + this.canvas.accessCell(table, rivals[i], 4, 0, null, false) + this.canvas.accessCell(table, rivals[i], 5, 0, null, false)) * 10 + 500;
      this.canvas.accessCell(table, rivals[i], 0, 0, names, false);
      this.rivalNames[i] = names[0];
      if (rivalScore < worst) {
        worst = rivalScore;
      }
      if (rivalScore > best) {
        best = rivalScore;
      }
    }
    if (this.totalScore >= best)
    {
      this.rank = 1;
      this.champion = true;
    }
    else if (this.totalScore > worst)
    {
      this.rank = 2 + this.canvas.nextRandom(3);
    }
    else
    {
      this.rank = (1000 - this.totalScore) / 5;
    }
  }
  
  /**
   * Progress is saved only in tournaments, settings always; nulling the players and setting
   * finished makes tick return true and paint draw nothing from then on.
   */
  boolean finishGame(boolean flag)
  {
    if (this.tournament) {
      saveProgress(0);
    }
    saveRecord();
    this.player = null;
    this.opponent = null;
    this.selection = -1;
    releaseSprites();
    this.finished = true;
    return true;
  }
  
  /**
   * Record 1 holds options, stats, the two record ids as single bytes and the canvas player name.
   * An empty store gets a default record from saveRecord. A read failure midway is swallowed,
   * leaving fields read so far updated.
   */
  void loadRecord()
  {
    ByteArrayInputStream buffer = null;
    byte[] record = null;
    try
    {
      // loading stays set until startGame clears it, and paint draws nothing while it is true.
      this.loading = true;
      RecordStore store = RecordStore.openRecordStore(this.storeName, true);
      if (store.getNumRecords() <= 0)
      {
        store.closeRecordStore();
        saveRecord();
        return;
      }
      record = store.getRecord(1);
      if (record != null)
      {
        buffer = new ByteArrayInputStream(record, 0, record.length);
        DataInputStream in = new DataInputStream(buffer);
        try
        {
          this.options = this.canvas.readArray(in, 0, 3);
          this.stats = this.canvas.readArray(in, 0, 3);
          // Ids are stored as one byte and read back signed, so a progressRecordId of -1 written
          // as 0xFF returns as -1.
          this.settingsRecordId = in.readByte();
          this.progressRecordId = in.readByte();
          this.canvas.playerName = in.readUTF();
        }
        catch (Exception readException) {}
      }
      store.closeRecordStore();
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }
  
  /**
   * Returns true only when the record reached the store. The first save adds a record and
   * remembers its id; later saves overwrite that id.
   */
  boolean saveRecord()
  {
    boolean saved = false;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(buffer);
    try
    {
      try
      {
        this.canvas.writeArray(out, this.options, 3);
        this.canvas.writeArray(out, this.stats, 3);
        out.write(this.settingsRecordId);
        out.write(this.progressRecordId);
        out.writeUTF(this.canvas.playerName);
      }
      catch (Exception writeException)
      {
        // If writing fails partway the stream is closed and the bytes produced so far are still
        // stored below.
        out.close();
      }
      out.close();
      byte[] record = buffer.toByteArray();
      RecordStore store = RecordStore.openRecordStore(this.storeName, true);
      if (store.getNumRecords() <= 0) {
        this.settingsRecordId = store.addRecord(record, 0, record.length);
      } else {
        store.setRecord(this.settingsRecordId, record, 0, record.length);
      }
      store.closeRecordStore();
      saved = true;
    }
    catch (Exception exception) {}
    return saved;
  }
  
  /**
   * Layout must match loadProgress field for field: three arrays, name, level, stage, rank, total
   * score, champion flag. The first save adds a record and keeps its id in progressRecordId for
   * later overwrites.
   */
  boolean saveProgress(int slot)
  {
    boolean saved = false;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(buffer);
    try
    {
      try
      {
        this.canvas.writeArray(out, this.savedResults, 3);
        this.canvas.writeArray(out, this.stats, 3);
        this.canvas.writeArray(out, this.opponents, 3);
        out.writeUTF(this.playerName);
        out.writeByte(this.level);
        out.writeByte(this.stage);
        out.writeInt(this.rank);
        out.writeInt(this.totalScore);
        out.writeBoolean(this.champion);
      }
      catch (Exception writeException) {}
      out.close();
      byte[] record = buffer.toByteArray();
      RecordStore store = RecordStore.openRecordStore(this.storeName, true);
      if (this.progressRecordId < 0) {
        this.progressRecordId = store.addRecord(record, 0, record.length);
      } else {
        store.setRecord(this.progressRecordId, record, 0, record.length);
      }
      store.closeRecordStore();
      saved = true;
    }
    catch (Exception exception) {}
    return saved;
  }
  
  /**
   * Returns false when no progress record exists or any field fails to read; on success the saved
   * snapshot becomes the live stageResults.
   */
  boolean loadProgress(boolean flag)
  {
    boolean loaded = false;
    try
    {
      this.loading = true;
      RecordStore store = RecordStore.openRecordStore(this.storeName, true);
      if (this.progressRecordId < 0) {
        store.closeRecordStore();
        return false;
      }
      byte[] record = store.getRecord(this.progressRecordId);
      if (record == null) {
        store.closeRecordStore();
        return false;
      }
      ByteArrayInputStream buffer = new ByteArrayInputStream(record, 0, record.length);
      DataInputStream in = new DataInputStream(buffer);
      try
      {
        this.stageResults = this.canvas.readArray(in, 0, 3);
        this.stats = this.canvas.readArray(in, 0, 3);
        this.opponents = this.canvas.readArray(in, 0, 3);
        this.playerName = in.readUTF();
        this.level = in.readByte();
        this.stage = in.readByte();
        this.rank = in.readInt();
        this.totalScore = in.readInt();
        this.champion = in.readBoolean();
        loaded = true;
      }
      catch (Exception readException) {}
      in.close();
      store.closeRecordStore();
      System.gc();
    }
    catch (Exception exception) {}
    return loaded;
  }
  
  void drawPlayers(Graphics g)
  {
    // Opponent first so the player is painted on top.
    this.opponent.paint(g);
    this.player.paint(g);
  }
  
  /**
   * Null checks matter because finishGame clears player and opponent; the dirty bits are set only
   * while the game runs.
   */
  void refreshPlayers(boolean active, int key)
  {
    if (this.player != null) {
      this.player.update(key, active);
    }
    if (this.opponent != null) {
      this.opponent.update(key, active);
    }
    if (this.shot != null) {
      this.shot.update(active);
    }
    if (!this.finished) {
      this.dirtyFlags = ((byte)(this.dirtyFlags | 0x3));
    }
  }
  
  /**
   * Blocks until the banner has slid in, held and slid out, updating players each 50 ms step. With
   * a width of 240 the offset goes 60, 120, 180, 240, stays clamped at 240 until waitCount passes
   * 10, then climbs 300 to 480 before returning.
   */
  void showBanner(int code, int[] values)
  {
    this.slideOffset = 0;
    this.waitCount = 0;
    this.bannerCode = code;
    this.showingBanner = true;
    this.bannerValues = values;
    for (;;)
    {
      refreshPlayers(false, 0);
      this.canvas.requestRepaint();
      this.slideOffset += GameCanvas.screenWidth / 4;
      if (this.slideOffset >= GameCanvas.screenWidth)
      {
        this.slideOffset = GameCanvas.screenWidth;
        this.waitCount += 1;
        if (this.waitCount > 10)
        {
          // slide the banner out before returning
          while (this.slideOffset < GameCanvas.screenWidth * 2)
          {
            this.slideOffset += GameCanvas.screenWidth / 4;
            refreshPlayers(false, 0);
            this.canvas.requestRepaint();
            this.canvas.sleepMs(50);
          }
          this.busy = false;
          this.showingBanner = false;
          this.canvas.clearKeys();
          this.canvas.requestRepaint();
          return;
        }
      }
      this.canvas.sleepMs(50);
    }
  }
  
  /**
   * Players are drawn first because paint skips them while a banner shows. Content appears only
   * once slideOffset reaches the screen width, which stays true while sliding out. Negative codes
   * print two numbers from bannerValues; 17 shows both names with VS; 15 and 18 append string 15
   * of table 14 to the player's or opponent's name.
   */
  void drawBanner(Graphics g)
  {
    drawPlayers(g);
    this.canvas.drawVectorSprite(g, this.bannerSprites, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 2, -1);
    if (this.slideOffset >= GameCanvas.screenWidth) {
      if (this.bannerCode < 0)
      {
        this.canvas.drawVectorSprite(g, this.bannerSprites, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 1, -1);
        this.canvas.drawDigits(g, this.leftBounds[0], this.leftBounds[1], String.valueOf( this.bannerValues[0]), true, this.canvas.largeDigits, 9);
        this.canvas.drawDigits(g, this.rightBounds[0], this.rightBounds[1], String.valueOf( this.bannerValues[1]), false, this.canvas.largeDigits, 9);
        g.setColor(16777215);
      }
      else if (this.bannerCode == 17)
      {
        g.setColor(16777215);
        String text = this.player.getName() + " VS " + this.opponent.getName();
        this.canvas.drawOutlinedString(text, g, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - this.canvas.font.getHeight() / 2, Graphics.TOP | Graphics.HCENTER, 4132182, 16777215);
      }
      else if (this.bannerCode == 15)
      {
        g.setColor(16777215);
        String text = this.player.name + this.canvas.getString(14, 15);
        this.canvas.drawOutlinedString(text, g, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - this.canvas.font.getHeight() / 2, Graphics.TOP | Graphics.HCENTER, 4132182, 16777215);
      }
      else if (this.bannerCode == 18)
      {
        g.setColor(16777215);
        String text = this.opponent.name + this.canvas.getString(14, 15);
        this.canvas.drawOutlinedString(text, g, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - this.canvas.font.getHeight() / 2, Graphics.TOP | Graphics.HCENTER, 4132182, 16777215);
      }
      else
      {
        g.setColor(16777215);
        // Codes past the last index of the int array in element 1 of messageSprites are drawn as
        // text from table 14; smaller codes use that sprite frame.
        if (this.bannerCode > ((int[])this.messageSprites.elementAt(1)).length - 1) {
          this.canvas.drawOutlinedString(this.canvas.getString(14, this.bannerCode), g, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - this.canvas.font.getHeight() / 2, Graphics.TOP | Graphics.HCENTER, 4132182, 16777215);
        } else {
          this.canvas.drawVectorSprite(g, this.messageSprites, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, this.bannerCode, -1);
        }
      }
    }
  }
  
  /**
   * Steps tableStep from 1 to 4, one frame each, holding at step 2: ten frames when not waiting,
   * or until key -7 when waiting. Waiting mode keeps backgroundDrawn false so drawTable repaints
   * the whole screen.
   */
  void showTable(boolean waitForKey)
  {
    this.showingTable = true;
    if (waitForKey) {
      this.backgroundDrawn = false;
    } else {
      this.backgroundDrawn = true;
    }
    for (;;)
    {
      if (!waitForKey) {
        refreshPlayers(false, 0);
      }
      if (this.tableStep > 3)
      {
        this.busy = false;
        this.tableStep = 0;
        this.showingTable = false;
        this.canvas.clearKeys();
        return;
      }
      this.tableStep += 1;
      if (this.tableStep == 2)
      {
        this.waitCount = 0;
        if (!waitForKey)
        {
          while (this.waitCount < 10)
          {
            this.waitCount += 1;
            refreshPlayers(false, 0);
            this.canvas.requestRepaint();
            this.canvas.sleepMs(50);
          }
        }
        else
        {
          // wait until the right soft key closes the table
          while (this.canvas.pollKey() != -7)
          {
            // A pause returns at once, leaving showingTable set and tableStep at 2.
            if (this.canvas.paused)
            {
              this.canvas.clearKeys();
              this.canvas.sleepMs(50);
              this.canvas.requestRepaint();
              return;
            }
            this.canvas.requestRepaint();
            this.canvas.sleepMs(50);
          }
          this.canvas.clearKeys();
        }
      }
      this.canvas.requestRepaint();
      this.canvas.sleepMs(50);
    }
  }
  
  void drawTable(Graphics g)
  {
    if (!this.backgroundDrawn)
    {
      clearArea(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      g.setColor(16777215);
      this.canvas.drawVectorSpriteClip(g, this.messageSprites, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 11, -1, null);
    }
    // Maps a player's point index 0..4 to the shown tennis count: index 3 shows 40.
    int[] points = { 0, 15, 30, 40, 45 };
    int lift = 0;
    // Lift 31 at steps 0 and 4, 21 at 1 and 3, 0 at step 2, so the text rises and settles with the
    // table frames.
    if ((this.tableStep == 0) || (this.tableStep == 4)) {
      lift = 31;
    } else if ((this.tableStep == 1) || (this.tableStep == 3)) {
      lift = 21;
    }
    short[] bounds = new short[4];
    this.canvas.computeFrameBounds(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, this.tableSprites, 2, bounds);
    this.canvas.drawVectorSprite(g, this.tableSprites, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, this.tableStep, -1);
    this.canvas.drawVectorSprite(g, this.tableSprites, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 5, 14);
    for (int i = 0; i < this.setScores.length; i++)
    {
      // Set i uses bounds 2i+1 and 2i+2: set 0 reads slots 1 and 2, set 2 reads 5 and 6.
      this.canvas.drawDigits(g, this.tableBounds[(i * 2 + 1)][0], this.tableBounds[(i * 2 + 1)][1] - lift, String.valueOf( this.setScores[i][0]), false, this.canvas.smallDigits, 4);
      this.canvas.drawDigits(g, this.tableBounds[(i * 2 + 2)][0], this.tableBounds[(i * 2 + 2)][1] - lift, String.valueOf( this.setScores[i][1]), false, this.canvas.smallDigits, 4);
    }
    this.canvas.drawDigits(g, this.tableBounds[7][2], this.tableBounds[7][1] - lift, String.valueOf( points[this.player.getPoints()]), true, this.canvas.smallDigits, 5);
    this.canvas.drawDigits(g, this.tableBounds[8][2], this.tableBounds[8][1] - lift, String.valueOf( points[this.opponent.getPoints()]), true, this.canvas.smallDigits, 5);
    this.canvas.drawOutlinedString(this.player.getName(), g, this.tableBounds[9][0], this.tableBounds[9][1] - lift, Graphics.TOP | Graphics.LEFT, 4132182, 16777215);
    this.canvas.drawOutlinedString(this.opponent.getName(), g, this.tableBounds[10][0], this.tableBounds[10][1] - lift, Graphics.BOTTOM | Graphics.LEFT, 4132182, 16777215);
    // The serve marker sits at slot 11 for the player's serve and 12 for the opponent's.
    if (this.playerTurn) {
      this.canvas.drawVectorSprite(g, this.tableSprites, this.tableBounds[11][0], this.tableBounds[11][1] - lift, 6, -1);
    } else {
      this.canvas.drawVectorSprite(g, this.tableSprites, this.tableBounds[12][0], this.tableBounds[12][1] - lift, 6, -1);
    }
  }
  
  private void clearArea(Graphics g, int x, int y, int width, int height) {}
  
  void drawMenu(Graphics g)
  {
    short[] bounds = new short[4];
    if (!this.backgroundDrawn)
    {
      clearArea(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      this.backgroundDrawn = true;
    }
    this.canvas.computeFrameBounds(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, this.menuSprites, 0, bounds);
    // Frame menuIndex highlights the chosen entry, clipped to the box of frame 0.
    this.canvas.drawVectorSpriteClip(g, this.menuSprites, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, this.menuIndex, -1, bounds);
  }
  
  public void drawTextBox(Graphics g, int x, int y, int width, int height, int radius, int color, String[] lines)
  {
    // One extra line of height makes room for the confirm label drawn at the bottom edge.
    height += this.canvas.lineHeight;
    g.setColor(color);
    g.fillRoundRect(x, y, width, height, radius, radius);
    g.setColor(16777215);
    g.drawRoundRect(x, y, width, height, radius, radius);
    int line = this.scrollTop;
    // Draws visibleLines entries from scrollTop, so scrollTop + visibleLines must not exceed
    // lines.length.
    for (int i = 0; i < this.visibleLines; i++)
    {
      this.canvas.drawOutlinedString(lines[line], g, x + width / 2, y + 5 + i * this.canvas.lineHeight, Graphics.TOP | Graphics.HCENTER, 4132182, 16777215);
      line++;
    }
    // Part 1 of frame 4 marks more text above, part 0 more text below, each offset one line height
    // from centre.
    if (this.scrollTop > 0) {
      this.canvas.drawVectorSprite(g, this.helpSprites, (GameCanvas.screenWidth >> 1) - this.canvas.lineHeight, y + height - this.canvas.lineHeight, 4, 1);
    }
    if (this.scrollTop < this.totalLines - this.visibleLines) {
      this.canvas.drawVectorSprite(g, this.helpSprites, (GameCanvas.screenWidth >> 1) + this.canvas.lineHeight, y + height - this.canvas.lineHeight, 4, 0);
    }
    this.canvas.drawOutlinedString("确定", g, x + 5, y + height, Graphics.BOTTOM | Graphics.LEFT, 0, 16777215);
  }
  
  void drawHelp(Graphics g)
  {
    // Box spans four fifths of the screen: on 240 by 320 it starts at 24, 16 and is 192 by 256.
    drawTextBox(g, GameCanvas.screenWidth / 10, GameCanvas.screenHeight / 20, 4 * GameCanvas.screenWidth / 5, 4 * GameCanvas.screenHeight / 5, 8, 5400991, this.canvas.helpLines);
  }
  
  void drawCursor(Graphics g)
  {
    if (!this.showCursor) {
      return;
    }
    if (this.options[1] == 0) {
      return;
    }
    int centerX = GameCanvas.screenWidth / 2;
    int centerY = GameCanvas.screenHeight / 2 + 11;
    short[] bounds = new short[4];
    this.canvas.computeFrameBounds(centerX + this.cursorOffset[0], centerY - this.cursorOffset[1], this.cursorSprites, 0, bounds);
    // frameState[0] % 8 / 2 cycles frames 0..3, each held for two ticks.
    int frame = this.frameState[0] % 8;
    // cursorOffset[1] is subtracted, so positive values move the cursor up from 11 pixels below
    // centre.
    this.canvas.drawVectorSprite(g, this.cursorSprites, centerX + this.cursorOffset[0], centerY - this.cursorOffset[1], frame / 2, -1);
  }
  
  void drawOptions(Graphics g)
  {
    this.canvas.drawVectorSpriteClip(g, this.optionSprites, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 0, -1, null);
    this.canvas.drawVectorSpriteClip(g, this.optionSprites, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 6, -1, null);
    this.canvas.drawVectorSprite(g, this.optionSprites, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 5, 0);
    short[] bounds = new short[4];
    this.canvas.computePartBounds(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, this.optionSprites, 0, bounds, 0);
    // Two rows without sound support, three with it; each row is centred on part i+3 of frame 0.
    for (int i = 0; i < (!this.canvas.hasSound ? 2 : 3); i++)
    {
      this.canvas.computePartBounds(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, this.optionSprites, 0, bounds, i + 3);
      if (i == this.optionIndex)
      {
        g.setColor(0);
        // The highlighted row shows frame 2 after key -3, 3 after -4, otherwise 1; the value icon
        // uses part 4 for on and 5 for off.
        if (this.lastKey == -3) {
          this.canvas.drawVectorSprite(g, this.optionSprites, (bounds[0] + bounds[2]) / 2, (bounds[1] + bounds[3]) / 2, 2, -1);
        } else if (this.lastKey == -4) {
          this.canvas.drawVectorSprite(g, this.optionSprites, (bounds[0] + bounds[2]) / 2, (bounds[1] + bounds[3]) / 2, 3, -1);
        } else {
          this.canvas.drawVectorSprite(g, this.optionSprites, (bounds[0] + bounds[2]) / 2, (bounds[1] + bounds[3]) / 2, 1, -1);
        }
      }
      this.canvas.drawVectorSprite(g, this.optionSprites, (bounds[0] + bounds[2]) / 2, (bounds[1] + bounds[3]) / 2, 4, this.options[i] > 0 ? 4 : 5);
    }
  }
  
  /**
   * Draws nothing while finished or loading; options replace the whole screen. In play, the table
   * is drawn last so it covers players and banner, and dirtyFlags is cleared only on that path.
   */
  void paint(Graphics g)
  {
    if (this.finished) {
      return;
    }
    if (this.loading) {
      return;
    }
    if (this.inOptions)
    {
      drawOptions(g);
      return;
    }
    short[] clip = { 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight };
    drawBackdrop(g, clip);
    if (inMenu)
    {
      this.canvas.drawVectorSpriteClip(g, this.backgroundSprites, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 0, -1, null);
      drawMenu(g);
    }
    else if (inHelp)
    {
      drawHelp(g);
    }
    else if (inExitPrompt)
    {
      g.setColor(0);
      g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      this.canvas.drawVectorSprite(g, this.menuSprites, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 4, -1);
    }
    else
    {
      drawScore(g);
      if (!this.showingBanner) {
        drawPlayers(g);
      }
      if (this.showingBanner) {
        drawBanner(g);
      }
      if (this.showingTable) {
        drawTable(g);
      }
      this.dirtyFlags = 0;
    }
  }
  
  void drawScore(Graphics g)
  {
    short[] bounds = new short[4];
    // The score is placed at part 0 of table frame 7.
    this.canvas.computePartBounds(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, this.tableSprites, 7, bounds, 0);
    this.canvas.drawDigits(g, bounds[0], bounds[1], String.valueOf( this.score), true, this.canvas.smallDigits, 6);
  }
  
  // reads (or writes when write is set) a byte slot of frameState[1] or a 16-bit slot of frameState[2]
  int packedValue(int slot, int value, boolean write)
  {
    int result = 0;
    if (write)
    {
      if (slot < 4)
      {
        int shift = slot * 8;
        this.frameState[1] &= ~(255 << shift);
        this.frameState[1] |= value << shift;
      }
      else
      {
        int shift = slot * 16;
        this.frameState[2] &= ~(65535 << shift);
        this.frameState[2] |= value << shift;
      }
    }
    else if (slot < 4) {
      result = this.frameState[1] >> slot * 8 & 0xFF;
    } else {
      result = this.frameState[2] >> slot * 16 & 0xFFFF;
    }
    return result;
  }
  
  // signed integer square root by bisection
  static int bisectRoot(long value)
  {
    int sign = 1;
    if (value < 0L) {
      sign = -1;
    }
    long abs = Math.abs(value);
    long low = 0L;
    long high = abs;
    long mid = (low + high) / 2L;
    // Keeps the bracket where low and mid give opposite signs of root squared minus value,
    // stopping once high - low is three or less. For 100: mid goes 50, 25, 12, 6, 9, 10 and 10 is
    // returned; -100 gives -10, 0 gives 0.
    while ((high - low) / 2L > 1L) {
      if (compareSquare(low, abs) * compareSquare(mid, abs) <= 0L)
      {
        high = mid;
        mid = (low + high) / 2L;
      }
      else
      {
        low = mid;
        mid = (low + high) / 2L;
      }
    }
    return (int)(sign * mid);
  }
  
  /**
   * Sign of root squared minus value: 1, -1 or 0.
   */
  static long compareSquare(long root, long value)
  {
    long diff = root * root - value;
    if (diff > 0L) {
      return 1L;
    }
    if (diff < 0L) {
      return -1L;
    }
    return 0L;
  }
  
  /**
   * Index 0..4 selects the resource and MIME type; another index creates nothing, leaving
   * soundPlayer as the caller set it. Failures are printed and swallowed.
   */
  void loadSound(int sound)
  {
    try
    {
      this.soundStream = null;
      switch (sound)
      {
      case 0: 
        this.soundStream = getClass().getResourceAsStream("/music.mid");
        this.soundPlayer = Manager.createPlayer(this.soundStream, "audio/midi");
        this.soundStream = null;
        break;
      case 1: 
        this.soundStream = getClass().getResourceAsStream("/punch.wav");
        this.soundPlayer = Manager.createPlayer(this.soundStream, "audio/x-wav");
        this.soundStream = null;
        break;
      case 2: 
        this.soundStream = getClass().getResourceAsStream("/win.mid");
        this.soundPlayer = Manager.createPlayer(this.soundStream, "audio/midi");
        this.soundStream = null;
        break;
      case 3: 
        this.soundStream = getClass().getResourceAsStream("/lose.mid");
        this.soundPlayer = Manager.createPlayer(this.soundStream, "audio/midi");
        this.soundStream = null;
        break;
      case 4: 
        this.soundStream = getClass().getResourceAsStream("/wula.wav");
        this.soundPlayer = Manager.createPlayer(this.soundStream, "audio/x-wav");
        this.soundStream = null;
      }
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }
  
  /**
   * Does nothing with sound off or when the theme is already playing; otherwise it replaces the
   * shared player. A loop count of -1 makes the theme repeat indefinitely.
   */
  void playTheme()
  {
    if (this.options[2] == 0) {
      return;
    }
    if (this.soundPlayer != null) {
      if ((currentSound == 0) && (this.soundPlayer.getState() == Player.STARTED)) {
        return;
      }
    }
    currentSound = 0;
    if (this.soundPlayer != null) {
      this.soundPlayer.close();
    }
    this.soundPlayer = null;
    try
    {
      loadSound(0);
      // realize has its own try so a failure there still lets start be attempted below.
      this.soundPlayer.realize();
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    try
    {
      this.soundPlayer.setLoopCount(-1);
      this.soundPlayer.start();
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }
  
  /**
   * Unlike the other clips it skips realize, relying on start to realize the player itself.
   */
  void playPunch()
  {
    if (this.options[2] == 0) {
      return;
    }
    try
    {
      if (this.soundPlayer != null) {
        if ((currentSound == 1) && (this.soundPlayer.getState() == Player.STARTED)) {
          return;
        }
      }
      if (this.soundPlayer != null) {
        this.soundPlayer.close();
      }
      this.soundPlayer = null;
      currentSound = 1;
      loadSound(1);
      this.soundPlayer.start();
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }
  
  /**
   * Same replace-and-start sequence as playTheme, but the clip plays once.
   */
  void playWin()
  {
    if (this.options[2] == 0) {
      return;
    }
    if (this.soundPlayer != null) {
      if ((currentSound == 2) && (this.soundPlayer.getState() == Player.STARTED)) {
        return;
      }
    }
    currentSound = 2;
    if (this.soundPlayer != null) {
      this.soundPlayer.close();
    }
    this.soundPlayer = null;
    try
    {
      loadSound(2);
      this.soundPlayer.realize();
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    try
    {
      this.soundPlayer.start();
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }
  
  void playLose()
  {
    if (this.options[2] == 0) {
      return;
    }
    if (this.soundPlayer != null) {
      if ((currentSound == 3) && (this.soundPlayer.getState() == Player.STARTED)) {
        return;
      }
    }
    currentSound = 3;
    if (this.soundPlayer != null) {
      this.soundPlayer.close();
    }
    this.soundPlayer = null;
    try
    {
      loadSound(3);
      this.soundPlayer.realize();
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    try
    {
      this.soundPlayer.start();
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }
  
  /**
   * loops sets how many times the clip plays: applyMove passes 2 at a set's end, startGame and
   * finishRound pass 1.
   */
  void playWula(int loops)
  {
    if (this.options[2] == 0) {
      return;
    }
    try
    {
      if (this.soundPlayer != null) {
        if ((currentSound == 4) && (this.soundPlayer.getState() == Player.STARTED)) {
          return;
        }
      }
      currentSound = 4;
      if (this.soundPlayer != null) {
        this.soundPlayer.close();
      }
      this.soundPlayer = null;
      loadSound(4);
      this.soundPlayer.setLoopCount(loops);
      this.soundPlayer.start();
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }
  
  /**
   * Only stops playback; the player is kept so a later play call can close it or skip a restart.
   */
  void stopSound()
  {
    try
    {
      if (this.soundPlayer == null) {
        return;
      }
      this.soundPlayer.stop();
    }
    catch (MediaException exception)
    {
      System.out.println(exception.toString());
    }
  }
  
  /**
   * Rounds half up once per digit, so results can differ from a single rounding: 145 with two
   * digits becomes 15, then 2. The sign is restored afterwards, so -65 with one digit gives -7.
   */
  static int roundTo(long value, int digits)
  {
    int sign = 1;
    if (value < 0L) {
      sign = -1;
    }
    long magnitude = Math.abs(value);
    for (int i = 0; i < digits; i++) {
      if (magnitude % 10L >= 5L) {
        magnitude = magnitude / 10L + 1L;
      } else {
        magnitude /= 10L;
      }
    }
    return (int)magnitude * sign;
  }
  
  void addScore(int points)
  {
    this.score += points;
  }
  
  /**
   * The meaning of won depends on the shot side: when getSide returns 2, won credits the opponent,
   * otherwise the player. Fault counts reset for both players after every point.
   */
  void finishRound(boolean won)
  {
    if (this.shot.getSide() == 2) {
      if (won)
      {
        this.opponent.addPoint();
      }
      else
      {
        if (this.player.faults < 1) {
          // Player points won with no faults are counted in tallies[2].
          this.tallies[2] += 1;
        }
        this.player.addPoint();
      }
    }
    else if (won)
    {
      if (this.player.faults < 1) {
        this.tallies[2] += 1;
      }
      this.player.addPoint();
    }
    else
    {
      this.opponent.addPoint();
    }
    this.player.faults = 0;
    this.opponent.faults = 0;
    if (this.streak > 2) {
      playWula(1);
    }
  }
}
