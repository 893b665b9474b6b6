package com.google.firebase.database;

import c.c.b.m.y.Tree;
import c.c.b.m.y.a1.j;
import c.c.b.m.y.m;
import c.c.b.m.y.t0;

// Stand-in for a query: store a, path b, params c_4, d_3 once an order is chosen.
public class Query {
    public final Tree a;
    public final m b;
    public final j c_4;
    public final boolean d_3;

    public Query(Tree a, m b, j c_4, boolean d_3) {
        this.a = a;
        this.b = b;
        this.c_4 = c_4;
        this.d_3 = d_3;
    }

    // The query's spec (path and params) that registrations are made with: the query itself.
    public Query getSpec() {
        return this;
    }

    // Limits to the last count children in query order.
    public Query limitToLast(int count) {
        // No check here, whereas the library throws IllegalArgumentException for a count of zero
        // or less, or when a limit is already set.
        j params = c_4.a();
        params.a = count;
        params.b = j.a_2.RIGHT;
        return new Query(a, b, params, d_3);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        a.once(this, listener);
    }

    // Listens to the data until removeEventListener(listener).
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        a(new t0(a, listener, this));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        a.remove(b, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        a.remove(b, listener);
    }

    public void a(Tree.Registration registration) {
        a.add(registration);
    }

    // Endpoint and limit checks of new params; the store takes every combination callers build.
    public void a(j params) {
    }

    public void b(j params) {
    }

    // Keeps the path synced; the in-process store always is.
    public void keepSynced(boolean keep) {
    }
}
