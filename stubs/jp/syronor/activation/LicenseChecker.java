package jp.syronor.activation;

import android.content.Context;

/**
 * Stand-in for the outside licence library that the game asks through {@code isLicensed}. The
 * licence server can't be reached here, so this stand-in always refuses: the game runs as the
 * unlicensed copy that its own code describes. No setting, date or key changes the answer.
 */
public final class LicenseChecker {

    private LicenseChecker() {
    }

    public static boolean isLicensed(Context context) {
        return false;
    }
}
