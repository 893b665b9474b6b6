package c.c.b.k.j0;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for the auth service's executor: c posts to the main thread. */
public class s {
    public final Handler c = new Handler(Looper.getMainLooper());
}
