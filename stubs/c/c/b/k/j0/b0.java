package c.c.b.k.j0;

import com.google.firebase.auth.FirebaseUser;

/** Stand-in for an account user: d_3 holds its uid (c), display name (e) and email (h). */
public class b0 extends FirebaseUser {
    public static class Info {
        public final String c;
        public final String e;
        public final String h;

        public Info(String uid, String name, String email) {
            c = uid;
            e = name;
            h = email;
        }
    }

    public final Info d_3;

    public b0(String uid, String name, String email) {
        d_3 = new Info(uid, name, email);
    }

    @Override
    public boolean isAnonymous() {
        return false;
    }
}
