/*
 * Checks rules the screens depend on, without opening them except in the last case. The rounding
 * helper writes the setting first and then builds a new Zaokruzi, so each case sees its own value.
 * The day test stores rows through TestSupport and marks one manual with SQL before DBAdapter
 * reads them.
 */
package com.raltarex.kursnaLista;

import static com.raltarex.kursnaLista.TestSupport.addRate;
import static com.raltarex.kursnaLista.TestSupport.context;
import static com.raltarex.kursnaLista.TestSupport.prefs;
import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;
import android.widget.TableLayout;
import android.widget.TableRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules that the jobs rest on: rounding, which stored day stands for a picked day, short names. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * A new Zaokruzi is made after the commit, so it reads the decimals setting just written.
     */
    private static String format(String decimals, int type, String value) {
        prefs().edit().putString("zaokruzivanje", decimals).commit();
        return new Zaokruzi(context(), type).format(value);
    }

    @Test
    public void roundingFollowsTheDecimalsSettingPerType() {
        // Types 0 and 1 follow the setting: 117.18345 becomes 117.183 with 3 and 117.2 with 1.
        // Type 2 adds thousands separators and keeps no trailing zeros. Type 3 stays at two
        // decimals, and a setting of 7 or x falls back to two.
        assertEquals("117.183", format("3", 0, "117.18345"));
        assertEquals("117.2", format("1", 1, "117.18345"));
        assertEquals("11,718.3", format("3", 2, "11718.3"));
        assertEquals("11,718.3456", format("4", 2, "11718.3456"));
        assertEquals("117.18", format("4", 3, "117.18345"));
        assertEquals("117.18", format("7", 0, "117.18345"));
        assertEquals("117.18", format("x", 0, "117.18345"));
        // Values that are not numbers come back as "/" for types 0 and 1, and as "0" for type 2.
        assertEquals("/", format("2", 1, "/"));
        assertEquals("/", format("2", 0, "abc"));
        assertEquals("0", format("2", 2, "abc"));
    }

    @Test
    public void aPickedDayStandsForTheLatestListUpToItOrItsOwnDownload() {
        addRate("2026-12-10", 978, "EUR", 1, "EMU", 117.0, null, null);
        addRate("2026-12-11", 978, "EUR", 1, "EMU", 117.1, null, null);
        addRate("2026-10-05", 978, "EUR", 1, "EMU", 117.2, null, null);
        SQLiteDatabase db = context().openOrCreateDatabase("kursnaLista", 0, null);
        // Marking 2026-10-05 as manual makes that list count only for its own day.
        db.execSQL("UPDATE lista SET manual=1 WHERE day=?", new Object[]{"2026-10-05"});
        db.close();
        DBAdapter adapter = new DBAdapter(context());
        adapter.open();
        // A day without a list gets the latest normal list before it, so 2026-12-13 gets
        // 2026-12-11. 2026-10-06 gets an empty string, because the only earlier list is manual.
        assertEquals("2026-12-11", adapter.imamoKursZaDan("2026-12-13"));
        assertEquals("2026-12-10", adapter.imamoKursZaDan("2026-12-10"));
        assertEquals("2026-10-05", adapter.imamoKursZaDan("2026-10-05"));
        assertEquals("", adapter.imamoKursZaDan("2026-10-06"));
        adapter.close();
    }

    @Test
    @Config(qualifiers = "w280dp-h460dp-port")
    public void countryNamesAreShortenedOnANarrowScreen() {
        MainScreenTest.checkedNow();
        prefs().edit().putString("latestDay", "2026-12-11").commit();
        addRate("2026-12-11", 977, "BAM", 1, "Bosna i Hercegovina", 59.75, null, null);
        addRate("2026-12-11", 826, "GBP", 1, "Velika Britanija", 132.67, null, null);
        addRate("2026-12-11", 203, "CZK", 1, "Češka Republika", 4.81, null, null);
        TableLayout table = MainScreenTest.start().findViewById(R.id.tableLayout1);
        // Long names are cut to short forms, and each row keeps its own currency's name.
        assertEquals("BiH", MainScreenTest.cell((TableRow) table.getChildAt(1), "tdZemlja"));
        assertEquals("V. Britanija", MainScreenTest.cell((TableRow) table.getChildAt(2), "tdZemlja"));
        assertEquals("Češka", MainScreenTest.cell((TableRow) table.getChildAt(3), "tdZemlja"));
    }
}
