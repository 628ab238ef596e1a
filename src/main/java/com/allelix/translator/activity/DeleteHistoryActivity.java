/*
 * Lists the saved history or favorite records in a DeleteHistoryAdapter so they can be selected
 * and removed. onCreate reads the mode from the "id" extra into the static isHistoryMode, binds
 * the views, attaches the search watcher and starts DeleteHistoryLoadTask, which reads records on
 * a background thread and hands them to a new adapter on the UI thread. Each search edit reloads
 * the records from WordDatabase and filters them, replacing historyList and the adapter that the
 * delete and select-all buttons act on. showContent switches between the list and the empty view
 * and loads native ads.
 */
package com.allelix.translator.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allelix.translator.R;
import com.allelix.translator.adapter.DeleteHistoryAdapter;
import com.allelix.translator.storage.WordDatabase;
import com.allelix.translator.model.HistoryItem;
import com.allelix.translator.util.AdHelper;
import com.allelix.translator.util.AppUtils;

import java.util.ArrayList;

/**
 * Screen for deleting history or favorite records loaded from the database.
 */
public class DeleteHistoryActivity extends AppCompatActivity implements View.OnClickListener {

    RecyclerView recyclerView;
    WordDatabase database;
    /**
     * Reassigned by each load and each search rather than updated in place; the adapter built next
     * receives that same list object.
     */
    ArrayList<HistoryItem> historyList;
    /**
     * Null until the load task finishes or a search yields at least one match; onClick checks for
     * that before using it.
     */
    DeleteHistoryAdapter adapter;
    Toolbar toolbar;
    LinearLayout emptyLayout;
    EditText searchEditText;
    ImageView deleteButton, selectDeleteButton;
    /**
     * Static, so the value outlives this screen and is shared by every instance; a launch without
     * an "id" extra keeps the mode from the previous launch. true selects loadItems(0), false
     * selects loadItems(1).
     */
    public static boolean isHistoryMode = false;

    /**
     * Sets up the layout, status bar color, ad, database and views, then loads the records.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_record);
        AppUtils.setStatusBarColor(this, R.color.status_bar);
        // Ad failures are only logged so the screen still opens.
        try {
            AdHelper.loadNativeAd(findViewById(R.id.lnNative), this, true);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Must exist before the load task and the search watcher, since both read records through
        // it.
        database = new WordDatabase(this);

        try {
            // getBooleanExtra falls back to true only when the extra is present but not a boolean;
            // with no extra this check leaves the current mode untouched.
            if (getIntent().hasExtra("id")) {
                isHistoryMode = getIntent().getBooleanExtra("id", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        setupViews();
        setupSearch();
        // Started last so the mode and the views it uses are already set.
        new DeleteHistoryLoadTask().execute();//AsyncTask to load data.
    }

    /**
     * Sets the toolbar with a back button and binds the views.
     */
    private void setupViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        emptyLayout = findViewById(R.id.lnNothingHistory);
        searchEditText = findViewById(R.id.edtSearchHistory);
        deleteButton = findViewById(R.id.imgDelete);
        selectDeleteButton = findViewById(R.id.imgSelectDelete);
        recyclerView = findViewById(R.id.rvHistory);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        emptyLayout.setVisibility(View.GONE);
        emptyLayout.setOnClickListener(this);
        selectDeleteButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    /**
     * Filters the HistoryItem list by the search text and shows it in the DeleteHistoryAdapter.
     */
    private void setupSearch() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {

                    // Each edit reloads the full set, so deleting characters from the query brings
                    // back items that a longer query had removed.
                    if (isHistoryMode) {
                        historyList = database.loadItems(0);
                    } else {
                        historyList = database.loadItems(1);
                    }

                    if (historyList != null) {

                        if (historyList.size() > 0) {
                            // Walking backward keeps the indices still to be visited valid while
                            // items are removed. Example: query " Cat" becomes "cat"; an item with
                            // source "Black Cat" stays, one with texts "dog" and "perro" is
                            // dropped.
                            for (int i = historyList.size() - 1; i >= 0; i--) {
                                if (!historyList.get(i).getSourceText().trim().toLowerCase().contains(s.toString().trim().toLowerCase()) && !historyList.get(i).getTargetText().trim().toLowerCase().contains(s.toString().toLowerCase().trim())) {
                                    historyList.remove(i);
                                }
                            }
                            // Reached only with at least one match; with none, the previous
                            // adapter and its rows stay set.
                            adapter = new DeleteHistoryAdapter(historyList, DeleteHistoryActivity.this, isHistoryMode);
                            recyclerView.setAdapter(adapter);
                        }
                        // Passes false, so a zero count leaves the empty view's visibility
                        // unchanged and loads no ad.
                        showContent(historyList.size(), false);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * AsyncTask to background load the data.
     */
    class DeleteHistoryLoadTask extends AsyncTask<Void, Void, ArrayList<HistoryItem>> {
        @Override
        protected ArrayList<HistoryItem> doInBackground(Void... params) {
            // If loadItems throws, this empty list is returned.
            ArrayList<HistoryItem> items = new ArrayList<>();
            try {
                // Reads the static mode when the task runs, which onCreate set before starting it.
                if (isHistoryMode) {
                    items = database.loadItems(0);
                } else {
                    items = database.loadItems(1);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return items;
        }

        @Override
        protected void onPostExecute(ArrayList<HistoryItem> items) {
            super.onPostExecute(items);
            try {
                // Runs on the UI thread. A null result would throw at size() below, after the
                // adapter is set, and only be logged.
                historyList = items;
                adapter = new DeleteHistoryAdapter(historyList, DeleteHistoryActivity.this, isHistoryMode);
                recyclerView.setAdapter(adapter);
                showContent(historyList.size(), true);
                for (int i = 0; i < historyList.size(); i++) {
                    Log.d("myLog", historyList.get(i).toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Call to the Delete data and Select Delete.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Until the load task or a search has set the adapter there is nothing to act on.
        if (adapter == null) {
            return;
        }
        if (id == R.id.imgDelete) {
            // Both buttons act on the adapter's current rows, which after a search are only the
            // filtered matches.
            adapter.deleteSelected();
        } else if (id == R.id.imgSelectDelete) {
            adapter.toggleSelectAll();
        }
    }

    /**
     * Shows the empty view or the content depending on the list size, loading an ad when requested.
     */
    private void showContent(int size, boolean fromLoadTask) {
        // A size of 0 with fromLoadTask shows the empty view and loads an ad into lnNative1.
        // Otherwise the empty view is hidden, and with fromLoadTask an ad is loaded into
        // lnNative.
        if (size == 0) {
            // show empty view
            if (fromLoadTask) {
                // Only the load task shows the empty view; a search with no matches never does.
                emptyLayout.setVisibility(View.VISIBLE);
                try {
                    AdHelper.loadNativeAd(findViewById(R.id.lnNative1), this, false);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        } else {
            //show content
            emptyLayout.setVisibility(View.GONE);
            if (fromLoadTask) {
                try {
                    AdHelper.loadNativeAd(findViewById(R.id.lnNative), this, true);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        }
    }
}
