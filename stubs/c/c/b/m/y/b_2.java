package c.c.b.m.y;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Query;

import java.util.Map;

// Stand-in for a child-listener registration: each child on attach, then each child added or changed.
public class b_2 extends Tree.Registration {
    public b_2(Tree tree, ChildEventListener listener, Query spec) {
        super(spec, listener);
    }

    @Override public void deliver(Object value, boolean first) {
        Map<?, ?> old = last instanceof Map ? (Map<?, ?>) last : null;
        last = value;
        if (value instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                // Added and changed children share one callback and removed children are never
                // reported, unlike Firebase, which has separate added, changed and removed
                // callbacks.
                if (old == null || !child.getValue().equals(old.get(child.getKey()))) {
                    final DataSnapshot snapshot = new DataSnapshot((String) child.getKey(), child.getValue());
                    post(new Runnable() {
                        @Override public void run() {
                            ((ChildEventListener) listener).a(snapshot);
                        }
                    });
                }
            }
        }
    }
}
