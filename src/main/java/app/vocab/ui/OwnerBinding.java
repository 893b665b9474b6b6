/*
 * Keeps a final reference to a BrowserFragment and exposes it through the SectionProvider type; it
 * adds no behaviour of its own.
 */
package app.vocab.ui;

import app.vocab.common.SectionProvider;

public class OwnerBinding implements SectionProvider {

            public final BrowserFragment owner;

            public OwnerBinding(BrowserFragment owner) {
                this.owner = owner;
            }
        }
