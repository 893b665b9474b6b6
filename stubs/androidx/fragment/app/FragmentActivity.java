package androidx.fragment.app;

/** Stand-in for the support FragmentActivity: the platform activity. */
public class FragmentActivity extends android.app.Activity {
}
