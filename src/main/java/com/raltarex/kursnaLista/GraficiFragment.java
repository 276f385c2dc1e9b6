/*
 * Draws a line chart of srednji rates for up to three chosen currencies over the month before the
 * latest saved day. Below the chart it adds one max/min summary line per currency and, if enabled,
 * the indikativni text. onCreateView hides the view when no latestDay is saved and otherwise draws
 * at once. onResume redraws only when the currency list or the showIndikativni preference differs
 * from what the last draw stored in iscrtaoGrafik and iscrtaoIndikativni. drawGraphs opens a
 * DBAdapter, reads rows through getGraphData and getIndikativni, closes the cursor and then the
 * adapter, and fills the views last.
 */
package com.raltarex.kursnaLista;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.jjoe64.graphview.DefaultLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.LegendRenderer;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** class for fragment with graphs */
public class GraficiFragment extends Fragment {

    SharedPreferences _prefs;
    /**
     * Stores the code list used by the last draw. It starts as "", which kojeValute never returns,
     * so the first onResume after an undrawn view always draws.
     */
    private String iscrtaoGrafik = "";
    /**
     * Stays null until the first draw. This is safe because the comparison in onResume unboxes it
     * only after the first check has failed.
     */
    private Boolean iscrtaoIndikativni;
    private View gview;

    public GraficiFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        gview = inflater.inflate(R.layout.fragment_grafici, container, false);

        _prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        String latestDay = _prefs.getString("latestDay", "");
        if (latestDay.isEmpty()) {
            // INVISIBLE keeps the layout's space. drawGraphs makes the view visible again once the
            // query returns rows.
            gview.setVisibility(View.INVISIBLE);
        }
        else drawGraphs();

        return gview;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The order matters. While nothing has been drawn, the currency check is already true, so
        // the null Boolean on the right is never unboxed.
        if (!kojeValute().equals(iscrtaoGrafik) || iscrtaoIndikativni != _prefs.getBoolean("showIndikativni", true)) {
            drawGraphs();
        }
    }

    // function to draw graphs
    private void drawGraphs() {
        String title_valuta = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        Date shownDate = new Date();
        try {
            // If latestDay cannot be parsed, the chart window is measured from today instead.
            shownDate = sdf.parse(_prefs.getString("latestDay", ""));
        } catch (ParseException ignored) {}

        Calendar cal = Calendar.getInstance();
        cal.setTime(shownDate);
        cal.add(Calendar.MONTH, -1);
        // getGraphData uses a strict greater-than. If latestDay is the 15th of a month, rows
        // therefore start on the 16th of the month before.
        String fromDay = sdf.format(cal.getTime());

        String valute = kojeValute();
        // kojeValute removes duplicates, so the list has one to three codes. Its length v decides
        // how many series and summary lines are built.
        String[] valEx = valute.split(",");
        int v = valEx.length;

        ArrayList<DataPoint> dat1 = new ArrayList<>();
        ArrayList<DataPoint> dat2 = new ArrayList<>();
        ArrayList<DataPoint> dat3 = new ArrayList<>();
        ArrayList<String> ldate = new ArrayList<>();

        // Each counter is the x position of the next point and starts at 1. After 22 points it
        // reads 23, which then becomes the right edge of the x axis.
        int max1 = 1;
        int max2 = 1;
        int max3 = 1;
        float val = 0;
        float vmax1 = 0;
        float vmax2 = 0;
        float vmax3 = 0;
        // Starting extremes that any real rate replaces. A currency with no rows reports these
        // starting values with empty dates.
        float vmin1 = 9999;
        float vmin2 = 9999;
        float vmin3 = 9999;
        String valuta2 = "";
        String valuta3 = "";
        String dmax1 = "";
        String dmax2 = "";
        String dmax3 = "";
        String dmin1 = "";
        String dmin2 = "";
        String dmin3 = "";

        Zaokruzi zaokruzi = new Zaokruzi(getActivity(), 1);

        boolean microdolarError = false;

        DBAdapter db = new DBAdapter(getActivity());
        db.open();
        Cursor crs = db.getGraphData(valute, fromDay);

        if (crs.getCount() > 0 && gview.getVisibility() == View.INVISIBLE) gview.setVisibility(View.VISIBLE);

        while (crs.moveToNext())
        {
            String valutakod = crs.getString(crs.getColumnIndex("code"));
            try {
                val = Float.parseFloat(crs.getString(crs.getColumnIndex("srednji")));
            }
            catch (NumberFormatException exc) {
                // An unparsable rate is plotted as 0. It raises the error toast unless the code is
                // "643".
                if (!valutakod.equals("643")) microdolarError = true;
                val = 0;
            }
            // Rows are assigned to a series by matching the first two codes. Any other code goes
            // to the third series, which the query limits to the third code.
            if (valutakod.equals(valEx[0])) {
                // x labels come only from the first currency's rows. Characters 8 to 10 of a
                // yyyy-MM-dd day give its day of the month.
                ldate.add(crs.getString(crs.getColumnIndex("day")).substring(8, 10));
                dat1.add(new DataPoint(max1, val));
                title_valuta = crs.getString(crs.getColumnIndex("currency"));
                if (val > vmax1) { vmax1 = val; dmax1 = crs.getString(crs.getColumnIndex("day")); }
                if (val < vmin1) { vmin1 = val; dmin1 = crs.getString(crs.getColumnIndex("day")); }
                max1++;
            }
            else if (valutakod.equals(valEx[1])) {
                dat2.add(new DataPoint(max2, val));
                valuta2 = crs.getString(crs.getColumnIndex("currency"));
                if (val > vmax2) { vmax2 = val; dmax2 = crs.getString(crs.getColumnIndex("day")); }
                if (val < vmin2) { vmin2 = val; dmin2 = crs.getString(crs.getColumnIndex("day")); }
                max2++;
            }
            else {
                dat3.add(new DataPoint(max3, val));
                valuta3 = crs.getString(crs.getColumnIndex("currency"));
                if (val > vmax3) { vmax3 = val; dmax3 = crs.getString(crs.getColumnIndex("day")); }
                if (val < vmin3) { vmin3 = val; dmin3 = crs.getString(crs.getColumnIndex("day")); }
                max3++;
            }
        }

        if (microdolarError) Toast.makeText(getActivity(), R.string.errOcurred, Toast.LENGTH_LONG).show();

        LineGraphSeries<DataPoint> graphSeries = new LineGraphSeries<>(dat1.toArray(new DataPoint[0]));
        graphSeries.setTitle(title_valuta);
        graphSeries.setColor(Color.rgb(200, 50, 0));
        graphSeries.setThickness(3);
        LineGraphSeries<DataPoint> graphSeries2 = null;
        if (v > 1) {
            graphSeries2 = new LineGraphSeries<>(dat2.toArray(new DataPoint[0]));
            graphSeries2.setTitle(valuta2);
            graphSeries2.setColor(Color.rgb(90, 250, 0));
            graphSeries2.setThickness(3);
        }
        LineGraphSeries<DataPoint> graphSeries3 = null;
        if (v > 2) {
            graphSeries3 = new LineGraphSeries<>(dat3.toArray(new DataPoint[0]));
            graphSeries3.setTitle(valuta3);
            graphSeries3.setColor(Color.rgb(0, 114, 202));
            graphSeries3.setThickness(3);
        }

        GraphView graph = new GraphView(getActivity());
        graph.setTitle(getString(R.string.graph_title));

        graph.getViewport().setXAxisBoundsManual(true);

        // set manual x bounds
        graph.getViewport().setMinX(1);
        // The largest counter covers the longest series, so the last point of every series fits on
        // the x axis.
        graph.getViewport().setMaxX(Math.max(max1, Math.max(max2, max3)));

        GridLabelRenderer gridLabelRenderer = graph.getGridLabelRenderer();
          // num x labels
        gridLabelRenderer.setNumHorizontalLabels(ldate.size());

          // style and color
        gridLabelRenderer.setVerticalLabelsColor(KursnaListaActivity.getThemeColors(R.attr.textColorLabels));
        gridLabelRenderer.setHorizontalLabelsColor(KursnaListaActivity.getThemeColors(R.attr.textColorLabels));
        gridLabelRenderer.setGridStyle(GridLabelRenderer.GridStyle.BOTH);
        gridLabelRenderer.setGridColor(Color.GRAY);
        gridLabelRenderer.setHighlightZeroLines(false);
        gridLabelRenderer.setTextSize(13);

        graph.addSeries(graphSeries);
        if (v > 1) graph.addSeries(graphSeries2);
        if (v > 2) graph.addSeries(graphSeries3);

        LegendRenderer legendRenderer = graph.getLegendRenderer();
        legendRenderer.setVisible(true);
        legendRenderer.setAlign(LegendRenderer.LegendAlign.BOTTOM);
        legendRenderer.setSpacing(15);
        legendRenderer.setBackgroundColor(KursnaListaActivity.getThemeColors(R.attr.textColorLegendBg));
        legendRenderer.setTextColor(KursnaListaActivity.getThemeColors(R.attr.textColorLegend));

        // Copied into a final list so the formatter keeps a fixed set of labels for as long as the
        // graph exists.
        final ArrayList<String> xValues = new ArrayList<>(ldate);
        gridLabelRenderer.setLabelFormatter(new DefaultLabelFormatter(){
            @Override
            public String formatLabel(double value, boolean isValueX) {
                    if (!isValueX) return new Zaokruzi(getActivity(), 1).format(String.valueOf(value));
                    else {
                        // x values start at 1 while list indexes start at 0, so x=1 shows the
                        // first day label. Positions outside the list get no label.
                        int index = (int) Math.round(value) - 1;
                        if (index >= 0 && index < xValues.size()) return xValues.get(index);
                        else return "";
                    }
            }
        });

        // clear prev graph and show new
        LinearLayout graphcnt1 = gview.findViewById(R.id.graph1);
        // Removes the previous chart first, so a redraw replaces it instead of stacking a second
        // graph.
        graphcnt1.removeAllViews();
        graphcnt1.addView(graph);

        // The cursor must be closed before db.close(), and getIndikativni also needs the database
        // still open.
        crs.close();

        String indikativni = db.getIndikativni();
        db.close();

        String txt_max_min = title_valuta + ": maksimalna vrednost " + zaokruzi.format(String.valueOf(vmax1)) + " na dan " + convert_date_po_naski(dmax1) + "; minimalna vrednost " + zaokruzi.format(String.valueOf(vmin1)) + " na dan " + convert_date_po_naski(dmin1) + ".";
        Spannable spannable = new SpannableString(txt_max_min);
        // Colors the first four characters, such as a three-letter currency label and its colon,
        // in the same color as its series.
        spannable.setSpan(new ForegroundColorSpan(Color.rgb(200, 50, 0)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) gview.findViewById(R.id.vrednostiMaxMin1)).setText(spannable);

        if (v > 1) {
            txt_max_min = valuta2 + ": maksimalna vrednost " + zaokruzi.format(String.valueOf(vmax2)) + " na dan " + convert_date_po_naski(dmax2) + "; minimalna vrednost " + zaokruzi.format(String.valueOf(vmin2)) + " na dan " + convert_date_po_naski(dmin2) + ".";
            spannable = new SpannableString(txt_max_min);
            spannable.setSpan(new ForegroundColorSpan(Color.rgb(90, 250, 0)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) gview.findViewById(R.id.vrednostiMaxMin2)).setText(spannable);
            gview.findViewById(R.id.vrednostiMaxMin2).setVisibility(View.VISIBLE);
        } else {
            // Hides the summary lines of unused series, so a shorter list left by a previous draw
            // leaves no stale text.
            gview.findViewById(R.id.vrednostiMaxMin2).setVisibility(View.GONE);
        }
        if (v > 2) {
            txt_max_min = valuta3 + ": maksimalna vrednost " + zaokruzi.format(String.valueOf(vmax3)) + " na dan " + convert_date_po_naski(dmax3) + "; minimalna vrednost " + zaokruzi.format(String.valueOf(vmin3)) + " na dan " + convert_date_po_naski(dmin3) + ".";
            spannable = new SpannableString(txt_max_min);
            spannable.setSpan(new ForegroundColorSpan(Color.rgb(0, 114, 202)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) gview.findViewById(R.id.vrednostiMaxMin3)).setText(spannable);
            gview.findViewById(R.id.vrednostiMaxMin3).setVisibility(View.VISIBLE);
        } else {
            gview.findViewById(R.id.vrednostiMaxMin3).setVisibility(View.GONE);
        }

        // if set by user then show indikativni kurs
        if (_prefs.getBoolean("showIndikativni", true))
        {
            ((TextView) gview.findViewById(R.id.graphIndikativni)).setText(indikativni);
            gview.findViewById(R.id.graphIndikativni).setVisibility(View.VISIBLE);
            gview.findViewById(R.id.graphTitle2).setVisibility(View.VISIBLE);
        }
        else
        {
            gview.findViewById(R.id.graphIndikativni).setVisibility(View.GONE);
            gview.findViewById(R.id.graphTitle2).setVisibility(View.GONE);
        }

        // Remembering what was drawn lets onResume skip redrawing when nothing relevant has
        // changed.
        iscrtaoGrafik = valute;
        iscrtaoIndikativni = _prefs.getBoolean("showIndikativni", true);
    }

    // function to load previously saved currencies to show graph
    private String kojeValute() {
        String valute1 = _prefs.getString("valuta1", "");
        String valute2 = _prefs.getString("valuta2", "");
        String valute3 = _prefs.getString("valuta3", "");

        // Builds a list wrapped in commas and skips duplicates by searching for ",code,", then
        // strips the outer commas. For example, valuta1 "A", valuta2 "A" and valuta3 "B" give
        // ",A," and then ",A,B," and finally "A,B".
        String valute = ",";
        if (!valute1.isEmpty()) valute = "," + valute1 + ",";
        if (!valute2.isEmpty() && !valute.contains("," + valute2 + ",")) valute = valute + valute2 + ",";
        if (!valute3.isEmpty() && !valute.contains("," + valute3 + ",")) valute = valute + valute3 + ",";
        if (valute.length() > 1) valute = valute.substring(1, valute.length() - 1);
        else valute = "978"; // prikazi eurokurs ako niko nije selektovano

        return valute;
    }

    /** Convert date from db format yyyy-MM-dd to naski format dd.MM.yyyy */
    private String convert_date_po_naski(String dan)
    {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        final SimpleDateFormat sdf2 = new SimpleDateFormat("dd.MM.yyyy", Locale.US);

        // Unparsable input, including an empty day for a currency with no rows, is shown as the
        // current date.
        Date dateTime = new Date();
        try { dateTime = sdf.parse(dan); } catch (ParseException ignored) {}
        return sdf2.format(dateTime);
    }


}
