package c.c.b.m.a0;

// Stand-in for a number node f(value, priority), used as a query endpoint.
public class f implements n {
    public final double value;

    public f(double value, n priority) {
        this.value = value;
    }

    @Override public Object getValue() {
        return value;
    }

    @Override public boolean isEmpty() {
        return false;
    }

    @Override public boolean b() {
        return true;
    }
}
