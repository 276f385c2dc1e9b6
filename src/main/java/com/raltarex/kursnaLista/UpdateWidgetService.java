/*
 * Refreshes the app's home-screen widgets from rate rows held by DBAdapter, inside a background
 * job started through enqueueWork. onHandleWork stores the widget ids, layout and type from the
 * intent in fields that every later private method reads, so it must run first. shouldUpdateData
 * uses stored preferences to decide whether to pull fresh data before drawing; updateData redraws
 * only when its update result passes a check. drawWidgets builds one RemoteViews per widget id,
 * and configureWidgetViews fills it from per-widget preferences keyed by that id, using
 * dajReferentnuValutu for cross rates and Zaokruzi for number formatting.
 */
package com.raltarex.kursnaLista;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.JobIntentService;
import androidx.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class UpdateWidgetService extends JobIntentService {

    /**
     * Every call of enqueueWork passes this same id, so all work for this service goes into one
     * job queue.
     */
    private static final int JOB_ID = 1000;
    /**
     * The fields below are reset on each onHandleWork call and hold the state for that one run.
     */
    private AppWidgetManager appWidgetManager;
    private int[] allWidgetIds ;
    private DBAdapter dba;
    private int widgetLayout;
    private int widgetLayoutId;
    private int widgetType;

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, UpdateWidgetService.class, JOB_ID, intent);
    }

    /**
     * Reads the intent and sets up the per-run state, then either refreshes the data or draws
     * straight from what is stored.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        this.appWidgetManager = AppWidgetManager.getInstance(this);
        this.allWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        this.widgetLayout = R.layout.widget_layout;
        this.widgetLayoutId = R.id.widget_layout;
        // A missing "type" extra gives type 1; any value other than 2 or 3 keeps the default
        // widget_layout set above.
        this.widgetType = intent.getIntExtra("type", 1);
        Log.d("WidgetDebug", "onHandleWork widgetType: " + widgetType);
        
        if (widgetType == 2) {
            this.widgetLayout = R.layout.widget2_layout;
            this.widgetLayoutId = R.id.widget2_layout;
        } else if (widgetType == 3) {
            this.widgetLayout = R.layout.widget3_layout;
            this.widgetLayoutId = R.id.widget3_layout;
        }

        // The adapter must exist before shouldUpdateData's branch runs, because both updateData
        // and drawWidgets read from it.
        this.dba = new DBAdapter(this);

        if (shouldUpdateData()) {
            updateData();
        } else {
            drawWidgets();
        }
    }

    /**
     * Returns true only when widget updates are enabled, at least a minute has passed since the
     * last check, and the stored lastCheck timestamp is due for the chosen schedule.
     */
    private boolean shouldUpdateData() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        if (!settings.getBoolean("widgetUpdates", true)) {
            return false;
        }

        long currentMillis = System.currentTimeMillis();
        // Limits checks to one per 60000 ms; the new check time is saved before the schedule test,
        // so a check that finds nothing due still starts the next one-minute wait.
        if (currentMillis < settings.getLong("widgetUpdateChecked", 0) + (1000 * 60)) {
            return false;
        }

        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("widgetUpdateChecked", currentMillis);
        editor.apply();

        String lastCheck = settings.getString("lastCheck", "");
        // The fixed-width "yyyy-MM-dd HH:mm:ss" pattern makes a plain string comparison order
        // timestamps by time, which the comparisons below depend on. An empty lastCheck sorts
        // before any formatted time.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date now = new Date();

        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        int updateTime = Integer.parseInt(settings.getString("widgetUpdatesKada", "24"));
        // With 24 the refresh is tied to a set hour: if widgetUpdatesHour is "8", the cutoff is
        // today at 08:00:00, and the method is true when lastCheck is earlier than that and the
        // current time has reached it.
        if (updateTime == 24) {
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(settings.getString("widgetUpdatesHour", "8")));
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            String time = formatter.format(cal.getTime());
            return (lastCheck.compareTo(time) < 0) && (formatter.format(now).compareTo(time) >= 0);
        } else {
            // Any other value counts back that many hours from now: with 6, the method is true
            // when lastCheck is at or before the time six hours ago, since compareTo < 1 means
            // less than or equal.
            cal.add(Calendar.HOUR_OF_DAY, -updateTime);
            String time = formatter.format(cal.getTime());
            return lastCheck.compareTo(time) < 1;
        }
    }

    private void updateData() {
        // onHandleWork already runs off the main thread, so the update and the drawing run here,
        // and the job ends only once both are done.
        final String[] updateResult = dba.update("");
        // The widgets are redrawn only when the first element of the update result, parsed as an
        // int, is greater than 3; otherwise they are left unchanged.
        if (Integer.parseInt(updateResult[0]) > 3) {
            drawWidgets();
        }
    }

    private void drawWidgets() {
        SharedPreferences sP = getSharedPreferences("wprefs", MODE_PRIVATE);
        String[] liveData = dba.getWidgetData();
        // The first element must hold at least 10 characters, because configureWidgetViews cuts
        // the characters at 0–3, 5–6 and 8–9 out of it to build the shown date.
        if (liveData == null || liveData[0].length() < 10) return;

        for (int widgetId : allWidgetIds) {
            RemoteViews remoteViews = new RemoteViews(this.getPackageName(), widgetLayout);

            configureWidgetViews(remoteViews, widgetId, sP, liveData);

            setWidgetClickIntent(remoteViews);

            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }


    /**
     * Each data row after index 0 is a comma-separated record: field 0 is matched against the
     * widget's chosen int ids, field 1 is the shown code, fields 2 to 4 are values, and field 5 is
     * an amount used as a multiplier and label.
     */
    private void configureWidgetViews(RemoteViews remoteViews, int widgetId, SharedPreferences sP, String[] liveData) {
        // All settings are read under keys prefixed with this widget's id, so each placed widget
        // keeps its own choices.
        String vk = sP.getString(widgetId + "_vk", "srednji");
        boolean vs = sP.getBoolean(widgetId + "_vs", false);
        boolean vb = sP.getBoolean(widgetId + "_vb", true);
        int vstyle = sP.getInt(widgetId + "_vstyle", 0);
        int v0 = sP.getInt(widgetId + "_v0", 0);
        int v1 = sP.getInt(widgetId + "_v1", 978);
        int v2 = sP.getInt(widgetId + "_v2", 756);
        int v3 = sP.getInt(widgetId + "_v3", 840);

        // Chooses which value column is shown: "kupovni" picks field 3, "prodajni" field 4, and
        // any other value field 2.
        int cInd = 2;
        if (vk.equals("kupovni")) {
            cInd = 3;
        } else if (vk.equals("prodajni")) {
            cInd = 4;
        }

        String[] widgetFirstColors = getApplicationContext().getResources().getStringArray(R.array.widgetFirstColors);
        String[] widgetSecondColors = getApplicationContext().getResources().getStringArray(R.array.widgetSecondColors);
        // An out-of-range style index falls back to style 0 instead of reading past the color
        // array.
        if (vstyle >= widgetFirstColors.length) vstyle = 0;

        int background = Helper.getWidgetBackground(vstyle);

        // Type 3 makes Zaokruzi always use two decimals and turn unparseable values into "/".
        Zaokruzi z = new Zaokruzi(this, 3);
        for (int i = 1; i < liveData.length; i++) {
            String lineLiveData = liveData[i];
            if (lineLiveData == null) continue;
            // The -1 limit keeps trailing empty fields, so index 5 exists even when the last
            // columns are blank.
            String[] splitLiveData = lineLiveData.split(",", -1);
            // When vs is set, only the first two characters of the code are shown.
            String code = vs ? splitLiveData[1].substring(0, 2) : splitLiveData[1];
            // Type 1 shows up to three rows, each placed in its slot when its field 0 equals v1,
            // v2 or v3.
            if (widgetType == 1) {
                String code2 = code.replace("KWD", "KW");
                if (v1 == Integer.parseInt(splitLiveData[0])) {
                    remoteViews.setTextViewText(R.id.kurs1, code2);
                    remoteViews.setTextViewText(R.id.kurs1val, z.format(splitLiveData[cInd]));
                    remoteViews.setTextColor(R.id.kurs1, Color.parseColor(widgetFirstColors[vstyle]));
                    remoteViews.setTextColor(R.id.kurs1val, Color.parseColor(widgetSecondColors[vstyle]));
                }
                if (v2 == Integer.parseInt(splitLiveData[0])) {
                    remoteViews.setTextViewText(R.id.kurs2, code2);
                    remoteViews.setTextViewText(R.id.kurs2val, z.format(splitLiveData[cInd]));
                    remoteViews.setTextColor(R.id.kurs2, Color.parseColor(widgetFirstColors[vstyle]));
                    remoteViews.setTextColor(R.id.kurs2val, Color.parseColor(widgetSecondColors[vstyle]));
                }
                if (v3 == Integer.parseInt(splitLiveData[0])) {
                    remoteViews.setTextViewText(R.id.kurs3, code2);
                    remoteViews.setTextViewText(R.id.kurs3val, z.format(splitLiveData[cInd]));
                    remoteViews.setTextColor(R.id.kurs3, Color.parseColor(widgetFirstColors[vstyle]));
                    remoteViews.setTextColor(R.id.kurs3val, Color.parseColor(widgetSecondColors[vstyle]));
                }
                // Rearranges the characters at 0–3, 5–6 and 8–9 of the first element into
                // day.month.year order, followed by the chosen column name. It is reset on every
                // row, with the same result each time.
                String lastUpdated = liveData[0].substring(8, 10) + "." + liveData[0].substring(5, 7) + "." + liveData[0].substring(0, 4) + ".\n" + vk + " kurs";
                remoteViews.setTextViewText(R.id.listaDatum, lastUpdated);
                remoteViews.setTextColor(R.id.listaDatum, Color.parseColor(widgetSecondColors[vstyle]));
                remoteViews.setInt(widgetLayoutId, "setBackgroundResource", background);
            } else if (widgetType == 2) {
                if (v1 == Integer.parseInt(splitLiveData[0])) {
                    String kursVal;
                    String txt;
                    // With v0 at 0 the row's own value is shown. If vb is set and field 3 is
                    // non-empty, the text shows fields 3 and 4 formatted, after "K:" and "P:";
                    // otherwise it shows the amount and the code.
                    if (v0 == 0) {
                        remoteViews.setViewVisibility(R.id.w2flagOrig, View.INVISIBLE);
                        kursVal = splitLiveData[2];
                        if (!vb || splitLiveData[3].isEmpty()) {
                            txt = splitLiveData[5] + " " + splitLiveData[1];
                        } else {
                            txt = "K: " + z.format(splitLiveData[3]) + "\nP: " + z.format(splitLiveData[4]);
                        }
                    } else {
                        remoteViews.setViewVisibility(R.id.w2flagOrig, View.VISIBLE);
                        remoteViews.setImageViewResource(R.id.w2flagOrig, Helper.getFlagDrawable(v0));
                        String[] splitV = dajReferentnuValutu(liveData, v0);
                        float from = Float.parseFloat(splitLiveData[2]);
                        float to = Float.parseFloat(splitV[2]);
                        // Cross rate: for example, if this row's field 2 is 2.0, the v0 row's
                        // field 2 is 4.0 and its field 5 is 100, the shown value is 2.0 / 4.0 *
                        // 100 = 50.0.
                        kursVal = String.valueOf((from / to) * Integer.parseInt(splitV[5]));
                        txt = splitV[1] + "\nza " + splitLiveData[5] + " " + code;
                    }
                    remoteViews.setImageViewResource(R.id.w2flag, Helper.getFlagDrawable(v1));
                    remoteViews.setTextViewText(R.id.w2kursVal, z.format(kursVal));
                    remoteViews.setTextViewText(R.id.w2kursTxt, txt);
                    remoteViews.setTextColor(R.id.w2kursVal, Color.parseColor(widgetFirstColors[vstyle]));
                    remoteViews.setTextColor(R.id.w2kursTxt, Color.parseColor(widgetSecondColors[vstyle]));
                    remoteViews.setInt(widgetLayoutId, "setBackgroundResource", background);
                }
            } else if (widgetType == 3) {
                // Type 3 always shows the cross rate between the v0 row and the v1 row, computed
                // as in type 2, with each amount label hidden when it equals "1".
                if (v1 == Integer.parseInt(splitLiveData[0])) {
                    String[] splitV = dajReferentnuValutu(liveData, v0);
                    float from = Float.parseFloat(splitLiveData[2]);
                    float to = Float.parseFloat(splitV[2]);
                    String kursVal = String.valueOf((from / to) * Integer.parseInt(splitV[5]));
                    String lastUpdated = liveData[0].substring(8, 10) + "." + liveData[0].substring(5, 7) + "." + liveData[0].substring(0, 4) + ".";
                    remoteViews.setImageViewResource(R.id.w3flag1, Helper.getFlagDrawable(v0));
                    remoteViews.setImageViewResource(R.id.w3flag2, Helper.getFlagDrawable(v1));
                    remoteViews.setTextViewText(R.id.w3val1, splitV[1]);
                    remoteViews.setTextViewText(R.id.w3val2, splitLiveData[1]);
                    remoteViews.setTextViewText(R.id.w3val1amount, splitV[5]);
                    remoteViews.setTextViewText(R.id.w3val2amount, splitLiveData[5]);
                    remoteViews.setViewVisibility(R.id.w3val1amount, splitV[5].equals("1") ? View.GONE : View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.w3val2amount, splitLiveData[5].equals("1") ? View.GONE : View.VISIBLE);
                    remoteViews.setTextViewText(R.id.w3kursVal, z.format(kursVal));
                    remoteViews.setTextViewText(R.id.w3lastUpdated, lastUpdated);
                    remoteViews.setTextColor(R.id.w3kursVal, Color.parseColor(widgetFirstColors[vstyle]));
                    remoteViews.setTextColor(R.id.w3val1, Color.parseColor(widgetFirstColors[vstyle]));
                    remoteViews.setTextColor(R.id.w3val2, Color.parseColor(widgetFirstColors[vstyle]));
                    remoteViews.setTextColor(R.id.w3val1amount, Color.parseColor(widgetFirstColors[vstyle]));
                    remoteViews.setTextColor(R.id.w3val2amount, Color.parseColor(widgetSecondColors[vstyle]));
                    remoteViews.setTextColor(R.id.w3lastUpdated, Color.parseColor(widgetSecondColors[vstyle]));
                    remoteViews.setInt(widgetLayoutId, "setBackgroundResource", background);
                }
            }
        }

        // The same click intent and widget update are set here and again by drawWidgets after this
        // method returns.
        Intent clickIntent = new Intent(getApplicationContext(), KursnaListaActivity.class);
        PendingIntent clickPI = PendingIntent.getActivity(getApplicationContext(), 0,
                clickIntent, PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(widgetLayoutId, clickPI);
        appWidgetManager.updateAppWidget(widgetId, remoteViews);
    }

    private void setWidgetClickIntent(RemoteViews remoteViews) {
        Intent intent = new Intent(this, KursnaListaActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(widgetLayoutId, pendingIntent);
    }

    /**
     * Returns the split fields of the first row whose field 0 equals v0, skipping null rows; when
     * none matches, it returns six "0" fields so that the callers' indexes 1, 2 and 5 still exist.
     */
    private String[] dajReferentnuValutu(String[] liveData, int v0) {
        for (int i = 1; i < liveData.length; i++) {
            if (liveData[i] != null) {
                String[] splitLiveData = liveData[i].split(",", -1);
                if (v0 == Integer.parseInt(splitLiveData[0])) {
                    return splitLiveData;
                }
            }
        }
        return new String[]{"0", "0", "0", "0", "0", "0"};
    }
}
