package com.google.android.gms.tasks;

/** Stand-in for a task completion callback. */
public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
