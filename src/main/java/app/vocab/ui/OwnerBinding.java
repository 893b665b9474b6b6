package app.vocab.ui;

import app.vocab.core.Callback;

/**
 * Holds the BrowserFragment it was created for.
 */
public class OwnerBinding implements Callback {

            public final BrowserFragment owner;

            public OwnerBinding(BrowserFragment owner) {
                this.owner = owner;
            }
        }
