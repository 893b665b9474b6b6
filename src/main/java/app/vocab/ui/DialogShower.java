/*
 * Runnable whose run shows the owner ExerciseFragment's interstitial ad, so the call can be
 * deferred.
 */
package app.vocab.ui;

public class DialogShower implements Runnable {
    public final ExerciseFragment owner;

    public DialogShower(final ExerciseFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.interstitialAd.show();
    }
}
