/**
 * Runnable that issues a platform request and ignores any failure, then marks the canvas as
 * exiting, stops its engine and exits.
 */
class ExitTask implements Runnable {
    private final GameCanvas owner;

    ExitTask(GameCanvas gameCanvas) {
        this.owner = gameCanvas;
    }

    public void run() {
        try {
            CatMID.instance.platformRequest("http://portal.example/cms/go/jpgd");
        }
        catch (Exception exception) {
        }
        GameCanvas.setExiting(this.owner, true);
        this.owner.stopEngine();
        CatMID.exitApp();
    }
}
