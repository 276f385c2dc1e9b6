/*
 * Configures a widget that shows one currency pair in a chosen style. It builds the same label
 * list and parallel code list as ConfigureWidget2, with RSD appended as code 0, and preselects RSD
 * and EUR. OK stores the two codes and the style index in "wprefs" under keys prefixed with the
 * widget id, refreshes the widget and returns RESULT_OK. An equal pair or Cancel finishes with the
 * canceled result.
 */
package com.raltarex.kursnaLista;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.skydoves.powerspinner.PowerSpinnerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConfigureWidget3 extends Activity {
    private int appWidgetId;
    private PowerSpinnerView sp0;
    private PowerSpinnerView sp1;
    private PowerSpinnerView sps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helper.applyAppTheme(this);
        Bundle extras = getIntent().getExtras();
        this.appWidgetId = extras != null ? extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
                : AppWidgetManager.INVALID_APPWIDGET_ID;
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.appWidgetId);
        // The result starts as RESULT_CANCELED. Cancel and the equal-pair exit both finish without
        // replacing it.
        setResult(RESULT_CANCELED, resultValue);
        setContentView(R.layout.widget3_configuration);
        List<String> valutaList = new ArrayList<>(Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.listCountriesNoEmpty)));
        List<String> styleList = new ArrayList<>(Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.listWidgetStyle)));
        // Each code sits at the same index as its label, so the two lists must always be extended
        // together.
        final List<Integer> valutaIntList = new ArrayList<>();
        for (int val : getResources().getIntArray(R.array.listCountriesNoEmptyValues)) {
            valutaIntList.add(val);
        }
        valutaList.add("RSD - Srbija");
        valutaIntList.add(0);
        this.sp0 = findViewById(R.id.widget3Valuta0);
        this.sp1 = findViewById(R.id.widget3Valuta1);
        this.sps = findViewById(R.id.widgetStyle);
        this.sp0.setItems(valutaList);
        this.sp0.selectItemByIndex(valutaList.indexOf("RSD - Srbija"));
        this.sp1.setItems(valutaList);
        this.sp1.selectItemByIndex(valutaList.indexOf("EUR - EU"));
        this.sps.setItems(styleList);
        this.sps.selectItemByIndex(0);
        findViewById(R.id.okbutton).setOnClickListener(view -> {
            // Indexes past the end of the code list fall back to 0, the RSD code. An in-range pick
            // of the last position also yields the appended 0.
            int val1 = this.sp0.getSelectedIndex() >= valutaIntList.size() ? 0 : valutaIntList.get(this.sp0.getSelectedIndex());
            int val2 = this.sp1.getSelectedIndex() >= valutaIntList.size() ? 0 : valutaIntList.get(this.sp1.getSelectedIndex());
            // Pairs with the same currency are not saved, and the result stays RESULT_CANCELED.
            if (val1 == val2) {
                finish();
                return;
            }
            SharedPreferences.Editor editor = getSharedPreferences("wprefs", MODE_PRIVATE).edit();
            // With widget id 7 these keys are "7_v0", "7_v1" and "7_vstyle".
            editor.putInt(this.appWidgetId + "_v0", val1);
            editor.putInt(this.appWidgetId + "_v1", val2);
            editor.putInt(this.appWidgetId + "_vstyle", this.sps.getSelectedIndex());
            editor.apply();
            // The 3 here matches this configuration, while ConfigureWidget and ConfigureWidget2
            // pass 1 and 2.
            Helper.refreshWidgets(this, 3, new int[]{this.appWidgetId});
            Intent resultValue2 = new Intent();
            resultValue2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.appWidgetId);
            setResult(RESULT_OK, resultValue2);
            finish();
        });
        findViewById(R.id.cancelbutton).setOnClickListener(view -> finish());
    }

}
