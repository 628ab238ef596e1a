/*
 * Lets the user pick a source or target language from two lists read from LanguageDb. The static
 * flag fromLanguageSelected records which side is being chosen. onCreate sets it to true, and the
 * two buttons flip it; each flip reloads both lists and restyles the buttons. loadLanguages
 * rebuilds both adapters from scratch, and it runs on every onResume and whenever a broadcast with
 * the registered custom action arrives. onCreate creates languageStore before initViews registers
 * the receiver that calls loadLanguages.
 */
package com.allelix.translator.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allelix.translator.R;
import com.allelix.translator.adapter.LanguageChooseAdapter;
import com.allelix.translator.adapter.LanguageSelectAdapter;
import com.allelix.translator.model.LanguageItem;
import com.allelix.translator.storage.LanguageDb;
import com.allelix.translator.util.AdHelper;
import com.allelix.translator.util.AppUtils;

import java.util.ArrayList;

public class SelectLanguageActivity extends AppCompatActivity implements View.OnClickListener {

    RecyclerView allLanguageList;
    RecyclerView recentLanguageList;

    LanguageDb languageStore;
    ArrayList<LanguageItem> allLanguages;
    ArrayList<LanguageItem> recentLanguages;
    LanguageSelectAdapter allLanguageAdapter;
    LanguageChooseAdapter recentLanguageAdapter;

    /**
     * Static, so one value is shared by every instance and outlives this activity. True means the
     * "from" side is being chosen; onCreate resets it to true on each creation.
     */
    public static boolean fromLanguageSelected;

    TextView fromLanguageButton;
    TextView toLanguageButton;
    Toolbar toolbar;
    BroadcastReceiver languageReceiver;

    private void initViews() {
        fromLanguageButton = findViewById(R.id.btFromLanguage);
        toLanguageButton = findViewById(R.id.btToLanguage);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar returns the toolbar's bar here because setSupportActionBar was just
        // called with it.
        getSupportActionBar().setTitle(R.string.language_select);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        allLanguageList = findViewById(R.id.rvAlltLanguage);
        allLanguageList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        allLanguageList.setLayoutManager(layoutManager);
        allLanguageList.setNestedScrollingEnabled(false);

        recentLanguageList = findViewById(R.id.rvRecentLanguage);
        recentLanguageList.setHasFixedSize(true);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
        recentLanguageList.setLayoutManager(layoutManager1);
        recentLanguageList.setNestedScrollingEnabled(false);

        fromLanguageButton.setOnClickListener(this);
        toLanguageButton.setOnClickListener(this);

        // Any broadcast matching the filter below rebuilds both lists from the store, so changes
        // made elsewhere appear while this screen is open. The receiver stays registered until
        // onDestroy.
        languageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadLanguages();
            }
        };
        IntentFilter filter = new IntentFilter("dfgfghfghfdfhdfhdfffgfggh");
        registerReceiver(languageReceiver, filter);

        // Paints the buttons for the starting side, which onCreate has just set to "from".
        updateLanguageButtons(fromLanguageSelected);
    }

    /**
     * The full list always comes from getLanguages(0). The recent list and the item inserted at
     * index 0 depend on the side: keys 1 and 2 for "from", keys 3 and 4 for "to". Each call builds
     * new adapters instead of updating the old ones.
     */
    private void loadLanguages() {
        allLanguages = languageStore.getLanguages(0);
        allLanguageAdapter = new LanguageSelectAdapter(allLanguages, this);
        allLanguageList.setAdapter(allLanguageAdapter);

        if (fromLanguageSelected) {
            recentLanguages = languageStore.getLanguages(1);
            LanguageItem current = languageStore.getLanguage(2);
            recentLanguages.add(0, current);

            recentLanguageAdapter = new LanguageChooseAdapter(recentLanguages, this);
            recentLanguageList.setAdapter(recentLanguageAdapter);
        } else {
            recentLanguages = languageStore.getLanguages(3);
            LanguageItem current = languageStore.getLanguage(4);
            recentLanguages.add(0, current);

            recentLanguageAdapter = new LanguageChooseAdapter(recentLanguages, this);
            recentLanguageList.setAdapter(recentLanguageAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the side that is already active does nothing. Example: with "from" active,
        // tapping btToLanguage sets the flag to false, reloads using keys 3 and 4, and gives the
        // "to" button the highlighted style.
        switch (v.getId()) {
            case R.id.btFromLanguage: {
                if (!fromLanguageSelected) {
                    fromLanguageSelected = true;
                    loadLanguages();
                    updateLanguageButtons(fromLanguageSelected);
                }
                break;
            }
            case R.id.btToLanguage: {
                if (fromLanguageSelected) {
                    fromLanguageSelected = false;
                    loadLanguages();
                    updateLanguageButtons(fromLanguageSelected);
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.actiivity_choose_language);
        AppUtils.setStatusBarColor(this, R.color.status_bar);

        languageStore = new LanguageDb(this);
        fromLanguageSelected = true;
        initViews();
        // A failure while loading the ad is printed and ignored, so the screen still opens.
        try {
            AdHelper.loadNativeAd(findViewById(R.id.lnNative), this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where initViews never assigned the receiver.
        if (languageReceiver != null) {
            unregisterReceiver(languageReceiver);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        // Returns false for every item, home included, so the event is not reported as consumed.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so the lists pick up store
        // changes made while another screen was on top.
        loadLanguages();
    }

    /**
     * Only backgrounds and text colours change. With "from" active, the from button gets
     * button_language_1 with blue_4 text and the to button gets button_language_4 with white text.
     * Otherwise the from button gets button_language_2 with white text and the to button gets
     * button_language_3 with blue_4 text.
     */
    private void updateLanguageButtons(boolean isFromLangSelected) {
        if (isFromLangSelected) {
            fromLanguageButton.setBackgroundResource(R.drawable.button_language_1);
            fromLanguageButton.setTextColor(ContextCompat.getColor(this, R.color.blue_4));

            toLanguageButton.setBackgroundResource(R.drawable.button_language_4);
            toLanguageButton.setTextColor(ContextCompat.getColor(this, R.color.white));
        } else {
            fromLanguageButton.setBackgroundResource(R.drawable.button_language_2);
            fromLanguageButton.setTextColor(ContextCompat.getColor(this, R.color.white));

            toLanguageButton.setBackgroundResource(R.drawable.button_language_3);
            toLanguageButton.setTextColor(ContextCompat.getColor(this, R.color.blue_4));
        }
    }
}
