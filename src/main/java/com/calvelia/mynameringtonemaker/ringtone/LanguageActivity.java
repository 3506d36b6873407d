/*
 * Shows a screen where the user picks one of eight fixed speech languages from a list. onCreate
 * builds the views, calls the static loadLanguages to fill parallel name, locale and checked-state
 * lists, wraps them into LanguageItem objects, hands those to a LanguageAdapter on a vertical
 * RecyclerView, and then requests a banner ad. The checked entry comes from an int index stored in
 * MainActivity's shared preferences.
 */
package com.calvelia.mynameringtonemaker.ringtone;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calvelia.mynameringtonemaker.ringtone.adapter.LanguageAdapter;
import com.calvelia.mynameringtonemaker.ringtone.adapter.LanguageItem;
import com.calvelia.wordtopdfconverter.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class LanguageActivity extends Activity {
    TextView titleView;
    ImageButton backButton;
    RecyclerView recyclerView;
    /**
     * These lists are static, so they outlive this activity and are shared with any other caller
     * of loadLanguages. The adapter is not, as it holds this activity.
     */
    public static ArrayList<LanguageItem> languageItems;
    LanguageAdapter languageAdapter;
    /**
     * Parallel lists: entry i of languageNames, languageLocales and checkedStates describe the
     * same language, because loadLanguages adds them in the same order.
     */
    public static ArrayList<String> languageNames = new ArrayList<>();
    public static ArrayList<String> languageLocales = new ArrayList<>();
    public static ArrayList<Boolean> checkedStates = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_language);

        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText("Select Language");
        titleView.setTextSize(19);

        backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new BackClickListener());

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view1);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // This must run before the adapter is created, since languageItems is only assigned inside
        // loadLanguages.
        loadLanguages();

        languageAdapter = new LanguageAdapter(this, languageItems);
        recyclerView.setAdapter(languageAdapter);

        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    public static void loadLanguages() {
        languageNames.clear();
        languageNames.add("US");
        languageNames.add("CANADA_FRENCH");
        languageNames.add("Germany");
        languageNames.add("Japanese");
        languageNames.add("Korean ");
        languageNames.add("Polish");
        languageNames.add("Spanish ");
        languageNames.add("Swedish");

        languageLocales.clear();
        languageLocales.add("en_US");
        languageLocales.add("fr_CA");
        languageLocales.add("de_DE");
        languageLocales.add("ja_JP");
        languageLocales.add("ko_KR");
        languageLocales.add("pl_PL");
        languageLocales.add("es_ES");
        languageLocales.add("sv_SE");

        // MainActivity.preferences is dereferenced without a check, so it must already be assigned
        // before this method runs.
        SharedPreferences preferences = MainActivity.preferences;
        // The stored int is an index into the parallel lists. With nothing saved it defaults to 0,
        // so US starts checked. An index past the end of checkedStates makes the set call below
        // throw.
        int savedKey = preferences.getInt("Key", 0);
        Log.e("", "==Key " + savedKey);

        for (int i = 0; i < languageNames.size(); i++) {
            checkedStates.add(false);
        }
        checkedStates.set(savedKey, true);

        // A new list is built on each call. Each item pairs the name, checked flag and locale at
        // the same index, so index 1 gives CANADA_FRENCH with fr_CA.
        languageItems = new ArrayList<>();
        for (int i = 0; i < languageNames.size(); i++) {
            languageItems.add(new LanguageItem(languageNames.get(i), checkedStates.get(i), languageLocales.get(i)));
        }
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // This finishes only this activity and sets no result.
            LanguageActivity.this.finish();
        }
    }
}
