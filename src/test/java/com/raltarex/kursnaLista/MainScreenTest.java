/*
 * Robolectric tests of the main screen's list tab. Helpers put preferences and rows in the app's
 * database before the activity starts, and the tests then read tabs, table cells and stored
 * defaults. checkedNow and storeDay have to run before start, so the start finds a recent check
 * and its rows already stored. Other test classes reuse checkedNow, start, storeDay and cell.
 */
package com.raltarex.kursnaLista;

import static com.raltarex.kursnaLista.TestSupport.addRate;
import static com.raltarex.kursnaLista.TestSupport.prefs;
import static com.raltarex.kursnaLista.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** Marks the rates as just checked, so the start downloads nothing. */
    static void checkedNow() {
        // lastCheck holds local time in the pattern yyyy-MM-dd HH:mm:ss, and the current time
        // reads as a check that has just happened.
        prefs().edit().putString("lastCheck",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())).commit();
    }

    static KursnaListaActivity start() {
        // setup takes the activity through create, start and resume and makes it visible. Idling
        // the main looper then runs the work posted meanwhile, so callers read finished views.
        KursnaListaActivity activity = Robolectric.buildActivity(KursnaListaActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Three rows for 2026-12-11: the list's order (id) is EUR, USD, JPY. */
    static void storeDay() {
        // latestDay points the screen at the day for which the rows below are stored.
        prefs().edit().putString("latestDay", "2026-12-11").commit();
        addRate("2026-12-11", 978, "EUR", 1, "EMU", 117.1834, 116.8318, 117.535);
        addRate("2026-12-11", 840, "USD", 1, "SAD", 100.4567, 100.1621, 100.7581);
        // Null buy and sell rates are stored as empty strings, and the table shows them as "/".
        addRate("2026-12-11", 392, "JPY", 100, "Japan", 65.4823, null, null);
    }

    /**
     * Cells are looked up by tag within one row, so the same tag in other rows doesn't interfere.
     */
    static String cell(TableRow row, String tag) {
        return ((TextView) row.findViewWithTag(tag)).getText().toString();
    }

    @Test
    public void startShowsThreeTabsAndWritesDefaults() {
        checkedNow();
        KursnaListaActivity activity = start();

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // The first start writes defaults that later tests rely on when they set none:
        // preferredExchange 978,0,1 and two decimals in zaokruzivanje.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Kursna lista", tabs.getTabAt(0).getText().toString());
        assertEquals("Konvertor", tabs.getTabAt(1).getText().toString());
        assertEquals("Kretanja", tabs.getTabAt(2).getText().toString());
        assertEquals("978,0,1", prefs().getString("preferredExchange", null));
        assertEquals("2", prefs().getString("zaokruzivanje", null));
        assertEquals(23, prefs().getInt("currentVersion", 0));
    }

    @Test
    @Config(qualifiers = "land")
    public void listShowsStoredRowsRoundedAndSorted() {
        checkedNow();
        storeDay();
        // sortBy 1 orders the rows differently from their id order EUR, USD, JPY. zaokruzivanje 3
        // gives three decimals, so 116.8318 becomes 116.832.
        prefs().edit().putString("sortBy", "1").putString("zaokruzivanje", "3").commit();
        KursnaListaActivity activity = start();

        TableLayout table = activity.findViewById(R.id.tableLayout1);
        // One header row plus the three stored rows.
        assertEquals(4, table.getChildCount());
        TableRow first = (TableRow) table.getChildAt(1);
        assertEquals("EUR", cell(first, "tdValuta"));
        assertEquals("EMU", cell(first, "tdZemlja"));
        assertEquals("1", cell(first, "tdUnit"));
        // The land qualifier shows all three rate columns. tdKurs holds the middle rate, 117.1834,
        // rounded to 117.183.
        assertEquals("117.183", cell(first, "tdKurs"));
        assertEquals("116.832", cell(first, "tdKurs2"));
        assertEquals("117.535", cell(first, "tdKurs3"));
        assertEquals(R.drawable.flag_978, shadowOf(((ImageView) first.findViewWithTag("tdFlag")).getDrawable())
                .getCreatedFromResId());
        TableRow second = (TableRow) table.getChildAt(2);
        assertEquals("JPY", cell(second, "tdValuta"));
        assertEquals("100", cell(second, "tdUnit"));
        // JPY was stored without a buy rate, so its cell shows "/". The flag above comes from the
        // drawable named after code 978.
        assertEquals("/", cell(second, "tdKurs2"));
        assertEquals("USD", cell((TableRow) table.getChildAt(3), "tdValuta"));
        // The stored day 2026-12-11 is shown as 11.12.2026.
        assertEquals("Kursna lista na dan 11.12.2026.", text(activity, R.id.listaNaDan));
    }

    @Test
    public void tappingTheTableCyclesTheRateColumnOnASmallPortraitScreen() {
        checkedNow();
        storeDay();
        KursnaListaActivity activity = start();
        TableLayout table = activity.findViewById(R.id.tableLayout1);
        TextView header = activity.findViewById(R.id.tblRowKurs);
        TableRow eur = (TableRow) table.getChildAt(1);
        // On this small portrait screen only one rate column shows, and tapping the table switches
        // which rate it holds.
        assertEquals(View.GONE, eur.findViewWithTag("tdKurs2").getVisibility());

        // Two decimals come from the default setting. Each tap moves middle, buy, sell and back to
        // middle, and 117.535 shows as 117.54.
        assertEquals("117.18", cell(eur, "tdKurs"));
        table.performClick();
        assertEquals("Kupovni", header.getText().toString());
        assertEquals("116.83", cell(eur, "tdKurs"));
        table.performClick();
        assertEquals("Prodajni", header.getText().toString());
        assertEquals("117.54", cell(eur, "tdKurs"));
        table.performClick();
        assertEquals("Srednji", header.getText().toString());
        assertEquals("117.18", cell(eur, "tdKurs"));
    }
}
