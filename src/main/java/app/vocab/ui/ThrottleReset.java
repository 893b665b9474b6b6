package app.vocab.ui;

/**
 * Runnable that clears busy on the given TypeInFragment.
 */
public class ThrottleReset implements Runnable {
    public final TypeInFragment tarBot;

    public ThrottleReset(TypeInFragment b) {
        this.tarBot = b;
    }

    @Override
    public void run() {
        this.tarBot.busy = false;
    }
}
