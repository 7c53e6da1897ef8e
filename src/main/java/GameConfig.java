/*
 * Builds the first screen as a form with a name field, two popups and five commands, and starts
 * the theme on a new GameScreen placed on the shared canvas. The exit and portal commands each run
 * their task on a thread of their own. The three play commands copy the name to the canvas and
 * pass the court, the games per set and a tournament flag to GameCanvas.startMatch, which shows
 * the canvas so the game thread can begin.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

// The first screen: the player's name, the court and the games that win a set, and what to play.
public class GameConfig extends Form implements CommandListener {
    private final GameCanvas canvas;
    final TextField nameField;
    final ChoiceGroup courtChoice = new ChoiceGroup("场地", Choice.POPUP, new String[] {"硬地", "红土", "草地"}, null);
    final ChoiceGroup gamesChoice = new ChoiceGroup("每盘局数", Choice.POPUP, new String[] {"1", "2", "3", "4", "5", "6"}, null);
    final Command exhibitionCommand = new Command("表演赛", Command.SCREEN, 1);
    final Command newTournamentCommand = new Command("新巡回赛", Command.SCREEN, 2);
    final Command continueCommand = new Command("继续巡回赛", Command.SCREEN, 3);
    final Command moreCommand = new Command("更多游戏", Command.SCREEN, 4);
    final Command exitCommand = new Command("退出", Command.EXIT, 5);

    public GameConfig(CatMID catMID, GameCanvas gameCanvas) {
        super("网球");
        this.canvas = gameCanvas;
        // The canvas's screen is set here, before any command can arrive, because the continue
        // command and the playTheme call below both use it.
        this.canvas.screen = new GameScreen(gameCanvas, 0);
        this.nameField = new TextField("姓名", this.canvas.playerName, 8, TextField.ANY);
        this.append(this.nameField);
        this.append(this.courtChoice);
        this.append(this.gamesChoice);
        this.addCommand(this.exhibitionCommand);
        this.addCommand(this.newTournamentCommand);
        this.addCommand(this.continueCommand);
        this.addCommand(this.moreCommand);
        this.addCommand(this.exitCommand);
        this.setCommandListener(this);
        this.canvas.screen.playTheme();
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == this.exitCommand) {
            new Thread(new ExitTask(this.canvas)).start();
            return;
        }
        if (command == this.moreCommand) {
            new Thread(new LinkTask(this.canvas)).start();
            return;
        }
        // A new tournament releases the old screen's player, then starts from a fresh screen whose
        // stats are reset.
        if (command == this.newTournamentCommand) {
            this.canvas.screen.releasePlayer();
            this.canvas.screen = new GameScreen(this.canvas, 0);
            this.canvas.screen.resetStats();
        } else if (command == this.continueCommand && !this.canvas.screen.loadProgress(true)) {
            return;
        }
        this.canvas.playerName = this.nameField.getString();
        // Popup index 0 means one game, so games run from 1 to 6; only the exhibition command
        // plays outside a tournament.
        this.canvas.startMatch(this.courtChoice.getSelectedIndex(), this.gamesChoice.getSelectedIndex() + 1, command != this.exhibitionCommand);
    }
}
