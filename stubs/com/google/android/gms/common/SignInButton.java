// Stand-in for Play services' SignInButton: a plain "Sign in" button whose clicks reach this view.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;

public class SignInButton extends FrameLayout {
    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Button button = new Button(context);
        button.setText("Sign in");
        // The child takes no clicks, so they go to this view's listener; it still shows the pressed state.
        button.setClickable(false);
        button.setDuplicateParentStateEnabled(true);
        addView(button);
    }
}
