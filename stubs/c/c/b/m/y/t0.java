package c.c.b.m.y;

import c.c.b.m.b_2;
import c.c.b.m.n;
import c.c.b.m.u;

import java.util.Objects;

// Stand-in for a value-listener registration: the whole value on attach and after each change of it.
public class t0 extends Tree.Registration {
    public t0(Tree tree, u listener, n spec) {
        super(spec, listener);
    }

    @Override public void deliver(Object value, boolean first) {
        if (first || !Objects.equals(value, last)) {
            last = value;
            final b_2 snapshot = new b_2(query.b.b(), value);
            post(new Runnable() {
                @Override public void run() {
                    ((u) listener).a(snapshot);
                }
            });
        }
    }
}
