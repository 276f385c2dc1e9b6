/*
 * Collects settings for one home-screen widget and saves them under that widget's id. onCreate
 * reads the id from the launching intent, sets a canceled result, fills five spinners from string
 * arrays and preselects defaults. The OK handler writes three currency codes, a style index, a
 * checkbox flag and a lowercase kurs label to the "wprefs" preferences, asks Helper to refresh
 * that widget and returns RESULT_OK with the id; Cancel just finishes.
 */
package com.raltarex.kursnaLista;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;

import com.skydoves.powerspinner.PowerSpinnerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConfigureWidget extends Activity {
    private int appWidgetId;
    private PowerSpinnerView sp1;
    private PowerSpinnerView sp2;
    private PowerSpinnerView sp3;
    private PowerSpinnerView spk;
    private PowerSpinnerView sps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helper.applyAppTheme(this);
        Bundle extras = getIntent().getExtras();
        // Without extras the id falls back to INVALID_APPWIDGET_ID, and every preference key below
        // is then built from that value.
        this.appWidgetId = extras != null ? extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
                : AppWidgetManager.INVALID_APPWIDGET_ID;
        // The host reads EXTRA_APPWIDGET_ID from the result to tell which widget the answer
        // belongs to.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.appWidgetId);
        // The result is set to RESULT_CANCELED up front, so leaving through Back or Cancel leaves the
        // widget unconfirmed. Only the OK path replaces it with RESULT_OK.
        setResult(RESULT_CANCELED, resultValue);
        setContentView(R.layout.widget_configuration);
        List<String> valutaList = new ArrayList<>(Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.listCountriesNoEmpty)));
        List<String> kursList = new ArrayList<>(Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.listWidgetKurs)));
        List<String> styleList = new ArrayList<>(Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.listWidgetStyle)));
        this.sp1 = findViewById(R.id.widgetValuta1);
        this.sp2 = findViewById(R.id.widgetValuta2);
        this.sp3 = findViewById(R.id.widgetValuta3);
        this.spk = findViewById(R.id.widgetKurs);
        this.sps = findViewById(R.id.widgetStyle);
        this.sp1.setItems(valutaList);
        // Defaults are found by exact label text, so renaming an entry in the string array changes
        // which item is preselected.
        this.sp1.selectItemByIndex(valutaList.indexOf("EUR - EU"));
        this.sp2.setItems(valutaList);
        this.sp2.selectItemByIndex(valutaList.indexOf("USD - S.A.D."));
        this.sp3.setItems(valutaList);
        this.sp3.selectItemByIndex(valutaList.indexOf("CHF - Švajcarska"));
        this.spk.setItems(kursList);
        this.spk.selectItemByIndex(0);
        this.sps.setItems(styleList);
        this.sps.selectItemByIndex(0);
        findViewById(R.id.okbutton).setOnClickListener(view -> {
            // Spinner indexes become stored codes through this parallel array, so it needs an
            // entry for every position of listCountriesNoEmpty, in the same order.
            int[] remapArray = getResources().getIntArray(R.array.listCountriesNoEmptyValues);
            SharedPreferences.Editor editor = getSharedPreferences("wprefs", MODE_PRIVATE).edit();
            // Keys join the widget id and a suffix; for example, id 42 gives "42_v1", so each
            // widget keeps its own settings in the shared file.
            editor.putInt(this.appWidgetId + "_v1", remapArray[this.sp1.getSelectedIndex()]);
            editor.putInt(this.appWidgetId + "_v2", remapArray[this.sp2.getSelectedIndex()]);
            editor.putInt(this.appWidgetId + "_v3", remapArray[this.sp3.getSelectedIndex()]);
            editor.putInt(this.appWidgetId + "_vstyle", this.sps.getSelectedIndex());
            editor.putBoolean(this.appWidgetId + "_vs", ((CheckBox) findViewById(R.id.checkBox1)).isChecked());
            // Unlike the other fields, the kurs choice is stored as its lowercased label rather
            // than as an index.
            editor.putString(this.appWidgetId + "_vk", kursList.get(this.spk.getSelectedIndex()).toLowerCase());
            editor.apply();
            // apply runs before this refresh, so the new values are already in the in-memory copy
            // of "wprefs" for any reader in this process.
            Helper.refreshWidgets(this, 1, new int[]{this.appWidgetId});
            Intent resultValue2 = new Intent();
            resultValue2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.appWidgetId);
            setResult(RESULT_OK, resultValue2);
            finish();
        });
        findViewById(R.id.cancelbutton).setOnClickListener(view -> finish());
    }
}
