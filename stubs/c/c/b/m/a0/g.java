package c.c.b.m.a0;

// Stand-in for the empty node, g.g.
public class g extends l {
    public static final g g = new g();

    public g() {
        super(null);
    }
}
