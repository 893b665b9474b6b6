package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

// Stand-in for the server-value placeholder: written as the current time in ms.
public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
