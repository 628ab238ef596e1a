/*
 * Process-wide holder for one JSONObject that setConfig replaces whole. Both accessors lock the
 * instance, so a reader gets either the old object or the new one.
 */
package com.allelix.translator.adapter;

import org.json.JSONObject;

/**
 * Holds the remote settings fetched by SettingLevelWork; empty until the first fetch.
 */
public class SettingConfigs {
    private static SettingConfigs instance;
    private JSONObject config = new JSONObject();

    /**
     * Created lazily on the first call; the static lock keeps two threads from each making an
     * instance.
     */
    public static synchronized SettingConfigs getInstance() {
        if (instance == null) {
            instance = new SettingConfigs();
        }
        return instance;
    }

    public synchronized JSONObject getConfig() {
        return config;
    }

    public synchronized void setConfig(JSONObject config) {
        this.config = config;
    }
}
