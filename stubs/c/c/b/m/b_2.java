package c.c.b.m;

import c.c.b.m.y.Tree;
import c.c.b.m.y.m;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// Stand-in for a data snapshot: key c(), value d() (also a.c_4), children a() in query order.
public class b_2 {
    public final c.c.b.m.a0.i a;
    final String key;

    public b_2(String key, Object value) {
        this.key = key;
        a = new c.c.b.m.a0.i(new c.c.b.m.a0.l(value));
    }

    public Iterable<b_2> a() {
        List<b_2> children = new ArrayList<>();
        if (d() instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) d()).entrySet()) {
                children.add(new b_2((String) child.getKey(), child.getValue()));
            }
        }
        return children;
    }

    public b_2 a(String path) {
        m p = new m(path);
        return new b_2(p.b(), Tree.at(d(), p));
    }

    public boolean b(String path) {
        return a(path).d() != null;
    }

    public long b() {
        return d() instanceof Map ? ((Map<?, ?>) d()).size() : 0;
    }

    public String c() {
        return key;
    }

    public Object d() {
        return a.c_4.getValue();
    }

    @Override public String toString() {
        return "{ key = " + key + ", value = " + d() + " }";
    }
}
