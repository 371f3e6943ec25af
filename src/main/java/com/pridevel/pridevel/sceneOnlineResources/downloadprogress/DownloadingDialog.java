/*
 * Shows a dialog that tells the user a named resource is downloading, then switches it to a
 * finished or error panel by status code. onCreateDialog reads the name from the arguments, builds
 * the AlertDialog and stores it and its text views in fields. showResult reads those fields, so it
 * works only after the dialog has been created. The fragment is retained across activity
 * recreation, and onDestroyView keeps the retained dialog open.
 */
package com.pridevel.pridevel.sceneOnlineResources.downloadprogress;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pridevel.pridevel.R;

public class DownloadingDialog extends DialogFragment  {
//the dialog prompt that the user sees
    AlertDialog dialog = null;
    /**
     * Holds the body line "Downloading <name>", while the title shows the bare name.
     */
    TextView nameText = null;
    /**
     * Cleared by setLoading and filled by showResult with the failure message.
     */
    TextView errorText = null;

    /**
     * The name is stored in the arguments bundle under "resourceName", so it is still there when
     * the fragment is rebuilt; a null name would read "Downloading null".
     */
    public static DownloadingDialog newInstance(String resourceName) {
        DownloadingDialog frag = new DownloadingDialog();
        Bundle args = new Bundle();
        args.putString("resourceName", resourceName);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onDestroyView() {
        //keeps a retained dialog from being dismissed when its view is destroyed
        Dialog dialog = getDialog();
        // getRetainInstance is true once onCreateDialog has run, because it calls
        // setRetainInstance(true).
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String resourceName = getArguments().getString("resourceName");
        String messageText = "Downloading " + resourceName;
        setRetainInstance(true);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.downloading_dialog, null);
        // Below Lollipop, the spinner's indeterminate drawable is tinted green_mid with SRC_IN; on
        // newer versions it is left as the layout defines it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ProgressBar progressBar
                    = view.findViewById(R.id.progressBar);
            progressBar.getIndeterminateDrawable().setColorFilter(progressBar.getContext().getResources().getColor(R.color.green_mid), PorterDuff.Mode.SRC_IN);
        }
        nameText = view.findViewById(R.id.resourceNameTV);
        nameText.setText(messageText);
        errorText = view.findViewById(R.id.errorTV);
        dialog = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_cloud_black_24)
                .setTitle(resourceName)
                .setNegativeButton(R.string.close, null)
                .setView(view)
                .create();
        // getWindow can return null, so the resize mode is set only when a window exists.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        return dialog;

    }

    /**
     * Loading shows loadingLL, hides errorLL and disables the close button so the dialog can't be
     * closed mid-download; not loading does the reverse. The error text is cleared either way.
     */
    private void setLoading(Boolean isLoading) {

        errorText.setText("");
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(!isLoading);
        if (isLoading) {
            dialog.findViewById(R.id.loadingLL).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.errorLL).setVisibility(View.GONE);
        } else {
            dialog.findViewById(R.id.loadingLL).setVisibility(View.GONE);
            dialog.findViewById(R.id.errorLL).setVisibility(View.VISIBLE);
        }

    }

    public void showResult(int statusCode) {

        // This first re-enables the close button and shows the error panel; a 200 then hides that
        // panel again for the complete one. Any code other than 200, -1 or 401, such as 500, gets
        // the general failure text.
        setLoading(false);
        if (statusCode == 200) {
            dialog.findViewById(R.id.errorLL).setVisibility(View.GONE);
            dialog.findViewById(R.id.loadingLL).setVisibility(View.GONE);
            dialog.findViewById(R.id.completeLL).setVisibility(View.VISIBLE);
        } else {
            if (statusCode == -1) {
                setLoading(false);
                errorText.setText("Download failed, please check your internet connection and try again.");
            } else if (statusCode == 401) {
                setLoading(false);
                errorText.setText("Download failed, unauthenticated - please try again.");
            } else {
                setLoading(false);
                errorText.setText("Download Failed. Please contact us about the problem or try again.");
            }

        }

    }

}
