package c.c.b.m.y.z0;

import com.google.firebase.database.DatabaseException;

// Stand-in for the path and key checks: a key or path may hold none of . # $ [ ] (a root path may start with .info).
public class o {
    public static void a(String key) {
        if (key != null && !key.matches("[^/.#$\\[\\]]+")) {
            throw new DatabaseException("Invalid key: " + key);
        }
    }

    public static void b(String path) {
        if (!path.matches("[^.#$\\[\\]]*")) {
            throw new DatabaseException("Invalid path: " + path);
        }
    }

    public static void c(String path) {
        b(path.startsWith(".info") ? path.substring(5) : path);
    }
}
