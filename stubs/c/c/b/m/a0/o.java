package c.c.b.m.a0;

import c.c.b.m.y.m;

// Stand-in for the index that orders children by the value at path a below each child.
public class o {
    public final m a;

    public o(m a) {
        this.a = a;
    }
}
