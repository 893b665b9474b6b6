package c.c.b.m.y;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.Objects;

// Stand-in for a value-listener registration: the whole value on attach and after each change of it.
public class t0 extends Tree.Registration {
    public t0(Tree tree, ValueEventListener listener, Query spec) {
        super(spec, listener);
    }

    @Override public void deliver(Object value, boolean first) {
        if (first || !Objects.equals(value, last)) {
            last = value;
            final DataSnapshot snapshot = new DataSnapshot(query.b.b(), value);
            post(new Runnable() {
                @Override public void run() {
                    ((ValueEventListener) listener).onDataChange(snapshot);
                }
            });
        }
    }
}
