package com.google.firebase;

// Stand-in for the Firebase app object, from its callers: getInstance() gives the default app, c_4.c the database URL.
public class FirebaseApp {
    public static FirebaseApp instance;
    public final Options c_4 = new Options("mem://vocab");

    public static class Options {
        public final String c;

        public Options(String c) {
            this.c = c;
        }
    }

    /**
     * Creates the app on the first call, whereas the library throws IllegalStateException until
     * the default app is initialized.
     */
    public static FirebaseApp getInstance() {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }

    // Checks the app is not deleted; the stand-in app is never deleted.
    public void a() {
    }
}
