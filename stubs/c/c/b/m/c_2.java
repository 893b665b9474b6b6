package c.c.b.m;

// Stand-in for a database error handed to listeners: b is its message, a() its exception.
public class c_2 {
    public final String b;

    public c_2(String b) {
        this.b = b;
    }

    public d a() {
        return new d(b);
    }
}
