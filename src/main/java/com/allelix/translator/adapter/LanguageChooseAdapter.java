/*
 * Lists languages with a flag image and a tick, and a tap makes one language the source or the
 * target. The static SelectLanguageActivity.fromLanguageSelected, read at tap time, decides which.
 * Each choice is kept in two places: the row's state, written through LanguageDb.update, and the
 * language code stored by AppPrefs. Unlike the per-mode tick in LanguageSelectAdapter, the tick
 * here shows for both the source mark and the target mark.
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

public class LanguageChooseAdapter extends RecyclerView.Adapter<LanguageChooseAdapter.LanguageChooseViewHolder> {
    private ArrayList<LanguageItem> items;
    private Context context;
    private LanguageDb languageDb;

    public LanguageChooseAdapter(ArrayList<LanguageItem> items, Context context) {
        this.items = items;
        this.context = context;
        languageDb = new LanguageDb(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(LanguageChooseViewHolder holder, int position) {
        final LanguageItem item = items.get(position);
        try {
            // Flags are read by file name from the app's assets flags folder, and Glide loads them
            // into flagView asynchronously.
            Glide.with(context).load(Uri.parse("file:///android_asset/flags/" + item.getFlag()))
                    .into(holder.flagView);
            holder.nameView.setText(item.getName());

            // States 2 and 4 both show the tick, so the current source row and the current target
            // row are both marked at once.
            if (item.getState() == 2 || item.getState() == 4) {
                holder.tickView.setVisibility(View.VISIBLE);
            } else {
                holder.tickView.setVisibility(View.INVISIBLE);
            }
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This broadcast goes out on every tap, before any state changes, and only
                    // receivers registered for this exact action string get it.
                    Intent intent = new Intent("dfgfghfghfdfhdfhdfffgfggh");
                    context.sendBroadcast(intent);

                    // Unmark the previously selected language before marking this one
                    if (SelectLanguageActivity.fromLanguageSelected){
                        // Only the first row with state 2 is reset to 1 and saved, because the
                        // loop stops there. If the tapped row is itself the current source, it
                        // goes 2 → 1 → 2 and is written to the database twice.
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i).getState()==2){
                                LanguageItem languageItem = items.get(i);
                                languageItem.setState(1);
                                languageDb.update(languageItem);
                                break;
                            }
                        }
                        // A row holds a single state, so giving 2 to a row that was the target (4)
                        // replaces that mark.
                        item.setState(2);
                        AppPrefs.setSourceLanguage(context,item.getCode());
                        languageDb.update(item);
                        notifyDataSetChanged();
                    }else {
                        // Target mode repeats the same steps: the first row with state 4 goes back
                        // to 3, then the tapped row gets 4 and its code is stored as the target
                        // language.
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
    public LanguageChooseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_lang, parent, false);
        return new LanguageChooseViewHolder(view);
    }

    public class LanguageChooseViewHolder extends RecyclerView.ViewHolder {
        private ImageView flagView;
        private ImageView tickView;
        private TextView nameView;
        private LinearLayout container;


        public LanguageChooseViewHolder(View itemView) {
            super(itemView);
            flagView = itemView.findViewById(R.id.imgFlagItemLanguage);
            tickView = itemView.findViewById(R.id.imgTickItemLanguage);
            nameView = itemView.findViewById(R.id.tvCountryNameItemLanguage);
            container = itemView.findViewById(R.id.lnItemLanguage);
        }
    }
}
