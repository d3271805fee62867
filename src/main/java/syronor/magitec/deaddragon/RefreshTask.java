package syronor.magitec.deaddragon;

/**
 * Posted by postRefresh once a frame: the game loop has raised dirty and waits for the frame to
 * be drawn, so this asks the view to draw it on the UI thread (paint is the drawing side).
 */
class RefreshTask implements Runnable {

    final BattleScreen screen;

    RefreshTask(BattleScreen screen) {
        this.screen = screen;
    }

    public void run() {
        screen.repaint();
    }
}
