/*
 * Keeps daily exchange-rate rows in a local SQLite table `lista` and a one-row text table `razno`.
 * It also downloads updates as gzipped lines of SQL from a server set in preferences and runs them
 * in one transaction. A few markers (latestDay, lastCheck, lastUpdate) are copied into the default
 * shared preferences. Callers must call open() before the methods that return cursors or strings
 * from `db`. getWidgetData and update open and close the database themselves, which leaves the
 * adapter closed afterwards.
 */
package com.raltarex.kursnaLista;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/** An adapter for a sqlite database that contains kursna lista data */
public class DBAdapter
{
    private static final String DATABASE_NAME = "kursnaLista";
    /**
     * onUpgrade only handles moving from 1 to 2, so raising this number needs a matching branch
     * there.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * The day column is compared and sorted as text in the queries below, so ordering by day
     * depends on every row using the same fixed-width date layout.
     */
    private static final String DATABASE_CREATE1 = "CREATE TABLE lista (_id INTEGER PRIMARY KEY AUTOINCREMENT, day DATE, code INT (10), srednji NUMERIC, kupovni NUMERIC, prodajni NUMERIC, create_date DATETIME, id INT, currency VARCHAR (20), unit INT, country1 VARCHAR (255), country2 VARCHAR (255), country3 VARCHAR (255), manual BOOLEAN DEFAULT(0));";
    /**
     * razno is read with LIMIT 1. The insert below seeds it with one empty row, so getIndikativni
     * finds a row even before any update has run.
     */
    private static final String DATABASE_CREATE2 = "CREATE TABLE razno (indikativni VARCHAR(255) NOT NULL DEFAULT '')";
    private static final String DATABASE_CREATE3 = "INSERT INTO razno (indikativni) VALUES ('')";

    private final Context context; 
    
    private final DatabaseHelper DBHelper;
    /**
     * Null until open() runs. The query methods use it without a check, so they fail if open() was
     * never called.
     */
    private SQLiteDatabase db;

    /** Constructor */
    public DBAdapter(Context ctx) 
    {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }
        
    /** Implement SQLiteOpenHelper for working with db */
    private static class DatabaseHelper extends SQLiteOpenHelper 
    {
        private final Context mContext;

        DatabaseHelper(Context context) 
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.mContext = context;
        }
            
        @Override
        public void onCreate(SQLiteDatabase db) 
        {
            // A failing statement is swallowed. Statements after it are skipped, and the helper
            // still records the new version.
            try
            {
                db.execSQL(DATABASE_CREATE1);
                db.execSQL(DATABASE_CREATE2);
                db.execSQL(DATABASE_CREATE3);
            }
            catch (SQLException ignored) {}
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
        {
            // Moving from 1 to 2 throws away all rows and clears the preference markers. The next
            // update then sends an empty from value, and widgets see no latest day.
            if (newVersion == 2 && oldVersion == 1)
            {
                db.execSQL("DELETE FROM lista");
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("latestDay", "");
                editor.putString("lastCheck", "");
                editor.apply();
            }
        }
    }
        
    /** Opens the database */
    public synchronized void open() throws SQLException 
    {
        // Reuses a connection that is already open, so calling open() again costs little and does
        // not leak a second handle.
        if (db == null || !db.isOpen())
            db = DBHelper.getWritableDatabase();
    }

    /** Closes the database */
    public synchronized void close() 
    {
        try
        {
            if (db != null && db.isOpen()) db.close();
        }
        finally
        {
            // Runs in finally so the helper is released even if closing the database throws.
            DBHelper.close();
        }
    }
    
    /** Returns cursor on list for given day */
    public Cursor getLista(String day, int sort)
    {
        // Maps the sort code to a fixed column name: 2 sorts by country2, 1 by currency, and any
        // other value by id. Only these constant names are joined into ORDER BY.
        String sortCols = "id";
        if (sort == 2) sortCols = "country2"; // drzava
        else if (sort == 1) sortCols = "currency"; // valuta

        // The caller owns the returned cursor and must close it before calling close().
        return db.rawQuery("SELECT * FROM lista WHERE day=? ORDER BY " + sortCols + " ASC", new String[]{ day });
    }
    
    /** Get string for indikativni kurs with rounded kupovni and prodajni */
    public String getIndikativni()
    {
        Zaokruzi zaokruzi;
        String returnstr = "";
        Cursor c = db.rawQuery("SELECT indikativni FROM razno LIMIT 1", null);
        if (c.moveToFirst()) {
            // Stored lines are separated by '|'. They become newlines for display.
            returnstr = c.getString(c.getColumnIndex("indikativni")).replace("|", "\n");

            zaokruzi = new Zaokruzi(context, 0);
            // Matches digits, any single character, four digits and a space, for example "117.1234
            // ". Each match goes through Zaokruzi.format, and the trailing space is added back
            // because the match consumed it. A number at the very end of the text without a
            // following space is left unchanged.
            Pattern p = Pattern.compile("[0-9]+.[0-9]{4} ");
            Matcher m = p.matcher(returnstr);
            StringBuffer sb = new StringBuffer(returnstr.length());
            while (m.find()) {
                String newnum = zaokruzi.format(m.group());
                m.appendReplacement(sb, newnum + " ");
            }
            m.appendTail(sb);
            returnstr = sb.toString();
        }
        c.close();
        return returnstr;
    }
    
    /** Get rates of the latest saved day from the db for widget */
    public String[] getWidgetData()
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Holds 20 entries by default. Slots beyond the rows found stay null, so readers must stop
        // at the first null.
        String[] widgetData = new String[20];

        String latestDay = sharedPref.getString("latestDay", "");

        // A stored day shorter than 10 characters counts as no data. In that case only slot 0 is
        // set, to an empty string.
        if (latestDay.length() >= 10)
        {
            try
            {
                open();

                try(Cursor c = db.rawQuery("SELECT * FROM lista WHERE day=?", new String[]{ latestDay })) {
                    // two leading entries (day and RSD) plus one per currency
                    if (c.getCount() + 2 > 20) {
                        // Grows the array when needed. For example, 25 currency rows need 27
                        // entries.
                        widgetData = new String[c.getCount() + 2];
                    }

                    widgetData[0] = latestDay;
                    widgetData[1] = "0,RSD,1,1,1,1"; // add rsd data because it is always base currency

                    if (c.moveToFirst()) {
                        // populate data
                        int i = 2;
                        do {
                            // Each entry has the same comma-separated layout as the RSD entry:
                            // code, currency, srednji, kupovni, prodajni, unit.
                            widgetData[i] = c.getString(c.getColumnIndex("code")) + "," + c.getString(c.getColumnIndex("currency")) + "," + c.getString(c.getColumnIndex("srednji")) + "," + c.getString(c.getColumnIndex("kupovni")) + "," + c.getString(c.getColumnIndex("prodajni")) + "," + c.getString(c.getColumnIndex("unit"));
                            i++;
                        } while (c.moveToNext());
                    }
                }
            }
            finally
            {
                // Always closes, even after a query error. Any cursor obtained earlier from this
                // adapter becomes unusable.
                close();
            }
        }
        else
            widgetData[0] = "";

        return widgetData;
    }

    /** getter for graph data */
    public Cursor getGraphData(String valute, String fromDate) {
        // valute must be a comma-separated list of codes, and it is placed into the IN clause as
        // given. Rows dated exactly fromDate are excluded because the comparison is strict.
        return db.rawQuery("SELECT srednji, day, currency, code FROM lista WHERE day>? AND code IN (" + valute + ") ORDER BY day ASC", new String[]{ fromDate });
    }

    /** function to save settings into shared preferences */
    public void saveSettings(String key, String value)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /** returns the latest day with kursna lista up to given day, or empty string */
    public String imamoKursZaDan(String day) {
        String d = "";
        // Normal rows count for any day up to and including the given one. Manual rows count only
        // for that exact day. The newest qualifying day wins, and an empty string means none.
        Cursor c = db.rawQuery("SELECT day FROM lista WHERE (day<=? and manual=0) OR (day=? AND manual=1) ORDER BY day DESC LIMIT 1", new String[]{ day, day });
        if (c.moveToFirst()) d = c.getString(c.getColumnIndex("day"));
        c.close();
        return d;
    }

    /** set latest day of kursna lista in shared prefs */
    public void setLatestDay() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Takes the newest day over all rows, manual ones included. When called from update, it
        // sees the rows that the open transaction has not yet committed.
        Cursor c = db.rawQuery("SELECT day FROM lista ORDER BY day DESC LIMIT 1", null);
        String d = "";
        if (c.moveToFirst()) d = c.getString(c.getColumnIndex("day"));
        c.close();
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("latestDay", d);
        editor.apply();
    }

    /** delete old manual data */
    public void deleteOldManualData() {
        // Skips the 300 newest manual rows by id and takes the 301st. Nothing is deleted while 300
        // or fewer manual rows exist.
        Cursor c = db.rawQuery("SELECT day FROM lista WHERE manual=1 ORDER BY id DESC LIMIT 300,1", null);
        if (c.moveToFirst()) {
            String day = c.getString(c.getColumnIndex("day"));
            // Finds the highest id on that row's day, so the delete below removes that whole day
            // and everything older. For example, if the 301st row's day ends at id 5000, every
            // manual row with id up to 5000 goes.
            Cursor cc = db.rawQuery("SELECT id FROM lista WHERE day='" + day + "' AND manual=1 ORDER BY id DESC LIMIT 1", null);
            if (cc.moveToFirst()) {
                String id = cc.getString(cc.getColumnIndex("id"));
                db.execSQL("DELETE FROM lista WHERE manual=1 AND id<="+id);
            }
            cc.close();
        }
        c.close();
    }


    /** function for updating data from server */
    public String[] update(String day) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // An empty day asks for an incremental update starting from latestDay. Any other value
        // requests data for that single day.
        boolean runForDay = !day.isEmpty();

        String url;
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The version code is sent as vcode. If the lookup fails, an empty value is sent.
            versionName = Integer.toString(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }

        String server = sharedPref.getString("updateServer", "https://updates.example/kursna/");
        if (runForDay)
            url = server + "update_db_for_day.php?day=" + day + "&vcode=" + versionName;
        else
            url = server + "update_db.php?from=" + sharedPref.getString("latestDay", "") + "&months=" + sharedPref.getString("backupMonths", "") + "&vcode=" + versionName;

        // -1 marks a failed download and 0 an empty response. A positive value is the number of
        // SQL lines received.
        int updateCount = -1;
        List<String> updateData = new ArrayList<>();
        try {
            URLConnection connection = new URL(url).openConnection();

            connection.setConnectTimeout(1000 * 8); // 8 sec.
            connection.setReadTimeout(1000 * 10); // 10 sec.
            // The response must be gzip-compressed. Anything else raises an IOException, and the
            // count is reported as -1.
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(
                            new GZIPInputStream(connection.getInputStream())))) {
                String inputLine;
                updateCount = 0;
                while ((inputLine = in.readLine()) != null)
                {
                    // Each line is expected to be one complete SQL statement and is run as-is
                    // below.
                    updateData.add(inputLine);
                    updateCount++;
                }
            }
        }
        catch (IOException | NullPointerException e) {
            updateCount = -1;
        }

        if (updateCount > 0) {
            try {
                open();

                // All statements share one transaction. Unless setTransactionSuccessful is
                // reached, endTransaction rolls every one of them back.
                db.beginTransaction();
                for (int i = 0; i < updateData.size(); i++) db.execSQL(updateData.get(i));
                if (!runForDay)
                {
                    SimpleDateFormat sdt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // lastCheck is updated on every successful incremental run. latestDay and
                    // lastUpdate move only when more than three lines arrived.
                    if (updateCount > 3) {
                        setLatestDay();
                        editor.putString("lastUpdate", sdt.format(new Date()));
                    }
                    editor.putString("lastCheck", sdt.format(new Date()));
                    editor.apply();
                } else if (updateCount > 1) deleteOldManualData();

                db.setTransactionSuccessful();
            }
            catch (NullPointerException e)
            {
                updateCount = -1;
            }
            finally
            {
                db.endTransaction();
            }

            close();
        }

        // Returns the count as text plus the requested day, so a caller can tell which request
        // finished.
        return new String[]{ Integer.toString(updateCount), day };
    }
}
