package syronor.magitec.deaddragon;

/**
 * Posted by postUpdate: asks for a redraw on the UI thread. postUpdate posts no second one while
 * updatePosted is set, so this clears it to let the next request through.
 */
class UpdateTask implements Runnable {

    final BattleScreen screen;

    UpdateTask(BattleScreen screen) {
        this.screen = screen;
    }

    public void run() {
        screen.updatePosted = false;
        screen.repaint();
    }
}
