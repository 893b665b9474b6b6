package c.c.b.m.y.z0.p;

import com.google.firebase.database.DatabaseException;

// Stand-in for the value converter: a stored plain value to the class asked for (numbers convert).
public class a_2 {
    public static <T> T a(Object value, Class<T> type) {
        if (value == null || type.isInstance(value)) {
            return type.cast(value);
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == Long.class) {
                return type.cast(number.longValue());
            }
            if (type == Integer.class) {
                return type.cast(number.intValue());
            }
            if (type == Double.class) {
                return type.cast(number.doubleValue());
            }
        }
        // Bean classes also end up here, unlike Firebase, which fills a bean's fields from a
        // stored Map.
        throw new DatabaseException("Failed to convert value of type " + value.getClass().getName() + " to " + type.getSimpleName());
    }
}
