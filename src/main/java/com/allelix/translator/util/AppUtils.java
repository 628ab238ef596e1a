/*
 * Stateless static helpers that each turn a Context into one system call or intent. The store
 * helpers all build a market link through openStore, which does not catch
 * ActivityNotFoundException, so callers such as RateAppActivity wrap them; only sendFeedback
 * catches that error itself.
 */
package com.allelix.translator.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.allelix.translator.R;

/**
 * Small helpers shared by the screens: status bar, network check, sharing and store links.
 */
public class AppUtils {
    public static void setStatusBarColor(Activity activity, int colorRes) {
        // setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set. colorRes
        // is a resource id resolved here, not a color value.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network, info is null and the result is false; AdsGiftTest clears the
        // active network to reach that case.
        return info != null && info.isConnected();
    }

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser appears every time, even when only one app can share text.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.app_name), text));
        Toast.makeText(context, R.string.copied, Toast.LENGTH_SHORT).show();
    }

    public static void openPlayStore(Context context, String packageName) {
        // For package com.example.app, the market link ends in details?id=com.example.app.
        openStore(context, "details?id=" + packageName);
    }

    public static void openDeveloperPage(Context context, String devName) {
        // The pub: prefix limits the store search to that developer name, as AdsGiftTest expects.
        openStore(context, "search?q=pub:" + devName);
    }

    /** Opens this app's own store page. */
    public static void recommendApp(Context context) {
        openPlayStore(context, context.getPackageName());
    }

    public static void sendFeedback(Context context) {
        // The address comes from a string resource. Only the subject is filled in, and the body
        // stays empty.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void shareApp(Context context) {
        // The shared text is the share_app_text resource, a space, then the store web page for
        // this package.
        shareText(context, context.getString(R.string.share_app_text) + " https://play.google.com/store/apps/details?id=" + context.getPackageName());
    }

    /** Opens market://{query}. */
    private static void openStore(Context context, String query) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + query)));
    }
}
