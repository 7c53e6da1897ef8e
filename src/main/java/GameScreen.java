import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class GameScreen
{
  protected GameCanvas canvas;
  
  byte[] options = { 0, 1, 1 };
  boolean champion = false;
  byte[] opponents = { -1, -1, -1 };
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
  byte[][] setScores = (byte[][])null;
  int gamesToWin;
  int totalScore = 0;
  int[] counters = new int[2];
  Player2 player;
  Player2 opponent;
  boolean playerTurn = false;
  byte stage;
  byte level;
  int rank = 150;
  byte selection = -1;
  byte[] stats = { 70, 70, 70, 70, 70 };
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
  protected byte dirtyFlags = 127;
  protected int[] frameState = new int[3];
  private boolean loading = false;
  String pendingMessage = null;
  int delay = 0;
  boolean inOptions = false;
  int optionIndex = 0;
  int lastKey = 0;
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
  byte[] stageResults = new byte[5];
  byte[] savedResults = new byte[5];
  byte lastAction = 0;
  short[] leftBounds = new short[4];
  short[] rightBounds = new short[4];
  short[][] tableBounds = new short[13][];
  int currentSet = 0;
  boolean tournament = false;
  boolean showCursor = false;
  int courtType = 0;
  int resultSum = 0;
  String[] rivalNames = new String[5];
  int settingsRecordId = 1;
  int progressRecordId = -1;
  boolean busy = false;
  int slideOffset = 0;
  int slideStep = 1;
  int waitCount = 0;
  int bannerCode = 0;
  boolean showingBanner = false;
  int[] bannerValues;
  boolean showingTable = false;
  int tableStep = 0;
  boolean backgroundDrawn = false;
  public int scrollTop = 0;
  public int visibleLines = 0;
  public int totalLines = 0;
  int[] cursorOffset = new int[2];
  Player soundPlayer = null;
  static int currentSound = -1;
  private InputStream soundStream = null;
  
  public GameScreen(GameCanvas paramGameCanvas, int paramInt)
  {
    this.canvas = paramGameCanvas;
    this.messages = new Vector();
    loadRecord();
  }
  
  public void drawBackdrop(Graphics paramGraphics, short[] paramArrayOfShort)
  {
    this.canvas.drawVectorSpriteClip(paramGraphics, this.backgroundSprites, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 0, -1, paramArrayOfShort);
    if ((!inHelp) && (!this.showingTable))
    {
      this.canvas.drawVectorSprite(paramGraphics, this.overlaySprites, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 8, 0);
      this.canvas.drawVectorSprite(paramGraphics, this.overlaySprites, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 8, 2);
    }
    else if (this.showingTable)
    {
      this.canvas.drawVectorSprite(paramGraphics, this.overlaySprites, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 8, 1);
    }
  }
  
  byte[] randomDistinct(int paramInt)
  {
    byte[] bytes = new byte[paramInt];
    for (int i2 = 0; i2 < bytes.length; i2++)
    {
      bytes[i2] = ((byte)this.canvas.nextRandom(20));
      int i1 = 1;
      while (i1 != 0)
      {
        i1 = 0;
        for (int i3 = 0; i3 < i2; i3++) {
          if (bytes[i3] == bytes[i2])
          {
            bytes[i2] = ((byte)this.canvas.nextRandom(20));
            i1 = 1;
          }
        }
      }
    }
    return bytes;
  }
  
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
      this.canvas.clearKeys();
      this.canvas.sleepMs(50);
      this.canvas.requestRepaint();
    }
    if (this.options[2] == 0) {
      stopSound();
    }
  }
  
  void handleKey(int paramInt)
  {
    if (inHelp)
    {
      switch (paramInt)
      {
      case -6: 
        inHelp = false;
        inMenu = true;
        this.canvas.releaseImagesWith(this.helpSprites, 2);
        this.canvas.pendingText = 0;
        this.menuIndex = 0;
        this.scrollTop = 0;
        this.visibleLines = 0;
        this.totalLines = 0;
        break;
      case -2: 
      case 56: 
        this.scrollTop += 1;
        if (this.scrollTop > this.totalLines - this.visibleLines) {
          this.scrollTop = (this.totalLines - this.visibleLines);
        }
        break;
      case -1: 
      case 50: 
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
      switch (paramInt)
      {
      case -7: 
        inExitPrompt = false;
        inMenu = true;
        this.canvas.pendingText = 0;
        this.menuIndex = 0;
        break;
      case -6: 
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
    switch (paramInt)
    {
    case -7: 
      this.canvas.clearKeys();
      showTable(true);
      inMenu = false;
      this.busy = false;
      this.canvas.requestRepaint();
      break;
    case -6: 
      inMenu = true;
      this.backgroundDrawn = false;
      this.canvas.clearKeys();
      this.busy = false;
      this.canvas.requestRepaint();
      stopSound();
    }
  }
  
  boolean tick(int paramInt)
  {
    this.frameState[0] += 1;
    handleKey(paramInt);
    if (this.finished) {
      return true;
    }
    int i1 = packedValue(0, 0, false);
    if (this.loading) {}
    if ((!inMenu) && (!inHelp) && (!inExitPrompt))
    {
      switch (i1)
      {
      case 4: 
        refreshPlayers(true, paramInt);
      }
      if (this.dirtyFlags != 0) {
        this.canvas.requestRepaint();
      }
      return false;
    }
    return false;
  }
  
  boolean isPlayerOne(Player2 paramPlayer)
  {
    return paramPlayer == this.player;
  }
  
  void checkSetPoint(byte paramByte)
  {
    int i1 = 0;
    int i2 = 0;
    if (paramByte > 0)
    {
      if (this.setScores[this.currentSet][0] + 1 == this.gamesToWin) {
        i1 = 1;
      }
    }
    else if ((paramByte < 0) && (this.setScores[this.currentSet][1] + 1 == this.gamesToWin)) {
      i1 = 1;
    }
    int[] arrayOfInt = new int[2];
    for (int i3 = 0; i3 < this.currentSet; i3++) {
      if (this.setScores[i3][0] == this.gamesToWin) {
        arrayOfInt[0] += 1;
      } else if (this.setScores[i3][1] == this.gamesToWin) {
        arrayOfInt[1] += 1;
      }
    }
    if ((arrayOfInt[0] == 1) && (i1 != 0) && (paramByte > 0)) {
      i2 = 1;
    } else if ((arrayOfInt[1] == 1) && (i1 != 0) && (paramByte < 0)) {
      i2 = 1;
    }
    if (i2 != 0) {
      showBanner(13, null);
    } else if (i1 != 0) {
      showBanner(12, null);
    }
  }
  
  byte getLastAction()
  {
    return this.lastAction;
  }
  
  void applyMove(byte paramByte)
  {
    if (paramByte > 0) {
      this.setScores[this.currentSet][0] += 1;
    } else if (paramByte < 0) {
      this.setScores[this.currentSet][1] += 1;
    }
    if (paramByte != 0)
    {
      this.playerTurn = (!this.playerTurn);
      this.player.reset();
      this.opponent.reset();
      showTable(false);
      if ((this.setScores[this.currentSet][0] >= this.gamesToWin) || (this.setScores[this.currentSet][1] >= this.gamesToWin))
      {
        playWula(2);
        this.currentSet += 1;
        int[] arrayOfInt = new int[2];
        for (int i1 = 0; i1 < this.setScores.length; i1++) {
          if (this.setScores[i1][0] > this.setScores[i1][1]) {
            arrayOfInt[0] += 1;
          } else if (this.setScores[i1][1] > this.setScores[i1][0]) {
            arrayOfInt[1] += 1;
          }
        }
        int i2 = 0;
        if (arrayOfInt[0] == 2) {
          i2 = 1;
        } else if (arrayOfInt[1] == 2) {
          i2 = -1;
        }
        if (i2 > 0)
        {
          if (this.tournament)
          {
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
        else if (i2 < 0)
        {
          if (this.tournament)
          {
            this.stage = ((byte)(this.stage + 1));
            this.lastAction = 2;
            this.opponents = new byte[] { -1, -1, -1 };
          }
          playLose();
          showBanner(18, null);
        }
        System.arraycopy(this.stageResults, 0, this.savedResults, 0, this.stageResults.length - 1);
        if (this.stage > 4)
        {
          computeSums();
          this.level = ((byte)(this.level + 1));
          this.opponents = new byte[] { -1, -1, -1 };
          this.stage = 0;
          this.savedResults = new byte[5];
          this.lastAction = 3;
        }
        if (i2 != 0)
        {
          finishGame(false);
          return;
        }
      }
    }
    this.shot.reset();
    if (this.playerTurn) {
      this.player.switchSide();
    } else {
      this.opponent.switchSide();
    }
  }
  
  void releaseSprites()
  {
    this.canvas.releaseImages(this.readySprites);
    this.canvas.releaseImages(this.idleSprites);
    this.canvas.releaseImages(this.opponentIdleSprites);
    this.canvas.releaseImages(this.runRightSprites);
    this.canvas.releaseImages(this.opponentRunRightSprites);
    this.canvas.releaseImages(this.runLeftSprites);
    this.canvas.releaseImages(this.opponentRunLeftSprites);
    this.canvas.releaseImages(this.runUpDownSprites);
    this.canvas.releaseImages(this.opponentRunUpDownSprites);
    this.canvas.releaseImages(this.serveSprites);
    this.canvas.releaseImages(this.opponentServeSprites);
    this.canvas.releaseImages(this.smashSprites);
    this.canvas.releaseImages(this.opponentSmashSprites);
    this.canvas.releaseImages(this.forehandSprites);
    this.canvas.releaseImages(this.opponentForehandSprites);
    this.canvas.releaseImages(this.backhandSprites);
    this.canvas.releaseImages(this.opponentBackhandSprites);
    this.canvas.releaseImages(this.sideStepSprites);
    this.canvas.releaseImages(this.opponentSideStepSprites);
    this.canvas.releaseImages(this.overlaySprites);
    this.canvas.releaseImages(this.meterSprites);
    this.canvas.releaseImages(this.ballSprites);
    this.canvas.releaseImages(this.tableSprites);
    this.canvas.releaseImages(this.messageSprites);
    this.canvas.releaseImages(this.bannerSprites);
    this.canvas.releaseImages(this.menuSprites);
    this.canvas.releaseImages(this.cursorSprites);
    this.canvas.releaseImages(this.backgroundSprites);
    this.canvas.releaseImages(this.optionSprites);
    this.canvas.releaseImagesWith(this.sprites29, 2);
    this.canvas.updateImageRefs((short[])null, 3);
  }
  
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
    catch (Exception localException) {}
  }
  
  void setupSprites(int paramInt)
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
    if (this.courtType == 1) {
      this.canvas.loadFrames(48, this.cursorSprites, false);
    } else if (this.courtType == 2) {
      this.canvas.loadFrames(49, this.cursorSprites, false);
    } else {
      this.canvas.loadFrames(47, this.cursorSprites, false);
    }
    this.canvas.loadFrames(29, this.sprites29, false);
    this.canvas.loadFrames(4 + paramInt, this.backgroundSprites, true);
    this.canvas.computeGroupBounds(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, this.backgroundSprites, 0, this.backdropBounds, 4);
    byte[] arrayOfByte = new byte[5];
    for (int i1 = 0; i1 < arrayOfByte.length; i1++) {
      arrayOfByte[i1] = ((byte)roundTo(this.stats[i1], 1));
    }
    this.player = new Player2(this, arrayOfByte, this.playerName, true);
    this.player.setState(0);
    String[] arrayOfString = new String[1];
    Vector localVector = new Vector();
    this.canvas.loadTable(0, localVector);
    if (this.opponents[0] < 0) {
      this.opponents = randomDistinct(3);
    }
    this.canvas.accessCell(localVector, this.opponents[this.stageResults[this.stage]], 0, 0, arrayOfString, false);
    arrayOfByte = new byte[5];
    for (int i2 = 0; i2 < 5; i2++) {
      arrayOfByte[i2] = ((byte)this.canvas.accessCell(localVector, this.opponents[this.stageResults[this.stage]], i2 + 1, 0, null, false));
    }
    this.opponent = new Player2(this, arrayOfByte, arrayOfString[0], false);
    this.opponent.setState(0);
    if (this.playerTurn) {
      this.player.switchSide();
    } else {
      this.opponent.switchSide();
    }
    this.canvas.computeGroupBounds(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, this.bannerSprites, 0, this.leftBounds, 0);
    this.canvas.computeGroupBounds(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, this.bannerSprites, 0, this.rightBounds, 2);
    for (int i3 = 1; i3 < this.tableBounds.length; i3++)
    {
      this.tableBounds[i3] = new short[4];
      this.canvas.computeGroupBounds(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, this.tableSprites, 5, this.tableBounds[i3], i3);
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
  
  void computeSums()
  {
    this.resultSum = 0;
    for (int i1 = 0; i1 < this.stageResults.length; i1++) {
      this.resultSum += this.stageResults[i1];
    }
    if (this.level > 9)
    {
      int i2 = this.canvas.nextRandom(16);
      this.stats[0] = ((byte)(this.stats[0] - i2));
      this.stats[3] = ((byte)(this.stats[3] - (15 - i2)));
    }
  }
  
  void resetStats()
  {
    byte b1 = 60;
    this.stats = new byte[] { b1, b1, b1, b1, 80 };
  }
  
  boolean startGame(int paramInt1, int paramInt2, boolean paramBoolean, String paramString)
  {
    this.playerName = paramString;
    if (!paramBoolean) {
      this.opponents = new byte[] { -1, -1, -1 };
    }
    this.playerTurn = true;
    if (paramInt1 > 3) {
      paramInt1 = 47;
    }
    this.courtType = paramInt1;
    setupSprites(paramInt1);
    this.gamesToWin = paramInt2;
    this.lastAction = 0;
    this.score = 0;
    this.currentSet = 0;
    this.tallies = new int[5];
    this.setScores = new byte[3][2];
    this.tournament = paramBoolean;
    this.showCursor = false;
    for (int i1 = 0; i1 < this.frameState.length; i1++) {
      this.frameState[i1] = 0;
    }
    this.finished = false;
    this.busy = false;
    packedValue(0, 4, true);
    this.loading = false;
    if (paramBoolean) {
      showBanner(this.stageResults[this.stage], null);
    }
    playWula(1);
    showBanner(17, null);
    stopSound();
    return true;
  }
  
  void computeResult()
  {
    int[] arrayOfInt = { -100, 10, 50, 200 };
    for (int i2 = 0; i2 < this.stageResults.length; i2++) {
      this.totalScore += arrayOfInt[this.stageResults[i2]];
    }
    byte[] arrayOfByte = randomDistinct(5);
    Vector localVector = new Vector();
    this.canvas.loadTable(0, localVector);
    int i3 = 0;
    int i4 = 1000;
    String[] arrayOfString = new String[1];
    for (int i5 = 0; i5 < arrayOfByte.length; i5++)
    {
      int i1 = (this.canvas.accessCell(localVector, arrayOfByte[i5], 1, 0, null, false) + this.canvas.accessCell(localVector, arrayOfByte[i5], 2, 0, null, false) + this.canvas.accessCell(localVector, arrayOfByte[i5], 3, 0, null, false) + this.canvas.accessCell(localVector, arrayOfByte[i5], 4, 0, null, false) + this.canvas.accessCell(localVector, arrayOfByte[i5], 5, 0, null, false)) * 10 + 500;
      this.canvas.accessCell(localVector, i5, 0, 0, arrayOfString, false);
      this.rivalNames[i5] = arrayOfString[0];
      if (i1 < i4) {
        i4 = i1;
      }
      if (i1 > i3) {
        i3 = i1;
      }
    }
    if (this.totalScore >= i3)
    {
      this.rank = 1;
      this.champion = true;
    }
    else if (this.totalScore > i4)
    {
      this.rank = 2 + this.canvas.nextRandom(3);
    }
    else
    {
      this.rank = (1000 - this.totalScore) / 5;
    }
  }
  
  boolean finishGame(boolean paramBoolean)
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
  
  void loadRecord()
  {
    Object localObject = null;
    byte[] arrayOfByte = null;
    try
    {
      this.loading = true;
      RecordStore localRecordStore = RecordStore.openRecordStore(this.storeName, true);
      if (localRecordStore.getNumRecords() <= 0)
      {
        saveRecord();
        return;
      }
      arrayOfByte = localRecordStore.getRecord(1);
      if (arrayOfByte != null)
      {
        localObject = new ByteArrayInputStream(arrayOfByte, 0, arrayOfByte.length);
        DataInputStream localDataInputStream = new DataInputStream((InputStream)localObject);
        try
        {
          this.options = ((byte[])this.canvas.readArray(localDataInputStream, 0, 3));
          this.stats = ((byte[])this.canvas.readArray(localDataInputStream, 0, 3));
          this.settingsRecordId = localDataInputStream.readByte();
          this.progressRecordId = localDataInputStream.readByte();
          this.canvas.playerName = localDataInputStream.readUTF();
        }
        catch (Exception localException2) {}
      }
    }
    catch (Exception localException1)
    {
      localException1.printStackTrace();
    }
  }
  
  boolean saveRecord()
  {
    boolean bool = false;
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
    DataOutputStream localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);
    try
    {
      try
      {
        this.canvas.writeArray(localDataOutputStream, this.options, 3);
        this.canvas.writeArray(localDataOutputStream, this.stats, 3);
        localDataOutputStream.write(this.settingsRecordId);
        localDataOutputStream.write(this.progressRecordId);
        localDataOutputStream.writeUTF(this.canvas.playerName);
      }
      catch (Exception localException1)
      {
        localDataOutputStream.close();
      }
      localDataOutputStream.close();
      byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
      RecordStore localRecordStore = RecordStore.openRecordStore(this.storeName, true);
      if (localRecordStore.getNumRecords() <= 0) {
        this.settingsRecordId = localRecordStore.addRecord(arrayOfByte, 0, arrayOfByte.length);
      } else {
        localRecordStore.setRecord(this.settingsRecordId, arrayOfByte, 0, arrayOfByte.length);
      }
      localRecordStore.closeRecordStore();
      bool = true;
    }
    catch (Exception localException2) {}
    return bool;
  }
  
  boolean saveProgress(int paramInt)
  {
    boolean bool = false;
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
    DataOutputStream localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);
    try
    {
      try
      {
        this.canvas.writeArray(localDataOutputStream, this.savedResults, 3);
        this.canvas.writeArray(localDataOutputStream, this.stats, 3);
        this.canvas.writeArray(localDataOutputStream, this.opponents, 3);
        localDataOutputStream.writeUTF(this.playerName);
        localDataOutputStream.writeByte(this.level);
        localDataOutputStream.writeByte(this.stage);
        localDataOutputStream.writeInt(this.rank);
        localDataOutputStream.writeInt(this.totalScore);
        localDataOutputStream.writeBoolean(this.champion);
      }
      catch (Exception localException1) {}
      localDataOutputStream.close();
      byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
      RecordStore localRecordStore = RecordStore.openRecordStore(this.storeName, true);
      if (this.progressRecordId < 0) {
        this.progressRecordId = localRecordStore.addRecord(arrayOfByte, 0, arrayOfByte.length);
      } else {
        localRecordStore.setRecord(this.progressRecordId, arrayOfByte, 0, arrayOfByte.length);
      }
      localRecordStore.closeRecordStore();
      bool = true;
    }
    catch (Exception localException2) {}
    return bool;
  }
  
  boolean loadProgress(boolean paramBoolean)
  {
    boolean bool = false;
    try
    {
      this.loading = true;
      RecordStore localRecordStore = RecordStore.openRecordStore(this.storeName, true);
      if (this.progressRecordId < 0) {
        return false;
      }
      byte[] arrayOfByte = localRecordStore.getRecord(this.progressRecordId);
      if (arrayOfByte == null) {
        return false;
      }
      ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(arrayOfByte, 0, arrayOfByte.length);
      DataInputStream localDataInputStream = new DataInputStream(localByteArrayInputStream);
      try
      {
        this.stageResults = ((byte[])this.canvas.readArray(localDataInputStream, 0, 3));
        this.stats = ((byte[])this.canvas.readArray(localDataInputStream, 0, 3));
        this.opponents = ((byte[])this.canvas.readArray(localDataInputStream, 0, 3));
        this.playerName = localDataInputStream.readUTF();
        this.level = localDataInputStream.readByte();
        this.stage = localDataInputStream.readByte();
        this.rank = localDataInputStream.readInt();
        this.totalScore = localDataInputStream.readInt();
        this.champion = localDataInputStream.readBoolean();
        bool = true;
      }
      catch (Exception localException1) {}
      localDataInputStream.close();
      localRecordStore.closeRecordStore();
      System.gc();
    }
    catch (Exception localException2) {}
    return bool;
  }
  
  void drawPlayers(Graphics paramGraphics)
  {
    this.opponent.paint(paramGraphics);
    this.player.paint(paramGraphics);
  }
  
  void refreshPlayers(boolean paramBoolean, int paramInt)
  {
    if (this.player != null) {
      this.player.update(paramInt, paramBoolean);
    }
    if (this.opponent != null) {
      this.opponent.update(paramInt, paramBoolean);
    }
    if (this.shot != null) {
      this.shot.update(paramBoolean);
    }
    if (!this.finished) {
      this.dirtyFlags = ((byte)(this.dirtyFlags | 0x3));
    }
  }
  
  void showBanner(int paramInt, int[] paramArrayOfInt)
  {
    this.slideOffset = 0;
    this.waitCount = 0;
    this.bannerCode = paramInt;
    this.showingBanner = true;
    this.bannerValues = paramArrayOfInt;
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
          this.busy = false;
          this.canvas.clearKeys();
          this.canvas.requestRepaint();
          return;
        }
      }
      this.canvas.sleepMs(50);
    }
  }
  
  void drawBanner(Graphics paramGraphics)
  {
    drawPlayers(paramGraphics);
    this.canvas.drawVectorSprite(paramGraphics, this.bannerSprites, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 2, -1);
    if (this.slideOffset >= GameCanvas.screenWidth) {
      if (this.bannerCode < 0)
      {
        this.canvas.drawVectorSprite(paramGraphics, this.bannerSprites, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 1, -1);
        this.canvas.drawDigits(paramGraphics, this.leftBounds[0], this.leftBounds[1], String.valueOf( this.bannerValues[0]), true, this.canvas.largeDigits, 9);
        this.canvas.drawDigits(paramGraphics, this.rightBounds[0], this.rightBounds[1], String.valueOf( this.bannerValues[1]), false, this.canvas.largeDigits, 9);
        paramGraphics.setColor(16777215);
      }
      else if (this.bannerCode == 17)
      {
        paramGraphics.setColor(16777215);
        String str = this.player.getName() + " VS " + this.opponent.getName();
        this.canvas.drawOutlinedString(str, paramGraphics, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - this.canvas.font.getHeight() / 2, 17, 4132182, 16777215);
      }
      else if (this.bannerCode == 15)
      {
        paramGraphics.setColor(16777215);
        String str = this.player.name + this.canvas.getString(14, 15);
        this.canvas.drawOutlinedString(str, paramGraphics, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - this.canvas.font.getHeight() / 2, 17, 4132182, 16777215);
      }
      else if (this.bannerCode == 18)
      {
        paramGraphics.setColor(16777215);
        String str = this.opponent.name + this.canvas.getString(14, 15);
        this.canvas.drawOutlinedString(str, paramGraphics, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - this.canvas.font.getHeight() / 2, 17, 4132182, 16777215);
      }
      else
      {
        paramGraphics.setColor(16777215);
        if (this.bannerCode > ((int[])this.messageSprites.elementAt(1)).length - 1) {
          this.canvas.drawOutlinedString(this.canvas.getString(14, this.bannerCode), paramGraphics, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - this.canvas.font.getHeight() / 2, 17, 4132182, 16777215);
        } else {
          this.canvas.drawVectorSprite(paramGraphics, this.messageSprites, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, this.bannerCode, -1);
        }
      }
    }
  }
  
  void showTable(boolean paramBoolean)
  {
    this.showingTable = true;
    if (paramBoolean) {
      this.backgroundDrawn = false;
    } else {
      this.backgroundDrawn = true;
    }
    for (;;)
    {
      if (!paramBoolean) {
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
        if (!paramBoolean)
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
  
  void drawTable(Graphics paramGraphics)
  {
    if (!this.backgroundDrawn)
    {
      clearArea(paramGraphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      paramGraphics.setColor(16777215);
      this.canvas.drawVectorSpriteClip(paramGraphics, this.messageSprites, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 11, -1, null);
    }
    int[] arrayOfInt = { 0, 15, 30, 40, 45 };
    int i1 = 0;
    if ((this.tableStep == 0) || (this.tableStep == 4)) {
      i1 = 31;
    } else if ((this.tableStep == 1) || (this.tableStep == 3)) {
      i1 = 21;
    }
    short[] arrayOfShort = new short[4];
    this.canvas.computeTileBounds(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, this.tableSprites, 2, arrayOfShort);
    this.canvas.drawVectorSprite(paramGraphics, this.tableSprites, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, this.tableStep, -1);
    this.canvas.drawVectorSprite(paramGraphics, this.tableSprites, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 5, 14);
    for (int i2 = 0; i2 < this.setScores.length; i2++)
    {
      this.canvas.drawDigits(paramGraphics, this.tableBounds[(i2 * 2 + 1)][0], this.tableBounds[(i2 * 2 + 1)][1] - i1, String.valueOf( this.setScores[i2][0]), false, this.canvas.smallDigits, 4);
      this.canvas.drawDigits(paramGraphics, this.tableBounds[(i2 * 2 + 2)][0], this.tableBounds[(i2 * 2 + 2)][1] - i1, String.valueOf( this.setScores[i2][1]), false, this.canvas.smallDigits, 4);
    }
    this.canvas.drawDigits(paramGraphics, this.tableBounds[7][2], this.tableBounds[7][1] - i1, String.valueOf( arrayOfInt[this.player.getPoints()]), true, this.canvas.smallDigits, 5);
    this.canvas.drawDigits(paramGraphics, this.tableBounds[8][2], this.tableBounds[8][1] - i1, String.valueOf( arrayOfInt[this.opponent.getPoints()]), true, this.canvas.smallDigits, 5);
    this.canvas.drawOutlinedString(this.player.getName(), paramGraphics, this.tableBounds[9][0], this.tableBounds[9][1] - i1, 20, 4132182, 16777215);
    this.canvas.drawOutlinedString(this.opponent.getName(), paramGraphics, this.tableBounds[10][0], this.tableBounds[10][1] - i1, 36, 4132182, 16777215);
    if (this.playerTurn) {
      this.canvas.drawVectorSprite(paramGraphics, this.tableSprites, this.tableBounds[11][0], this.tableBounds[11][1] - i1, 6, -1);
    } else {
      this.canvas.drawVectorSprite(paramGraphics, this.tableSprites, this.tableBounds[12][0], this.tableBounds[12][1] - i1, 6, -1);
    }
  }
  
  private void clearArea(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {}
  
  void drawMenu(Graphics paramGraphics)
  {
    short[] arrayOfShort = new short[4];
    if (!this.backgroundDrawn)
    {
      clearArea(paramGraphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      this.backgroundDrawn = true;
    }
    this.canvas.computeTileBounds(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, this.menuSprites, 0, arrayOfShort);
    this.canvas.drawVectorSpriteClip(paramGraphics, this.menuSprites, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, this.menuIndex, -1, arrayOfShort);
  }
  
  public void drawTextBox(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, String[] paramArrayOfString)
  {
    paramInt4 += this.canvas.lineHeight;
    paramGraphics.setColor(paramInt6);
    paramGraphics.fillRoundRect(paramInt1, paramInt2, paramInt3, paramInt4, paramInt5, paramInt5);
    paramGraphics.setColor(16777215);
    paramGraphics.drawRoundRect(paramInt1, paramInt2, paramInt3, paramInt4, paramInt5, paramInt5);
    int i2 = this.scrollTop;
    for (int i1 = 0; i1 < this.visibleLines; i1++)
    {
      this.canvas.drawOutlinedString(paramArrayOfString[i2], paramGraphics, paramInt1 + paramInt3 / 2, paramInt2 + 5 + i1 * this.canvas.lineHeight, 17, 4132182, 16777215);
      i2++;
    }
    if (this.scrollTop > 0) {
      this.canvas.drawVectorSprite(paramGraphics, this.helpSprites, (GameCanvas.screenWidth >> 1) - this.canvas.lineHeight, paramInt2 + paramInt4 - this.canvas.lineHeight, 4, 1);
    }
    if (this.scrollTop < this.totalLines - this.visibleLines) {
      this.canvas.drawVectorSprite(paramGraphics, this.helpSprites, (GameCanvas.screenWidth >> 1) + this.canvas.lineHeight, paramInt2 + paramInt4 - this.canvas.lineHeight, 4, 0);
    }
    this.canvas.drawOutlinedString("确定", paramGraphics, paramInt1 + 5, paramInt2 + paramInt4, 36, 0, 16777215);
  }
  
  void drawHelp(Graphics paramGraphics)
  {
    drawTextBox(paramGraphics, GameCanvas.screenWidth / 10, GameCanvas.screenHeight / 20, 4 * GameCanvas.screenWidth / 5, 4 * GameCanvas.screenHeight / 5, 8, 5400991, this.canvas.helpLines);
  }
  
  void drawCursor(Graphics paramGraphics)
  {
    if (!this.showCursor) {
      return;
    }
    if (this.options[1] == 0) {
      return;
    }
    int i1 = GameCanvas.screenWidth / 2;
    int i2 = GameCanvas.screenHeight / 2 + 11;
    short[] arrayOfShort = new short[4];
    this.canvas.computeTileBounds(i1 + this.cursorOffset[0], i2 - this.cursorOffset[1], this.cursorSprites, 0, arrayOfShort);
    int i3 = this.frameState[0] % 8;
    this.canvas.drawVectorSprite(paramGraphics, this.cursorSprites, i1 + this.cursorOffset[0], i2 - this.cursorOffset[1], i3 / 2, -1);
  }
  
  void drawOptions(Graphics paramGraphics)
  {
    this.canvas.drawVectorSpriteClip(paramGraphics, this.optionSprites, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 0, -1, null);
    this.canvas.drawVectorSpriteClip(paramGraphics, this.optionSprites, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 6, -1, null);
    this.canvas.drawVectorSprite(paramGraphics, this.optionSprites, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 5, 0);
    short[] arrayOfShort = new short[4];
    this.canvas.computeGroupBounds(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, this.optionSprites, 0, arrayOfShort, 0);
    for (int i1 = 0; i1 < (!this.canvas.hasSound ? 2 : 3); i1++)
    {
      this.canvas.computeGroupBounds(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, this.optionSprites, 0, arrayOfShort, i1 + 3);
      if (i1 == this.optionIndex)
      {
        paramGraphics.setColor(0);
        if (this.lastKey == -3) {
          this.canvas.drawVectorSprite(paramGraphics, this.optionSprites, (arrayOfShort[0] + arrayOfShort[2]) / 2, (arrayOfShort[1] + arrayOfShort[3]) / 2, 2, -1);
        } else if (this.lastKey == -4) {
          this.canvas.drawVectorSprite(paramGraphics, this.optionSprites, (arrayOfShort[0] + arrayOfShort[2]) / 2, (arrayOfShort[1] + arrayOfShort[3]) / 2, 3, -1);
        } else {
          this.canvas.drawVectorSprite(paramGraphics, this.optionSprites, (arrayOfShort[0] + arrayOfShort[2]) / 2, (arrayOfShort[1] + arrayOfShort[3]) / 2, 1, -1);
        }
      }
      this.canvas.drawVectorSprite(paramGraphics, this.optionSprites, (arrayOfShort[0] + arrayOfShort[2]) / 2, (arrayOfShort[1] + arrayOfShort[3]) / 2, 4, this.options[i1] > 0 ? 4 : 5);
    }
  }
  
  void paint(Graphics paramGraphics)
  {
    if (this.finished) {
      return;
    }
    if (this.loading) {
      return;
    }
    if (this.inOptions)
    {
      drawOptions(paramGraphics);
      return;
    }
    short[] arrayOfShort = { 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight };
    drawBackdrop(paramGraphics, arrayOfShort);
    if (inMenu)
    {
      this.canvas.drawVectorSpriteClip(paramGraphics, this.backgroundSprites, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 0, -1, null);
      drawMenu(paramGraphics);
    }
    else if (inHelp)
    {
      drawHelp(paramGraphics);
    }
    else if (inExitPrompt)
    {
      paramGraphics.setColor(0);
      paramGraphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      this.canvas.drawVectorSprite(paramGraphics, this.menuSprites, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 4, -1);
    }
    else
    {
      drawScore(paramGraphics);
      if (!this.showingBanner) {
        drawPlayers(paramGraphics);
      }
      if (this.showingBanner) {
        drawBanner(paramGraphics);
      }
      if (this.showingTable) {
        drawTable(paramGraphics);
      }
      this.dirtyFlags = 0;
    }
  }
  
  void drawScore(Graphics paramGraphics)
  {
    short[] arrayOfShort = new short[4];
    this.canvas.computeGroupBounds(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, this.tableSprites, 7, arrayOfShort, 0);
    this.canvas.drawDigits(paramGraphics, arrayOfShort[0], arrayOfShort[1], String.valueOf( this.score), true, this.canvas.smallDigits, 6);
  }
  
  // reads (or writes when paramBoolean is set) a byte slot of frameState[1] or a 16-bit slot of frameState[2]
  int packedValue(int paramInt1, int paramInt2, boolean paramBoolean)
  {
    int i1 = 0;
    if (paramBoolean)
    {
      if (paramInt1 < 4)
      {
        int i3 = paramInt1 * 8;
        this.frameState[1] &= ~(255 << i3);
        this.frameState[1] |= paramInt2 << i3;
      }
      else
      {
        int i3 = paramInt1 * 16;
        this.frameState[2] &= ~(65535 << i3);
        this.frameState[2] |= paramInt2 << i3;
      }
    }
    else if (paramInt1 < 4) {
      i1 = this.frameState[1] >> paramInt1 * 8 & 0xFF;
    } else {
      i1 = this.frameState[2] >> paramInt1 * 16 & 0xFFFF;
    }
    return i1;
  }
  
  // signed integer square root by bisection
  static int bisectRoot(long paramLong)
  {
    int i1 = 1;
    if (paramLong < 0L) {
      i1 = -1;
    }
    long abs = Math.abs(paramLong);
    long l1 = 0L;
    long l2 = abs;
    long l3 = (l1 + l2) / 2L;
    while ((l2 - l1) / 2L > 1L) {
      if (compareSquare(l1, abs) * compareSquare(l3, abs) <= 0L)
      {
        l2 = l3;
        l3 = (l1 + l2) / 2L;
      }
      else
      {
        l1 = l3;
        l3 = (l1 + l2) / 2L;
      }
    }
    return (int)(i1 * l3);
  }
  
  static long compareSquare(long paramLong1, long paramLong2)
  {
    long l = paramLong1 * paramLong1 - paramLong2;
    if (l > 0L) {
      return 1L;
    }
    if (l < 0L) {
      return -1L;
    }
    return 0L;
  }
  
  void loadSound(int paramInt)
  {
    try
    {
      this.soundStream = null;
      switch (paramInt)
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
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
  
  void playTheme()
  {
    if (this.options[2] == 0) {
      return;
    }
    if (this.soundPlayer != null) {
      if ((currentSound == 0) && (this.soundPlayer.getState() == 400)) {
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
      this.soundPlayer.realize();
    }
    catch (Exception localException1)
    {
      localException1.printStackTrace();
    }
    try
    {
      this.soundPlayer.setLoopCount(-1);
      this.soundPlayer.start();
    }
    catch (Exception localException2)
    {
      localException2.printStackTrace();
    }
  }
  
  void playPunch()
  {
    if (this.options[2] == 0) {
      return;
    }
    try
    {
      if (this.soundPlayer != null) {
        if ((currentSound == 1) && (this.soundPlayer.getState() == 400)) {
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
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
  
  void playWin()
  {
    if (this.options[2] == 0) {
      return;
    }
    if (this.soundPlayer != null) {
      if ((currentSound == 2) && (this.soundPlayer.getState() == 400)) {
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
    catch (Exception localException1)
    {
      localException1.printStackTrace();
    }
    try
    {
      this.soundPlayer.start();
    }
    catch (Exception localException2)
    {
      localException2.printStackTrace();
    }
  }
  
  void playLose()
  {
    if (this.options[2] == 0) {
      return;
    }
    if (this.soundPlayer != null) {
      if ((currentSound == 3) && (this.soundPlayer.getState() == 400)) {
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
    catch (Exception localException1)
    {
      localException1.printStackTrace();
    }
    try
    {
      this.soundPlayer.start();
    }
    catch (Exception localException2)
    {
      localException2.printStackTrace();
    }
  }
  
  void playWula(int paramInt)
  {
    if (this.options[2] == 0) {
      return;
    }
    try
    {
      if (this.soundPlayer != null) {
        if ((currentSound == 4) && (this.soundPlayer.getState() == 400)) {
          return;
        }
      }
      currentSound = 4;
      if (this.soundPlayer != null) {
        this.soundPlayer.close();
      }
      this.soundPlayer = null;
      loadSound(4);
      this.soundPlayer.setLoopCount(paramInt);
      this.soundPlayer.start();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
  
  void stopSound()
  {
    try
    {
      if (this.soundPlayer == null) {
        return;
      }
      this.soundPlayer.stop();
    }
    catch (MediaException localMediaException)
    {
      System.out.println(localMediaException.toString());
    }
  }
  
  static int roundTo(long paramLong, int paramInt)
  {
    int i1 = 1;
    if (paramLong < 0L) {
      i1 = -1;
    }
    long l = Math.abs(paramLong);
    for (int i2 = 0; i2 < paramInt; i2++) {
      if (l % 10L >= 5L) {
        l = l / 10L + 1L;
      } else {
        l /= 10L;
      }
    }
    return (int)l * i1;
  }
  
  void addScore(int paramInt)
  {
    this.score += paramInt;
  }
  
  void finishRound(boolean paramBoolean)
  {
    if (this.shot.getSide() == 2) {
      if (paramBoolean)
      {
        this.opponent.addPoint();
      }
      else
      {
        if (this.player.faults < 1) {
          this.tallies[2] += 1;
        }
        this.player.addPoint();
      }
    }
    else if (paramBoolean)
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
