/**
 * Runnable that only issues a fixed platform request, swallows any exception, and leaves the game
 * running.
 */
class LinkTask implements Runnable {
    private final GameCanvas owner;

    LinkTask(GameCanvas gameCanvas) {
        this.owner = gameCanvas;
    }

    public void run() {
        try {
            CatMID.instance.platformRequest("http://portal.example/cms/go/jpgd");
        }
        catch (Exception exception) {
        }
    }
}
