/*
 * Shows a card for each MoreGameItem with a title, a status label and an image that Glide loads
 * from the item's image path. A tap on a card either opens the store page for the item's package
 * name through AppUtils or shows the label as a toast. The adapter only reads the items and never
 * changes them.
 */
package com.allelix.translator.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import com.allelix.translator.R;
import com.allelix.translator.util.AppUtils;

import java.util.ArrayList;

public class MoreGameAdapter extends RecyclerView.Adapter<MoreGameAdapter.MoreGameViewHolder> {
    private ArrayList<MoreGameItem> items;
    private Activity activity;
    /**
     * Stored from the constructor and read only when rows are inflated.
     */
    private boolean compactMode;

    public MoreGameAdapter(ArrayList<MoreGameItem> items, Activity activity , boolean compactMode) {
        this.items = items;
        this.activity = activity;
        this.compactMode=compactMode;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * An exception in this outer try is printed, and the rest of that row's setup, including the
     * click listener, is skipped.
     */
    @Override
    public void onBindViewHolder(MoreGameViewHolder holder, int position) {
        final MoreGameItem item = items.get(position);
        try {
            holder.titleView.setText(item.getTitle());
            // The install label and the toast below show the same getStateInstall text.
            holder.installView.setText(item.getStateInstall());

            // Image loading has its own try, so a failure there still lets the click listener
            // below be attached.
            try {
                RequestBuilder<Drawable> drawableBuilder = Glide.with(activity).load(item.getPathImage());
                // The default drawable shows while the image loads and stays in its place if
                // loading fails, for example when the path cannot be read.
                drawableBuilder.apply(RequestOptions.placeholderOf(R.drawable.ic_moregame_default).error(R.drawable.ic_moregame_default));
                drawableBuilder.into(holder.imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only items flagged as live open the store page for their package name.
                    // Others show the label text as a toast.
                    if (item.isLive()){
                        AppUtils.openPlayStore(activity,item.getPackageName());
                    }else {
                        Toast.makeText(activity, item.getStateInstall(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public MoreGameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        if (!compactMode){
            view = inflater.inflate(R.layout.item_moregame, parent, false);
        }else {
            view = inflater.inflate(R.layout.item_moregame, parent, false);
        }
        return new MoreGameViewHolder(view);
    }
    /**
     * Holds the card, the image and the two text views of one item_moregame row.
     */
    public class MoreGameViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        private ImageView imageView;
        private TextView titleView;
        private TextView installView;

        public MoreGameViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cvItemMoreGame);
            imageView = itemView.findViewById(R.id.imgItemMoregame);
            titleView = itemView.findViewById(R.id.tvTitleItemMoreGame);
            installView = itemView.findViewById(R.id.tvInstallItemMoregame);
        }
    }
}
