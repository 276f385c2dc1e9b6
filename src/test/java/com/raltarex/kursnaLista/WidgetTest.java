/*
 * Drives the three home-screen widget kinds through Robolectric's AppWidgetManager shadow. Placing
 * or configuring a widget makes the app enqueue work for UpdateWidgetService.
 * RecordingJobScheduler keeps those intents, and runWork hands them to the service, which fills
 * the widget views the tests read. Configure activities get the widget id in their intent and keep
 * choices in the wprefs preferences under keys such as id_v0. The last test uses the StandIn
 * server and sets lastCheck and widgetUpdateChecked to choose between a download and drawing from
 * the database.
 */
package com.raltarex.kursnaLista;

import static com.raltarex.kursnaLista.TestSupport.addRate;
import static com.raltarex.kursnaLista.TestSupport.context;
import static com.raltarex.kursnaLista.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.skydoves.powerspinner.PowerSpinnerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowJobScheduler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.RecordingJobScheduler.class)
public class WidgetTest {

    /** The job scheduler, which keeps the work that UpdateWidgetService.enqueueWork hands it. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class RecordingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * The list is static, so it outlives each scheduler instance. setUp clears it because it
         * also outlives each test.
         */
        static final List<Intent> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            // The intent is kept first, and then the usual shadow records the job too.
            work.add(item.getIntent());
            return super.enqueue(job, item);
        }
    }

    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        RecordingJobScheduler.work.clear();
        // The shadow manager creates widgets and returns the views inflated for them.
        widgets = shadowOf(AppWidgetManager.getInstance(context()));
    }

    /** Plays the job scheduler's part: hands the enqueued work to UpdateWidgetService. */
    private static void runWork() {
        // onHandleWork is called directly, so each item is done before runWork returns.
        UpdateWidgetService service = Robolectric.setupService(UpdateWidgetService.class);
        // The queue is copied and emptied first. Work enqueued while an item runs lands in the
        // emptied list for a later call, and the loop never walks a list that changes.
        List<Intent> queued = new ArrayList<>(RecordingJobScheduler.work);
        RecordingJobScheduler.work.clear();
        for (Intent intent : queued) {
            service.onHandleWork(intent);
        }
    }

    private static void storeDay() {
        MainScreenTest.storeDay();
        // A fourth row, CHF, for the widgets' third slot.
        addRate("2026-12-11", 756, "CHF", 1, "Švajcarska", 125.6782, 125.3012, 126.0553);
        // Widget updates are turned off, and these tests start no server.
        prefs().edit().putBoolean("widgetUpdates", false).commit();
    }

    private int place(Class<? extends AppWidgetProvider> provider, int layout) {
        // Creating the widget already enqueues work. That work is dropped so only the configure
        // activity's work runs.
        int id = widgets.createWidget(provider, layout);
        RecordingJobScheduler.work.clear();
        return id;
    }

    private static <T extends Activity> T configure(Class<T> activity, int id) {
        // The configure activity reads the widget id from its launching intent.
        return Robolectric.buildActivity(activity, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
                .setup().get();
    }

    /** Picks item in a spinner that lists the given array, as a user would. */
    private static void select(Activity activity, int spinner, int array, String item) {
        // indexOf gives -1 for an item not in the array.
        List<String> items = Arrays.asList(activity.getResources().getStringArray(array));
        ((PowerSpinnerView) activity.findViewById(spinner)).selectItemByIndex(items.indexOf(item));
    }

    /** EUR against EUR is not saved: the configure activity cancels and the saved pair stays. */
    private static void assertEqualPairNotSaved(Class<? extends Activity> activity, int spinner, int id,
                                                int savedV0) {
        Activity conf = configure(activity, id);
        select(conf, spinner, R.array.listCountriesNoEmpty, "EUR - EU");
        conf.findViewById(R.id.okbutton).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(conf).getResultCode());
        // _v0 holds the first currency's code, which has to equal the value saved before.
        assertEquals(savedV0, context().getSharedPreferences("wprefs", 0).getInt(id + "_v0", 0));
    }

    private String text(int id, int view) {
        // Reads from the view the shadow manager keeps for the widget's latest update.
        return ((TextView) widgets.getViewFor(id).findViewById(view)).getText().toString();
    }

    @Test
    public void widget1ShowsThreeChosenRatesAndOpensTheApp() {
        storeDay();
        int id = place(MyWidgetProvider.class, R.layout.widget_layout);
        ConfigureWidget conf = configure(ConfigureWidget.class, id);
        // JPY goes in the first slot, with the buy rate and the Svetli style. The other slots keep
        // what the activity starts with.
        select(conf, R.id.widgetValuta1, R.array.listCountriesNoEmpty, "JPY - Japan");
        select(conf, R.id.widgetKurs, R.array.listWidgetKurs, "Kupovni");
        select(conf, R.id.widgetStyle, R.array.listWidgetStyle, "Svetli");
        ((CheckBox) conf.findViewById(R.id.checkBox1)).setChecked(true);
        conf.findViewById(R.id.okbutton).performClick();
        // RESULT_OK, and the work it enqueued runs next.
        assertEquals(Activity.RESULT_OK, shadowOf(conf).getResultCode());
        runWork();

        // Codes show as two letters. JPY has no stored buy rate, so it shows /, while USD 100.1621
        // and CHF 125.3012 round to 100.16 and 125.30.
        assertEquals("JP", text(id, R.id.kurs1));
        assertEquals("/", text(id, R.id.kurs1val));
        assertEquals("US", text(id, R.id.kurs2));
        assertEquals("100.16", text(id, R.id.kurs2val));
        assertEquals("CH", text(id, R.id.kurs3));
        assertEquals("125.30", text(id, R.id.kurs3val));
        assertEquals("11.12.2026.\nkupovni kurs", text(id, R.id.listaDatum));
        // Svetli gives black code text.
        assertEquals(0xFF000000, ((TextView) widgets.getViewFor(id).findViewById(R.id.kurs1)).getCurrentTextColor());

        widgets.getViewFor(id).performClick();
        // Clicking the widget starts the main screen from the application.
        Intent opened = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(KursnaListaActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void widget1InStyleTamniShowsWhiteCodesOnADarkBackground() {
        storeDay();
        // The widget is not configured, so the default style is drawn, which the test name calls
        // Tamni.
        int id = widgets.createWidget(MyWidgetProvider.class, R.layout.widget_layout);
        runWork();
        View widget = widgets.getViewFor(id);
        // Exact measuring and layout give every view a position before drawing.
        widget.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, 200, 300);
        Bitmap drawn = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        widget.draw(new Canvas(drawn));

        // A pixel near the corner stands for the background: mostly opaque, with each colour
        // channel below 0x40.
        int background = drawn.getPixel(1, 1);
        assertTrue(Integer.toHexString(background), Color.alpha(background) >= 0x80
                && Color.red(background) < 0x40 && Color.green(background) < 0x40 && Color.blue(background) < 0x40);
        View code = widget.findViewById(R.id.kurs1);
        boolean white = false;
        // One pure white pixel inside the code view's bounds is enough to count the text as white.
        for (int x = code.getLeft(); x < code.getRight(); x++) {
            for (int y = code.getTop(); y < code.getBottom(); y++) {
                white |= drawn.getPixel(x, y) == Color.WHITE;
            }
        }
        assertTrue(white);
    }

    @Test
    public void widget2ShowsOneCurrencyAgainstRsdOrAnother() {
        storeDay();
        int id = place(MyWidgetProvider2.class, R.layout.widget2_layout);
        ConfigureWidget2 conf = configure(ConfigureWidget2.class, id);
        ((CheckBox) conf.findViewById(R.id.checkBox2)).setChecked(true);
        conf.findViewById(R.id.okbutton).performClick();
        runWork();
        // The default pair shows EUR at 117.1834 as 117.18, with K and P from 116.8318 and
        // 117.535.
        assertEquals("117.18", text(id, R.id.w2kursVal));
        assertEquals("K: 116.83\nP: 117.54", text(id, R.id.w2kursTxt));
        // Against RSD the original-side flag is hidden.
        assertEquals(View.INVISIBLE, widgets.getViewFor(id).findViewById(R.id.w2flagOrig).getVisibility());

        conf = configure(ConfigureWidget2.class, id);
        select(conf, R.id.widget2Valuta0, R.array.listCountriesNoEmpty, "USD - S.A.D.");
        // With USD picked, checkBox2 is disabled. The widget then shows USD for 1 EUR: 117.1834 /
        // 100.4567 = 1.1665, shown as 1.17.
        assertFalse(conf.findViewById(R.id.checkBox2).isEnabled());
        conf.findViewById(R.id.okbutton).performClick();
        runWork();
        assertEquals("1.17", text(id, R.id.w2kursVal));
        assertEquals("USD\nza 1 EUR", text(id, R.id.w2kursTxt));

        // 840, the USD code, is the first currency saved last.
        assertEqualPairNotSaved(ConfigureWidget2.class, R.id.widget2Valuta0, id, 840);
    }

    @Test
    public void widget3ShowsACrossRateWithUnits() {
        storeDay();
        int id = place(MyWidgetProvider3.class, R.layout.widget3_layout);
        ConfigureWidget3 conf = configure(ConfigureWidget3.class, id);
        select(conf, R.id.widget3Valuta0, R.array.listCountriesNoEmpty, "JPY - Japan");
        conf.findViewById(R.id.okbutton).performClick();
        runWork();
        // 117.1834 / 65.4823 × 100 = 178.95. JPY's unit 100 is shown beside it, and EUR's unit 1
        // is hidden.
        assertEquals("178.95", text(id, R.id.w3kursVal));
        assertEquals("JPY", text(id, R.id.w3val1));
        assertEquals("100", text(id, R.id.w3val1amount));
        assertEquals("EUR", text(id, R.id.w3val2));
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.w3val2amount).getVisibility());
        assertEquals("11.12.2026.", text(id, R.id.w3lastUpdated));

        // 392, the JPY code, stays saved.
        assertEqualPairNotSaved(ConfigureWidget3.class, R.id.widget3Valuta0, id, 392);
    }

    @Test
    public void scheduledRefreshDownloadsWhenDueAndOtherwiseDrawsFromTheDatabase() throws Exception {
        try (TestSupport.StandIn server = new TestSupport.StandIn().use()) {
            // Daily at 0:00, never checked: due.
            prefs().edit().putString("widgetUpdatesHour", "0").commit();
            int first = widgets.createWidget(MyWidgetProvider.class, R.layout.widget_layout);
            runWork();
            // 114.62 comes from the server's data, since this test stores no rows itself.
            assertEquals("114.62", text(first, R.id.kurs1val));
            assertEquals("2026-12-11", prefs().getString("latestDay", ""));

            // Within a minute of that check: drawn from the database at once.
            int second = widgets.createWidget(MyWidgetProvider.class, R.layout.widget_layout);
            runWork();
            assertEquals("114.62", text(second, R.id.kurs1val));

            // Every 3 hours, checked 4 hours ago: due again, drawn before the job ends.
            String fourHoursAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    .format(new Date(System.currentTimeMillis() - 4 * 3600 * 1000));
            // latestDay is set back and widgetUpdateChecked zeroed, so only the four-hour-old
            // lastCheck decides whether the refresh is due.
            prefs().edit().putString("widgetUpdatesKada", "3").putString("lastCheck", fourHoursAgo)
                    .putLong("widgetUpdateChecked", 0).putString("latestDay", "2026-12-10").commit();
            int third = widgets.createWidget(MyWidgetProvider.class, R.layout.widget_layout);
            runWork();
            assertEquals("114.62", text(third, R.id.kurs1val));
            // The strings compare in time order because the pattern is fixed-width and starts with
            // the year.
            assertTrue(prefs().getString("lastCheck", "").compareTo(fourHoursAgo) > 0);

            // Checked just now: not due, drawn from the database.
            prefs().edit().putLong("widgetUpdateChecked", 0).commit();
            // The download above rewrote lastCheck, so this run finds the check recent.
            int fourth = widgets.createWidget(MyWidgetProvider.class, R.layout.widget_layout);
            runWork();
            assertEquals("114.62", text(fourth, R.id.kurs1val));
        }
    }
}
