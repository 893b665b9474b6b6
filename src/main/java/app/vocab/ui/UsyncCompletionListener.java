package app.vocab.ui;

/**
 * Reads the sync node once the timestamp has been written.
 */
public class UsyncCompletionListener implements c.c.b.m.e.b_2 {
    final public c.c.b.m.e ref;
    final public c.c.b.m.u listener;

    public UsyncCompletionListener(WordLoader loader, c.c.b.m.e ref, c.c.b.m.u listener) {
        this.ref = ref;
        this.listener = listener;
    }

    /**
     * The error is ignored, so the listener is attached even when the timestamp write failed.
     */
    @Override
    public void a(c.c.b.m.c_2 firebaseError, c.c.b.m.e firebase) {
        ref.a(listener);
    }
}
