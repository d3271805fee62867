package syronor.magitec.deaddragon;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import host.BillingService;
import host.BottomBar;

/**
 * The launcher. It makes the one BattleScreen (whose constructor starts the game thread) and shows
 * it, with the bottom bar above it. The game calls the members below from its own thread, so
 * anything that touches a view is posted to the UI thread.
 */
public class syronor_Dragon extends Activity {

    Handler handler;
    BattleScreen screen;
    BottomBar bar;
    BillingService billing;
    volatile boolean foreground = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
        // The billing app's answers go to the game's own callbacks; request 0 is its activity result.
        billing = new BillingService(new BillingService.Listener() {
            public void onBillingError(String code) {
                screen.onBillingError(code);
            }

            public void onItemList(String[] ids, int[] prices, int[] points) {
                screen.setItemList(ids.length, ids, prices, points);
            }

            public void onResult(Intent data) {
                onActivityResult(0, RESULT_OK, data);
            }

            public void onContents(int points) {
                screen.setContents(points, new String[0], "", new String[0]);
            }
        });
        screen = new BattleScreen(this);
        bar = new BottomBar(this);
        FrameLayout layout = new FrameLayout(this);
        layout.addView(screen, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
        // Keys go to the focused view; the screen turns them into the game's codes.
        screen.requestFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        foreground = true;
    }

    @Override
    protected void onPause() {
        // The game loop idles and lets go of sound while this is false.
        foreground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A page still shown would leak its dialog's window.
        new FinishTask(screen).run();
        screen.stopWorker(true);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        screen.handleActivityResult2(requestCode, resultCode, data);
    }

    /** BACK reaches here only while the screen lacks focus: it closes a shown page, never the game. */
    @Override
    public void onBackPressed() {
        if (screen.webViewShown && !screen.closeRequested) {
            screen.closeRequested = true;
            handler.post(new FinishTask(screen));
        }
    }

    public Handler getHandler() {
        return handler;
    }

    public boolean isInForeground() {
        return foreground;
    }

    /** True when the view is wider than high (landscape). */
    public boolean isRotated() {
        if (screen != null && screen.getWidth() > 0)
            return screen.getWidth() > screen.getHeight();
        return getResources().getDisplayMetrics().widthPixels > getResources().getDisplayMetrics().heightPixels;
    }

    /** The manifest's versionName. */
    public String getVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public void exitGame() {
        runOnUiThread(new Runnable() {
            public void run() {
                finish();
            }
        });
    }

    public void openUrl(final String url) {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // Nothing here opens this address.
                }
            }
        });
    }

    /** Docks the bottom bar with its top left corner at (x, y) of the screen. */
    public void setPosition(final int x, final int y) {
        handler.post(new Runnable() {
            public void run() {
                bar.place(x, y);
            }
        });
    }

    public int getBarHeight() {
        return bar.getBarHeight();
    }

    /** Stops the bottom bar when the player leaves the title. */
    public void pauseGame() {
        handler.post(new Runnable() {
            public void run() {
                bar.hide();
            }
        });
    }

    public void purchase(String itemId) {
        billing.purchase(itemId);
    }

    public void restorePurchases() {
        billing.restorePurchases();
    }

    public void queryItems(String[] itemIds) {
        billing.queryItems(itemIds);
    }
}
