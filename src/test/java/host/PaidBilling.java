package host;

/** Tests only: makes the billing stand-in answer paid (or unpaid again) for the game's tests. */
public final class PaidBilling {

    public static void set(boolean paid) {
        BillingService.setPaid(paid);
    }
}
