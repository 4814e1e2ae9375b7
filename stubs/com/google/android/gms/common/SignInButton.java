// Stand-in for Google Play services' com.google.android.gms.common.SignInButton: a plain Button
// that a layout can hold, styled by size and colour scheme.
package com.google.android.gms.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

public class SignInButton extends Button {

    public static final int SIZE_WIDE = 1;
    public static final int COLOR_DARK = 0;

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Sign in");
    }

    public void setStyle(int buttonSize, int colorScheme) {
        setText(buttonSize == SIZE_WIDE ? "Sign in with Google" : "Sign in");
        if (colorScheme == COLOR_DARK) {
            setBackgroundColor(Color.rgb(0xdd, 0x4b, 0x39));
            setTextColor(Color.WHITE);
        } else {
            setBackgroundColor(Color.WHITE);
            setTextColor(Color.DKGRAY);
        }
    }
}
