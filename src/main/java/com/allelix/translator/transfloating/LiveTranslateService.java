/*
 * Starts as a foreground service with a low-importance notification. If drawing over other apps is
 * allowed, it then adds a non-focusable button window whose tap starts FloatingTransService;
 * onDestroy removes the button. isRunning follows the service's lifetime.
 */
package com.allelix.translator.transfloating;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;

import com.allelix.translator.R;

/**
 * Foreground service behind the live-translate setting. With overlay permission it floats a small
 * translate button over other apps that opens FloatingTransService.
 */
public class LiveTranslateService extends Service {
    public static boolean isRunning = false;
    private WindowManager windowManager;
    private ImageView floatingButton;

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        // Notification channels exist only from Android O; on older versions NotificationCompat
        // ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("live_translate",
                    getString(R.string.live_translate_channel), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        // Called in onCreate so the service is in the foreground before anything else runs. The
        // notification id must be non-zero, and 1 is used here.
        startForeground(1, new NotificationCompat.Builder(this, "live_translate")
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.live_translate_running))
                .build());
        // Before Android M the permission is granted at install, so nothing is checked. Without
        // permission the service still runs, showing only its notification.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
            try {
                windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                floatingButton = new ImageView(this);
                floatingButton.setImageResource(R.drawable.ic_translate_main);
                floatingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starting FloatingTransService while it runs only delivers another start
                        // command, so repeated taps do not stack windows.
                        startService(new Intent(LiveTranslateService.this, FloatingTransService.class));
                    }
                });
                windowManager.addView(floatingButton,
                        FloatingTransService.overlayParams(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE));
            } catch (Exception e) {
                e.printStackTrace();
                // Null marks that no button was added, so onDestroy skips removeView.
                floatingButton = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        if (floatingButton != null) {
            windowManager.removeView(floatingButton);
        }
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
