/*
 * Keeps its own copy of a session's word list and a cursor that starts at 0. next advances the
 * cursor and reports whether a word remains, and getCurrentWord reads the word at the cursor.
 */
package app.vocab.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The words of one session in order, with a cursor on the word being asked.
 */
public class TermBag<T> {
    public final ArrayList<T> words;
    public int position;

    public TermBag(List<T> words) {
        this.words = new ArrayList<>(words);
    }

    public int size() {
        return words.size();
    }

    public T getCurrentWord() {
        return words.get(position);
    }

    /** Moves to the next word; false when the session has no word left. */
    public boolean next() {
        position++;
        return position < words.size();
    }
}
