package com.google.firebase.database;

import c.c.b.m.y.Tree;

import com.google.firebase.FirebaseApp;

// Stand-in for the database object: getInstance(app, url) gets it, a() readies the store in c_4.
public class FirebaseDatabase {
    public static FirebaseDatabase instance;
    public Tree c_4;

    /**
     * The app and url are ignored here, whereas the library keeps one instance per app and URL.
     */
    public static FirebaseDatabase getInstance(FirebaseApp app, String url) {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public void a() {
        if (c_4 == null) {
            c_4 = Tree.get();
        }
    }

    // Turns on disk persistence; the in-memory store keeps nothing on disk.
    public void setPersistenceEnabled(boolean enabled) {
    }
}
