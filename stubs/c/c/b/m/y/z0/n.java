package c.c.b.m.y.z0;

// Stand-in for the internal assertion helper.
public class n {
    public static void a(boolean condition, String message) {
        if (!condition) {
            throw new AssertionError(message);
        }
    }
}
