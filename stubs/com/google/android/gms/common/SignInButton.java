package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** Stand-in for the sign-in button: a plain button labelled "Sign in"; size and scopes change nothing. */
public class SignInButton extends Button {
    public static final int SIZE_WIDE = 1;

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Sign in");
    }

    /**
     * Ignored here, whereas the library resizes the button.
     */
    public void setSize(int size) {
    }

    public void setScopes(String[] scopes) {
    }
}
