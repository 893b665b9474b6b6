package c.c.b.m.y;

import java.util.ArrayList;
import java.util.List;

// Stand-in for a database path: keys split at '/'; f is the root.
public class m {
    public static final m f = new m("");
    public final List<String> keys = new ArrayList<>();

    public m(String path) {
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
    }

    public int size() {
        return keys.size();
    }

    // The path of a child (the child path may hold '/').
    public m a(String child) {
        m path = new m(child);
        path.keys.addAll(0, keys);
        return path;
    }

    // The last key, null at the root.
    public String b() {
        return keys.isEmpty() ? null : keys.get(keys.size() - 1);
    }

    @Override public boolean equals(Object other) {
        return other instanceof m && keys.equals(((m) other).keys);
    }

    @Override public int hashCode() {
        return keys.hashCode();
    }

    @Override public String toString() {
        return "/" + String.join("/", keys);
    }
}
