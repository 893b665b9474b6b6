package com.google.firebase.database;

// Stand-in for a child listener: called with each child that is added or changed.
public interface ChildEventListener {
    /**
     * One callback here, whereas the library has separate added, changed, moved, removed and
     * cancelled callbacks.
     */
    void a(DataSnapshot child);
}
