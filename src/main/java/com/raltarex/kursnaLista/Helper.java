package com.raltarex.kursnaLista;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * Static helpers shared by the activity, fragments and widget code for theme, widget refresh and
 * drawable lookup.
 */
public class Helper {

    /**
     * Applies app theme based on shared preferences.
     *
     * @param context The context.
     */
    static void applyAppTheme(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String appTheme = prefs.getString("appTheme", "");

        // Only "light" and "lightdark" select a light style. Any other value, including an unset
        // preference (read as ""), gets the dark theme.
        if ("light".equals(appTheme)) {
            context.setTheme(R.style.AppTheme_Light);
        } else if ("lightdark".equals(appTheme)) {
            context.setTheme(R.style.AppTheme_LightDark);
        } else {
            context.setTheme(R.style.AppTheme_Dark);
        }
    }

    /**
     * Refreshes widgets for the given type and widget IDs.
     *
     * @param context The context.
     * @param type The widget type.
     * @param appWidgetIds The widget IDs.
     */
    static void refreshWidgets(Context context, int type, int[] appWidgetIds) {
        Class<?> receiver;
        // Types 1 and 2 map to their own providers. Every other value, not just 3, falls through
        // to MyWidgetProvider3.
        switch (type) {
            case 1:
                receiver = MyWidgetProvider.class;
                break;
            case 2:
                receiver = MyWidgetProvider2.class;
                break;
            default:
                receiver = MyWidgetProvider3.class;
                break;
        }

        ComponentName thisWidget =  new ComponentName(context, receiver);
        // Null or empty ids mean every placed widget of this type, asked from AppWidgetManager.
        if (appWidgetIds == null || appWidgetIds.length == 0) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        }

        // When no widget of this type is placed, no work is enqueued.
        if (appWidgetIds.length > 0) {
            Intent updateIntent = new Intent(context, UpdateWidgetService.class);
            // The service gets the ids and the type as extras under these keys.
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            updateIntent.putExtra("type", type);
            UpdateWidgetService.enqueueWork(context, updateIntent);
        }
    }

    /**
     * Refreshes all widgets.
     *
     * @param context The context.
     */
    static void refreshAllWidgets(Context context) {
        // Update Widgets
        refreshWidgets(context, 1);
        // Each type looks up its own placed widgets, so types with none placed cost only that
        // lookup.
        refreshWidgets(context, 2);
        refreshWidgets(context, 3);
    }

    /**
     * Refreshes widgets for the type.
     *
     * @param context The context.
     * @param type The widget type.
     */
    static void refreshWidgets(Context context, int type) {
        refreshWidgets(context, type, null);
    }

    /**
     * Gets the flag drawable based on the code.
     *
     * @param code The country code.
     * @return The drawable's ID.
     */
    static int getFlagDrawable(int code) {
        int id;

        // Codes are ISO 4217 numeric currency codes, as the comments on each case show. A code
        // with no case here, including 0, gets the generic flag_0.
        switch (code) {
            case 36:
                id = R.drawable.flag_36; // AUD - Australian dollar
                break;
            case 124:
                id = R.drawable.flag_124; // CAD - Canadian dollar
                break;
            case 156:
                id = R.drawable.flag_156; // CNY - Chinese yuan
                break;
            case 191:
                id = R.drawable.flag_191; // HRK - Croatian kuna
                break;
            case 203:
                id = R.drawable.flag_203; // CZK - Czech republic koruna
                break;
            case 208:
                id = R.drawable.flag_208; // DKK - Danish krone
                break;
            case 348:
                id = R.drawable.flag_348; // HUF - Hungarian forint
                break;
            case 356:
                id = R.drawable.flag_356; // INR - Indian rupee
                break;
            case 392:
                id = R.drawable.flag_392; // JPY - Japanese yen
                break;
            case 414:
                id = R.drawable.flag_414; // KWD - Kuwaiti dinar
                break;
            case 578:
                id = R.drawable.flag_578; // NOK - Norwegian krone
                break;
            case 643:
                id = R.drawable.flag_643; // RUB - Russian rouble
                break;
            case 752:
                id = R.drawable.flag_752; // SEK - Swedish krona/kronor
                break;
            case 756:
                id = R.drawable.flag_756; // CHF - Swiss franc
                break;
            case 784:
                id = R.drawable.flag_784; // AED - UAE dirham
                break;
            case 807:
                id = R.drawable.flag_807; // MKD - North Macedonian denar
                break;
            case 826:
                id = R.drawable.flag_826; // GBP - Pound sterling
                break;
            case 840:
                id = R.drawable.flag_840; // USD - United States dollar
                break;
            case 933:
                id = R.drawable.flag_933; // BYN - Belarussian rouble
                break;
            case 946:
                id = R.drawable.flag_946; // RON - Romanian leu
                break;
            case 949:
                id = R.drawable.flag_949; // TRY - Turkish lira
                break;
            case 975:
                id = R.drawable.flag_975; // BGN - Bulgarian lev
                break;
            case 977:
                id = R.drawable.flag_977; // BAM - Bosnia and Herzegovina convertible mark
                break;
            case 978:
                id = R.drawable.flag_978; // EUR - Euro
                break;
            case 985:
                id = R.drawable.flag_985; // PLN - Polish zloty
                break;
            default:
                id = R.drawable.flag_0;
                break;
        }

        return id;
    }

    /**
     * Gets the widget background based on widget mode.
     *
     * @param mode The widget's mode.
     * @return The drawable's ID.
     */
    static int getWidgetBackground(int mode) {
        // Transparent is the fallback for any mode other than 0, 1 or 2.
        int drawableId = R.drawable.widget_bg_transparent;

        switch (mode) {
            case 0:
                drawableId = R.drawable.widget_bg_black;
                break;
            case 1:
                drawableId = R.drawable.widget_bg_kitkat;
                break;
            case 2:
                drawableId = R.drawable.widget_bg_white;
                break;
        }

        return drawableId;
    }
}
