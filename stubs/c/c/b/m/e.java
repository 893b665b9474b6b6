package c.c.b.m;

import c.c.b.m.y.Tree;
import c.c.b.m.y.a1.j;
import c.c.b.m.y.m;

import java.util.Map;

// Stand-in for a database reference: child a(String), set a(Object), update a(Map) with path keys.
public class e extends n {
    public interface b_2 {
        void a(c_2 error, e ref);
    }

    public e(Tree tree, m path) {
        super(tree, path, new j(), false);
    }

    public e a(String path) {
        return new e(a, b.a(path));
    }

    public void a(Object value) {
        a.set(b, value);
    }

    public void a(Map<String, Object> values) {
        a.update(b, values);
    }

    // Sets the value (the priority is not kept), then tells listener.
    public void a(Object value, c.c.b.m.a0.n priority, final b_2 listener) {
        a.set(b, value);
        if (listener != null) {
            Tree.post(new Runnable() {
                @Override public void run() {
                    listener.a(null, e.this);
                }
            });
        }
    }
}
