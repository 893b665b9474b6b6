package app.vocab.common;

/** Marks the owner a FastScroller takes its section letters from. */
public interface SectionProvider {
}
