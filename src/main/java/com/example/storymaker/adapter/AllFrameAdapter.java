/*
 * Displays frame thumbnails in a RecyclerView from a list of MaskModel items. Each image URL is
 * the base string resource followed by the item's thumbnail name. A lock badge appears on featured
 * items, and taps are reported to an onStoryClickListener by adapter position. The add and replace
 * methods change the caller's list in place and then trigger a full redraw.
 */
package com.example.storymaker.adapter;

import android.app.Activity;
import android.util.Log;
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

public class AllFrameAdapter extends RecyclerView.Adapter<AllFrameAdapter.MyViewHolder> {
    Activity mActivity;
    /**
     * Overwritten on every bind, so it holds the most recently bound item, not the tapped one.
     */
    public MaskModel maskModel;
    public onStoryClickListener listener;
    private List<MaskModel> maskModelList;

    public AllFrameAdapter(Activity mActivity, List<MaskModel> maskModelList, onStoryClickListener listener) {
        this.mActivity = mActivity;
        this.maskModelList = maskModelList;
        this.listener = listener;
    }

    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_home_horizontal_category_frame, parent, false));
    }

    /**
     * Defers to RecyclerView's default, which gives NO_ID unless stable IDs are supplied.
     */
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public void onBindViewHolder(MyViewHolder holder, int position) {
        this.maskModel = this.maskModelList.get(position);
        Log.d("rdfdfdfdf", "onBindViewHolder: "+mActivity.getResources().getString(R.string.base) + this.maskModel.getThubnail());
        Glide.with(this.mActivity).load(mActivity.getResources().getString(R.string.base) + this.maskModel.getThubnail()).apply(new RequestOptions().placeholder(R.drawable.ic_place_holder).error(R.drawable.ic_place_holder).diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.ivFramePreview);
        // Only isFeature equal to 1 shows the lock icon.
        if (maskModel.getIsFeature()==1){
            holder.ivLock.setVisibility(View.VISIBLE);
        }else {
            holder.ivLock.setVisibility(View.GONE);
        }
    }

    public void addToMaskList(List<MaskModel> maskImageResourceList) {
        // Adds to the list object passed to the constructor, which the caller also holds.
        this.maskModelList.addAll(maskImageResourceList);
        notifyDataSetChanged();
    }

    public void replaceMaskList(List<MaskModel> maskImageResourceList) {
        // Keeps the same list object, so any other reference to it sees the new contents.
        this.maskModelList.clear();
        this.maskModelList.addAll(maskImageResourceList);
        notifyDataSetChanged();
    }

    public int getItemCount() {
        return this.maskModelList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivFramePreview;
        ImageView ivLock;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.ivFramePreview = itemView.findViewById(R.id.ivFramePreview);
            this.ivLock = itemView.findViewById(R.id.iv_lock);
            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The reported position is read when the tap happens, so it follows any later
                    // inserts or removals.
                    AllFrameAdapter.this.listener.onItemClick(MyViewHolder.this.getAdapterPosition());
                }
            });
        }
    }
}
