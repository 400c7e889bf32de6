/*
 * Shows a RecyclerView of frame thumbnails from a shared list of MaskModel items. Each thumbnail
 * is loaded from a URL built from the base string resource plus the model's thumbnail name. A lock
 * icon marks featured items, and taps are passed to an onStoryClickListener as the holder's
 * adapter position. The list can be extended or replaced in place, and each change redraws the
 * whole list.
 */
package com.example.storymaker.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.example.storymaker.R;
import com.example.storymaker.listener.onStoryClickListener;
import com.example.storymaker.model.MaskModel;

import java.util.List;

public class AllCategoryFrameAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Activity mActivity;
    public onStoryClickListener listener;
    private List<MaskModel> maskModelList;

    public AllCategoryFrameAdapter(Activity mActivity, List<MaskModel> maskModelList, onStoryClickListener listener) {
        this.mActivity = mActivity;
        this.maskModelList = maskModelList;
        this.listener = listener;
    }

    /**
     * Every view type gets the same row layout, including the type-2 rows for null entries.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new AllCategoryFrameAdapter.ViewHolder(layoutInflater.inflate(R.layout.row_home_horizontal_category_frame, parent, false));
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only type-1 rows, meaning non-null entries, are bound; a null entry's row is left as it
        // was.
        if (getItemViewType(position) == 1) {
            AllCategoryFrameAdapter.ViewHolder viewHolder = (AllCategoryFrameAdapter.ViewHolder) holder;
            MaskModel maskModel = this.maskModelList.get(position);
            Glide.with(this.mActivity).load(mActivity.getResources().getString(R.string.base) + maskModel.getThubnail()).apply(new RequestOptions().placeholder(R.drawable.ic_place_holder).error(R.drawable.ic_place_holder).diskCacheStrategy(DiskCacheStrategy.ALL)).into(viewHolder.ivFramePreview);
            // isFeature equal to 1 shows the lock; any other value hides it.
            if (maskModel.getIsFeature()==1){
                viewHolder.ivLock.setVisibility(View.VISIBLE);
            }else {
                viewHolder.ivLock.setVisibility(View.GONE);
            }
        }
    }

    public int getItemCount() {
        return this.maskModelList.size();
    }

    /**
     * Appends to the list given to the constructor, so the caller's list changes too.
     */
    public void addToMaskList(List<MaskModel> maskImageResourceList) {
        this.maskModelList.addAll(maskImageResourceList);
        notifyDataSetChanged();
    }

    /**
     * Clears and refills that same list object instead of replacing the reference.
     */
    public void replaceMaskList(List<MaskModel> maskImageResourceList) {
        this.maskModelList.clear();
        this.maskModelList.addAll(maskImageResourceList);
        notifyDataSetChanged();
    }

    /**
     * A null slot in the list gets type 2 and a real item gets type 1.
     */
    public int getItemViewType(int position) {
        if (this.maskModelList.get(position) == null) {
            return 2;
        }
        return 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivFramePreview;
        ImageView ivLock;

        public ViewHolder(View itemView) {
            super(itemView);
            this.ivFramePreview = itemView.findViewById(R.id.ivFramePreview);
            this.ivLock = itemView.findViewById(R.id.iv_lock);
            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // getAdapterPosition is the holder's current position in the adapter, which
                    // can differ from the position it was bound at after items move.
                    AllCategoryFrameAdapter.this.listener.onItemClick(ViewHolder.this.getAdapterPosition());
                }
            });
        }
    }
}
