// Stand-in for Facebook login: nobody is ever logged in.
package com.facebook.login.widget;

import android.app.Fragment;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The Facebook login button. It keeps what it is set up with, but clicking it starts no login,
 * so the registered callback is never called.
 */
public class LoginButton extends Button {

    private List<String> readPermissions = new ArrayList<>();
    private Fragment fragment;
    private CallbackManager callbackManager;
    private FacebookCallback<LoginResult> callback;

    /** The constructor used when the view is inflated from a layout. */
    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The permissions to ask for at login. */
    public void setReadPermissions(List<String> permissions) {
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
