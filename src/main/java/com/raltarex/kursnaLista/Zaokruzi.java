/*
 * Formats numeric strings as text with a decimal count taken from the "zaokruzivanje" preference,
 * which is clamped to 1–4 and defaults to 2. Type 3 always uses two decimals, type 2 uses a
 * grouped pattern with optional digits, and other types use fixed digits.
 */
package com.raltarex.kursnaLista;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class Zaokruzi {
    private final String formatter;
    private final int type;
    private static final String FORMAT1 = "#0.",
            FORMAT2 = "#,##0.";

    public Zaokruzi(Context context, int type) {
        this.type = type;
        SharedPreferences sP = PreferenceManager.getDefaultSharedPreferences(context);
        int q;
        try {
            q = Integer.parseInt(sP.getString("zaokruzivanje", "2"));
        } catch (NumberFormatException e) {
            q = 2;
        }
        // Values outside 1–4 fall back to 2. For example, q = 3 gives decimal "000", so type 1
        // uses "#0.000" and type 2 uses "#,##0.###".
        if (q < 1 || q > 4 || type == 3) q = 2;
        String decimal = "0000".substring(0, q);
        if (type == 2) {
            formatter = FORMAT2 + decimal.replace("0", "#");
        } else {
            formatter = FORMAT1 + decimal;
        }
    }

    /**
     * "/" is returned unchanged. Input that BigDecimal cannot parse becomes "/" for types 0 and 3
     * and "0" for any other type.
     */
    public String format(String value) {
        if (value.equals("/")) return value;
        try {
            BigDecimal num = new BigDecimal(value.trim());
            DecimalFormat df = new DecimalFormat(formatter);
            return df.format(num);
        } catch (NumberFormatException e) {
            if (type == 0 || type == 3) {
                return "/";
            } else {
                return "0";
            }
        }
    }
}
