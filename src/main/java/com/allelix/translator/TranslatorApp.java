/*
 * Application class whose one job is to hand WorkManager a configuration with every option left at
 * its default, built anew on each call through Configuration.Provider.
 */
package com.allelix.translator;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

/**
 * Application that lets WorkManager initialise on demand with the default configuration.
 */
public class TranslatorApp extends Application implements Configuration.Provider {
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
