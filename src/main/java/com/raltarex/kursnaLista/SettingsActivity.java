/*
 * Shows the settings screen: it applies the chosen theme, then places SettingsFragment as the
 * whole content.
 */
package com.raltarex.kursnaLista;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** Shows SettingsFragment in the app's theme. */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the activity's views are built in it.
        Helper.applyAppTheme(this);
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
