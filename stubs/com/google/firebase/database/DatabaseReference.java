package com.google.firebase.database;

import c.c.b.m.y.Tree;
import c.c.b.m.y.a1.j;
import c.c.b.m.y.m;

import java.util.Map;

// Stand-in for a database reference: child, setValue and updateChildren (update keys may be paths).
public class DatabaseReference extends Query {
    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    public DatabaseReference(Tree tree, m path) {
        super(tree, path, new j(), false);
    }

    /**
     * No path check here, whereas the library throws DatabaseException for an invalid child path.
     */
    public DatabaseReference child(String path) {
        return new DatabaseReference(a, b.a(path));
    }

    public void setValue(Object value) {
        a.set(b, value);
    }

    public void updateChildren(Map<String, Object> values) {
        a.update(b, values);
    }

    // Sets the value (the priority is not kept), then tells listener.
    public void a(Object value, c.c.b.m.a0.n priority, final CompletionListener listener) {
        a.set(b, value);
        if (listener != null) {
            Tree.post(new Runnable() {
                @Override public void run() {
                    listener.onComplete(null, DatabaseReference.this);
                }
            });
        }
    }
}
