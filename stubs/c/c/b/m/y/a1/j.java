package c.c.b.m.y.a1;

import c.c.b.m.a0.n;
import c.c.b.m.a0.o;

// Stand-in for query params: limit a taken from end b, start c_4 (key d), end e (key f), order g_2.
public class j {
    public enum a_2 { LEFT, RIGHT }

    public int a;
    public a_2 b;
    public n c_4;
    public String d;
    public n e;
    public String f;
    public o g_2;

    // A copy to change.
    public j a() {
        j copy = new j();
        copy.a = a;
        copy.b = b;
        copy.c_4 = c_4;
        copy.d = d;
        copy.e = e;
        copy.f = f;
        copy.g_2 = g_2;
        return copy;
    }

    public boolean g() {
        return e != null;
    }

    public boolean h() {
        return b != null;
    }

    public boolean i() {
        return c_4 != null;
    }
}
