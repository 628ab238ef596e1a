/*
 * Both buttons share one click handler, which updates the rate counter in AppPrefs, sends the exit
 * broadcast when asked and always finishes the prompt.
 */
package com.allelix.translator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.allelix.translator.R;
import com.allelix.translator.util.AppPrefs;
import com.allelix.translator.util.AppUtils;

/**
 * Asks for a store rating. Rating sets the rate state to 4 (never asked again); declining counts
 * up by one. Opened on exit ("isExit"), it also closes MainActivity.
 */
public class RateAppActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_app);
        findViewById(R.id.btRateNow).setOnClickListener(this);
        findViewById(R.id.btNoThanks).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btRateNow) {
            AppPrefs.setRateState(this, 4);
            // The rating already counts as given because state 4 was stored before this call; a
            // store intent that throws is only printed.
            try {
                AppUtils.openPlayStore(this, getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Declining from state n stores n+1, so 0 becomes 1; no cap is applied here.
            AppPrefs.setRateState(this, AppPrefs.getRateState(this) + 1);
        }
        // The extra defaults to false, so a prompt not opened on exit only finishes itself.
        if (getIntent().getBooleanExtra("isExit", false)) {
            sendBroadcast(new Intent("exitFromRateApp"));
        }
        finish();
    }
}
