/*
 * Lists sticker categories as text rows and reports which row was tapped. Each row shows the
 * parent text of one StickerItemParentModelMan. notifyProgress swaps in a new list and rebinds
 * every row. A click on any row goes to the CustomItemClickListenerPIP given at construction,
 * together with the row's layout position.
 */
package com.example.storymaker.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.storymaker.R;
import com.example.storymaker.listener.CustomItemClickListenerPIP;
import com.example.storymaker.model.StickerItemParentModelMan;

import java.util.ArrayList;

public class StickerCategoryListAdapter extends RecyclerView.Adapter<StickerCategoryListAdapter.ViewHolder> {

    Activity context;
    /**
     * Called without a null check on every row tap, so the constructor must receive a non-null
     * listener.
     */
    CustomItemClickListenerPIP listener;
    ArrayList<StickerItemParentModelMan> optionDataModelArrayList;

    public StickerCategoryListAdapter(Activity context, ArrayList<StickerItemParentModelMan> optionDataModelArrayList, CustomItemClickListenerPIP customItemClickListener) {
        this.context = context;
        this.optionDataModelArrayList = optionDataModelArrayList;
        this.listener = customItemClickListener;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_sticker_category, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView view) {
        super.onAttachedToRecyclerView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

        viewHolder.tvSpecies.setText(optionDataModelArrayList.get(i).getParentText());
    }

    public void notifyProgress(ArrayList<StickerItemParentModelMan> AdapterOptionList) {
        // Keeps the passed reference rather than a copy, so later changes to that list appear
        // after the next notify.
        this.optionDataModelArrayList = AdapterOptionList;
        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        return optionDataModelArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgThumbnail;
        public TextView tvSpecies;
        LinearLayout rel_main;

        public ViewHolder(View view) {
            super(view);
            imgThumbnail = view.findViewById(R.id.img_thumbnail);
            tvSpecies = view.findViewById(R.id.tv_species);
            rel_main = view.findViewById(R.id.rel_main);

            // Set once per holder, so every recycled row keeps the label visible whatever the
            // layout's default is.
            tvSpecies.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is the position as currently drawn, which can briefly
                    // differ from the adapter position while changes wait for the next layout
                    // pass.
                    Log.d("TAG", "clicked position:" + getLayoutPosition());
                    listener.onItemClick(v, getLayoutPosition());
                }
            });
        }
    }
}
