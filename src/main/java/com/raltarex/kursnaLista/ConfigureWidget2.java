/*
 * Configures a two-currency widget: a base currency, a second currency and a style, plus a flag
 * that can stay checked only while the base is RSD. Both currency spinners share one label list
 * whose codes live in a parallel integer list, and RSD is appended to both as code 0. On OK the
 * pair is stored in "wprefs" under the widget id with the suffixes _v0, _v1, _vstyle and _vb, the
 * widget is refreshed and RESULT_OK is returned. Choosing the same currency twice finishes without
 * saving.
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

public class ConfigureWidget2 extends Activity {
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
        // RESULT_CANCELED is in place before any input. Both Cancel and the equal-currency
        // exit below rely on it to leave the widget unconfirmed.
        setResult(RESULT_CANCELED, resultValue);
        setContentView(R.layout.widget2_configuration);
        List<String> valutaList = new ArrayList<>(Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.listCountriesNoEmpty)));
        List<String> styleList = new ArrayList<>(Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.listWidgetStyle)));
        // valutaIntList mirrors valutaList position by position, and both get RSD appended
        // together so the indexes stay aligned.
        final List<Integer> valutaIntList = new ArrayList<>();
        for (int val : getResources().getIntArray(R.array.listCountriesNoEmptyValues)) {
            valutaIntList.add(val);
        }
        valutaList.add("RSD - Srbija");
        valutaIntList.add(0);
        this.sp0 = findViewById(R.id.widget2Valuta0);
        this.sp1 = findViewById(R.id.widget2Valuta1);
        this.sps = findViewById(R.id.widgetStyle);
        this.sp0.setItems(valutaList);
        this.sp0.selectItemByIndex(valutaList.indexOf("RSD - Srbija"));
        this.sp1.setItems(valutaList);
        this.sp1.selectItemByIndex(valutaList.indexOf("EUR - EU"));
        this.sps.setItems(styleList);
        this.sps.selectItemByIndex(0);
        findViewById(R.id.okbutton).setOnClickListener(view -> {
            int val1;
            // An index at or past the end of the list maps to 0, the same code as RSD. For
            // example, RSD sits at the last index, so get returns the 0 added above.
            if (this.sp0.getSelectedIndex() >= valutaIntList.size()) {
                val1 = 0;
            } else {
                val1 = valutaIntList.get(this.sp0.getSelectedIndex());
            }
            int val2 = this.sp1.getSelectedIndex() >= valutaIntList.size() ? 0 : valutaIntList.get(this.sp1.getSelectedIndex());
            // Equal codes, such as EUR in both spinners, end the activity with the canceled result
            // set earlier, so nothing is stored.
            if (val1 == val2) {
                finish();
                return;
            }
            SharedPreferences.Editor editor = getSharedPreferences("wprefs", MODE_PRIVATE).edit();
            editor.putInt(this.appWidgetId + "_v0", val1);
            editor.putInt(this.appWidgetId + "_v1", val2);
            editor.putInt(this.appWidgetId + "_vstyle", this.sps.getSelectedIndex());
            editor.putBoolean(this.appWidgetId + "_vb", ((CheckBox) findViewById(R.id.checkBox2)).isChecked());
            editor.apply();
            // Passes 2 here, where ConfigureWidget passes 1 and ConfigureWidget3 passes 3.
            Helper.refreshWidgets(this, 2, new int[]{this.appWidgetId});
            Intent resultValue2 = new Intent();
            resultValue2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.appWidgetId);
            setResult(RESULT_OK, resultValue2);
            finish();
        });
        // This listener is attached after the default selections. It keeps checkBox2 usable only
        // while the base is RSD; any other base clears and disables it, so _vb is saved as true
        // only with an RSD base.
        this.sp0.setOnSpinnerItemSelectedListener((oldIndex, oldItem, newIndex, newItem) -> {
            CheckBox spt = findViewById(R.id.checkBox2);
            if (newItem.equals("RSD - Srbija")) {
                spt.setEnabled(true);
            } else {
                spt.setEnabled(false);
                spt.setChecked(false);
            }
        });
        findViewById(R.id.cancelbutton).setOnClickListener(view -> finish());
    }

}
