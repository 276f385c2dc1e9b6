/*
 * Converts an amount between two currencies using the middle rates that DBAdapter returns for one
 * day. otvoriMenjacnicu fills six index-aligned lists, puts the dinar in by hand at index 0, and
 * gives both spinners the same labels, so one spinner index picks the same row in every list.
 * Editing the amount or changing either spinner runs calculateResult, which reads the lists at the
 * two selected indices. onPause saves the two selected codes and the amount under
 * "preferredExchange", and the next otvoriMenjacnicu splits that string to restore the choice.
 */
package com.raltarex.kursnaLista;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.skydoves.powerspinner.PowerSpinnerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

public class MenjacnicaFragment extends Fragment {
    private PowerSpinnerView spin1;
    private PowerSpinnerView spin2;
    private EditText editText;
    View mview;
    private SharedPreferences prefs;
    /**
     * These are parallel lists. The same index in each of them, and in the spinner items,
     * describes one currency.
     */
    ArrayList<String> arrCCodes, arrCountries, arrCurrencies, arrSpinners;
    ArrayList<Integer> arrUnits;
    ArrayList<Double> arrSrednji;

    public MenjacnicaFragment() {
    }

    @Override
    public View onCreateView( final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mview = inflater.inflate(R.layout.fragment_menjacnica, container, false);
        spin1 = mview.findViewById(R.id.spinner1);
        spin2 = mview.findViewById(R.id.spinner2);

        prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        // With no stored latest day there is nothing to convert, so the view stays hidden and the
        // lists stay null. otvoriMenjacnicu makes the view visible once it finds rows.
        if (prefs.getString("latestDay", "").isEmpty())
            mview.setVisibility(View.INVISIBLE);
        else
            otvoriMenjacnicu(prefs.getString("dateInUse", "latestDay"));

        ImageButton invertButton = mview.findViewById(R.id.imageButton1);
        // Each selectItemByIndex fires its spinner's listener, so swapping the two selections also
        // recomputes the result.
        invertButton.setOnClickListener(view -> {
            int pozicija1 = spin1.getSelectedIndex();
            int pozicija2 = spin2.getSelectedIndex();
            spin1.selectItemByIndex(pozicija2);
            spin2.selectItemByIndex(pozicija1);
        });

        // This local is separate from the editText field, which only otvoriMenjacnicu assigns.
        // calculateResult reads the field.
        EditText editText = mview.findViewById(R.id.editText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                calculateResult();
            }
        });
        spin1.setOnSpinnerItemSelectedListener((oldIndex, oldItem, newIndex, newItem) -> calculateResult());
        spin2.setOnSpinnerItemSelectedListener((oldIndex, oldItem, newIndex, newItem) -> calculateResult());

        return mview;
    }

    public void otvoriMenjacnicu(String date) {
        arrCCodes = new ArrayList<>();
        arrCountries = new ArrayList<>();
        arrCurrencies = new ArrayList<>();
        arrSpinners = new ArrayList<>();
        arrUnits = new ArrayList<>();
        arrSrednji = new ArrayList<>();

        // Index 0 is the dinar, with unit 1 and rate 1.0, so any conversion to or from it uses
        // only the other currency's rate. Its code "0" lets saved settings select it.
        arrCCodes.add("0");
        arrCountries.add("Srbija");
        arrCurrencies.add("RSD");
        arrUnits.add(1);
        arrSrednji.add(1.0);
        arrSpinners.add("RSD - Srbija");

        DBAdapter callDB = new DBAdapter(getActivity());
        callDB.open();
        String latestDay = prefs.getString("latestDay", "");
        if (Objects.equals(date, "latestDay")) //to use latest day
            date = latestDay;
        final Cursor lista = callDB.getLista(date, 1);

        if (lista.getCount() > 0 && mview.getVisibility() == View.INVISIBLE)
            mview.setVisibility(View.VISIBLE);

        if (lista.moveToFirst()) {
            do {
                arrCCodes.add(lista.getString(lista.getColumnIndex("code")));
                arrCountries.add(lista.getString(lista.getColumnIndex("country2")));
                arrCurrencies.add(lista.getString(lista.getColumnIndex("currency")));
                arrUnits.add(lista.getInt(lista.getColumnIndex("unit")));
                arrSrednji.add(lista.getDouble(lista.getColumnIndex("srednji")));
                arrSpinners.add(lista.getString(lista.getColumnIndex("currency"))
                                + " - " + lista.getString(lista.getColumnIndex("country2")));
            }
            while (lista.moveToNext());
        }
        lista.close();
        callDB.close();

        String settings = prefs.getString("preferredExchange", "");
        // The saved form is "fromCode,toCode,amount". split drops trailing empty strings, so a
        // blank amount such as "978,0," gives two parts and the defaults replace all three values.
        String[] savedValue = settings.split(",");
        if (savedValue.length < 3) //If saved settings are incomplete, use defaults
        {
            savedValue = "978,0,1".split(",");
        }
        EditText amountText = mview.findViewById(R.id.editText);
        amountText.setText(savedValue[2]);

        spin1.setItems(arrSpinners);
        spin2.setItems(arrSpinners);
        // indexOf returns -1 when a saved code is not in this day's list.
        spin1.selectItemByIndex(arrCCodes.indexOf(savedValue[0]));
        spin2.selectItemByIndex(arrCCodes.indexOf(savedValue[1]));

        editText = mview.findViewById(R.id.editText);
        TextView nap2 = mview.findViewById(R.id.napomena2);
        // The note appears only for a day other than the latest. Its date is rewritten from
        // yyyy-MM-dd to dd.MM.yyyy, and a parse failure leaves the string unchanged.
        if (latestDay.equals(date)) {
            nap2.setVisibility(View.INVISIBLE);
        }
        else {
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat sdf2 = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
            try {
                date = sdf2.format(sdf1.parse(date));
            }
            catch (ParseException ignored) {}
            nap2.setText(getString(R.string.tab2napomena2, date));
            nap2.setVisibility(View.VISIBLE);
        }
        // This call runs after the lists, the spinners and the editText field are all set. When
        // onCreateView calls this method, no listeners are attached yet, so nothing has been
        // computed before this point.
        calculateResult();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The NullPointerException catch covers a fragment that was never filled: editText and
        // arrCCodes are still null. The IndexOutOfBoundsException catch covers a saved code that
        // is absent from the day shown, which leaves the saved choice as it was.
        try {
            int firstValuta = spin1.getSelectedIndex();
            int secondValuta = spin2.getSelectedIndex();
            String amount = editText.getText().toString().trim();
            DBAdapter callDB = new DBAdapter(getActivity());
            callDB.open();
            // Codes are saved rather than indices because the lists are rebuilt per day, and a
            // different day can have different rows.
            callDB.saveSettings("preferredExchange", arrCCodes.get(firstValuta) + "," + arrCCodes.get(secondValuta) + "," + amount);
            callDB.close();
        }
        catch (NullPointerException | IndexOutOfBoundsException ignored) {}
    }

    private void calculateResult() {
        if (prefs.getString("latestDay", "").isEmpty())
            return;
        int firstValuta = spin1.getSelectedIndex();
        int secondValuta = spin2.getSelectedIndex();
        Zaokruzi z = new Zaokruzi(getActivity(), 2);
        double amount;
        String finalValue = "";
        try
        {
            // An empty or non-numeric amount, or an editText field that is still null, returns
            // early and leaves the shown result as it was.
            amount = Double.parseDouble(editText.getText().toString().trim());
        }
        catch (NumberFormatException | NullPointerException e)
        {
            return;
        }
        try
        {
            // This is a cross rate through the dinar, scaled by each currency's unit. Example:
            // 1000 of a unit-1 currency with rate 1.0 into a unit-100 currency with rate 75.0
            // gives 1000 × 1.0 / 75.0 × 100 / 1 ≈ 1333.33.
            double value = (amount * arrSrednji.get(firstValuta) / arrSrednji.get(secondValuta) * arrUnits.get(secondValuta)) / arrUnits.get(firstValuta);
            finalValue = z.format(String.valueOf(amount)) + " " + arrCurrencies.get(firstValuta) + " = ";
            finalValue += z.format(String.valueOf(value)) + " " + arrCurrencies.get(secondValuta);
        }
        catch (IndexOutOfBoundsException ignored) {}
        TextView rez = mview.findViewById(R.id.rezultat);
        rez.setText(finalValue);
    }

}
