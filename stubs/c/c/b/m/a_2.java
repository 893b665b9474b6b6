package c.c.b.m;

// Stand-in for a child listener: called with each child that is added or changed.
public interface a_2 {
    void a(b_2 child);
}
