/*
 * Shows a dialog that asks for an email address, checks it locally and passes it to
 * AccountService.resetPassword, with the fragment itself as the AccountListener that receives the
 * outcome. The Submit handler is attached only after the dialog is shown. It hides the input
 * layout behind a loading layout. onPasswordReset then restores the input layout and either
 * dismisses the dialog with a toast or writes an error into the shared error text view.
 */
package com.pridevel.pridevel.sceneOnlineResources.passwordReset;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevel.pridevel.R;
import com.pridevel.pridevel.account2.AccountListener;
import com.pridevel.pridevel.account2.AccountService;
import com.pridevel.pridevel.model.TokenResponse;
import com.pridevel.pridevel.model.User;

public class PasswordResetDialog extends DialogFragment implements AccountListener {

    public static PasswordResetDialog newInstance() {
        return new PasswordResetDialog();
    }

    /**
     * Created anew each time onCreateDialog builds the dialog, using the activity as context.
     */
    AccountService passwordResetService;

    /**
     * Kept as a field so the anonymous show listener can reach the same dialog to look up its
     * positive button.
     */
    AlertDialog dialog = null;

    EditText emailField;

    TextView errorText;

    LinearLayout inputLayout;
    LinearLayout loadingLayout;

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // With a retained instance, clearing the dismiss message stops the dialog from being
        // dismissed when its view is torn down on a configuration change.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.password_reset_dialog, null);

        passwordResetService = new AccountService(getActivity());

        // The positive button gets a null listener here; its real handler is attached in onShow.
        dialog = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_supervisor_account_24dp)
                .setTitle(getActivity().getString(R.string.reset_password))
                .setNegativeButton(getActivity().getString(R.string.cancel), null)
                .setPositiveButton(getActivity().getString(R.string.Submit), null)
                .setView(view)
                .create();

        setRetainInstance(true);

        // Inside the anonymous classes `this` would be the listener object, so the fragment is
        // captured here for the resetPassword call.
        final AccountListener listener = this;

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // getButton returns the button only once the dialog is shown. Replacing its click
                // listener stops the default auto-dismiss, so the dialog stays open when
                // validation fails or the request is pending.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clears any error left from the previous attempt before validating again.
                        errorText.setText("");
                        errorText.setVisibility(View.GONE);

                        String email = emailField.getText().toString();

                        if (email.isEmpty()) {
                            errorText.setText(R.string.Please_enter_an_email_address);
                            errorText.setVisibility(View.VISIBLE);
                        } else if (!email.contains("@")) {
                            errorText.setText(R.string.Please_enter_a_valid_email_address);
                            errorText.setVisibility(View.VISIBLE);
                        } else {
                            setLoading(true);
                            passwordResetService.resetPassword(view.getContext(), listener, emailField.getText().toString());
                        }
                    }
                });
            }
        });

        // These fields are assigned after the show listener is registered but before the dialog
        // can be shown, so the click handler finds them set.
        emailField = view.findViewById(R.id.emailET);

        errorText = view.findViewById(R.id.errorTV);

        inputLayout = view.findViewById(R.id.inputLL);
        loadingLayout = view.findViewById(R.id.loadingLL);

        return dialog;
    }

    private void setLoading(Boolean loading) {
        if (loading) {
            inputLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            inputLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRegistered(Context context, int result, TokenResponse response) {

    }

    @Override
    public void onPasswordReset(Context context, int result) {
        // Runs for every result, so the input layout is visible again before any error text is
        // shown.
        setLoading(false);

        // Only 200 dismisses the dialog. 107 and -1 each select a specific message, and any other
        // value gets the generic reset-failed text.
        if (result == 200) {
            Toast.makeText(context, R.string.Password_Reset_Email_Sent, Toast.LENGTH_SHORT).show();
            this.dismiss();
        } else if (result == 107) {
            errorText.setText(R.string.No_account_exists_with_that_email_address);
            errorText.setVisibility(View.VISIBLE);
        } else if (result == -1) {
            errorText.setText(R.string.Connection_failed_Please_check_your_internet_connection_and_try_again_If_the_problem_continues_please_email_us);
            errorText.setVisibility(View.VISIBLE);
        } else {
            errorText.setText(R.string.reset_failed_please_email_us_at_if_the_problem_continues);
            errorText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onUserLoaded(Context context, int result, User user) {

    }
}
