package b.i.a;

/** Stand-in for the support FragmentActivity: the platform activity. */
public class d extends android.app.Activity {
}
