/*
 * Appends every part in order, then returns the builder's whole text, earlier content included.
 */
package app.common.text.util;

public class TextBuilder {
    public static String append(StringBuilder builder, String... parts) {
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
