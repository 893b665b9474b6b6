package c.c.b.m;

// Stand-in for a value listener: a(snapshot) on data, a(error) on failure.
public interface u {
    void a(b_2 snapshot);

    void a(c_2 error);
}
