/*
 * Shows the user's saved stories as thumbnails in a RecyclerView backed by the caller's list of
 * image URIs. Glide loads each URI directly, with a placeholder for both loading and errors. A tap
 * reports the holder's adapter position to a PositionClickListener.
 */
package com.example.storymaker.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.example.storymaker.R;
import com.example.storymaker.listener.PositionClickListener;

import java.util.ArrayList;

public class MyStoriesAdapter extends RecyclerView.Adapter<MyStoriesAdapter.ViewHolder> {
    private ArrayList<Uri> creationList;
    private Activity mActivity;
    public PositionClickListener listener;

    /**
     * Keeps the caller's list itself, so getItemCount reflects later changes to it once the
     * adapter is notified.
     */
    public MyStoriesAdapter(Activity mActivity, ArrayList<Uri> creationList, PositionClickListener listener) {
        this.mActivity = mActivity;
        this.creationList = creationList;
        this.listener = listener;
    }

    public MyStoriesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyStoriesAdapter.ViewHolder(LayoutInflater.from(this.mActivity).inflate(R.layout.row_my_stories, parent, false));
    }

    public void onBindViewHolder(ViewHolder holder, int position) {
        // The Uri is passed to Glide as it is, with no string conversion. DiskCacheStrategy.ALL
        // caches both the source data and the decoded result.
        Glide.with(this.mActivity).load(this.creationList.get(position)).apply(new RequestOptions().placeholder(R.drawable.ic_place_holder).error(R.drawable.ic_place_holder).diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.ivFramePreview);
    }

    public int getItemCount() {
        return this.creationList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivFramePreview;

        public ViewHolder(View itemView) {
            super(itemView);
            this.ivFramePreview = itemView.findViewById(R.id.ivFramePreview);
            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The position is looked up at tap time, so it tracks moves made since the row
                    // was bound.
                    MyStoriesAdapter.this.listener.onItemClick(MyStoriesAdapter.ViewHolder.this.getAdapterPosition());
                }
            });
        }
    }
}
