package syronor.magitec.deaddragon;

import android.widget.Toast;

/**
 * Posted by showMessage: shows the message on the UI thread as a toast.
 */
class MessagePoster implements Runnable {

    final BattleScreen screen;
    final String message;

    MessagePoster(BattleScreen screen, String message) {
        this.screen = screen;
        this.message = message;
    }

    public void run() {
        Toast.makeText(screen.getContext(), message, Toast.LENGTH_LONG).show();
    }
}
