package com.google.firebase.database;

// Stand-in for a value listener: onDataChange on data, onCancelled on failure.
public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
