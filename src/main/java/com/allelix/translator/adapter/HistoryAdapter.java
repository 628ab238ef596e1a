/*
 * Binds each HistoryItem to a row with both language names, both texts, a favorite heart and a
 * share icon. Language names are looked up in LanguageDb by the item's source and target codes. A
 * heart tap writes the item's favorite value back through WordDatabase.updateFavorite. The share
 * icon passes the joined texts to AppUtils.shareText, and a tap on the row body expands or
 * collapses the two text views.
 */
package com.allelix.translator.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allelix.translator.R;
import com.allelix.translator.model.HistoryItem;
import com.allelix.translator.storage.LanguageDb;
import com.allelix.translator.storage.WordDatabase;
import com.allelix.translator.util.AppUtils;

import java.util.ArrayList;

/**
 * Shows translation history rows. With historyMode the heart toggles in place. Otherwise a tap
 * unfavorites the entry and drops it from the list.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {
    /**
     * The caller's list, held by reference. Outside historyMode a heart tap removes entries from
     * it directly.
     */
    private ArrayList<HistoryItem> items;
    private Activity activity;
    private boolean historyMode;

    private WordDatabase historyDb;
    private LanguageDb languageDb;

    public HistoryAdapter(ArrayList<HistoryItem> items, Activity activity, boolean historyMode) {
        this.items = items;
        this.activity = activity;
        this.historyDb = new WordDatabase(activity);
        languageDb = new LanguageDb(activity);
        this.historyMode = historyMode;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Binding and listener setup share one try block. If a language lookup fails, the exception is
     * printed and the remaining setup for that row is skipped.
     */
    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        final HistoryItem item = items.get(position);
        try {
            holder.srcCountryView.setText(languageDb.getLanguage(item.getSourceCode()).getName());
            holder.tarCountryView.setText(languageDb.getLanguage(item.getTargetCode()).getName());
            holder.srcTextView.setText(item.getSourceText());
            holder.tarTextView.setText(item.getTargetText());
            // Any favorite value other than 0 shows the filled heart.
            if (item.getFavorite()==0){
                holder.favoriteView.setImageResource(R.drawable.ic_unlike);
            }else {
                holder.favoriteView.setImageResource(R.drawable.ic_like);
            }

            holder.favoriteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (historyMode){
                        // Only 1 turns into 0, and every other value, including 0, becomes 1. The
                        // adapter refreshes first and then saves the new value.
                        if (item.getFavorite()==1){
                            item.setFavorite(0);
                        }else {
                            item.setFavorite(1);
                        }
                        notifyDataSetChanged();
                        historyDb.updateFavorite(item);
                    }else {
                        item.setFavorite(0);
                        historyDb.updateFavorite(item);
                        // ArrayList.remove(Object) drops the first element equal to item. The row
                        // is therefore found by equality rather than by the bind-time position,
                        // which can be stale after earlier removals.
                        items.remove(item);
                        notifyDataSetChanged();
                    }
                }
            });

            holder.shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Source and target text are joined with a dashed separator line. If
                        // sharing fails, the exception is printed and the tap has no other effect.
                        AppUtils.shareText(activity,item.getSourceText()+"\n--------- \n"+item.getTargetText());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Toggle between collapsed and fully expanded text
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The source view's line limit holds the state: 1 means collapsed. Collapsing
                    // restores 1 line for the source and 2 for the target.
                    if (holder.srcTextView.getMaxLines()==1){
                        holder.srcTextView.setMaxLines(Integer.MAX_VALUE);
                        holder.tarTextView.setMaxLines(Integer.MAX_VALUE);
                    }else {
                        holder.srcTextView.setMaxLines(1);
                        holder.tarTextView.setMaxLines(2);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history, parent, false);
        return new HistoryViewHolder(view);
    }
    /**
     * Holds the views of one item_history row, looked up once per inflated view.
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        private TextView srcCountryView;
        private TextView tarCountryView;
        private ImageView favoriteView;
        private ImageView shareView;
        private TextView srcTextView;
        private TextView tarTextView;
        private LinearLayout container;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            srcCountryView = itemView.findViewById(R.id.tvFlagCountrySrcItemHistory);
            tarCountryView = itemView.findViewById(R.id.tvFlagCountryTarItemHistory);
            favoriteView = itemView.findViewById(R.id.imgFavoriteItemHistory);
            shareView = itemView.findViewById(R.id.imgSrcShareItemHistory);
            srcTextView = itemView.findViewById(R.id.tvSrcItemHistory);
            tarTextView = itemView.findViewById(R.id.tvTarItemHistory);
            container = itemView.findViewById(R.id.lnItemHistory);
        }
    }
}
