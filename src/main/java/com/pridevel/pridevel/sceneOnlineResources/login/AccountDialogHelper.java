/*
 * Builds the account dialog, showing either the login form or, when PlayerTable has a current
 * player, that player's name and email with a sign-out button. A login goes to AuthClient with
 * this object as both AuthCallback and AccountListener: an error status reaches onFailure, which
 * shows a message and brings the form back, and a loaded user reaches onUserLoaded, which closes
 * the dialog. The dialog and view fields set in showAccountDialog are shared with these callbacks,
 * so showAccountDialog must run before any login result can arrive.
 */
package com.pridevel.pridevel.sceneOnlineResources.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevel.pridevel.R;
import com.pridevel.pridevel.account.PlayerTable;
import com.pridevel.pridevel.account2.AccountListener;
import com.pridevel.pridevel.auth.PasswordRequest;
import com.pridevel.pridevel.model.TokenResponse;
import com.pridevel.pridevel.model.User;
import com.pridevel.pridevel.network.auth.AuthCallback;
import com.pridevel.pridevel.network.auth.AuthClient;
import com.pridevel.pridevel.sceneOnlineResources.passwordReset.PasswordResetDialog;
import com.pridevel.pridevel.sceneOnlineResources.register.RegisterDialog;

/**
 * The account dialog: log in with email and password, or open registration or password reset;
 * with a signed-in player it offers to sign out instead.
 */
public class AccountDialogHelper implements AuthCallback, AccountListener {

    /**
     * Used to open RegisterDialog or PasswordResetDialog after this dialog closes.
     */
    private FragmentManager fragmentManager;
    private Context context;
    /**
     * Created on the first log-in tap and reused for later attempts from the same helper.
     */
    private AuthClient loginService;
    /**
     * Set by showAccountDialog; the buttons and callbacks dismiss it, and the form views below
     * belong to it.
     */
    private AlertDialog dialog;
    private TextView errorText;
    private View formLayout;
    private View loadingLayout;

    public AccountDialogHelper(FragmentManager fragmentManager, Context context) {
        this.fragmentManager = fragmentManager;
        this.context = context;
    }

    public void showAccountDialog(final Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.account_dialog, null);
        final EditText emailField = view.findViewById(R.id.accountEmailET);
        final EditText passwordField = view.findViewById(R.id.accountPasswordET);
        errorText = view.findViewById(R.id.accountErrorTV);
        formLayout = view.findViewById(R.id.loginFormLL);
        loadingLayout = view.findViewById(R.id.accountLoadingLL);

        // The close button needs no handler, because AlertDialog dismisses itself when any of its
        // buttons is pressed.
        dialog = new AlertDialog.Builder(activity)
                .setIcon(R.drawable.ic_supervisor_account_24dp)
                .setTitle(R.string.account)
                .setNegativeButton(R.string.close, null)
                .setView(view)
                .create();

        // A row in this cursor means a player is signed in; the cursor is closed just after,
        // whichever branch runs.
        Cursor player = PlayerTable.getCurrentPlayerCursor();
        if (player.moveToFirst()) {
            formLayout.setVisibility(View.GONE);
            view.findViewById(R.id.signedInLL).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.signedInTV)).setText(activity.getString(R.string.signed_in_as,
                    player.getString(player.getColumnIndex("player_name")),
                    player.getString(player.getColumnIndex("player_email"))));
        } else {
            // RegisterDialog keeps the last email entered.
            emailField.setText(activity.getSharedPreferences("PrideVelPreferences", Context.MODE_PRIVATE)
                    .getString("defaultUserEmail", ""));
        }
        player.close();

        // Inside the anonymous click listener this would mean the listener, so the helper is
        // captured here for AuthClient's two callback parameters.
        final AuthCallback authCallback = this;
        final AccountListener accountListener = this;
        view.findViewById(R.id.logInButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form gives way to the loading view until onFailure brings it back or
                // onUserLoaded closes the dialog.
                setLoading(true);
                if (loginService == null) {
                    loginService = new AuthClient(context);
                }
                // Both fields are read when the button is tapped, so whatever is typed then is
                // sent, empty strings included.
                loginService.loginWithPassword(activity, new PasswordRequest(emailField.getText().toString(),
                        passwordField.getText().toString()), authCallback, accountListener);
            }
        });
        view.findViewById(R.id.registerButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog closes before the next one opens, so only one is on screen.
                dialog.dismiss();
                RegisterDialog.newInstance(R.string.register).show(fragmentManager, "register");
            }
        });
        view.findViewById(R.id.forgotPasswordButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                PasswordResetDialog.newInstance().show(fragmentManager, "passwordReset");
            }
        });
        view.findViewById(R.id.signOutButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes right after signing out, so the signed-in view it showed goes
                // away with it.
                PlayerTable.signOut(activity);
                dialog.dismiss();
                Toast.makeText(activity, R.string.signed_out, Toast.LENGTH_SHORT).show();
            }
        });

        dialog.show();
    }

    /**
     * Any earlier error is hidden whenever the form and the loading view are switched.
     */
    private void setLoading(boolean loading) {
        errorText.setVisibility(View.GONE);
        formLayout.setVisibility(loading ? View.GONE : View.VISIBLE);
        loadingLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    private void showError(int message) {
        // The form comes back before the message, so the user can correct the fields and try
        // again.
        setLoading(false);
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }

    /**
     * AuthClient reports every status of the password login here; on 200 the user is loaded next
     * and onUserLoaded follows.
     */
    @Override
    public void onFailure(Context context, int statusCode) {
        // Returning here keeps the loading view up while the user is being fetched.
        if (statusCode == 200) {
            return;
        }
        // 401 means the email and password did not match, -1 that no reply came; any other status
        // gets the general failure message.
        if (statusCode == 401) {
            showError(R.string.wrong_email_or_password);
        } else if (statusCode == -1) {
            showError(R.string.log_in_connection_failed);
        } else {
            showError(R.string.log_in_failed);
        }
    }

    @Override
    public void onSuccess(Context context, int statusCode) {
    }

    @Override
    public void onUserLoaded(Context context, int statusCode, User user) {
        // Any other status shows the general failure and brings the form back; the user's name and
        // email are read only on 200.
        if (statusCode == 200) {
            dialog.dismiss();
            Toast.makeText(context, context.getString(R.string.signed_in_as, user.name, user.email),
                    Toast.LENGTH_SHORT).show();
        } else {
            showError(R.string.log_in_failed);
        }
    }

    @Override
    public void onRegistered(Context context, int statusCode, TokenResponse tokenResponse) {
    }

    @Override
    public void onPasswordReset(Context context, int statusCode) {
    }
}
