/*
 * Creates an account from a username, email and password form, or signs in through Facebook or
 * Google, inside a retained dialog. The form's button validates the fields in a fixed order, stops
 * at the first failure and highlights that field. registerUser then saves the email and calls
 * AccountService.register, whose result returns through onRegistered. The Google button launches
 * the sign-in intent, and the Facebook button clicks a LoginButton from the Facebook SDK. Both
 * results come back through onActivityResult, and their tokens go to AuthClient.loginWithSocial
 * with this fragment as both AuthCallback and AccountListener. setLoading swaps the form for a
 * loading view and is shared by every path.
 */
package com.pridevel.pridevel.sceneOnlineResources.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.pridevel.pridevel.R;
import com.pridevel.pridevel.account.AuthDao;
import com.pridevel.pridevel.account2.AccountListener;
import com.pridevel.pridevel.account2.AccountService;
import com.pridevel.pridevel.auth.RegisterRequest;
import com.pridevel.pridevel.network.auth.AuthCallback;
import com.pridevel.pridevel.network.auth.AuthClient;
import com.pridevel.pridevel.model.TokenResponse;
import com.pridevel.pridevel.model.User;

import java.util.Arrays;

public class RegisterDialog extends DialogFragment implements AuthCallback, AccountListener {

    /**
     * The title is a string resource id stored in the arguments, so it survives fragment
     * recreation and is read back in onCreateDialog for setTitle(int).
     */
    public static RegisterDialog newInstance(int title) {

        RegisterDialog frag = new RegisterDialog();
        Bundle args = new Bundle();
        args.putInt("title", title);
        frag.setArguments(args);

        return frag;
    }

    /**
     * Both services start null and are created on first use.
     */
    AccountService registrationService;
    AuthClient socialLoginService;

    EditText usernameField = null;
    EditText emailField = null;
    EditText passwordField = null;
    EditText confirmPasswordField = null;

    AlertDialog dialog = null;

    TextView errorText = null;

    //Google sign in
    GoogleSignInClient googleSignInClient;
    /**
     * Lets onActivityResult tell the Google sign-in result apart from results meant for the
     * Facebook callback manager.
     */
    int googleSignInRequestCode = 170;

    //Facebook sign in
    LoginButton facebookLoginButton;
    CallbackManager callbackManager;

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if (dialog != null && getRetainInstance()) {
            // With a retained instance, clearing the dismiss message keeps the dialog from being
            // dismissed when its view is destroyed on a configuration change.
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments is set only by newInstance, so the fragment must be created through it.
        int title = getArguments().getInt("title");

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.register_dialog, null);

        setRetainInstance(true);

        usernameField = dialogView.findViewById(R.id.EditText_Username1);
        emailField = dialogView.findViewById(R.id.EditText_Email1);
        passwordField = dialogView.findViewById(R.id.EditText_Pwd1);
        confirmPasswordField = dialogView.findViewById(R.id.EditText_Pwd2);
        errorText = dialogView.findViewById(R.id.TextView_RegisterProblem);

        dialogView.findViewById(R.id.emailLoginButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View onClickView) {
                String username = usernameField.getText().toString();
                String email = emailField.getText().toString();
                String password = passwordField.getText().toString();
                String confirmPassword = confirmPasswordField.getText().toString();

                //reset all fields background to white
                usernameField.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                emailField.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                passwordField.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                confirmPasswordField.setBackgroundColor(getResources().getColor(R.color.colorWhite));

                // Only the first failing check is reported. For example, an empty username
                // together with a bad email shows only the username message and reddens only the
                // username field.
                if (username.isEmpty()) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.you_need_to_enter_a_username);
                    usernameField.setBackgroundColor(getResources().getColor(R.color.red_light));
                } else if (email.isEmpty()) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.you_need_to_enter_an_email);
                    emailField.setBackgroundColor(getResources().getColor(R.color.red_light));
                } else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.enter_a_valid_email);
                    emailField.setBackgroundColor(getResources().getColor(R.color.red_light));
                } else if (password.isEmpty()){
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.you_need_to_enter_a_password);
                    passwordField.setBackgroundColor(getResources().getColor(R.color.red_light));
                } else if (!password.equals(confirmPassword)) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.your_passwords_dont_match);
                    confirmPasswordField.setBackgroundColor(getResources().getColor(R.color.red_light));
                } else {
                    registerUser(onClickView.getContext(), username, email, password, confirmPassword);
                }
            }
        });

        // The only button added to the dialog is the negative close button; registration is
        // started by the emailLoginButton in the layout.
        dialog = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_supervisor_account_24dp)
                .setTitle(title)
                .setNegativeButton(R.string.close, null)
                .setView(dialogView)
                .create();

        // Resizing the window for the soft keyboard keeps the lower form fields reachable while
        // typing.
        if (dialog.getWindow() != null) dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        //FB login button setup
        dialogView.findViewById(R.id.facebook_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLoading(true);

                // Clicking the SDK's LoginButton starts the Facebook login, whose result reaches
                // registerCallback below through onActivityResult and callbackManager.
                facebookLoginButton.performClick();
            }
        });

        //Google Login button setup
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(dialogView.getContext(), gso);

        // Captured because `this` inside the anonymous Facebook callback would refer to the
        // callback itself.
        final AuthCallback authCallback = this;
        final AccountListener accountListener = this;

        dialogView.findViewById(R.id.google_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLoading(true);
                // setLoading runs twice on this path, once here and again in startGoogleSignIn.
                startGoogleSignIn();
            }
        });

        //Facebook
        callbackManager = CallbackManager.Factory.create();

        facebookLoginButton = dialogView.findViewById(R.id.login_button);
        // Asks Facebook for the email permission only.
        facebookLoginButton.setReadPermissions(Arrays.asList("email"));
        // Starting the login from this fragment routes the result to this fragment's
        // onActivityResult, which forwards it to callbackManager.
        facebookLoginButton.setFragment(this);
        // Callback registration
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Get User's Facebook token
                AccessToken token = AccessToken.getCurrentAccessToken();
                // Without a current access token the login cannot be forwarded, so the form is
                // restored with a failure toast.
                if (token != null) {
                    String facebookToken = token.getToken();
                    Activity activity = getActivity();
                    // The callback can arrive after the fragment has lost its activity, so the
                    // server call is made only while the activity is alive and not finishing.
                    if (activity != null && !activity.isFinishing()) {
                        if (socialLoginService == null)
                            socialLoginService = new AuthClient(activity);

                        socialLoginService.loginWithSocial(activity, "facebook", facebookToken, authCallback, accountListener);
                    }
                } else {
                    Toast.makeText(dialogView.getContext(), "Login failed. If the problem continues please email us.", Toast.LENGTH_LONG).show();
                    setLoading(false);
                }
            }

            @Override
            public void onCancel() {
                // Cancelling restores the form so the user can choose another sign-in method.
                Toast.makeText(dialogView.getContext(), "Facebook login cancelled", Toast.LENGTH_LONG).show();

                setLoading(false);
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(dialogView.getContext(), "Login failed. If the problem continues please email us.", Toast.LENGTH_LONG).show();
                setLoading(false);
            }
        });

        return dialog;
    }

    private void startGoogleSignIn() {
        setLoading(true);

        Intent signInIntent = googleSignInClient.getSignInIntent();
        // Called on the fragment rather than the activity, so the result comes back to this
        // fragment's onActivityResult with the same request code.
        startActivityForResult(signInIntent, googleSignInRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from the Google sign-in intent.
        if (requestCode == googleSignInRequestCode) {
            // Every other request code is handed to the Facebook callback manager.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in did not succeed, sending control to the
            // catch block.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String idToken = account.getIdToken();

            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                //Login via the server as well
                if (socialLoginService == null)
                    socialLoginService = new AuthClient(activity);

                // Passes this fragment as both callbacks, so the outcome arrives in onFailure or
                // onUserLoaded.
                socialLoginService.loginWithSocial(activity, "google", idToken, this, this);
            }
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.

            // Only update the UI while the activity is still alive.
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                // A status code of 12500 gets its own device-support message. Every other code
                // shows the general failure toast.
                if (e.getStatusCode() == 12500) {
                    Toast.makeText(getActivity(), "This device doesn't support Google Social Login. Please email us for more info.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "Social login failed. Please email us if the problem continues.", Toast.LENGTH_LONG).show();
                }

                setLoading(false);
            }
        }
    }

    /**
     * Passes confirmPassword on to the request even though the click handler has already checked
     * that it matches.
     */
    private void registerUser(Context context, String username, String email, String password, String confirmPassword) {
        setLoading(true);

        //Save the email address input.
        SharedPreferences sharedPref = context.getSharedPreferences("PrideVelPreferences", Context.MODE_PRIVATE);
        // The email is written under defaultUserEmail in the PrideVelPreferences file before the
        // request is sent, so it is kept even if registration fails. apply writes it in the
        // background.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("defaultUserEmail", email);
        editor.apply();

        RegisterRequest request = new RegisterRequest(username, email, password, confirmPassword);

        // Built with the application context, so the service holds no reference to the activity.
        if (registrationService == null) {
            registrationService = new AccountService(context.getApplicationContext());
        }

        // Sends the static AuthDao.accessToken with the request, and the result comes back to
        // onRegistered.
        registrationService.register(
                context,
                AuthDao.accessToken,
                request,
                this
        );
    }

    /**
     * Always clears the error text first, so callers that show an error, such as onFailure and
     * onRegistered, set the text after calling setLoading(false).
     */
    private void setLoading(Boolean loading) {
        //Remove the error text view.
        errorText.setVisibility(View.GONE);
        errorText.setText("");

        //Disable the dialog buttons while loading
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!loading);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(!loading);

        // Loading hides the keyboard and replaces the form layout with the loading layout.
        // Finishing shows the form again.
        if (loading) {
            //Hide the keyboard from the input fields.
            hideKeyboard(dialog.findViewById(R.id.EditText_Email1));

            hideKeyboard(dialog.findViewById(R.id.EditText_Pwd2));

            dialog.findViewById(R.id.loadingLL).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.registerFormLL).setVisibility(View.GONE);
        } else {
            dialog.findViewById(R.id.loadingLL).setVisibility(View.GONE);
            dialog.findViewById(R.id.registerFormLL).setVisibility(View.VISIBLE);
        }
    }

    /** Hides the soft keyboard from the window of the given view. */
    private void hideKeyboard(View widget) {
        // hideSoftInputFromWindow needs a window token, so the widget must already be attached to
        // the dialog's window.
        InputMethodManager imm = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;

        imm.hideSoftInputFromWindow(widget.getWindowToken(), 0);
    }

    /**
     * Maps the social login status to a message. 200 only clears the error, -1 and 401 each get
     * their own text, and any other value gets a generic message.
     */
    @Override
    public void onFailure(Context context, int result) {
        if(result == 200){
            errorText.setVisibility(View.GONE);
            errorText.setText("");
        } else if(result == -1){
            setLoading(false);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("Register Failed. Please check your internet connection.");
        } else if(result == 401){
            setLoading(false);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("Register Failed as unauthorised, if the problem continues please contact us.");
        } else {
            setLoading(false);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("Register Failed. Please contact us if the problem continues.");
        }
    }

    @Override
    public void onSuccess(Context context, int result) {

    }

    @Override
    public void onUserLoaded(Context context, int result, User user) {
        // Dismisses for any result value, so reaching this callback is what ends the social
        // sign-in path.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onRegistered(Context context, int result, TokenResponse response) {
        // Only 200 counts as success. Otherwise the server's error text is matched by
        // case-sensitive substring, and a null response or error falls back to the generic
        // message.
        if (result == 200) {
            Toast.makeText(context, "Registration Successful", Toast.LENGTH_LONG).show();
            dismiss();
        } else {
            setLoading(false);

            if (response == null || response.error == null) {
                errorText.setVisibility(View.VISIBLE);
                errorText.setText("Registration Failed. Unable to create a user account. Please contact us about the problem or try again.");
            } else if (response.error.contains("email has already been taken")) {
                errorText.setVisibility(View.VISIBLE);
                errorText.setText("Registration failed. That email address has already been taken. Please login instead.");
            } else if (response.error.contains("password must be at least 6 characters")) {
                errorText.setVisibility(View.VISIBLE);
                errorText.setText("Registration failed. The password must be at least 6 characters.");
            } else {
                errorText.setVisibility(View.VISIBLE);
                errorText.setText("Registration failed. Unable to create a user account. Please contact us about the problem or try again.");
            }
        }
    }

    /**
     * Left empty because this dialog never starts a password reset.
     */
    @Override
    public void onPasswordReset(Context context, int result) {

    }
}
