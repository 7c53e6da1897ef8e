/*
 * Runs the MIDlet lifecycle. The constructor publishes the single instance and builds the menu
 * screen around the shared canvas. startApp shows the menu only when nothing is on screen yet, and
 * pause and resume go to the canvas according to its paused flag.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CatMID
extends MIDlet {
    protected GameCanvas gameCanvas = new GameCanvas();
    public GameConfig menuScreen;
    public static CatMID instance = null;

    public CatMID() {
        // Set before the menu is built, because exitApp and other classes reach this MIDlet
        // through the static instance.
        instance = this;
        this.menuScreen = new GameConfig(instance, this.gameCanvas);
    }

    public void startApp() {
        if (this.gameCanvas == null) {
            this.gameCanvas = new GameCanvas();
        }
        this.gameCanvas.setMidlet(instance);
        if (Display.getDisplay(this).getCurrent() == null) {
            Display.getDisplay(this).setCurrent(this.menuScreen);
        }
        if (this.gameCanvas != null && this.gameCanvas.paused) {
            this.gameCanvas.showNotify();
        }
    }

    public void pauseApp() {
        if (this.gameCanvas != null && !this.gameCanvas.paused) {
            this.gameCanvas.hideNotify();
        }
    }

    public void destroyApp(boolean unconditional) {
        this.gameCanvas.stopEngine();
    }

    public static void exitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
