package c.c.b.m.a0;

// Stand-in for a data node: its plain value, whether it is empty, b() whether it is a simple value.
public interface n {
    Object getValue();

    boolean isEmpty();

    boolean b();
}
