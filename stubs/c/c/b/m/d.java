package c.c.b.m;

// Stand-in for the database's exception (setup and value-conversion failures).
public class d extends RuntimeException {
    public d(String message) {
        super(message);
    }
}
