package com.raltarex.kursnaLista;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;

import com.skydoves.powerspinner.PowerSpinnerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConfigureWidget3 extends Activity {
    private int appWidgetId;
    private PowerSpinnerView sp0;
    private PowerSpinnerView sp1;
    private PowerSpinnerView sps;
    private final Context self = this;

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helper.applyAppTheme(this);
        Bundle extras = getIntent().getExtras();
        this.appWidgetId = extras != null ? extras.getInt("appWidgetId", 0) : 0;
        Intent resultValue = new Intent();
        resultValue.putExtra("appWidgetId", this.appWidgetId);
        // The result starts as canceled (0). Cancel and the equal-pair exit both finish without
        // replacing it.
        setResult(0, resultValue);
        setContentView(R.layout.widget3_configuration);
        List<String> valutaList = new ArrayList<>(Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.listCountriesNoEmpty)));
        List<String> styleList = new ArrayList<>(Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.listWidgetStyle)));
        final List<Integer> valutaIntList = new ArrayList<>();
        for (int val : getResources().getIntArray(R.array.listCountriesNoEmptyValues)) {
            valutaIntList.add(Integer.valueOf(val));
        }
        // RSD goes last with value 0, which keeps the earlier indices aligned with
        // listCountriesNoEmptyValues.
        valutaList.add("RSD - Srbija");
        valutaIntList.add(0);
        this.sp0 = (PowerSpinnerView) findViewById(R.id.widget3Valuta0);
        this.sp1 = (PowerSpinnerView) findViewById(R.id.widget3Valuta1);
        this.sps = (PowerSpinnerView) findViewById(R.id.widgetStyle);
        this.sp0.setItems(valutaList);
        this.sp0.selectItemByIndex(valutaList.indexOf("RSD - Srbija"));
        this.sp1.setItems(valutaList);
        this.sp1.selectItemByIndex(valutaList.indexOf("EUR - EU"));
        this.sps.setItems(styleList);
        this.sps.selectItemByIndex(0);
        ((Button) findViewById(R.id.okbutton)).setOnClickListener(view -> {
            // Out-of-range indices fall back to 0, matching the value of the appended RSD entry.
            int val1 = this.sp0.getSelectedIndex() >= valutaIntList.size() ? 0 : valutaIntList.get(this.sp0.getSelectedIndex()).intValue();
            int val2 = this.sp1.getSelectedIndex() >= valutaIntList.size() ? 0 : valutaIntList.get(this.sp1.getSelectedIndex()).intValue();
            // Identical currencies are not stored, and the widget stays unconfirmed.
            if (val1 == val2) {
                finish();
                return;
            }
            // The keys are prefixed with the widget id, so each widget instance keeps its own pair
            // and style.
            SharedPreferences.Editor editor = this.self.getSharedPreferences("wprefs", 0).edit();
            editor.putInt(this.appWidgetId + "_v0", val1);
            editor.putInt(this.appWidgetId + "_v1", val2);
            editor.putInt(this.appWidgetId + "_vstyle", this.sps.getSelectedIndex());
            editor.apply();
            // apply() has already updated the in-memory prefs, so the refresh sees the new pair.
            Helper.refreshWidgets(this, 3, new int[]{this.appWidgetId});
            Intent resultValue2 = new Intent();
            resultValue2.putExtra("appWidgetId", this.appWidgetId);
            setResult(-1, resultValue2);
            finish();
        });
        ((Button) findViewById(R.id.cancelbutton)).setOnClickListener(view -> finish());
    }

}
