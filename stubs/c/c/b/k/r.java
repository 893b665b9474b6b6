package c.c.b.k;

/** Stand-in for a signed-in user; g() tells whether the user is anonymous. */
public abstract class r {
    public abstract boolean g();
}
