/*
 * Opens the market URI when clicked. If no installed activity can handle it, the catch falls back
 * to the store URI. Both are started from the host SplashDialog.
 */
package app.vocab.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

public class StoreLinkClickListener implements View.OnClickListener {
    public final SplashDialog host;

    public StoreLinkClickListener(SplashDialog host) {
        this.host = host;
    }

    @Override public void onClick(View v) {
        try {
            host.startActivity(new Intent(Intent.ACTION_VIEW, VocabApplication.getMarketUri()));
        } catch (ActivityNotFoundException e) {
            host.startActivity(new Intent(Intent.ACTION_VIEW, VocabApplication.getStoreUri()));
        }
    }
}
