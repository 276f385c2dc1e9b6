package com.raltarex.kursnaLista;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

/** Shared test helpers: the update server stand-in, rows in the app's database, and waiting. */
final class TestSupport {
    private TestSupport() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs main-looper work until the condition holds, while background work goes on. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Stores one currency row for a day, in table lista as DBAdapter creates it, last in the list's order. */
    static void addRate(String day, int code, String currency, int unit, String country, double srednji,
                        Double kupovni, Double prodajni) {
        DBAdapter adapter = new DBAdapter(context());
        adapter.open();
        adapter.close();
        SQLiteDatabase db = context().openOrCreateDatabase("kursnaLista", 0, null);
        db.execSQL("INSERT INTO lista (day, code, srednji, kupovni, prodajni, id, currency, unit, country1, country2,"
                        + " country3, manual) VALUES (?, ?, ?, ?, ?, (SELECT COUNT(*) + 1 FROM lista), ?, ?, ?, ?, ?, 0)",
                new Object[]{day, code, srednji, kupovni == null ? "" : kupovni, prodajni == null ? "" : prodajni,
                        currency, unit, country, country, country});
        db.close();
    }

    /** The update server stand-in of stubs/server, started as its README command does, on a free port. */
    static final class StandIn implements AutoCloseable {
        private final Process process;
        final String url;

        StandIn() throws IOException {
            process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                    "stubs/server/UpdateServer.java", "0").redirectErrorStream(true).start();
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            if (line == null || !line.contains("http://")) {
                process.destroy();
                throw new IOException("stand-in did not start: " + line);
            }
            url = line.substring(line.indexOf("http://"));
        }

        /** Points the app at this stand-in. */
        StandIn use() {
            prefs().edit().putString("updateServer", url).commit();
            return this;
        }

        @Override
        public void close() throws InterruptedException {
            process.destroy();
            process.waitFor();
        }
    }
}
