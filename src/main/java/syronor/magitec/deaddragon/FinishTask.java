package syronor.magitec.deaddragon;

import android.view.ViewGroup;

/**
 * Posted by postFinish (and by BACK while a page shows): closes what PostedAction opened, the
 * progress dialog and the WebView, clears their flags and gives the keys back to the screen.
 * With nothing open it only gives the focus back.
 */
class FinishTask implements Runnable {

    final BattleScreen screen;

    FinishTask(BattleScreen screen) {
        this.screen = screen;
    }

    public void run() {
        if (screen.progressDialog != null) {
            screen.progressDialog.dismiss();
            screen.progressDialog = null;
        }
        screen.progressShown = false;
        if (screen.webView != null) {
            ViewGroup parent = (ViewGroup) screen.webView.getParent();
            if (parent != null)
                parent.removeView(screen.webView);
            screen.webView.destroy();
            screen.webView = null;
        }
        screen.webViewShown = false;
        screen.loadState = 0;
        screen.closeRequested = false;
        screen.dialogShown = false;
        screen.requestFocus();
    }
}
