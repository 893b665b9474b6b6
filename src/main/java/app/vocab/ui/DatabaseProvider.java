package app.vocab.ui;

public class DatabaseProvider {
	public static c.c.b.m.i instance;

    /**
     * tutorialShown selects the "test_1_4" child instead of "1_4".
     */
    public static c.c.b.m.e createQuery(){
        if (VocabApplication.tutorialShown) {
            c.c.b.m.i database = getDatabase();
            database.a();
            return new c.c.b.m.e(database.c_4, c.c.b.m.y.m.f).a("test_1_4");
        }
        c.c.b.m.i database = getDatabase();
        database.a();
        return new c.c.b.m.e(database.c_4, c.c.b.m.y.m.f).a("1_4");
    }

	public static c.c.b.m.i getDatabase(){
		// Created lazily once. If setup throws, instance stays null and null is returned. The next
		// call tries again.
		if(instance == null){
			try {
				c.c.b.d app = c.c.b.d.f();
				if (app == null) {
					throw new c.c.b.m.d("You must call FirebaseApp.initialize() first.");
				}
				app.a();
				instance = c.c.b.m.i.a(app, app.c_4.c);
				instance.a(true);
			}catch(Exception e){
			}
		}
		return instance;
	}
}
