package com.google.firebase.database;

import c.c.b.m.y.Tree;
import c.c.b.m.y.m;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// Stand-in for a data snapshot: key, value (also a.c_4), children in query order.
public class DataSnapshot {
    public final c.c.b.m.a0.i a;
    final String key;

    public DataSnapshot(String key, Object value) {
        this.key = key;
        a = new c.c.b.m.a0.i(new c.c.b.m.a0.l(value));
    }

    /**
     * Children come in the value map's iteration order here, whereas the library gives them in
     * query order.
     */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (getValue() instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) getValue()).entrySet()) {
                children.add(new DataSnapshot((String) child.getKey(), child.getValue()));
            }
        }
        return children;
    }

    public DataSnapshot child(String path) {
        m p = new m(path);
        return new DataSnapshot(p.b(), Tree.at(getValue(), p));
    }

    public boolean hasChild(String path) {
        return child(path).getValue() != null;
    }

    public long getChildrenCount() {
        return getValue() instanceof Map ? ((Map<?, ?>) getValue()).size() : 0;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return a.c_4.getValue();
    }

    @Override public String toString() {
        return "{ key = " + key + ", value = " + getValue() + " }";
    }
}
