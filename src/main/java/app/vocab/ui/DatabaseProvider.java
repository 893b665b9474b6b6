/*
 * Lazily creates one shared FirebaseDatabase with local persistence turned on. It hands out a
 * reference to one of two child nodes, chosen by VocabApplication.tutorialShown.
 */
package app.vocab.ui;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class DatabaseProvider {
	public static FirebaseDatabase instance;

    public static DatabaseReference createQuery(){
        // When tutorialShown is true the reference points at "test_1_4" rather than "1_4".
        if (VocabApplication.tutorialShown) {
            FirebaseDatabase database = getDatabase();
            database.a();
            return new DatabaseReference(database.c_4, c.c.b.m.y.m.f).child("test_1_4");
        }
        FirebaseDatabase database = getDatabase();
        database.a();
        return new DatabaseReference(database.c_4, c.c.b.m.y.m.f).child("1_4");
    }

	public static FirebaseDatabase getDatabase(){
		if(instance == null){
			try {
				FirebaseApp app = FirebaseApp.getInstance();
				if (app == null) {
					throw new DatabaseException("You must call FirebaseApp.initialize() first.");
				}
				app.a();
				instance = FirebaseDatabase.getInstance(app, app.c_4.c);
				// Persistence has to be enabled before the database is first used, which is why it
				// follows getInstance directly.
				instance.setPersistenceEnabled(true);
			}catch(Exception e){
			}
		}
		// Any exception during setup leaves instance null, so null is returned and the next call
		// tries again.
		return instance;
	}
}
