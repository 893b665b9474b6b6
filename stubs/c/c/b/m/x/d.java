package c.c.b.m.x;

import c.c.b.m.a0.g;
import c.c.b.m.a0.l;
import c.c.b.m.a0.n;
import c.c.b.m.y.m;

// Stand-in for the priority parser used by set(value, priority, listener): null is no priority.
public class d {
    public static n a(m path, Object priority) {
        return priority == null ? g.g : new l(priority);
    }
}
