package host;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the outside billing app that the game's Activity reaches through purchase,
 * restore and item-list requests (outside code that no registry serves). No store can be reached
 * here, so every request is answered unpaid: the listener hears "NOTPAY" through onBillingError,
 * later on the main thread, as an outside app would answer. Only a test can make it answer paid,
 * through {@link #setPaid(boolean)}, which is visible to this package alone (a test class in
 * package {@code host}); then it offers one item and pays its points.
 */
public final class BillingService {

    /** The answers, as the Activity hands them on to the game. */
    public interface Listener {
        /** A request failed with this code. */
        void onBillingError(String code);

        /** The item list: ids, prices and points, one entry each. */
        void onItemList(String[] ids, int[] prices, int[] points);

        /** The reply of the billing app, as an activity result of request 0. */
        void onResult(Intent data);

        /** A purchase or restore delivered these points. */
        void onContents(int points);
    }

    /** The one item of the paid answers. */
    private static final String ITEM = "item1";
    private static final int PRICE = 100;
    private static final int POINTS = 100;

    private static volatile boolean paid = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Listener listener;

    public BillingService(Listener listener) {
        this.listener = listener;
    }

    /** Tests only: true makes every later request answer paid, false (the default) unpaid. */
    static void setPaid(boolean on) {
        paid = on;
    }

    /** An empty id asks for the item list; any other id buys that item. */
    public void purchase(final String id) {
        handler.post(new Runnable() {
            public void run() {
                if (!paid)
                    listener.onBillingError("NOTPAY");
                else if (id == null || id.length() == 0)
                    listener.onItemList(new String[] { ITEM }, new int[] { PRICE }, new int[] { POINTS });
                else if (id.equals(ITEM))
                    listener.onContents(POINTS);
                else
                    listener.onBillingError("BILLINGERROR_RESULT_ITEM_UNAVAILABLE");
            }
        });
    }

    public void restorePurchases() {
        handler.post(new Runnable() {
            public void run() {
                if (!paid)
                    listener.onBillingError("NOTPAY");
                else
                    listener.onContents(0);
            }
        });
    }

    /**
     * Answers "GET_ITEM_LIST:" with each known id and its price label, as id=label. With two or
     * more ids asked each entry ends in ',' (the game's parser cuts one character before the next
     * name or the end); with one id nothing follows the label.
     */
    public void queryItems(final String[] ids) {
        handler.post(new Runnable() {
            public void run() {
                if (!paid) {
                    listener.onBillingError("NOTPAY");
                    return;
                }
                StringBuilder text = new StringBuilder("GET_ITEM_LIST:");
                for (int i = 0; ids != null && i < ids.length; i++)
                    if (ITEM.equals(ids[i]))
                        text.append(ITEM).append('=').append(PRICE).append(ids.length > 1 ? "," : "");
                Intent data = new Intent();
                data.putExtra("RESPONS", text.toString());
                listener.onResult(data);
            }
        });
    }
}
