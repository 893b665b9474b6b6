package c.c.b.m.y;

import c.c.b.m.a_2;
import c.c.b.m.n;

import java.util.Map;

// Stand-in for a child-listener registration: each child on attach, then each child added or changed.
public class b_2 extends Tree.Registration {
    public b_2(Tree tree, a_2 listener, n spec) {
        super(spec, listener);
    }

    @Override public void deliver(Object value, boolean first) {
        Map<?, ?> old = last instanceof Map ? (Map<?, ?>) last : null;
        last = value;
        if (value instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                if (old == null || !child.getValue().equals(old.get(child.getKey()))) {
                    final c.c.b.m.b_2 snapshot = new c.c.b.m.b_2((String) child.getKey(), child.getValue());
                    post(new Runnable() {
                        @Override public void run() {
                            ((a_2) listener).a(snapshot);
                        }
                    });
                }
            }
        }
    }
}
