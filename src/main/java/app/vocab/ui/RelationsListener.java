package app.vocab.ui;

import java.util.HashMap;

public class RelationsListener implements c.c.b.m.u {
    public final WordLoader.SyncOwner relationsHolder;

    public RelationsListener(WordLoader progressSync, WordLoader.SyncOwner relationsHolder) {
        this.relationsHolder = relationsHolder;
    }

    @Override
    public void a(c.c.b.m.c_2 databaseError) {
    }

    @Override
    public void a(c.c.b.m.b_2 dataSnapshot) {
        HashMap<String, String> notes = new HashMap<>();
        // A fresh map is built and assigned whole, so notes never holds a partly filled update;
        // keys are each child's c().
        for (Object child : dataSnapshot.a()) {
            c.c.b.m.b_2 wrapper = (c.c.b.m.b_2) child;
            notes.put(wrapper.c(), c.c.b.m.y.z0.p.a_2.a(wrapper.a.c_4.getValue(), String.class));
        }
        // The holder must be a WordRepository; any other SyncOwner throws ClassCastException here.
        WordRepository wordRepository = (WordRepository) this.relationsHolder;
        wordRepository.notes = notes;
        wordRepository.applyNotes();
    }
}
