/*
 * Backs a checkbox list of saved translations from which the user removes entries in bulk. Each
 * bind fills a row from a HistoryItem, looks up both language names through LanguageDb, and ties
 * the checkbox to the item's selected flag. Code outside calls toggleSelectAll and deleteSelected,
 * and both read or write those same flags on the shared items list. deleteSelected first asks for
 * confirmation in a dialog. Depending on historyMode, it then either deletes the chosen entries
 * from WordDatabase or clears their favorite value, and it drops them from the list.
 */
package com.allelix.translator.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.allelix.translator.R;
import com.allelix.translator.model.HistoryItem;
import com.allelix.translator.storage.LanguageDb;
import com.allelix.translator.storage.WordDatabase;

import java.util.ArrayList;

public class DeleteHistoryAdapter extends RecyclerView.Adapter<DeleteHistoryAdapter.DeleteHistoryViewHolder> {
    /**
     * The caller's list, held by reference. deleteSelected removes from it in place, so the
     * caller's list shrinks as well.
     */
    private ArrayList<HistoryItem> items;
    private Activity activity;
    /**
     * Fixed at construction. It decides whether confirmed rows are deleted from the database or
     * only unfavorited.
     */
    private boolean historyMode;
    /**
     * Sets the direction of the next toggleSelectAll. It changes only there, not when single
     * checkboxes are ticked.
     */
    boolean allSelected;

    private WordDatabase historyDb;
    private LanguageDb languageDb;

    public DeleteHistoryAdapter(ArrayList<HistoryItem> items, Activity activity, boolean historyMode) {
        this.items = items;
        this.activity = activity;
        this.historyDb = new WordDatabase(activity);
        languageDb = new LanguageDb(activity);
        allSelected=false;
        this.historyMode = historyMode;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Scans the whole list and counts items whose selected flag is set, so an empty list gives 0.
     * deleteSelected uses the count to choose between the dialog and the toast.
     */
    private int countSelected() {
        int c=0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected()){
                c++;
            }
        }
        return c;
    }

    /**
     * All of the binding sits in one try block. If a language lookup throws, the exception is
     * printed and the rest of this row's setup, including its listeners, is skipped.
     */
    @Override
    public void onBindViewHolder(DeleteHistoryViewHolder holder, int position) {
        final HistoryItem item = items.get(position);
        try {
            holder.srcCountryView.setText(languageDb.getLanguage(item.getSourceCode()).getName());
            holder.tarCountryView.setText(languageDb.getLanguage(item.getTargetCode()).getName());
            holder.srcTextView.setText(item.getSourceText());
            holder.tarTextView.setText(item.getTargetText());
            // Detach the listener of a recycled row so setChecked doesn't change another item
            holder.selectCheckBox.setOnCheckedChangeListener(null);
            // Copies the item's stored flag onto the box while no listener is attached, so
            // restoring a recycled row's state is not written back to any item.
            if (item.isSelected()){
                holder.selectCheckBox.setChecked(true);
            }else {
                holder.selectCheckBox.setChecked(false);
            }

            holder.selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    item.setSelected(b);
                    notifyDataSetChanged();
                }
            });
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            // This is the listener left on the box after binding. A tap records the new state on
            // this row's item, which countSelected and deleteSelected later read.
            holder.selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    item.setSelected(b);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public DeleteHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_delete_history, parent, false);
        return new DeleteHistoryViewHolder(view);
    }

    /**
     * Sets every item to the opposite of allSelected and flips the flag, whatever mix of ticks the
     * items had. Example: with 2 of 3 rows ticked by hand and allSelected false, one call ticks
     * all 3 and the next call clears all 3. The refresh then rebinds each checkbox from its item's
     * new flag.
     */
    public void toggleSelectAll() {
        try {
            if (!allSelected){
                allSelected=true;
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setSelected(true);
                }
            }else {
                allSelected=false;
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setSelected(false);
                }
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteSelected() {
        try {
            // With nothing selected, only the toast appears and no dialog opens.
            if (countSelected()>0){
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                dialog.setIcon(R.drawable.ic_warning);
                dialog.setTitle("Are you sure?");
                dialog.setMessage("Do you want to delete");
                // The list and database change only after the user accepts. Cancel just dismisses
                // the dialog.
                dialog.setPositiveButton(R.string.app_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (items.size()>0){
                            // Iterate backwards so removals don't shift pending indices
                            for (int j = items.size()-1; j >=0; j--) {
                                // Example: with A and C selected in [A, B, C], j=2 removes C, j=1
                                // skips B and j=0 removes A, which leaves [B].
                                if (items.get(j).isSelected()){
                                    // In historyMode the entry is deleted from the database.
                                    // Otherwise it is only unfavorited and kept there. In both
                                    // cases it is removed from this list.
                                    if (historyMode){
                                        historyDb.delete(items.get(j));
                                        items.remove(j);
                                    }else {
                                        items.get(j).setFavorite(0);
                                        historyDb.updateFavorite(items.get(j));
                                        items.remove(j);
                                    }
                                }
                            }
                            // A single full refresh after the loop, since several positions may
                            // have gone.
                            notifyDataSetChanged();
                        }
                        dialogInterface.dismiss();
                    }
                });
                dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                dialog.show();
            }else {
                Toast.makeText(activity, R.string.history_select_none, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class DeleteHistoryViewHolder extends RecyclerView.ViewHolder {
        private TextView srcCountryView;
        private TextView tarCountryView;
        private TextView srcTextView;
        private TextView tarTextView;
        private LinearLayout container;
        private AppCompatCheckBox selectCheckBox;

        public DeleteHistoryViewHolder(View itemView) {
            super(itemView);
            srcCountryView = itemView.findViewById(R.id.tvFlagCountrySrcItemHistory);
            tarCountryView = itemView.findViewById(R.id.tvFlagCountryTarItemHistory);
            srcTextView = itemView.findViewById(R.id.tvSrcItemHistory);
            tarTextView = itemView.findViewById(R.id.tvTarItemHistory);
            container = itemView.findViewById(R.id.lnItemHistory);
            selectCheckBox = itemView.findViewById(R.id.cbSelectItemHistory);
        }
    }
}
