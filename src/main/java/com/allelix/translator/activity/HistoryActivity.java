/*
 * Shows saved history or favorite records in a HistoryAdapter with a search filter, and opens
 * DeleteHistoryActivity from the menu. onCreate reads the mode from the "id" extra into the static
 * isHistoryMode before setupToolbar uses it for the title; records are loaded not there but in
 * onResume, so HistoryLoadTask runs on first display and again on each return, such as after the
 * delete screen. The load task shows a progress dialog, reads records in the background, sets the
 * adapter, then re-applies any query by rewriting the search text, which fires the same watcher
 * that filters on typing. Back and the up button first clear a query, then close the screen.
 */
package com.allelix.translator.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allelix.translator.R;
import com.allelix.translator.adapter.HistoryAdapter;
import com.allelix.translator.storage.WordDatabase;
import com.allelix.translator.model.HistoryItem;
import com.allelix.translator.util.AdHelper;
import com.allelix.translator.util.AppUtils;

import java.util.ArrayList;

/**
 * HistoryActivity Class
 */
public class HistoryActivity extends AppCompatActivity implements View.OnClickListener {

    RecyclerView recyclerView;
    LinearLayout emptyLayout;
    WordDatabase database;
    ArrayList<HistoryItem> historyList;
    HistoryAdapter adapter;
    Toolbar toolbar;
    EditText searchEditText;
    /**
     * A separate static field from DeleteHistoryActivity's; the two screens share the mode only
     * through the "id" extra. true selects loadItems(0) and the "History" title, false selects
     * loadItems(1) and "Favorite".
     */
    public static boolean isHistoryMode = false;
    /**
     * Created for each load in onPreExecute and dismissed in onPostExecute.
     */
    ProgressDialog progressDialog;

    @Override
    public void onBackPressed() {
        // The system back key follows the same clear-then-close rule as the toolbar's up button.
        handleBack();
    }

    /**
     * Sets up the layout, status bar color, database and mode, then the toolbar and search.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        AppUtils.setStatusBarColor(this, R.color.status_bar);
        try {
            database = new WordDatabase(this);

            // With no extra the mode from an earlier launch stays, since the field is static.
            if (getIntent().hasExtra("id")) {
                isHistoryMode = getIntent().getBooleanExtra("id", true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must follow reading the mode, because setupToolbar picks the title from it.
        setupToolbar();
        setupSearch();
    }

    /**
     * Sets the toolbar with a back button and title, and binds the views.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (isHistoryMode) {
            getSupportActionBar().setTitle("History");
        } else {
            getSupportActionBar().setTitle("Favorite");
        }


        emptyLayout = findViewById(R.id.lnNothingHistory);
        searchEditText = findViewById(R.id.edtSearchHistory);
        recyclerView = findViewById(R.id.rvHistory);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        emptyLayout.setVisibility(View.GONE);
        // onClick has an empty body, so tapping the empty view does nothing.
        emptyLayout.setOnClickListener(this);
    }

    /**
     * Filters the HistoryItem list by the search text and shows it in the HistoryAdapter.
     */
    private void setupSearch() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try {
                    Log.d("myLog", "onTextChanged");

                    // Each edit reloads everything, so a shorter query restores items that a
                    // longer one removed.
                    if (isHistoryMode) {
                        historyList = database.loadItems(0);
                    } else {
                        historyList = database.loadItems(1);
                    }

                    if (historyList != null) {

                        if (historyList.size() > 0) {
                            // Backward iteration keeps unvisited indices valid during removal.
                            // Example: the query "Hello " becomes "hello"; an item whose target is
                            // "hello world" stays, one whose texts are "cat" and "gato" is
                            // dropped.
                            for (int i = historyList.size() - 1; i >= 0; i--) {
                                if (!historyList.get(i).getSourceText().trim().toLowerCase().contains(s.toString().trim().toLowerCase()) && !historyList.get(i).getTargetText().trim().toLowerCase().contains(s.toString().toLowerCase().trim())) {
                                    historyList.remove(i);
                                }
                            }
                            // Built only with at least one match; with none, the earlier adapter
                            // and its rows stay on screen.
                            adapter = new HistoryAdapter(historyList, HistoryActivity.this, isHistoryMode);
                            recyclerView.setAdapter(adapter);
                        }
                        // false means a zero count leaves the empty view as it was and loads no
                        // ad.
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
            handleBack();
        }
        if (item.getItemId() == R.id.menu_delete) {
            // Passes the current mode as "id" so the delete screen loads the same list; onResume
            // reloads this one when the user returns.
            Intent intent = new Intent(this, DeleteHistoryActivity.class);
            if (isHistoryMode) {
                intent.putExtra("id", true);
            } else {
                intent.putExtra("id", false);
            }
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_delete, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    /**
     * Reloads the list each time the screen is shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so deletions made on the
        // delete screen appear on return.
        new HistoryLoadTask().execute();
    }

    /**
     * Class to load history items into the list
     */
    class HistoryLoadTask extends AsyncTask<Void, Void, ArrayList<HistoryItem>> {
        @Override
        protected ArrayList<HistoryItem> doInBackground(Void... params) {
            ArrayList<HistoryItem> items = new ArrayList<>();
            if (isHistoryMode) {
                items = database.loadItems(0);
            } else {
                items = database.loadItems(1);
            }

            return items;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Shown on the UI thread before doInBackground starts; a failure to show it is
                // only logged and the load continues.
                progressDialog = new ProgressDialog(HistoryActivity.this);
                progressDialog.setIcon(R.drawable.icon);
                progressDialog.setTitle("Loading data");
                progressDialog.setMessage("Please wait...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<HistoryItem> items) {
            super.onPostExecute(items);

            try {
                // Runs on the UI thread with the unfiltered records, so the list briefly holds
                // every item before any query is re-applied below.
                historyList = items;
                adapter = new HistoryAdapter(historyList, HistoryActivity.this, isHistoryMode);
                recyclerView.setAdapter(adapter);

                showContent(historyList.size(), true);
                // A query still in the search box is applied again, as typing it would.
                if (searchEditText.length() > 0) {
                    // Setting the same text fires onTextChanged, which reloads and filters;
                    // setSelection then puts the cursor after the last character.
                    searchEditText.setText(searchEditText.getText());
                    searchEditText.setSelection(searchEditText.length());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // In its own try so the dialog is dismissed even when showing the list failed.
            try {
                // The isShowing check skips dismissal when the dialog never appeared.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Shows the empty view or the content depending on the list size, loading an ad when requested.
     */
    private void showContent(int size, boolean fromLoadTask) {

        try {
            Log.d("myLog", "showContentHistory");
            // A size of 0 with fromLoadTask shows the empty view and loads an ad into lnNative1.
            // Otherwise the empty view is hidden, and with fromLoadTask an ad is loaded into
            // lnNative.
            if (size == 0) {
                // show empty view
                if (fromLoadTask) {
                    // Only the load task shows the empty view; a search with no matches leaves it
                    // hidden or shown as before.
                    emptyLayout.setVisibility(View.VISIBLE);
                    try {
                        AdHelper.loadNativeAd(findViewById(R.id.lnNative1), this, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                //show content
                emptyLayout.setVisibility(View.GONE);
                if (fromLoadTask) {
                    try {
                        AdHelper.loadNativeAd(findViewById(R.id.lnNative), this, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears the search text if any, otherwise closes the screen.
     */
    private void handleBack() {

        // An empty query closes the screen; otherwise clearing the text fires the watcher with "",
        // which every text contains, so the full list returns. Example: back with query "ca" shows
        // the full list, and a second back finishes.
        if (searchEditText.getText().toString().equals("")) {
            finish();
        } else {
            searchEditText.setText("");
        }
    }
}
