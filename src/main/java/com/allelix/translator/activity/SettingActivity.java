/*
 * Shows and edits settings stored through AppPrefs: auto-speak, bug reports, speech speed, and a
 * live-translate toggle that starts or stops LiveTranslateService. It also builds a grid of more
 * games from a JSON string held in AppPrefs. refreshSettings re-reads the prefs into the views and
 * runs after each change, so the switches and speed label mirror the stored values. The
 * live-translate toggle depends on overlayPermitted, which is set in onCreate and again in
 * onActivityResult when the overlay permission screen returns with request code 156. The
 * TextToSpeech engine, created last in onCreate, is used only by speakSample to preview a chosen
 * speed.
 */
package com.allelix.translator.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allelix.translator.R;
import com.allelix.translator.adapter.MoreGameAdapter;
import com.allelix.translator.adapter.MoreGameItem;
import com.allelix.translator.transfloating.LiveTranslateService;
import com.allelix.translator.util.AdHelper;
import com.allelix.translator.util.AppPrefs;
import com.allelix.translator.util.AppUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener, TextToSpeech.OnInitListener {

    Toolbar toolbar;
    Button tryInChromeButton;
    LinearLayout soundHelpLayout, recommendLayout;
    LinearLayout tutorialLayout;
    SwitchCompat autoSpeakSwitch, bugSwitch, liveTranslateSwitch;
    TextView speedText;
    TextView unlockText;

    TextToSpeech tts;
    /**
     * Stays false until onCreate checks the overlay permission; below API 23 it is set to true.
     */
    boolean overlayPermitted = false;

    RecyclerView moreGameList;
    MoreGameAdapter moreGameAdapter;
    ArrayList<MoreGameItem> moreGameItems;

    LinearLayout moreGameLayout;
    TextView moreGameButton;
    TextView hideMoreGameButton;

    /**
     * Maps the speed to a rate: 0 becomes 0.5, 1 becomes 1.0, 2 becomes 1.5, and any other value
     * becomes 1.0. It then sets the language from AppPrefs.getTtsLanguage and speaks the word
     * "translate". Example: choosing Fast stores 2, reads it back, and previews at rate 1.5.
     */
    @SuppressWarnings("deprecation")
    private void speakSample(int speedValue) {
        try {
            if (speedValue == 0) {
                tts.setSpeechRate(0.5f);
            } else if (speedValue == 1) {
                tts.setSpeechRate(1f);
            } else if (speedValue == 2) {
                tts.setSpeechRate(1.5f);
            } else {
                tts.setSpeechRate(1f);
            }
            try {
                // new Locale(String) treats the stored value as a language code. If the engine
                // reports missing data or no support, English is used instead.
                int result = tts.setLanguage(new Locale(AppPrefs.getTtsLanguage(this)));
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.d("xxxx", "TextToSpeech is not supported this Language");
                    tts.setLanguage(Locale.ENGLISH);
                }
                try {
                    // Both branches use QUEUE_FLUSH, which drops anything still queued; the
                    // speaking branch also calls stop first.
                    if (tts.isSpeaking()) {
                        tts.stop();
                        tts.speak("translate", TextToSpeech.QUEUE_FLUSH, null);
                    } else {
                        tts.speak("translate", TextToSpeech.QUEUE_FLUSH, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("xxxxxxx", "error: speakTextToSpeech");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initMoreGames() {
        moreGameLayout = findViewById(R.id.lnMoregame);
        moreGameButton = findViewById(R.id.tvMoreGame);
        hideMoreGameButton = findViewById(R.id.tvHideMoreGame);

        moreGameList = findViewById(R.id.rvListMoregame);
        moreGameList.setHasFixedSize(true);
        // Three games per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        moreGameList.setLayoutManager(layoutManager);
        moreGameList.setNestedScrollingEnabled(false);

        // The stored string "false" hides the whole section. Any other value is parsed as a JSON
        // array of objects, each of which must have name, pathImage, packageName, stateInstall and
        // isLive. A missing key or bad JSON throws, the exception is printed, and no adapter is
        // set.
        if (!AppPrefs.getMoreGame(this).equals("false")) {
            try {
                moreGameItems = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(AppPrefs.getMoreGame(this));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    MoreGameItem moreGameModel = new MoreGameItem();
                    // The id is the item's index in the array. Example: two objects get ids 0 and
                    // 1.
                    moreGameModel.setId(i);
                    moreGameModel.setTitle(jsonObject.getString("name"));
                    moreGameModel.setPathImage(jsonObject.getString("pathImage"));
                    moreGameModel.setPackageName(jsonObject.getString("packageName"));
                    moreGameModel.setStateInstall(jsonObject.getString("stateInstall"));
                    moreGameModel.setLive(jsonObject.getBoolean("isLive"));
                    moreGameItems.add(moreGameModel);
                }
                // An empty array such as "[]" hides the section.
                if (moreGameItems != null && moreGameItems.size() > 0) {
                    moreGameAdapter = new MoreGameAdapter(moreGameItems, this, false);
                    moreGameList.setAdapter(moreGameAdapter);
                } else {
                    moreGameLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            moreGameLayout.setVisibility(View.GONE);
        }
        hideMoreGameButton.setVisibility(View.VISIBLE);
        moreGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openDeveloperPage(SettingActivity.this, getString(R.string.PLAY_STORE_DEV_NAME));
            }
        });
        // Compares the button's text with "hide" ignoring case. "Hide" collapses the grid and
        // relabels the button "Expand"; any other text shows the grid and relabels it "Hide".
        hideMoreGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hideMoreGameButton.getText().toString().toLowerCase().equals("hide")) {
                    moreGameList.setVisibility(View.GONE);
                    hideMoreGameButton.setText("Expand");
                } else {
                    moreGameList.setVisibility(View.VISIBLE);
                    hideMoreGameButton.setText("Hide");
                }
            }
        });
    }

    private void setupViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(R.string.action_setting);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        autoSpeakSwitch = findViewById(R.id.swAutoSpeakSetting);
        bugSwitch = findViewById(R.id.swBugSetting);
        liveTranslateSwitch = findViewById(R.id.swLiveTranslateSetting);

        unlockText = findViewById(R.id.tvUnlockSetting);
        speedText = findViewById(R.id.tvTypeSpeedSetting);
        tutorialLayout = findViewById(R.id.lnTutorialSetting);
        tryInChromeButton = findViewById(R.id.btTryInChormeSetting);
        soundHelpLayout = findViewById(R.id.imgSoundHelpSetting);
        recommendLayout = findViewById(R.id.lnRecommend);

        // Runs before the listeners below are attached, so its setChecked calls neither save prefs
        // nor start the service.
        refreshSettings();

        soundHelpLayout.setOnClickListener(this);
        recommendLayout.setOnClickListener(this);
        tryInChromeButton.setOnClickListener(this);
        unlockText.setOnClickListener(this);
        bugSwitch.setChecked(AppPrefs.isBugReportEnabled(this));
        // A click listener rather than a checked-change listener, so only user taps save the pref
        // and programmatic setChecked calls do not.
        bugSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppPrefs.setBugReportEnabled(SettingActivity.this, bugSwitch.isChecked());
            }
        });

        // refreshSettings then re-checks the switch with the same value. Because setChecked
        // notifies only on an actual state change, this does not loop.
        autoSpeakSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AppPrefs.setAutoSpeak(SettingActivity.this, b);
                refreshSettings();
            }
        });

        liveTranslateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Without overlay permission the toggle saves nothing. Turning it on opens, on
                // API 23 and later, the system overlay permission screen with request code 156,
                // which onActivityResult handles; turning it off (as refreshSettings does after a
                // denial) asks nothing. Below API 23, onCreate has already set overlayPermitted
                // to true.
                if (overlayPermitted) {
                    AppPrefs.setLiveTranslate(SettingActivity.this, b);
                    if (AppPrefs.isLiveTranslate(SettingActivity.this)) {
                        // On API 26 and later a background start must go through
                        // startForegroundService, and the platform then requires the service to
                        // call startForeground.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(new Intent(SettingActivity.this, LiveTranslateService.class));
                        } else {
                            startService(new Intent(SettingActivity.this, LiveTranslateService.class));
                        }
                        // The tutorial panel is shown while live translate is on and hidden when
                        // it is off.
                        if (tutorialLayout.getVisibility() == View.GONE) {
                            tutorialLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        stopService(new Intent(SettingActivity.this, LiveTranslateService.class));
                        if (tutorialLayout.getVisibility() == View.VISIBLE) {
                            tutorialLayout.setVisibility(View.GONE);
                        }
                    }
                    // Re-applies VIP visibility and re-checks the switch from the value just
                    // saved.
                    refreshSettings();
                } else if (b) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 156);
                    }
                }
            }
        });
    }

    /**
     * VIP users see the live-translate switch and not the unlock text; other users see the
     * reverse. Speed 0 shows speed_1, 1 shows speed_2, and any other value shows speed_3. It is
     * called from setupViews, from the switch listeners and from onActivityResult.
     */
    private void refreshSettings() {
        if (AppPrefs.isVip(this)) {
            unlockText.setVisibility(View.GONE);
            liveTranslateSwitch.setVisibility(View.VISIBLE);
        } else {
            unlockText.setVisibility(View.VISIBLE);
            liveTranslateSwitch.setVisibility(View.GONE);
        }

        if (AppPrefs.isAutoSpeak(this)) {
            autoSpeakSwitch.setChecked(true);
        } else {
            autoSpeakSwitch.setChecked(false);
        }

        if (AppPrefs.getSpeakSpeed(this) == 0) {
            speedText.setText(R.string.speed_1);
        } else if (AppPrefs.getSpeakSpeed(this) == 1) {
            speedText.setText(R.string.speed_2);
        } else {
            speedText.setText(R.string.speed_3);
        }

        if (AppPrefs.isLiveTranslate(this)) {
            liveTranslateSwitch.setChecked(true);
        } else {
            liveTranslateSwitch.setChecked(false);
        }
    }

    /**
     * The popup is anchored to soundHelpLayout. Each item stores a speed from 0 to 2, reads it
     * back for the spoken preview, and sets the label directly without calling refreshSettings.
     */
    private void showSpeedMenu() {
        PopupMenu popupMenu = new PopupMenu(this, soundHelpLayout);
        popupMenu.getMenuInflater().inflate(R.menu.popup_speed, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @SuppressLint("MissingPermission")
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_slow: {
                        AppPrefs.setSpeakSpeed(SettingActivity.this, 0);
                        speakSample(AppPrefs.getSpeakSpeed(SettingActivity.this));
                        speedText.setText(R.string.speed_1);
                        break;
                    }
                    case R.id.menu_normal: {
                        AppPrefs.setSpeakSpeed(SettingActivity.this, 1);
                        speakSample(AppPrefs.getSpeakSpeed(SettingActivity.this));
                        speedText.setText(R.string.speed_2);
                        break;
                    }
                    case R.id.menu_fast: {
                        AppPrefs.setSpeakSpeed(SettingActivity.this, 2);
                        speakSample(AppPrefs.getSpeakSpeed(SettingActivity.this));
                        speedText.setText(R.string.speed_3);
                        break;
                    }
                }
                // Returns true for every item, including any that no case matches.
                return true;
            }
        });

        popupMenu.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the overlay request sent by the live-translate switch. The rechecked
        // permission is saved as the live-translate pref, so granting it turns the feature on and
        // denying it stores false. refreshSettings then sets the switch to match.
        if (requestCode == 156) {
            // The request is only sent on API 23 and later, where Settings.canDrawOverlays exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                overlayPermitted = Settings.canDrawOverlays(this);
                AppPrefs.setLiveTranslate(this, overlayPermitted);
                if (AppPrefs.isLiveTranslate(this)) {
                    startService(new Intent(SettingActivity.this, LiveTranslateService.class));
                    if (tutorialLayout.getVisibility() == View.GONE) {
                        tutorialLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    stopService(new Intent(SettingActivity.this, LiveTranslateService.class));
                }
                refreshSettings();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btTryInChormeSetting: {
                try {
                    // Opens the LINK_POLICY URL with ACTION_VIEW; if no app handles it, the
                    // exception is caught and printed.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.LINK_POLICY))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.imgSoundHelpSetting: {
                showSpeedMenu();
                break;
            }
            case R.id.tvUnlockSetting: {
                try {
                    Intent vipIntent = new Intent(this, VipActivity.class);
                    // Passes the boolean extra "id" as true to VipActivity.
                    vipIntent.putExtra("id", true);
                    startActivity(vipIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.lnRecommend: {
                AppUtils.recommendApp(this);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);
        AppUtils.setStatusBarColor(this, R.color.status_bar);
        try {
            AdHelper.loadNativeAd(findViewById(R.id.lnNative), this, false);
            AdHelper.loadSmallNativeAd(findViewById(R.id.lnNative1), this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Settings.canDrawOverlays exists only from API 23; below that the check is treated as
        // passed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            overlayPermitted = Settings.canDrawOverlays(this);
        } else {
            overlayPermitted = true;
        }

        // Without permission, the stored live-translate pref is cleared before setupViews reads
        // it, so the switch starts off whatever the pref held before.
        if (!overlayPermitted) {
            AppPrefs.setLiveTranslate(this, overlayPermitted);
        }

        setupViews();
        initMoreGames();
        // The activity is its own init listener, and onInit ignores the status.
        tts = new TextToSpeech(this, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the speech engine created in onCreate.
        tts.shutdown();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        // Returns false for every item, home included.
        return false;
    }

    @Override
    public void onInit(int status) {

    }
}
