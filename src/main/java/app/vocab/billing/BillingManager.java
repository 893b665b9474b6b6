/*
 * Starts billing setup as soon as it is built, keeping only whether setup succeeded in setupDone.
 * Purchase results go to purchaseListener, which enables the activity's content for a paid
 * premium_upgrade and otherwise shows the helper's message as a long toast on the same activity.
 */
package app.vocab.billing;

import android.widget.Toast;

import com.fenlenix.vocab.MainActivity;

/**
 * Sets up billing for the activity; a paid "premium_upgrade" turns the content on, any other
 * outcome is told in a toast.
 */
public class BillingManager {
    public final MainActivity activity;
    public final BillingHelper helper;
    /**
     * False until the setup callback reports success; a failed setup leaves it false.
     */
    public boolean setupDone;

    public final BillingHelper.OnPurchaseFinishedListener purchaseListener = new BillingHelper.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(boolean paid, String sku, String message) {
            // A paid purchase of any other product, or any unpaid result, shows the message
            // instead.
            if (paid && "premium_upgrade".equals(sku)) {
                activity.setContentEnabled(true);
            } else {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        }
    };

    public BillingManager(MainActivity activity) {
        this.activity = activity;
        this.helper = new BillingHelper();
        // Field initializers run before the constructor body, so purchaseListener already exists
        // when setup starts here.
        helper.startSetup(new BillingHelper.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(boolean success, String message) {
                setupDone = success;
                if (!success) {
                    Toast.makeText(BillingManager.this.activity, message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
