package c.c.b.m;

import c.c.b.m.y.Tree;

// Stand-in for the database object: a(app, url) gets it, a() readies the store in c_4.
public class i {
    public static i instance;
    public Tree c_4;

    public static i a(c.c.b.d app, String url) {
        if (instance == null) {
            instance = new i();
        }
        return instance;
    }

    public void a() {
        if (c_4 == null) {
            c_4 = Tree.get();
        }
    }

    // Turns on disk persistence; the in-memory store keeps nothing on disk.
    public void a(boolean enabled) {
    }
}
