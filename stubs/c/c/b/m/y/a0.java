package c.c.b.m.y;

// Stand-in for the connection pause (a, on the activity's pause) and resume (b); the in-process store has no connection.
public class a0 {
    public static void a(Tree tree) {
    }

    public static void b(Tree tree) {
    }
}
