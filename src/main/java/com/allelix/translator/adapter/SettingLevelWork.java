/*
 * WorkManager job that downloads the settings address from AppPrefs with
 * TranslateFragment.fetchJson on WorkManager's background thread, then stores the parsed object in
 * the SettingConfigs singleton.
 */
package com.allelix.translator.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.allelix.translator.fragment.TranslateFragment;
import com.allelix.translator.util.AppPrefs;

import org.json.JSONObject;

/**
 * Fetches the remote settings JSON into SettingConfigs; retries when the reply is not a JSON
 * object (no network, error status).
 */
public class SettingLevelWork extends Worker {
    public SettingLevelWork(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            String body = TranslateFragment.fetchJson(AppPrefs.getSettingsUrl(getApplicationContext()));
            // A reply that does not parse throws here, so the previous config stays in place and
            // WorkManager runs the job again under its backoff policy.
            SettingConfigs.getInstance().setConfig(new JSONObject(body));
            return Result.success();
        } catch (Exception e) {
            e.printStackTrace();
            return Result.retry();
        }
    }
}
