/*
 * Dialog fragment that lists every language from LanguageNames in a spinner and writes the user's
 * choice into two views handed in by the caller. Selecting a language sets languageText to its
 * name and tags both languageText and languageEdit with its ISO code under the langLocal key, so
 * both fields must be assigned before a selection happens. If languageText already holds a name,
 * the spinner starts on it.
 */
package com.pridevel.pridevel.sceneMakeQuestion.languagedialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pridevel.pridevel.R;
import com.pridevel.pridevel.helpers.LanguageNames;

import java.util.ArrayList;
import java.util.List;

public class LanguageDialog extends DialogFragment {
    AlertDialog dialog;
    Spinner languageSpinner;
    public TextView languageText;
    public EditText languageEdit;
    /**
     * Filled in the same order as LanguageNames.languageCodes, so a spinner position indexes both
     * lists alike.
     */
    List<String> languageNames = new ArrayList<>();

    public LanguageDialog() {
        // Required empty public constructor
    }

    public static LanguageDialog newInstance() {
        return new LanguageDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.question_input_languages_dialog, null);
        dialog = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_languagesicon)
                .setTitle("Change Language")
                .setPositiveButton("Close", null)
                .setView(view)
                .create();

        for(String iso:LanguageNames.languageCodes){
            languageNames.add(LanguageNames.languageName(iso));
        }
    languageSpinner = view.findViewById(R.id.languagesSpinner);
        setupSpinner();
        return dialog;
    }

    public void setupSpinner() {
        languageSpinner.setVisibility(View.VISIBLE);

        // Create an ArrayAdapter from the language names
        ArrayAdapter adapter = new ArrayAdapter(languageSpinner.getContext(),
                R.layout.spinner_dropdown_item, languageNames);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        // Apply the adapter to the spinner
        languageSpinner.setAdapter(adapter);
        // Preselection is skipped when no text view was assigned or its text is empty, leaving the
        // spinner on its first item.
        if(languageText != null){
            // The text view has a saved value, we want to set the spinner to be that so it is loading correctly.

            String savedName = languageText.getText().toString();
            if(!savedName.isEmpty()){
                int toSet = adapter.getPosition(savedName);
                languageSpinner.setSelection(toSet);
            }
        }


        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                languageText.setText(languageNames.get(position));

                // The iso code of the chosen language
                String iso639code = LanguageNames.languageCodes.get(position);
                // The code goes into a tag rather than the text, so the view keeps the readable
                // name while callers read the code from either view.
                languageText.setTag(R.string.langLocal, iso639code);

                languageEdit.setTag(R.string.langLocal, iso639code);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // With no selection, the text reads "Default" and both tags are cleared to null.
                languageText.setText("Default");
                languageEdit.setTag(R.string.langLocal,null);
                languageText.setTag(R.string.langLocal, null);
            }
        });
    }
}
