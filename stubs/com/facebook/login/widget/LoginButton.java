// Stand-in for Facebook login: a login completes at once for the stand-in's one account.
package com.facebook.login.widget;

import android.app.Fragment;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The Facebook login button. Clicking it logs the stand-in's account in at once and tells the
 * registered callback.
 */
public class LoginButton extends Button {

    private List<String> readPermissions = new ArrayList<>();
    private Fragment fragment;
    private CallbackManager callbackManager;
    private FacebookCallback<LoginResult> callback;

    /** The constructor used when the view is inflated from a layout. */
    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginResult result = LoginManager.getInstance().logIn();
                if (callback != null) {
                    // Reported at once; in the SDK it comes through
                    // CallbackManager.onActivityResult.
                    callback.onSuccess(result);
                }
            }
        });
    }

    /** The permissions to ask for at login. */
    public void setReadPermissions(List<String> permissions) {
        // Kept but never asked for; every login succeeds.
        this.readPermissions = new ArrayList<>(permissions);
    }

    /** The fragment whose onActivityResult receives the login result. */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /** Registers the callback told how a login started by this button ends. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
    }
}
