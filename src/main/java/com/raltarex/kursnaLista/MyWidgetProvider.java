/*
 * Passes every widget update request to Helper.refreshWidgets with 1, ignoring the given manager
 * and widget ids.
 */
package com.raltarex.kursnaLista;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

public class MyWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Helper.refreshWidgets(context, 1);
    }
}
