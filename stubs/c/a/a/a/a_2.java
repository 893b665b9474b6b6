package c.a.a.a;

/** Stand-in for the compiler's string-building helper. */
public class a_2 {
    public static StringBuilder a(String text) {
        return new StringBuilder(text);
    }
}
