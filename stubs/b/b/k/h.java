package b.b.k;

/** Stand-in for the support AppCompatActivity: the FragmentActivity stand-in. */
public class h extends b.i.a.d {
}
