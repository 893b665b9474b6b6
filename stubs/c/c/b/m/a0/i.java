package c.c.b.m.a0;

// Stand-in for the node wrapper a snapshot holds in its field a; c_4 is the node.
public class i {
    public final n c_4;

    public i(n c_4) {
        this.c_4 = c_4;
    }
}
