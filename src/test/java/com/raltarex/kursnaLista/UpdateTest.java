/*
 * Runs the main screen against the StandIn server and checks how downloads start: at start, from
 * the menu, by pulling the list, and by picking a day in the date dialog. Each test waits on a
 * toast or a text set when the background work ends. TestSupport.waitFor keeps the main looper
 * running meanwhile. The second test also checks that a download started after rotation reaches
 * the recreated activity.
 */
package com.raltarex.kursnaLista;

import static com.raltarex.kursnaLista.TestSupport.prefs;
import static com.raltarex.kursnaLista.TestSupport.text;
import static com.raltarex.kursnaLista.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private static void pickDay(KursnaListaActivity activity, int year, int month, int day) {
        // Tapping the day label opens the date dialog.
        activity.findViewById(R.id.listaNaDan).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so callers pass calendar months and one is taken off.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void pull(KursnaListaActivity activity) throws ReflectiveOperationException {
        // SwipeRefreshLayout keeps its listener in the private field mListener. Calling onRefresh
        // on it directly replaces the pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipeRefreshLayout)))
                .onRefresh();
    }

    @Test
    public void startMenuAndPullDownloadFromTheServer() throws Exception {
        try (TestSupport.StandIn server = new TestSupport.StandIn().use()) {
            KursnaListaActivity activity = MainScreenTest.start();
            // The first start with nothing stored downloads and reports it with this toast.
            waitFor(() -> "Kursna lista je ažurirana.".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("2026-12-11", prefs().getString("latestDay", ""));
            assertEquals("Kursna lista na dan 11.12.2026.", text(activity, R.id.listaNaDan));
            // A header row plus seven currency rows from the server.
            assertEquals(8, ((TableLayout) activity.findViewById(R.id.tableLayout1)).getChildCount());

            // Nothing newer: only the title is refreshed, with the loader shown meanwhile.
            TextView checked = activity.findViewById(R.id.podaciAzurirani);
            // Cleared so the wait below ends only when the check writes the text again.
            checked.setText("");
            shadowOf(activity).clickMenuItem(R.id.azurirajButton);
            ActionBar bar = activity.getSupportActionBar();
            // The action bar shows its custom view while the check runs and drops it when the
            // check ends.
            assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0);
            waitFor(() -> checked.getText().toString().startsWith("Podaci ažurirani"));
            assertEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM);
            // No new toast, because the stored list was already the newest.
            assertEquals(1, ShadowToast.shownToastCount());

            checked.setText("");
            pull(activity);
            waitFor(() -> checked.getText().toString().startsWith("Podaci ažurirani"));
            assertEquals(1, ShadowToast.shownToastCount());

            // Once the server has stopped, the menu check ends with the server error toast.
            server.close();
            shadowOf(activity).clickMenuItem(R.id.azurirajButton);
            waitFor(() -> "Server nije dostupan. Pokušajte kasnije.".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void pickingAPastDayShowsOrDownloadsIt() throws Exception {
        try (TestSupport.StandIn server = new TestSupport.StandIn().use()) {
            ActivityController<KursnaListaActivity> controller =
                    Robolectric.buildActivity(KursnaListaActivity.class).setup();
            waitFor(() -> ShadowToast.shownToastCount() == 1);
            // Turned to landscape: three rate columns, in pages that the pager restores.
            RuntimeEnvironment.setQualifiers("+land");
            KursnaListaActivity activity = controller.recreate().get();

            // 2026-11-03 falls within the two months downloaded at start, so it is shown at once
            // from the database.
            pickDay(activity, 2026, 11, 3);
            assertEquals("Kursna lista na dan 03.11.2026.", text(activity, R.id.listaNaDan));
            TableRow eur = (TableRow) ((TableLayout) activity.findViewById(R.id.tableLayout1)).getChildAt(1);
            assertEquals("114.98", MainScreenTest.cell(eur, "tdKurs"));
            assertEquals("114.64", MainScreenTest.cell(eur, "tdKurs2"));
            assertEquals("115.33", MainScreenTest.cell(eur, "tdKurs3"));

            // Only the last two months were downloaded at the start. The download reaches the restored list.
            pickDay(activity, 2026, 10, 5);
            // 2026-10-05 is not stored, so the download toast shows and the label changes only
            // when the download is done.
            assertEquals("Preuzimam kursnu listu…", ShadowToast.getTextOfLatestToast());
            waitFor(() -> text(activity, R.id.listaNaDan).equals("Kursna lista na dan 05.10.2026."));

            pickDay(activity, 2002, 5, 14);
            // A day before the first list is refused with a toast naming the first day.
            assertEquals("Kursne liste postoje od 15.05.2002.", ShadowToast.getTextOfLatestToast());
        }
    }
}
