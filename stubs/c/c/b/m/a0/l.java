package c.c.b.m.a0;

import java.util.Map;

// Stand-in for a node holding a stored plain value (Map for a parent, else String/Long/Double/Boolean).
public class l implements n {
    public final Object value;

    public l(Object value) {
        this.value = value;
    }

    @Override public Object getValue() {
        return value;
    }

    @Override public boolean isEmpty() {
        return value == null;
    }

    @Override public boolean b() {
        return value != null && !(value instanceof Map);
    }
}
