/*
 * Shows a retained dialog that reports upload progress. newInstance stores the title in the
 * fragment arguments, and onCreateDialog builds an AlertDialog from the upload_dialog layout and
 * keeps it in the dialog field. The setters then change the title, progress message and progress
 * bar through that stored dialog, so they need onCreateDialog to have run first. Pressing Close
 * asks the hosting activity to sync, but only when that activity is an OnlineResourcesActivity.
 */
package com.pridevel.pridevel.sceneOnlineResources.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pridevel.pridevel.R;
import com.pridevel.pridevel.sceneOnlineResources.OnlineResourcesActivity;

public class UploadDialogFragment extends DialogFragment {

    /**
     * Stays null until onCreateDialog assigns it, and each setter below dereferences it.
     */
    AlertDialog dialog = null;
    String title = "";

    public static UploadDialogFragment newInstance(String title) {

        UploadDialogFragment fragment = new UploadDialogFragment();

        // Supply title input as an argument.
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * On a retained fragment, clearing the dismiss message keeps the dialog from being dismissed
     * when the view is destroyed during a configuration change, so the dialog survives rotation
     * along with the fragment.
     */
    public void onDestroyView() {

        Dialog dialog = getDialog();
        if ((dialog != null) && getRetainInstance())
            dialog.setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // getArguments is only filled when the fragment was made through newInstance.
        title = getArguments().getString("title");
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.upload_dialog, null);

        // Retaining the instance works together with onDestroyView to keep the same dialog across
        // activity recreation.
        this.setRetainInstance(true);

        // Below Lollipop, the indeterminate drawable is tinted green_mid with a SRC_IN colour
        // filter, and newer API levels keep the layout's own styling.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ProgressBar progressBar = view.findViewById(R.id.progressBar);
            progressBar.getIndeterminateDrawable().setColorFilter(progressBar.getContext().getResources()
                    .getColor(R.color.green_mid), PorterDuff.Mode.SRC_IN);
        }

        // The dialog's own title is empty, and the visible title is the custom
        // dialogCustomTitleTV, set below to "Uploading " followed by the argument.
        dialog = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_cloud_upload_mid_24dp)
                .setTitle("")
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if(getActivity() instanceof OnlineResourcesActivity)
                            ((OnlineResourcesActivity) getActivity()).onSyncRequested();
                    }
                })
                .setView(view)
                .create();

        TextView titleTV = view.findViewById(R.id.dialogCustomTitleTV);
        titleTV.setText("Uploading "+ title);

        return dialog;
    }

    /**
     * The view is looked up in the stored dialog each time rather than kept from onCreateDialog.
     */
    public void setProgressMessage(String message){
        TextView tv = dialog.findViewById(R.id.progressTextView);
        tv.setText(message);
    }

    public void setTitleText(String title){
        TextView titleTV = dialog.findViewById(R.id.dialogCustomTitleTV);
        titleTV.setText(title);
    }

    /**
     * GONE removes the bar from the layout instead of leaving blank space, and a null Boolean
     * fails on unboxing.
     */
    public void setProgressVisible(Boolean value){

        if(value)
            dialog.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        else
            dialog.findViewById(R.id.progressBar).setVisibility(View.GONE);
    }
}
