package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

/** Stand-in for the support AppCompatActivity: the FragmentActivity stand-in. */
public class AppCompatActivity extends FragmentActivity {
}
