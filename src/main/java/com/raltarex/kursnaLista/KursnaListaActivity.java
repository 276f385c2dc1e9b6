/*
 * Hosts the app's main screen: it applies the saved theme, builds the action bar, and pages three
 * fragments (list, exchange, charts) through a ViewPager2 with matching tabs. Rate downloads run
 * on a single background thread. Results come back to the main thread and are pushed into
 * whichever fragments the adapter can find. ListaFragment starts downloads through AzurirajZaDan
 * and asks the exchange tab to follow its day through refreshMenjacnica. The loadingData flag
 * keeps a second download from starting while one is in flight. The static theme is captured in
 * each onCreate so getThemeColors can resolve attributes without a Context.
 */
package com.raltarex.kursnaLista;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class KursnaListaActivity extends AppCompatActivity {
    private MojPagerAdapter pagerAdapter;
    /**
     * Static and overwritten by every onCreate; it stays null until the first onCreate runs, so
     * getThemeColors must not be called before that.
     */
    private static Resources.Theme theme;
    /**
     * One worker thread, so downloads run one after another, off the main thread, in submission
     * order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Touched only on the main thread: set in azuriraj and cleared in the runnable posted back to
     * mainHandler, so no synchronization is needed.
     */
    private Boolean loadingData = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // With readAgain false, preference defaults are written only when they have never been
        // set, so user choices are not overwritten.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The theme must be set before super.onCreate and setContentView, or the inflated views
        // would use the manifest theme.
        Helper.applyAppTheme(this);
        // Read after applyAppTheme so the stored theme reflects the user's choice.
        theme = this.getTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        Drawable resizedLogo = ResourcesCompat.getDrawable(getResources(), R.drawable.logo_small, null);
        if (resizedLogo != null) {
            // The cast requires logo_small to be a bitmap resource; scaling to 32 by 32 pixels
            // with a 30-pixel right inset keeps the logo small and spaced from the title.
            Bitmap bitmap = ((BitmapDrawable) resizedLogo).getBitmap();
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 32, 32, true);
            Drawable logo = new BitmapDrawable(getResources(), scaledBitmap);
            logo = new InsetDrawable(logo, 0, 0, 30, 0);
            Objects.requireNonNull(getSupportActionBar()).setDisplayUseLogoEnabled(true);
            Objects.requireNonNull(getSupportActionBar()).setLogo(logo);
        }
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowCustomEnabled(false);
        // The custom view is the loading indicator; it is hidden here and shown only while
        // azuriraj toggles custom display on.
        Objects.requireNonNull(getSupportActionBar()).setCustomView(R.layout.loader);

        String defaultExchange = prefs.getString("preferredExchange", null);
        // Seeded only when the key is absent, so an existing choice survives restarts.
        if (defaultExchange == null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString("preferredExchange", "978,0,1");
            prefsEditor.apply();
        }
        try {
            int currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            // Writes only when the installed versionCode differs from the stored one, so the
            // preference tracks the last version that was run.
            if (currentVersion != prefs.getInt("currentVersion", 0)) {
                prefs.edit().putInt("currentVersion", currentVersion).apply();
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        pagerAdapter = new MojPagerAdapter(this);
        ViewPager2 viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        // Tab titles follow the same position order that MojPagerAdapter.createFragment uses for
        // the pages.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            if (position == 0) {
                tab.setText(R.string.tab_lista);
            } else if (position == 1) {
                tab.setText(R.string.tab_konvertor);
            } else if (position == 2) {
                tab.setText(R.string.tab_kretanja);
            }
        }).attach();
        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date currentTime = new Date();
        long lastCheck = 0;

        // A missing or unparseable lastCheck leaves lastCheck at 0, so the elapsed time is huge
        // and an update starts; parsing an empty string throws ParseException.
        try {
            Date lastCheckDate = simpleTimeFormat.parse(prefs.getString("lastCheck", ""));
            lastCheck = Objects.requireNonNull(lastCheckDate).getTime();
        } catch (ParseException ignored) {
        }
        // 1800000 ms is 30 minutes; a check 20 minutes ago gives 1200000, which is not above the
        // limit, so nothing downloads.
        if (prefs.getBoolean("applicationUpdates", true) && (currentTime.getTime() - lastCheck > 1800000)) {
            AzurirajZaDan("");
        }
        // Widgets are refreshed on every start, whether or not a download was triggered.
        Helper.refreshAllWidgets(this);
    }

    @Override
    protected void onDestroy() {
        // A download already running finishes; this instance queues no more.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * An empty datum requests the latest day. DBAdapter.update returns a response code in
     * result[0] and a day in result[1]. Codes above 3 count as success, negative codes show an
     * error toast, and the remaining codes only refresh the list title when result[1] is empty.
     */
    private void azuriraj(String datum) {
        loadingData = true;
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowCustomEnabled(true);

        executor.execute(() -> {
            // The adapter is built inside the worker so the database and network work never block
            // the UI thread.
            DBAdapter kursevi = new DBAdapter(getBaseContext());
            final String[] result = kursevi.update(datum);

            // View updates are posted to the main looper because the worker thread must not touch
            // views.
            mainHandler.post(() -> {
                loadingData = false;
                Objects.requireNonNull(getSupportActionBar()).setDisplayShowCustomEnabled(false);
                // getFragment can return null, and a fragment can exist without a view, so each
                // use checks both before calling into it.
                ListaFragment lista = (ListaFragment) pagerAdapter.getFragment(0);
                // parseInt throws if result[0] is not numeric; the code assumes update always
                // returns a number there.
                int response = Integer.parseInt(result[0]);
                if (response > 3) {
                    // An empty day means the latest data was fetched, so widgets, the exchange tab
                    // and the charts are refreshed as well; a specific day only changes the list.
                    if (result[1].isEmpty()) {
                        Toast.makeText(getBaseContext(), R.string.azOK, Toast.LENGTH_SHORT).show();
                        Helper.refreshAllWidgets(this);

                        MenjacnicaFragment menjacnica = (MenjacnicaFragment) pagerAdapter.getFragment(1);
                        if (menjacnica != null && menjacnica.getView() != null) {
                            menjacnica.otvoriMenjacnicu("latestDay");
                        }

                        GraficiFragment grafici = (GraficiFragment) pagerAdapter.getFragment(2);
                        if (grafici != null && grafici.getView() != null) {
                            grafici.getView().invalidate();
                        }
                    }

                    if (lista != null && lista.getView() != null) {
                        // showDataForDay treats an empty day as the stored latestDay, so the
                        // latest-data case still shows a concrete day.
                        lista.showDataForDay(result[1]);
                    }
                } else if (response < 0) {
                    Toast.makeText(getBaseContext(), R.string.azError, Toast.LENGTH_SHORT).show();
                } else if (result[1].isEmpty()) {
                    if (lista != null && lista.getView() != null) {
                        lista.setTitleAzurirano("");
                    }
                }
            });
        });
    }

    /**
     * Entry point for the list fragment's swipe and date picker. A request made while loadingData
     * is true is dropped, not queued.
     */
    public void AzurirajZaDan(String datum) {
        if (!loadingData) {
            Objects.requireNonNull(getSupportActionBar()).setDisplayShowCustomEnabled(true);
            azuriraj(datum);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.azurirajButton) {
            AzurirajZaDan("");
        } else if (itemId == R.id.settingsButton) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (itemId == R.id.aboutButton) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setTitle(R.string.webtitle);

            WebView wv = new WebView(this);

            WebSettings webSettings = wv.getSettings();
            webSettings.setJavaScriptEnabled(true);

            String theme;

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            theme = prefs.getString("appTheme", "");
            // Both "light" and "lightdark" contain "light", so they map to the light about page;
            // any other value maps to dark.
            theme = theme.contains("light") ? "light" : "dark";

            wv.loadUrl("file:///android_asset/about.html?theme=" + theme);

            // Every link tapped in the dialog opens through ACTION_VIEW in another app; returning
            // true stops the WebView from loading it itself.
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    KursnaListaActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
            });

            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(0, 20, 0, 0);

            layout.addView(wv);
            alertDialogBuilder.setView(layout);

            alertDialogBuilder.setNegativeButton("Close", (dialog, id) -> {});
            alertDialogBuilder.show();
        }

        // Returns true for every item, including ids not handled above.
        return true;
    }

    /**
     * Gets theme color.
     *
     * @param attrId Color's attribute ID.
     */
    public static int getThemeColors(int attrId) {
        // Resolves the attribute against the static theme; getColor falls back to 0 when the
        // attribute is not set.
        int[] attrs = new int[]{attrId};
        TypedArray typedArray = theme.obtainStyledAttributes(attrs);

        int color = typedArray.getColor(0, 0);
        // Recycling returns the TypedArray to the pool, so it must come after getColor.
        typedArray.recycle();

        return color;
    }

    public static class MojPagerAdapter extends FragmentStateAdapter {
        /**
         * Holds fragments as the adapter creates them. getFragment returns null for a position
         * this adapter instance has not created yet, unless the pager restored its page after
         * the activity was recreated.
         */
        private final Fragment[] fragments = new Fragment[3];
        private final FragmentManager fragmentManager;

        public MojPagerAdapter(FragmentActivity fa) {
            super(fa);
            // Kept so getFragment can look up pages the framework restored after recreation, which
            // createFragment never saw.
            fragmentManager = fa.getSupportFragmentManager();
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            Fragment fragment;

            switch (position) {
                case 0:
                    fragment = new ListaFragment();
                    break;
                case 1:
                    fragment = new MenjacnicaFragment();
                    break;
                default:
                    fragment = new GraficiFragment();
                    break;
            }

            // Cached so the activity can call into the page later; a page that the adapter
            // rebuilds overwrites its slot.
            fragments[position] = fragment;
            return fragment;
        }

        @Override
        public int getItemCount() {
            return 3;
        }

        public Fragment getFragment(int position) {
            // A restored page is tagged "f" + its item id, which is its position here.
            if (fragments[position] == null) {
                fragments[position] = fragmentManager.findFragmentByTag("f" + position);
            }
            return fragments[position];
        }
    }

    /**
     * Called by ListaFragment.showDataForDay so the exchange tab shows the same day as the list;
     * it does nothing until that page has a view.
     */
    public void refreshMenjacnica(String datum) {
        MenjacnicaFragment menjacnica = (MenjacnicaFragment) pagerAdapter.getFragment(1);
        if (menjacnica != null && menjacnica.getView() != null) {
            menjacnica.otvoriMenjacnicu(datum);
        }
    }
}
