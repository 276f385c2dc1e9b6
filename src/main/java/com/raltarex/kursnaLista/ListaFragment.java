/*
 * Shows the rate table for one day and lets the user pick another day. showDataForDay reads the
 * day's rows through DBAdapter.getLista. It adds a row for each currency not yet shown, or
 * rewrites the existing row, which it finds by the view id set to the currency code. It then
 * stores dateInUse, tells the activity to move the exchange tab to that day, and rewrites the
 * title. A picked day is shown from the database if present; otherwise the activity downloads it.
 * In portrait on screens smaller than xlarge, only one rate column is shown, and tapping the table
 * cycles it between middle, buying and selling rates.
 */
package com.raltarex.kursnaLista;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ListaFragment extends Fragment {
    /**
     * The sort order and decimal count come from string preferences and are parsed once per view
     * creation.
     */
    private int sortBy = 0;
    private SharedPreferences _prefs;
    private View lview;
    private int flagWidth;
    private Boolean isPortraitAndSmall;
    private int brDecimala = 2;
    private SwipeRefreshLayout swipeRefreshLayout;
    private final DatePickerDialog.OnDateSetListener datePickerListener = (view, selectedYear, selectedMonth, selectedDay) -> {
        // selectedMonth is zero-based, hence +1; zero-padding to yyyy-MM-dd lets a plain string
        // comparison order the days chronologically.
        String date = String.valueOf(selectedYear) + "-" + String.format(Locale.US, "%02d", selectedMonth + 1) + "-" + String.format(Locale.US, "%02d", selectedDay);
        // Days before the cutoff literal are rejected with a toast and no lookup is made.
        if (date.compareTo("2002-05-15") < 0) {
            Toast.makeText(getActivity(), R.string.stariDatum, Toast.LENGTH_SHORT).show();
        } else {
            DBAdapter kursevi = new DBAdapter(getActivity());
            kursevi.open();
            String latestDate = kursevi.imamoKursZaDan(date);
            kursevi.close();
            // A non-empty result from imamoKursZaDan is the day to display; an empty one means a
            // download is requested through the activity, which ignores it if one is already
            // running.
            if (!latestDate.isEmpty()) {
                showDataForDay(latestDate);
            } else {
                Toast.makeText(getActivity(), R.string.azPreuzimam, Toast.LENGTH_SHORT).show();
                KursnaListaActivity activity = (KursnaListaActivity) requireActivity();
                activity.AzurirajZaDan(date);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        lview = inflater.inflate(R.layout.fragment_lista, container, false);

        _prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        sortBy = Integer.parseInt(_prefs.getString("sortBy", "0"));
        brDecimala = Integer.parseInt(_prefs.getString("zaokruzivanje", "2"));
        String latestDay = _prefs.getString("latestDay", "");
        TextView zemlja = lview.findViewById(R.id.zemlja);
        // Flag images are sized from the text size; at a 20-pixel text size the flag is 32 by 32
        // pixels.
        flagWidth = (int) (zemlja.getTextSize() * 1.61);
        isPortraitAndSmall = portraitAndSmall();

        // With no stored day there is nothing to show, so the view stays invisible until
        // showDataForDay finds rows.
        if (latestDay.isEmpty()) {
            lview.setVisibility(View.INVISIBLE);
        } else {
            showDataForDay(latestDay);
        }

        swipeRefreshLayout = lview.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // The swipe spinner is stopped at once because the activity shows its own loader in
            // the action bar.
            swipeRefreshLayout.setRefreshing(false);
            KursnaListaActivity activity = (KursnaListaActivity) requireActivity();
            activity.AzurirajZaDan("");
        });

        if (isPortraitAndSmall) {
            String srednji = getString(R.string.srednji);
            String kupovni = getString(R.string.kupovni);
            String prodajni = getString(R.string.prodajni);
            lview.findViewById(R.id.tableLayout1).setOnClickListener(view -> {
                TextView tblRowKurs = lview.findViewById(R.id.tblRowKurs);
                // Cycles middle, buying, selling, then back to middle; any other header text also
                // resets to middle.
                if (tblRowKurs.getText().equals(srednji)) {
                    tblRowKurs.setText(kupovni);
                } else if (tblRowKurs.getText().equals(kupovni)) {
                    tblRowKurs.setText(prodajni);
                } else {
                    tblRowKurs.setText(srednji);
                }
                String listaNaDan = ((TextView) lview.findViewById(R.id.listaNaDan)).getText().toString();
                // Assumes the title ends with the day as dd.MM.yyyy followed by one character, as
                // setTitleAzurirano writes it; the last 11 characters are rearranged into
                // yyyy-MM-dd for the query.
                listaNaDan = listaNaDan.substring(listaNaDan.length() - 11);
                listaNaDan = listaNaDan.substring(6, 10) + "-" + listaNaDan.substring(3, 5) + "-" + listaNaDan.substring(0, 2);

                DBAdapter kursevi = new DBAdapter(getActivity());
                kursevi.open();
                Cursor cursor = kursevi.getLista(listaNaDan, sortBy);
                if (cursor.moveToFirst()) {
                    do {
                        // The lowercased header text is used as the column name, so the header
                        // strings must lowercase to srednji, kupovni and prodajni.
                        ReplaceKursLine(cursor, tblRowKurs.getText().toString().toLowerCase());
                    } while (cursor.moveToNext());
                }
                cursor.close();
                kursevi.close();
            });
        }

        lview.findViewById(R.id.listaNaDan).setOnClickListener(view -> {
            String listaNaDan = ((TextView) lview.findViewById(R.id.listaNaDan)).getText().toString();
            // Reads the day back from the title the same way as the column toggle and opens the
            // picker on that day, with the month made zero-based.
            listaNaDan = listaNaDan.substring(listaNaDan.length() - 11);
            int year = Integer.parseInt(listaNaDan.substring(6, 10));
            int monthOfYear = Integer.parseInt(listaNaDan.substring(3, 5)) - 1;
            int dayOfMonth = Integer.parseInt(listaNaDan.substring(0, 2));
            DatePickerDialog datePickerDialog = new DatePickerDialog(requireActivity(), datePickerListener, year, monthOfYear, dayOfMonth);
            datePickerDialog.show();
        });

        return lview;
    }

    /**
     * Adds one table row for the cursor's current record. The rate cell's id is set to the
     * currency code, which is how showDataForDay and ReplaceKursLine find the row again.
     */
    public void DisplayKursLine(Cursor cursor) {
        TableLayout tableLayout = lview.findViewById(R.id.tableLayout1);
        LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View tr = inflater.inflate(R.layout.fragment_lista_tr, tableLayout, false);

        ImageView img = tr.findViewWithTag("tdFlag");
        img.setImageResource(Helper.getFlagDrawable(cursor.getInt(cursor.getColumnIndex("code"))));
        TableRow.LayoutParams params = new TableRow.LayoutParams(flagWidth, flagWidth);
        img.setLayoutParams(params);

        TextView tableCellText = tr.findViewWithTag("tdZemlja");
        tableCellText.setText(izmeniZemlju(cursor.getString(cursor.getColumnIndex("country2"))));

        tableCellText = tr.findViewWithTag("tdValuta");
        tableCellText.setText(cursor.getString(cursor.getColumnIndex("currency")));

        tableCellText = tr.findViewWithTag("tdUnit");
        tableCellText.setText(cursor.getString(cursor.getColumnIndex("unit")));

        Zaokruzi df = new Zaokruzi(getActivity(), 0);

        tableCellText = tr.findViewWithTag("tdKurs");
        tableCellText.setId(cursor.getInt(cursor.getColumnIndex("code")));
        // A zero rate prints as "0.0" and praznaValuta turns it into "/".
        String tmpKurs = praznaValuta(String.valueOf(cursor.getFloat(cursor.getColumnIndex("srednji"))));
        tableCellText.setText(df.format(tmpKurs));

        // When the row layout lacks the buying and selling cells, findViewWithTag returns null and
        // the resulting exception is swallowed, leaving only the middle rate.
        if (!isPortraitAndSmall) {
            try {
                tableCellText = tr.findViewWithTag("tdKurs2");
                tmpKurs = praznaValuta(String.valueOf(cursor.getFloat(cursor.getColumnIndex("kupovni"))));
                tableCellText.setText(df.format(tmpKurs));

                tableCellText = tr.findViewWithTag("tdKurs3");
                tmpKurs = praznaValuta(String.valueOf(cursor.getFloat(cursor.getColumnIndex("prodajni"))));
                tableCellText.setText(df.format(tmpKurs));
            } catch (NullPointerException e) {
                // do nothing
            }
        }

        tableLayout.addView(tr);
    }

    /**
     * Rewrites an existing row in place, finding the main cell by the currency code used as its
     * view id; rowName chooses which column fills that cell.
     */
    private void ReplaceKursLine(Cursor cursor, String rowName) {
        TextView tableCellText = lview.findViewById(cursor.getInt(cursor.getColumnIndex("code")));
        String tmpKurs = String.valueOf(cursor.getFloat(cursor.getColumnIndex(rowName)));
        Zaokruzi df = new Zaokruzi(getActivity(), 0);

        tableCellText.setText(df.format(praznaValuta(tmpKurs)));

        // With three columns shown, the buying and selling cells of the row follow the same day.
        if (!isPortraitAndSmall) {
            View tr = (View) tableCellText.getParent();
            tableCellText = tr.findViewWithTag("tdKurs2");
            tableCellText.setText(df.format(praznaValuta(String.valueOf(cursor.getFloat(cursor.getColumnIndex("kupovni"))))));
            tableCellText = tr.findViewWithTag("tdKurs3");
            tableCellText.setText(df.format(praznaValuta(String.valueOf(cursor.getFloat(cursor.getColumnIndex("prodajni"))))));
        }
    }

    public void showDataForDay(String datum) {
        TextView tblRowKurs = lview.findViewById(R.id.tblRowKurs);
        if (datum.isEmpty()) {
            // An empty day falls back to the stored latestDay, so callers can pass "" to mean the
            // newest data.
            datum = _prefs.getString("latestDay", "");
        }
        DBAdapter kursevi = new DBAdapter(getActivity());
        kursevi.open();
        Cursor cursor = kursevi.getLista(datum, sortBy);

        // The view is only ever switched to visible here; an empty result leaves it as it is.
        if (cursor.getCount() > 0 && lview.getVisibility() == View.INVISIBLE) {
            lview.setVisibility(View.VISIBLE);
        }

        if (cursor.moveToFirst()) {
            do {
                // Rows are matched by currency code, so a code already on screen is updated rather
                // than added twice; rows for codes missing from this day are left in place.
                if (lview.findViewById(cursor.getInt(cursor.getColumnIndex("code"))) == null) {
                    DisplayKursLine(cursor);
                } else {
                    ReplaceKursLine(cursor, tblRowKurs.getText().toString().toLowerCase());
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        kursevi.close();

        SharedPreferences.Editor prefsEditor = _prefs.edit();
        // dateInUse records the day now shown, for other parts of the app to read.
        prefsEditor.putString("dateInUse", datum);
        prefsEditor.apply();

        KursnaListaActivity activity = (KursnaListaActivity) requireActivity();
        activity.refreshMenjacnica(datum);

        setTitleAzurirano(datum);
    }

    public void setTitleAzurirano(String datum) {
        String lastCheck, latestDay = "";

        // A value of length 0 or 1 counts as no day and falls back to latestDay.
        if (datum.length() > 1) {
            latestDay = datum;
        } else {
            latestDay = _prefs.getString("latestDay", "");
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat simpleDateFormatNew = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // The quoted 'u' is literal text between the date and the time.
        SimpleDateFormat simpleTimeFormatNew = new SimpleDateFormat("dd.MM.yyyy. 'u' HH:mm.", Locale.US);
        // Both the day and lastCheck must parse; if either fails, neither label changes.
        try {
            Date date = simpleDateFormat.parse(latestDay);
            Date lastCheckDate = simpleTimeFormat.parse(_prefs.getString("lastCheck", ""));

            latestDay = simpleDateFormatNew.format(date);
            lastCheck = simpleTimeFormatNew.format(lastCheckDate);
            TextView listaNaDan = lview.findViewById(R.id.listaNaDan);
            listaNaDan.setText(getString(R.string.kursna_na_dan, latestDay));
            TextView podaciAzurirani = lview.findViewById(R.id.podaciAzurirani);
            podaciAzurirani.setText(getString(R.string.podaci_azurirani, lastCheck));
        } catch (ParseException e) {
            // keep blank
        }
    }

    private String izmeniZemlju(String zemlja) {
        DisplayMetrics metrics = requireActivity().getResources().getDisplayMetrics();
        int width = metrics.widthPixels;

        // Widths are in raw pixels; below 300 all three shortenings apply, and below 500, or with
        // more than two decimals, only the country-name one does.
        if (width < 300) {
            zemlja = zemlja.replaceAll("Bosna i Hercegovina", "BiH");
            zemlja = zemlja.replaceAll("elika", ".");
            zemlja = zemlja.replaceAll(" Republika", "");
        } else if (brDecimala > 2 || width < 500) {
            zemlja = zemlja.replaceAll("Bosna i Hercegovina", "BiH");

        }

        return zemlja;
    }

    private String praznaValuta(String kurs) {
        // String.valueOf on a zero float gives "0.0"; that and an empty string both show as "/".
        kurs = kurs.equals("0.0") || kurs.isEmpty() ? "/" : kurs;

        return kurs;
    }

    public Boolean portraitAndSmall() {
        WindowManager windowManager = (WindowManager) requireActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int rotation = display.getRotation();
        int screenLayout = requireActivity().getResources().getConfiguration().screenLayout;
        int screenSize = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        // True for rotation 0 or 180 on any screen size class smaller than xlarge; only then is
        // the single-column table with the tap-to-cycle header used.
        return (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && screenSize < Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }
}
