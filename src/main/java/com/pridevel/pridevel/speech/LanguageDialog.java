/*
 * Shows a dialog for picking the text-to-speech language from the engine's locales. onCreateDialog
 * builds the dialog and asks SpeechPlayer for the languages. The answer arrives through
 * onLanguagesAvailable, either at once or after the engine starts, and only then fills the
 * spinner, creates the preference editor and enables Save. Choices are staged in the editor and
 * written only on Save, after which SpeechPlayer applies the saved choice. Cancel drops the staged
 * choice.
 */
package com.pridevel.pridevel.speech;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.facebook.FacebookSdk;
import com.pridevel.pridevel.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Requires API 21 because the SpeechPlayer methods it calls carry the same requirement.
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
public class LanguageDialog extends DialogFragment implements LanguagesListener {
    ArrayList<Locale> locales;

    Spinner spinner;
    ProgressBar progressBar;
    AlertDialog dialog;

    private SharedPreferences prefs;
    SharedPreferences.Editor editor;

    public static LanguageDialog newInstance() {
        return new LanguageDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A separate SpeechPlayer, but the engine is static, so its calls act on the same engine
        // that play uses.
        final SpeechPlayer speechPlayer = new SpeechPlayer();

        View content = getActivity().getLayoutInflater().inflate(R.layout.languages_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_languagesicon)
                .setTitle(getString(R.string.Audio_Languages))
                .setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The commit must come first because applyPreferredLanguage reads the name
                        // back from SharedPreferences, and commit writes synchronously.
                        editor.commit();
                        speechPlayer.applyPreferredLanguage(FacebookSdk.getApplicationContext());
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .setView(content);

        this.dialog = builder.create();
        // If the engine was ready, onLanguagesAvailable already ran inside prepareLanguages before
        // showing, so Save stays enabled. Otherwise Save is disabled here and enabled when the
        // languages arrive.
        this.dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Saving is enabled once the engine has reported its languages
                if (!SpeechPlayer.ready) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                }
            }
        });

        spinner = content.findViewById(R.id.languagesSpinner);
        progressBar = content.findViewById(R.id.languageProgressBar);

        // May call onLanguagesAvailable before this method returns, if the engine is already
        // ready.
        speechPlayer.prepareLanguages(FacebookSdk.getApplicationContext(), this);

        return this.dialog;
    }

    @Override
    public void onLanguagesAvailable(Context context, ArrayList<Locale> locales) {
        progressBar.setVisibility(View.GONE);
        spinner.setVisibility(View.VISIBLE);

        // Null when this runs before the dialog has been shown.
        final Button button = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (button != null) {
            button.setEnabled(true);
        }

        final ArrayList<String> names = new ArrayList<>();
        this.locales = locales;

        for(Locale locale : locales) {
            names.add(locale.getDisplayName());
        }

        // Names are sorted independently of the locales list, so spinner positions map only to
        // names. The display name is what gets saved and later matched.
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(FacebookSdk.getApplicationContext(), R.layout.spinner_dropdown_item, names);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // The file name must match the one SpeechPlayer reads.
        prefs = context.getSharedPreferences("PrideVelPreferences", Context.MODE_PRIVATE);
        editor = prefs.edit();

        String chosenLocalName = prefs.getString("chosenTtsLocalName", null);
        if (chosenLocalName != null) {
            // The saved value is a display name, so it is found by its text in the sorted adapter.
            int selectedIndex = adapter.getPosition(chosenLocalName);

            spinner.setSelection(selectedIndex);
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Staged only. Nothing is stored until Save commits the editor.
                editor.putString("chosenTtsLocalName", names.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // A null value passed to putString removes the key on commit, which leaves no
                // preferred language.
                editor.putString("chosenTtsLocalName", null);
            }
        });
    }
}
