package com.raltarex.kursnaLista;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the update server stand-in, opens KursnaListaActivity under
 * Robolectric as a user would, waits for its first download and prints what the screen shows.
 * Not part of the test run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        try (TestSupport.StandIn server = new TestSupport.StandIn().use()) {
            KursnaListaActivity activity = MainScreenTest.start();
            TestSupport.waitFor(() -> activity.findViewById(R.id.swipeRefreshLayout).getVisibility() == View.VISIBLE);
            System.out.println(activity.getTitle());
            TabLayout tabs = activity.findViewById(R.id.tabLayout);
            for (int i = 0; i < tabs.getTabCount(); i++) {
                System.out.print("[" + tabs.getTabAt(i).getText() + "] ");
            }
            System.out.println();
            System.out.println(((TextView) activity.findViewById(R.id.listaNaDan)).getText());
            System.out.println(((TextView) activity.findViewById(R.id.podaciAzurirani)).getText());
            TableLayout table = activity.findViewById(R.id.tableLayout1);
            for (int r = 0; r < table.getChildCount(); r++) {
                ViewGroup row = (ViewGroup) table.getChildAt(r);
                StringBuilder line = new StringBuilder();
                for (int c = 1; c < row.getChildCount(); c++) {
                    if (row.getChildAt(c).getVisibility() == View.VISIBLE) {
                        line.append(String.format("%-18s", ((TextView) row.getChildAt(c)).getText()));
                    }
                }
                System.out.println(line);
            }
        }
    }
}
