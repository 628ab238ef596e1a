/*
 * Inflates the floating layout in onCreate, wires its Translate and Close buttons, and adds it to
 * the window manager; onDestroy removes it again. A Translate tap builds the request from the
 * stored source and target languages, downloads on a new thread, and posts the parsed text back to
 * the main thread. The static isRunning flag is true from onCreate to onDestroy.
 */
package com.allelix.translator.transfloating;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.allelix.translator.R;
import com.allelix.translator.fragment.TranslateFragment;
import com.allelix.translator.util.AppPrefs;

import org.json.JSONArray;

import java.net.URLEncoder;

/**
 * A floating window over other apps: type text, tap Translate, and the translation into the
 * chosen target language appears below. Uses the same request as TranslateFragment.
 */
public class FloatingTransService extends Service {
    public static boolean isRunning = false;
    private WindowManager windowManager;
    private View floatingView;

    /** Overlay window parameters: wrap content, top end corner, with the given flags. */
    static WindowManager.LayoutParams overlayParams(int flags) {
        // TYPE_APPLICATION_OVERLAY is required from Android O on; older versions use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type, flags, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.END;
        return params;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        // The parent is null because the view goes straight into the window manager rather than
        // into a layout.
        floatingView = LayoutInflater.from(this).inflate(R.layout.floating_translate, null);
        final EditText inputText = floatingView.findViewById(R.id.edFloatInput);
        final TextView resultText = floatingView.findViewById(R.id.tvFloatResult);
        floatingView.findViewById(R.id.btFloatTranslate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                translate(inputText.getText().toString(), resultText);
            }
        });
        floatingView.findViewById(R.id.btFloatClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stopSelf leads to onDestroy, which takes the window down.
                stopSelf();
            }
        });
        try {
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            // Focusable so the keyboard can type into it; touches outside still reach other apps.
            windowManager.addView(floatingView, overlayParams(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL));
        } catch (Exception e) {
            e.printStackTrace();
            // Set to null so onDestroy does not remove a view that was never added, for example
            // when overlay permission is missing.
            floatingView = null;
        }
    }

    /** Fetches the translation off the main thread and shows it in resultText. */
    private void translate(String text, final TextView resultText) {
        // Blank input, including spaces only, sends no request and leaves the old result on
        // screen.
        if (text.trim().isEmpty()) {
            return;
        }
        try {
            // Only the text is URL-encoded; the language codes go in as stored. For "hi there" the
            // q value becomes hi+there.
            final String url = AppPrefs.getTranslateUrl(this) + "?client=gtx&sl=" + AppPrefs.getSourceLanguage(this)
                    + "&tl=" + AppPrefs.getTargetLanguage(this) + "&dt=t&ie=UTF-8&oe=UTF-8&q=" + URLEncoder.encode(text, "UTF-8");
            // Views may only be touched on the main thread, so the reply comes back through a
            // handler on the main looper.
            final Handler handler = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The result goes to parse unchanged; anything that is not the expected array
                    // ends up showing the connection message.
                    final String body = TranslateFragment.fetchJson(url);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultText.setText(parse(body));
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Concatenates element [0][i][0] of the reply, or returns the error text. */
    private String parse(String body) {
        try {
            // The first element lists the segments, and each segment's first item is translated
            // text. For example [[["Hola ","Hi "],["mundo","world"]]] gives "Hola mundo".
            JSONArray segments = new JSONArray(body).getJSONArray(0);
            String result = "";
            for (int i = 0; i < segments.length(); i++) {
                result += segments.getJSONArray(i).getString(0);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while parsing, including a null body, shows this message in place of a
            // translation.
            return getString(R.string.check_connect_internet);
        }
    }

    @Override
    public void onDestroy() {
        if (floatingView != null) {
            windowManager.removeView(floatingView);
        }
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
