package syronor.magitec.deaddragon;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Posted by title menu entry 4 and by the point shop's online shop: shows a page in a WebView over
 * the screen, with the progress dialog up while it loads. The code holds no address for either, so
 * each is a string resource (extra_page_url, online_shop_url). BACK, or cancelling the dialog,
 * closes the page through FinishTask.
 * loadState is 1 while loading and 2 once loaded.
 */
class PostedAction implements Runnable {

    final BattleScreen screen;
    final int page;

    PostedAction(BattleScreen screen) {
        this(screen, R.string.extra_page_url);
    }

    PostedAction(BattleScreen screen, int page) {
        this.screen = screen;
        this.page = page;
    }

    public void run() {
        // One page at a time: the title only holds the entry back for 8 frames.
        ViewGroup parent = (ViewGroup) screen.getParent();
        if (screen.dialogShown || parent == null)
            return;
        Context context = screen.getContext();
        screen.dialogShown = true;
        screen.closeRequested = false;
        screen.linkText = context.getString(page);
        screen.loadState = 1;

        screen.progressDialog = new ProgressDialog(context);
        screen.progressDialog.setCancelable(true);
        screen.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                screen.progressShown = false;
                screen.closeRequested = true;
                new FinishTask(screen).run();
            }
        });
        screen.progressDialog.show();
        screen.progressShown = true;

        screen.webView = new WebView(context);
        screen.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // A page closed before it loaded is left alone.
                if (view != screen.webView)
                    return;
                screen.loadState = 2;
                if (screen.progressShown)
                    screen.progressDialog.dismiss();
                screen.progressShown = false;
            }
        });
        parent.addView(screen.webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        screen.webViewShown = true;
        screen.webView.requestFocus();
        screen.webView.loadUrl(screen.linkText);
    }
}
