/*
 * Shows the settings screen and reacts to changes in the stored preferences. onCreatePreferences
 * disables the update-hour field unless the update mode is "24". onResume registers this fragment
 * as a change listener and onPause unregisters it, so the checks run only while the screen is
 * active. onSharedPreferenceChanged clamps or resets bad values by writing them back through their
 * preference and flags keys that need a restart. onPause then relaunches the app.
 */
package com.raltarex.kursnaLista;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import java.util.Objects;
import java.util.Set;

public class SettingsFragment extends PreferenceFragmentCompat
    implements SharedPreferences.OnSharedPreferenceChangeListener {

  /**
   * A change to any of these keys sets needRestart, which onPause acts on.
   */
  private static final Set<String> RESTART_KEYS =
      Set.of("zaokruzivanje", "appTheme", "sortBy");
  private boolean needRestart = false;

  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    setPreferencesFromResource(R.xml.preferences, rootKey);
    SharedPreferences prefs =
        PreferenceManager.getDefaultSharedPreferences(requireContext());
    String sValue = prefs.getString("widgetUpdatesKada", "24");
    if (!"24".equals(sValue)) {
      EditTextPreference editTextPreference =
              findPreference("widgetUpdatesHour");
      if (editTextPreference != null) {
        editTextPreference.setEnabled(false);
      }
    }
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    if("backupMonths".equals(key)) {
      String sVal = sharedPreferences.getString(key, null);
      int value = 1;
      try {
        value = Integer.parseInt(sVal);
      } catch (RuntimeException re) {
        // invalid or empty value
      }
      // The value is clamped to 1..12, and empty or non-numeric text becomes 1. For example, "20"
      // gives 12 and "0" gives 1. Writing back fires this listener again, and the in-range value
      // then stays as it is.
      value = Math.min(value, 12);
      value = Math.max(value, 1);
      EditTextPreference editTextPreference = findPreference(key);
      if (editTextPreference != null) {
        editTextPreference.setText(String.valueOf(value));
      }
    }

    // If this change left all three currency keys empty, the changed key is set back to "978" so
    // that at least one stays selected.
    if (key.matches("valuta[123]") && sharedPreferences.getString("valuta1", "").isEmpty()
        && sharedPreferences.getString("valuta2", "").isEmpty()
        && sharedPreferences.getString("valuta3", "").isEmpty()) {
      Toast.makeText(getContext(), R.string.grafikErr1, Toast.LENGTH_LONG).show();
      ListPreference listPreference = findPreference(key);
      if (listPreference != null) {
        listPreference.setValue("978"); //set to EUR by default
      }
    }
    if (RESTART_KEYS.contains(key)) {
      needRestart = true;
    }
    if ("widgetUpdatesKada".equals(key)) {
      EditTextPreference editTextPreference =
              findPreference("widgetUpdatesHour");
      if (editTextPreference != null) {
        // The hour field can be edited only while the mode is "24", the same rule
        // onCreatePreferences applies.
        editTextPreference.setEnabled("24".equals(
                sharedPreferences.getString(key, "24")));
      }
    }
    if ("widgetUpdatesHour".equals(key)) {
      try {
        int value = Integer.parseInt(
                sharedPreferences.getString(key, "8"));
        // Hours above 23 become 23. Other numbers are kept, and non-numeric text is ignored.
        if (value > 23) {
          EditTextPreference editTextPreference = findPreference(key);
          if (editTextPreference != null) {
            editTextPreference.setText("23");
          }
        }
      } catch (NumberFormatException nfe) {
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    Objects.requireNonNull(getPreferenceScreen().getSharedPreferences())
      .registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onPause() {
    super.onPause();

    Objects.requireNonNull(getPreferenceScreen().getSharedPreferences())
      .unregisterOnSharedPreferenceChangeListener(this);

    if (needRestart) {
      Intent intent = requireActivity().getPackageManager().getLaunchIntentForPackage(
        requireActivity().getPackageName());
      if (intent != null) {
        // Starts the launch activity anew with CLEAR_TOP and NEW_TASK. A null launch intent skips
        // the restart.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
      }
    }
  }
}
