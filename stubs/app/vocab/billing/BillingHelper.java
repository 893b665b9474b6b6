package app.vocab.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the store's billing client, written from MainActivity and BillingManager. Setup
 * succeeds; a purchase answers on the main thread, unpaid unless a test has set testPaid. One
 * purchase runs at a time until it answers or flagEndAsync() ends it.
 */
public class BillingHelper {
    public static boolean testPaid = false;

    public interface OnSetupFinishedListener {
        void onSetupFinished(boolean success, String message);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(boolean paid, String sku, String message);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean asyncInProgress;

    public void startSetup(final OnSetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(true, "Billing is set up.");
            }
        });
    }

    public void flagEndAsync() {
        asyncInProgress = false;
    }

    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
                                   final OnPurchaseFinishedListener listener, String payload) {
        if (asyncInProgress) {
            throw new IllegalStateException("Another purchase is in progress.");
        }
        asyncInProgress = true;
        final boolean paid = testPaid;
        handler.post(new Runnable() {
            @Override
            public void run() {
                asyncInProgress = false;
                listener.onPurchaseFinished(paid, sku, paid ? "Purchase completed." : "Payment not received.");
            }
        });
    }
}
