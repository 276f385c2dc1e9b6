/*
 * Exercises the converter and chart tabs of KursnaListaActivity by setting the ViewPager2 page
 * directly. The converter test stores rows, converts, swaps currencies and checks that the choice
 * is written to preferredExchange when the activity goes away and is read back on the next start.
 * The chart test runs with the StandIn server: it waits for the start's download, then changes
 * chart preferences and uses pause and resume to redraw.
 */
package com.raltarex.kursnaLista;

import static com.raltarex.kursnaLista.TestSupport.addRate;
import static com.raltarex.kursnaLista.TestSupport.prefs;
import static com.raltarex.kursnaLista.TestSupport.text;
import static com.raltarex.kursnaLista.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.jjoe64.graphview.GraphView;
import com.skydoves.powerspinner.PowerSpinnerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    private static void showTab(KursnaListaActivity activity, int tab) {
        ((ViewPager2) activity.findViewById(R.id.viewPager)).setCurrentItem(tab, false);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void converterConvertsInvertsAndKeepsTheChoice() {
        MainScreenTest.checkedNow();
        prefs().edit().putString("latestDay", "2026-12-11").commit();
        addRate("2026-12-10", 978, "EUR", 1, "EMU", 117.0, null, null);
        addRate("2026-12-11", 978, "EUR", 1, "EMU", 117.1834, null, null);
        addRate("2026-12-11", 392, "JPY", 100, "Japan", 65.4823, null, null);
        ActivityController<KursnaListaActivity> controller =
                Robolectric.buildActivity(KursnaListaActivity.class).setup();
        KursnaListaActivity activity = controller.get();
        showTab(activity, 1);
        PowerSpinnerView from = activity.findViewById(R.id.spinner1);
        PowerSpinnerView to = activity.findViewById(R.id.spinner2);
        EditText amount = activity.findViewById(R.id.editText);

        // The default preferredExchange converts 1 EUR to RSD at 117.1834, shown with two
        // decimals.
        assertEquals("1 EUR = 117.18 RSD", text(activity, R.id.rezultat));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.napomena2).getVisibility());
        amount.setText("100");
        // 100 × 117.1834 = 11718.34, shown with a thousands separator.
        assertEquals("100 EUR = 11,718.34 RSD", text(activity, R.id.rezultat));
        to.selectItemByIndex(2);
        // The conversion goes through RSD: 11718.34 / 65.4823 × 100, JPY's unit, gives 17895.43.
        assertEquals("100 EUR = 17,895.43 JPY", text(activity, R.id.rezultat));
        activity.findViewById(R.id.imageButton1).performClick();
        // The button swaps the two currencies: 100 × 65.4823 / 100 / 117.1834 = 0.5588, shown as
        // 0.56.
        assertEquals("100 JPY = 0.56 EUR", text(activity, R.id.rezultat));
        amount.setText("");
        // An empty amount leaves the last result in place.
        assertEquals("100 JPY = 0.56 EUR", text(activity, R.id.rezultat));
        amount.setText("100");

        // preferredExchange is written as the activity goes down, as from code, to code, amount.
        controller.pause().stop().destroy();
        assertEquals("392,978,100", prefs().getString("preferredExchange", ""));
        ActivityController<KursnaListaActivity> reopened =
                Robolectric.buildActivity(KursnaListaActivity.class).setup();
        KursnaListaActivity again = reopened.get();
        showTab(again, 1);
        assertEquals("100 JPY = 0.56 EUR", text(again, R.id.rezultat));

        // An older day picked in the list is named in the note.
        again.refreshMenjacnica("2026-12-10");
        assertEquals("Kurs na dan 10.12.2026.", text(again, R.id.napomena2));
        assertEquals(View.VISIBLE, again.findViewById(R.id.napomena2).getVisibility());
        // JPY is not on that day's list, so there is no result.
        assertEquals("", text(again, R.id.rezultat));
        reopened.pause();
        // The empty result on that older day doesn't overwrite the stored choice.
        assertEquals("392,978,100", prefs().getString("preferredExchange", ""));
    }

    @Test
    public void chartsDrawAMonthAndRedrawWhenSettingsChange() throws Exception {
        try (TestSupport.StandIn server = new TestSupport.StandIn().use()) {
            ActivityController<KursnaListaActivity> controller =
                    Robolectric.buildActivity(KursnaListaActivity.class).setup();
            KursnaListaActivity activity = controller.get();
            // The one toast marks the end of the start's download, so the charts have data.
            waitFor(() -> ShadowToast.shownToastCount() == 1);
            showTab(activity, 2);

            GraphView graph = (GraphView) ((LinearLayout) activity.findViewById(R.id.graph1)).getChildAt(0);
            // There is one series per chosen chart currency, and the default choices give three.
            assertEquals(3, graph.getSeries().size());
            // The month after 2026-11-11: 22 working days of EUR.
            assertEquals(23.0, graph.getViewport().getMaxX(false), 0);
            assertTrue(text(activity, R.id.vrednostiMaxMin1).matches(
                    "EUR: maksimalna vrednost \\d+\\.\\d\\d na dan \\d\\d\\.1[12]\\.2026; minimalna .*"));
            assertTrue(text(activity, R.id.vrednostiMaxMin3).startsWith("CHF: "));
            // Indicative rates are listed one per line, per 100 units, while showIndikativni is
            // on.
            assertTrue(text(activity, R.id.graphIndikativni).startsWith("100 ALL = 122.60 RSD\n100 ARS = 7.05 RSD"));

            // Preferences changed outside the settings screen are picked up when the activity
            // resumes.
            prefs().edit().putString("valuta2", "").putString("valuta3", "").putBoolean("showIndikativni", false)
                    .commit();
            controller.pause().resume();
            // The graph is looked up again because the redraw may put a new view into the layout.
            graph = (GraphView) ((LinearLayout) activity.findViewById(R.id.graph1)).getChildAt(0);
            assertEquals(1, graph.getSeries().size());
            assertEquals(View.GONE, activity.findViewById(R.id.vrednostiMaxMin2).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.graphIndikativni).getVisibility());
        }
    }
}
