/*
 * Shows languages with flags and lets a tap set the source or target language, keeping LanguageDb
 * rows, AppPrefs and the ticks in step. Every bind reads the static
 * SelectLanguageActivity.fromLanguageSelected, so the same list shows source ticks or target ticks
 * depending on that flag's value at bind time. A tap clears the old mark in the list and marks the
 * tapped row. It then saves the language code, writes both rows to the database and rebinds
 * everything.
 */
package com.allelix.translator.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allelix.translator.R;
import com.allelix.translator.activity.SelectLanguageActivity;
import com.allelix.translator.model.LanguageItem;
import com.allelix.translator.storage.LanguageDb;
import com.allelix.translator.util.AppPrefs;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Lists languages for one pick at a time. SelectLanguageActivity.fromLanguageSelected decides whether a
 * tap sets the source or the target language. State 2 marks the current source and 1 an unmarked
 * row in that mode. States 4 and 3 play the same roles for the target.
 */
public class LanguageSelectAdapter extends RecyclerView.Adapter<LanguageSelectAdapter.LanguageSelectViewHolder> {
    /**
     * Rows are changed in place, and their state values are the ones written back through
     * LanguageDb.
     */
    private ArrayList<LanguageItem> items;
    private Context context;
    private LanguageDb languageDb;

    public LanguageSelectAdapter(ArrayList<LanguageItem> items, Context context) {
        this.items = items;
        this.context = context;
        languageDb = new LanguageDb(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(LanguageSelectViewHolder holder, int position) {
        final LanguageItem item = items.get(position);
        try {
            // Flag images come by file name from the assets flags folder, and Glide loads them
            // into flagView asynchronously.
            Glide.with(context).load(Uri.parse("file:///android_asset/flags/" + item.getFlag()))
                    .into(holder.flagView);
            holder.nameView.setText(item.getName());

            // Only the mark for the current mode shows a tick. In source mode a row with state 4
            // shows none, and in target mode a row with state 2 shows none.
            if (SelectLanguageActivity.fromLanguageSelected){
                if (item.getState()==2){
                    holder.tickView.setVisibility(View.VISIBLE);
                }else {
                    holder.tickView.setVisibility(View.INVISIBLE);
                }
            }else {
                if (item.getState()==4){
                    holder.tickView.setVisibility(View.VISIBLE);
                }else {
                    holder.tickView.setVisibility(View.INVISIBLE);
                }
            }
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sent on every tap, before any state changes, with a fixed action string. Any
                    // receiver registered for that action is notified.
                    Intent intent = new Intent("dfgfghfghfdfhdfhdfffgfggh");
                    context.sendBroadcast(intent);

                    // Unmark the previously selected language before marking this one
                    if (SelectLanguageActivity.fromLanguageSelected){
                        // The loop stops after the first row with state 2, so at most one row is
                        // reset to 1. Example: with rows [A state 2, B state 1], tapping B saves A
                        // as 1, then sets B to 2 and saves it.
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i).getState()==2){
                                LanguageItem languageItem = items.get(i);
                                languageItem.setState(1);
                                languageDb.update(languageItem);
                                break;
                            }
                        }
                        // The tapped row's single state field is overwritten, so a row that held
                        // the target mark 4 loses it here.
                        item.setState(2);
                        AppPrefs.setSourceLanguage(context,item.getCode());
                        languageDb.update(item);
                        // A full rebind, so the cleared tick and the new tick both redraw.
                        notifyDataSetChanged();
                    }else {
                        // Target mode repeats these steps with 4 as the mark and 3 as the reset
                        // value, and stores the code with setTargetLanguage.
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i).getState()==4){
                                LanguageItem languageItem = items.get(i);
                                languageItem.setState(3);
                                languageDb.update(languageItem);
                                break;
                            }
                        }
                        item.setState(4);
                        AppPrefs.setTargetLanguage(context,item.getCode());
                        languageDb.update(item);
                        notifyDataSetChanged();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public LanguageSelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_lang, parent, false);
        return new LanguageSelectViewHolder(view);
    }

    /**
     * Caches the views of one item_choose_lang row.
     */
    public class LanguageSelectViewHolder extends RecyclerView.ViewHolder {
        private ImageView flagView;
        private ImageView tickView;
        private TextView nameView;
        private LinearLayout container;


        public LanguageSelectViewHolder(View itemView) {
            super(itemView);
            flagView = itemView.findViewById(R.id.imgFlagItemLanguage);
            tickView = itemView.findViewById(R.id.imgTickItemLanguage);
            nameView = itemView.findViewById(R.id.tvCountryNameItemLanguage);
            container = itemView.findViewById(R.id.lnItemLanguage);
        }
    }
}
