/*
 * Lets the user pick a language from AppUtils.languages and, on OK, stores it in AppState and in
 * the "LSMELiteAppSettings" preferences under "DefaultLang", then opens MainActivity and closes
 * itself.
 */
package com.calnevo.horoscope;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

public class SetLanguageActivity extends AppCompatActivity {

    private SharedPreferences prefs;
    Spinner languageSpinner;

    public void ButtonOKClick(View v) {
        // The language is kept in AppState.defaultLanguage, the same field SettingsActivity reads and
        // writes.
        AppState.defaultLanguage = languageSpinner.getSelectedItem().toString();

        // The same preferences file and key that SettingsActivity saves the default language to.
        prefs = getSharedPreferences("LSMELiteAppSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("DefaultLang", AppState.defaultLanguage);
        // commit writes synchronously, so the value is stored before MainActivity starts.
        editor.commit();

        Intent intent = new Intent(SetLanguageActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_language);

        // Uses the same AppUtils.languages array as SettingsActivity's language spinner, so its
        // name lookup finds languages chosen here.
        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, AppUtils.languages);
        languageSpinner = findViewById(R.id.spnLanguages);
        languageSpinner.setAdapter(adapter1);
    }

}
