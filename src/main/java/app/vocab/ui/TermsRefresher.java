package app.vocab.ui;

/**
 * Runnable that calls notifyChanged for the given repository.
 */
public class TermsRefresher implements Runnable {
    public final WordRepository tarWr;

    public TermsRefresher(WordRepository wr) {
        this.tarWr = wr;
    }

    @Override
    public void run() {
        WordRepository.notifyChanged(this.tarWr);
    }
}
