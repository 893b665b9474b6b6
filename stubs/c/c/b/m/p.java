package c.c.b.m;

import java.util.Collections;
import java.util.Map;

// Stand-in for the server-value placeholder: written as the current time in ms.
public class p {
    public static final Map<String, String> a = Collections.singletonMap(".sv", "timestamp");
}
