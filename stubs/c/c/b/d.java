package c.c.b;

// Stand-in for the Firebase app object, from its callers: f() gives the default app, c_4.c the database URL.
public class d {
    public static d instance;
    public final Options c_4 = new Options("mem://vocab");

    public static class Options {
        public final String c;

        public Options(String c) {
            this.c = c;
        }
    }

    public static d f() {
        if (instance == null) {
            instance = new d();
        }
        return instance;
    }

    // Checks the app is not deleted; the stand-in app is never deleted.
    public void a() {
    }
}
