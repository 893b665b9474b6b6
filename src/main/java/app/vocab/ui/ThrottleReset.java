/*
 * Runnable that, when run, clears the busy flag of the TypeInFragment it was given.
 */
package app.vocab.ui;

public class ThrottleReset implements Runnable {
    public final TypeInFragment fragment;

    public ThrottleReset(TypeInFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.busy = false;
    }
}
