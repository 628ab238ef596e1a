/*
 * Builds the discovery screen: an upgrade link that opens VipActivity, a native ad slot, and a
 * three-column grid of other games parsed from a JSON string kept in AppPrefs. onCreateView
 * inflates the layout and passes the root to each setup method, which look up their views and keep
 * them in fields that the click listeners read later. The games section is hidden when the stored
 * value is "false" or parses to an empty array. A text toggle collapses and expands the games
 * list.
 */
package com.allelix.translator.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allelix.translator.R;
import com.allelix.translator.activity.VipActivity;
import com.allelix.translator.adapter.MoreGameAdapter;
import com.allelix.translator.adapter.MoreGameItem;
import com.allelix.translator.util.AdHelper;
import com.allelix.translator.util.AppPrefs;
import com.allelix.translator.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoveryFragment extends Fragment {
    TextView upgradeText, moreGameText, hideMoreGameText, likeMoreGameText;
    LinearLayout moreGameLayout;
    MoreGameAdapter adapter;
    ArrayList<MoreGameItem> gameItems;
    RecyclerView moreGameList;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_discovery, container, false);
        setupUpgradeButton(root);
        setupMoreGame(root);
        // Any exception from ad loading is caught, so the fragment still returns its inflated view
        // without an ad.
        try {
            LinearLayout lnNative = root.findViewById(R.id.lnNative);
            AdHelper.loadNativeAd(lnNative, getActivity(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root;
    }

    private void setupMoreGame(View root) {
        moreGameLayout = root.findViewById(R.id.lnMoregame);
        moreGameText = root.findViewById(R.id.tvMoreGame);
        hideMoreGameText = root.findViewById(R.id.tvHideMoreGame);
        moreGameList = root.findViewById(R.id.rvListMoregame);
        likeMoreGameText = root.findViewById(R.id.tvLikeMoregame);

        // The grid's size does not depend on its contents, and nested scrolling is off, so it
        // scrolls with its parent instead of on its own.
        moreGameList.setHasFixedSize(true);
        RecyclerView.LayoutManager manager = new GridLayoutManager(getActivity(), 3);

        moreGameList.setLayoutManager(manager);
        moreGameList.setNestedScrollingEnabled(false);

        // "false" means no more-game list is stored
        if (!AppPrefs.getMoreGame(getActivity()).equals("false")) {
            try {
                gameItems = new ArrayList<>();
                // The stored string must be a JSON array of objects, each with name, pathImage,
                // packageName, stateInstall and isLive. A missing or mistyped key throws, and the
                // catch below stops the loop with no adapter set, while the section stays visible.
                JSONArray jsonArray = new JSONArray(AppPrefs.getMoreGame(getActivity()));
                for (int i = 0; i < jsonArray.length();i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    MoreGameItem item = new MoreGameItem();
                    // The id is the item's position in the array, so the third entry gets id 2.
                    item.setId(i);
                    item.setTitle(json.getString("name"));
                    item.setPathImage(json.getString("pathImage"));
                    item.setPackageName(json.getString("packageName"));
                    item.setStateInstall(json.getString("stateInstall"));
                    item.setLive(json.getBoolean("isLive"));
                    gameItems.add(item);
                }
                // A stored "[]" parses to zero items, so this branch hides the whole section, just
                // as the "false" case does.
                if (gameItems != null && gameItems.size() > 0) {
                    adapter = new MoreGameAdapter(gameItems, getActivity(), false);
                    moreGameList.setAdapter(adapter);
                } else {
                    moreGameLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            moreGameLayout.setVisibility(View.GONE);
        }
        // The toggle is shown and the "like" label hidden in every case, including when the
        // section itself was hidden above.
        hideMoreGameText.setVisibility(View.VISIBLE);
        likeMoreGameText.setVisibility(View.GONE);
        moreGameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openDeveloperPage(getActivity(), getString(R.string.PLAY_STORE_DEV_NAME));
            }
        });
        hideMoreGameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state is read from the label itself. "Hide" in any letter case collapses the
                // list and relabels it "Expand". Any other text, including the layout's initial
                // text if it differs, expands the list and sets "Hide".
                if (hideMoreGameText.getText().toString().toLowerCase().equals("hide")) {
                    moreGameList.setVisibility(View.GONE);
                    hideMoreGameText.setText("Expand");
                } else {
                    moreGameList.setVisibility(View.VISIBLE);
                    hideMoreGameText.setText("Hide");
                }
            }
        });
    }

    private void setupUpgradeButton(View root) {
        upgradeText = root.findViewById(R.id.tvUpgradeNowMain);
        upgradeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getActivity(), VipActivity.class);
                    // VipActivity is started with a boolean extra "id" set to true; a failure to
                    // start it is caught and printed.
                    intent.putExtra("id", true);
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
}
