// Stand-in for the Facebook SDK's LoginButton: a plain Button for layouts. No Facebook login dialog exists here;
// the login is played by setting AccessToken and Profile.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class LoginButton extends Button {

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Entrar com o Facebook");
        }
    }

    public void setPermissions(String... permissions) {
        // No Facebook login dialog here to ask for them.
    }
}
