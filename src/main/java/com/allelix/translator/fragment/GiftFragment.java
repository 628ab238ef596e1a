/*
 * Shows the user's gem balance and offers two actions: spending 1000 gems to become VIP, or
 * broadcasting a "gift" request. The balance label is read from AppPrefs on creation and re-read
 * whenever a "gems" broadcast arrives. The receiver is registered on the activity in onCreateView
 * and unregistered in onDestroyView, so one registration spans each view's lifetime.
 */
package com.allelix.translator.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.allelix.translator.R;
import com.allelix.translator.activity.SplashActivity;
import com.allelix.translator.util.AdHelper;
import com.allelix.translator.util.AppPrefs;

public class GiftFragment extends Fragment implements View.OnClickListener {
    Button buyNowButton, watchNowButton;
    ImageView giftImage;
    TextView gemsText;
    BroadcastReceiver gemsReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_gift, container, false);
        LinearLayout lnNative = root.findViewById(R.id.lnNative);
        AdHelper.loadNativeAd(lnNative, getActivity(), true);
        setupViews(root);
        setupGemsReceiver();
        return root;
    }

    private void setupViews(View root) {
        buyNowButton = root.findViewById(R.id.btBuyNowGift);
        watchNowButton = root.findViewById(R.id.btWatchNowGift);
        gemsText = root.findViewById(R.id.tvGemsGift);
        giftImage = root.findViewById(R.id.img);

        watchNowButton.setOnClickListener(this);
        buyNowButton.setOnClickListener(this);
    }

    private void setupGemsReceiver() {
        gemsText.setText(AppPrefs.getGems(getActivity()) + "");
        gemsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The intent's contents are ignored. The broadcast only signals that the stored
                // balance changed, and the label re-reads it from AppPrefs.
                gemsText.setText(AppPrefs.getGems(getActivity()) + "");
            }
        };

        IntentFilter filter = new IntentFilter("gems");
        // Registered on the activity for each view, so onDestroyView must unregister from the same
        // activity.
        getActivity().registerReceiver(gemsReceiver, filter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btBuyNowGift:
                buyUpgrade();
                break;
            case R.id.btWatchNowGift:
                // Nothing here changes gems. The label updates only when some receiver of "gift"
                // later sends a "gems" broadcast.
                getActivity().sendBroadcast(new Intent("gift"));
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (gemsReceiver != null)
            getActivity().unregisterReceiver(gemsReceiver);
    }

    private void buyUpgrade() {
        // The upgrade costs 1000 gems. With 1500 gems the user keeps 500 and gets both the VIP and
        // upgraded flags; with 999 the user gets only the toast.
        if (AppPrefs.getGems(getActivity()) < 1000) {
            Toast.makeText(getActivity(), "You don't have enough gems to purchase this upgrade!", Toast.LENGTH_SHORT).show();
        } else {
            AppPrefs.setGems(getActivity(), AppPrefs.getGems(getActivity()) - 1000);
            AppPrefs.setVip(getActivity(), true);
            AppPrefs.setUpgraded(getActivity(), true);
            Toast.makeText(getActivity(), "Upgrade to a Vip success!!!", Toast.LENGTH_LONG).show();

            Intent mStartActivity = new Intent(getActivity(), SplashActivity.class);
            // NEW_TASK with CLEAR_TASK discards the current activity stack, so the app restarts
            // from SplashActivity and reads the new VIP state.
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mStartActivity);
        }
    }
}
