package c.c.b.m.y;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import c.c.b.m.y.a1.j;

/**
 * Stand-in for the database itself: one in-process tree of plain values (TreeMap parents, String,
 * Long, Double, Boolean leaves) seeded from db-seed.json on the class path, or from the file the
 * system property vocab.seed names. Maps are never changed in place, so snapshots stay as read.
 * Callbacks are posted to the main looper. Tests call reset(json) to start over.
 */
public class Tree {
    public static Tree store;
    public Object root;
    public final List<Registration> registrations = new ArrayList<>();

    // A listener attached to a query; deliver gets the query's value after each change.
    public abstract static class Registration {
        public final Query query;
        public final Object listener;
        public Object last;
        public boolean active = true;

        public Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }

        public abstract void deliver(Object value, boolean first);

        public void post(final Runnable callback) {
            Tree.post(new Runnable() {
                @Override public void run() {
                    if (active) {
                        callback.run();
                    }
                }
            });
        }
    }

    public static synchronized Tree get() {
        if (store == null) {
            store = new Tree();
            reset(null);
        }
        return store;
    }

    // Replaces all data by the JSON text (null: the seed again) and drops every listener.
    public static synchronized void reset(String json) {
        Tree tree = get();
        try {
            if (json == null) {
                String file = System.getProperty("vocab.seed");
                InputStream in = file != null ? new FileInputStream(file) : Tree.class.getResourceAsStream("/db-seed.json");
                json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                in.close();
            }
            // Sets .info/serverTimeOffset to 0, while the real client fills it with its estimated
            // difference from the server clock.
            tree.root = put(plain(new JSONObject(json)), new m(".info/serverTimeOffset").keys, 0, 0L);
        } catch (Exception e) {
            throw new DatabaseException("Can't load the seed: " + e);
        }
        for (Registration registration : tree.registrations) {
            registration.active = false;
        }
        tree.registrations.clear();
    }

    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    // The value below node at path, null when absent.
    public static Object at(Object node, m path) {
        for (String key : path.keys) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    // A copy of node with value at keys[i..]; parents left empty are dropped.
    @SuppressWarnings("unchecked")
    static Object put(Object node, List<String> keys, int i, Object value) {
        if (i == keys.size()) {
            return value;
        }
        TreeMap<String, Object> copy = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<String, Object>();
        Object child = put(copy.get(keys.get(i)), keys, i + 1, value);
        if (child == null) {
            copy.remove(keys.get(i));
        } else {
            copy.put(keys.get(i), child);
        }
        return copy.isEmpty() ? null : copy;
    }

    // A written value as stored: whole numbers as Long, Float as Double, the timestamp placeholder as now.
    static Object plain(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new TreeMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.get(key));
            }
            value = map;
        }
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if ("timestamp".equals(map.get(".sv"))) {
                return System.currentTimeMillis();
            }
            TreeMap<String, Object> copy = new TreeMap<>();
            for (Map.Entry<?, ?> child : map.entrySet()) {
                Object childValue = plain(child.getValue());
                if (childValue != null) {
                    copy.put(String.valueOf(child.getKey()), childValue);
                }
            }
            return copy.isEmpty() ? null : copy;
        }
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == JSONObject.NULL ? null : value;
    }

    public synchronized void set(m path, Object value) {
        try {
            root = put(root, path.keys, 0, plain(value));
        } catch (Exception e) {
            throw new DatabaseException(e.toString());
        }
        changed();
    }

    public synchronized void update(m path, Map<String, Object> values) {
        try {
            for (Map.Entry<String, Object> value : values.entrySet()) {
                root = put(root, path.a(value.getKey()).keys, 0, plain(value.getValue()));
            }
        } catch (Exception e) {
            throw new DatabaseException(e.toString());
        }
        changed();
    }

    public synchronized void add(Registration registration) {
        registrations.add(registration);
        registration.deliver(value(registration.query), true);
    }

    public synchronized void remove(m path, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration registration = it.next();
            if (registration.listener == listener && registration.query.b.equals(path)) {
                registration.active = false;
                it.remove();
            }
        }
    }

    public synchronized void once(final Query query, final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(query.b.b(), value(query));
        post(new Runnable() {
            @Override public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    void changed() {
        for (Registration registration : new ArrayList<>(registrations)) {
            registration.deliver(value(registration.query), false);
        }
    }

    // The query's value: the data at its path, children ordered, ranged and limited by its params.
    @SuppressWarnings("unchecked")
    public Object value(Query query) {
        Object value = at(root, query.b);
        final j params = query.c_4;
        if (!(value instanceof Map) || params.g_2 == null && !params.i() && !params.g() && !params.h()) {
            return value;
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) value).entrySet());
        children.sort((x, y) -> {
            int order = compare(orderValue(params, x), orderValue(params, y));
            return order != 0 ? order : x.getKey().compareTo(y.getKey());
        });
        children.removeIf(child -> params.i() && compare(child, params, params.c_4.getValue(), params.d) < 0
                || params.g() && compare(child, params, params.e.getValue(), params.f) > 0);
        int from = 0;
        int to = children.size();
        if (params.h()) {
            if (params.b == j.a_2.LEFT) {
                to = Math.min(to, params.a);
            } else {
                from = Math.max(0, to - params.a);
            }
        }
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children.subList(from, to)) {
            result.put(child.getKey(), child.getValue());
        }
        return result.isEmpty() ? null : result;
    }

    static Object orderValue(j params, Map.Entry<String, Object> child) {
        return params.g_2 == null ? null : at(child.getValue(), params.g_2.a);
    }

    static int compare(Map.Entry<String, Object> child, j params, Object bound, String boundKey) {
        int order = compare(orderValue(params, child), bound);
        return order != 0 || boundKey == null ? order : child.getKey().compareTo(boundKey);
    }

    // Order of values: absent, booleans, numbers, strings, parents.
    static int compare(Object x, Object y) {
        int order = Integer.compare(kind(x), kind(y));
        if (order != 0) {
            return order;
        }
        if (x instanceof Boolean) {
            return ((Boolean) x).compareTo((Boolean) y);
        }
        if (x instanceof Number) {
            return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
        }
        return x instanceof String ? ((String) x).compareTo((String) y) : 0;
    }

    static int kind(Object value) {
        return value == null ? 0 : value instanceof Boolean ? 1 : value instanceof Number ? 2 : value instanceof String ? 3 : 4;
    }
}
