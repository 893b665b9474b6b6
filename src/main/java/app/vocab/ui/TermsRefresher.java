/*
 * Runnable that, when run, passes its stored repository to WordRepository.notifyChanged.
 */
package app.vocab.ui;

public class TermsRefresher implements Runnable {
    public final WordRepository repository;

    public TermsRefresher(WordRepository repository) {
        this.repository = repository;
    }

    @Override
    public void run() {
        WordRepository.notifyChanged(this.repository);
    }
}
