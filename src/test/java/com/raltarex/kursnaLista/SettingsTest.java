/*
 * Drives SettingsActivity and the About dialog from the main screen's menu under Robolectric. The
 * settings test builds the activity from the intent the menu started and changes preferences
 * through SettingsFragment's preference objects. It then reads back what was stored and checks
 * that a theme change relaunches the main screen in the new theme. The about test checks the page
 * the dialog's WebView loads and that a tapped link leaves the WebView as an ACTION_VIEW intent.
 */
package com.raltarex.kursnaLista;

import static com.raltarex.kursnaLista.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Resolves textColorLegend in the context's theme with references followed, so value.data is
     * the colour itself. The colour tells which theme is applied.
     */
    private static int legendColor(android.content.Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.textColorLegend, value, true);
        return value.data;
    }

    @Test
    public void settingsOpenFromTheMenuKeepTheirBoundsAndRelaunchTheApp() {
        MainScreenTest.checkedNow();
        prefs().edit().putString("appTheme", "light").commit();
        KursnaListaActivity main = MainScreenTest.start();
        // The menu only records the start, so the test builds the activity itself from that
        // intent.
        shadowOf(main).clickMenuItem(R.id.settingsButton);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, opened)
                .setup();
        // The light theme gives a black legend colour.
        assertEquals(0xFF000000, legendColor(controller.get()));
        SettingsFragment settings = (SettingsFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(android.R.id.content);

        EditTextPreference months = settings.findPreference("backupMonths");
        // backupMonths is kept within 1 to 12: 0 is stored as 1 and 30 as 12.
        months.setText("0");
        assertEquals("1", prefs().getString("backupMonths", ""));
        months.setText("30");
        assertEquals("12", prefs().getString("backupMonths", ""));
        EditTextPreference hour = settings.findPreference("widgetUpdatesHour");
        // Clicking opens the edit dialog. It is found under the tag that androidx preference gives
        // its dialogs, so its input type can be checked.
        hour.performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        EditText hourInput = dialog.getDialog().findViewById(android.R.id.edit);
        assertEquals(InputType.TYPE_CLASS_NUMBER, hourInput.getInputType());
        dialog.dismiss();
        // Hours above 23 are stored as 23.
        hour.setText("30");
        assertEquals("23", prefs().getString("widgetUpdatesHour", ""));

        ((ListPreference) settings.findPreference("widgetUpdatesKada")).setValue("6");
        // The hour is enabled with the 24 interval and disabled with 6.
        assertFalse(hour.isEnabled());
        ((ListPreference) settings.findPreference("widgetUpdatesKada")).setValue("24");
        assertTrue(hour.isEnabled());

        // All three chart currencies are cleared. The last one is set back to 978, with a toast
        // saying at least one is needed.
        for (String key : new String[]{"valuta1", "valuta2", "valuta3"}) {
            ((ListPreference) settings.findPreference(key)).setValue("");
        }
        assertEquals("978", prefs().getString("valuta3", ""));
        assertEquals("Za grafikon mora biti izabrana bar jedna valuta.", ShadowToast.getTextOfLatestToast());

        ((ListPreference) settings.findPreference("appTheme")).setValue("dark");
        // The relaunch happens when the settings screen pauses, not when the value changes.
        // CLEAR_TOP clears the activities above the main screen.
        controller.pause();
        Intent relaunch = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(KursnaListaActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        KursnaListaActivity restarted = Robolectric.buildActivity(KursnaListaActivity.class, relaunch).setup().get();
        // The main screen built from the relaunch intent uses the dark theme's white legend
        // colour.
        assertEquals(0xFFFFFFFF, legendColor(restarted));
    }

    @Test
    public void aboutShowsThePageInTheThemesLookAndOpensLinksOutside() throws Exception {
        MainScreenTest.checkedNow();
        // lightdark is the theme for which the about page gets theme=light.
        prefs().edit().putString("appTheme", "lightdark").commit();
        KursnaListaActivity main = MainScreenTest.start();
        shadowOf(main).clickMenuItem(R.id.aboutButton);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("O aplikaciji", shadowOf(dialog).getTitle().toString());
        WebView page = (WebView) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        // The dialog loads the bundled about.html with the theme as a query parameter, and the
        // asset itself has to contain theme=light and the version text.
        assertEquals("file:///android_asset/about.html?theme=light", shadowOf(page).getLastLoadedUrl());
        try (InputStream html = main.getAssets().open("about.html")) {
            String text = new String(html.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(text.contains("theme=light") && text.contains("1.23"));
        }

        // The client returns true, so the WebView doesn't load the link itself, and the main
        // activity starts a view intent for it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.nbs.rs/"));
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("https://www.nbs.rs/"), link.getData());
    }
}
