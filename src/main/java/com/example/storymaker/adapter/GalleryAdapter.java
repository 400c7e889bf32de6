/*
 * Fills a gallery grid with images whose URIs are read from the owning GalleryFragment's uriList
 * on every call. The adapter keeps no list of its own, so the fragment owns the data and must
 * notify the adapter when uriList changes. Each bind shows a spinning progress wheel, starts a
 * Glide load tied to the fragment, and hides the wheel once the load succeeds or fails.
 */
package com.example.storymaker.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.example.storymaker.R;
import com.example.storymaker.fragment.GalleryFragment;
import com.pnikosis.materialishprogress.ProgressWheel;

public class GalleryAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    /**
     * The fragment supplies the URIs and is also the lifecycle owner for the Glide requests.
     */
    final GalleryFragment galleryFragment;

    class ItemViewHolder {
        ImageView ivPreview;
        ProgressWheel progressWheel;

        ItemViewHolder() {
        }
    }

    public GalleryAdapter(GalleryFragment galleryFragment) {
        this.galleryFragment = galleryFragment;
        this.layoutInflater = LayoutInflater.from(galleryFragment.getLifecycleActivity());
    }

    /**
     * Rows are bound by position against the fragment's uriList, so no item object is returned.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public int getCount() {
        // A null uriList counts as zero items.
        if (this.galleryFragment.uriList == null) {
            return 0;
        }
        return this.galleryFragment.uriList.size();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder itemViewHolder;
        if (convertView == null) {
            convertView = this.layoutInflater.inflate(R.layout.item_gallery, parent, false);
            itemViewHolder = new ItemViewHolder();
            itemViewHolder.ivPreview = convertView.findViewById(R.id.item_image_view);
            itemViewHolder.progressWheel =  convertView.findViewById(R.id.item_progress);
            convertView.setTag(itemViewHolder);
        } else {
            itemViewHolder = (ItemViewHolder) convertView.getTag();
        }
        // Copied into a final local so that the anonymous listener below can capture it.
        final ItemViewHolder boundHolder = itemViewHolder;
        // The wheel is reset and shown on every bind because a recycled row may have hidden it
        // after an earlier load.
        boundHolder.progressWheel.setProgress(0.0f);
        boundHolder.progressWheel.spin();
        boundHolder.progressWheel.setVisibility(View.VISIBLE);
        // RESOURCE caches only the decoded image on disk, and dontAnimate drops Glide's fade-in.
        Glide.with(this.galleryFragment).load(this.galleryFragment.uriList.get(position).toString()).diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate().listener(new RequestListener<Drawable>() {
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                boundHolder.progressWheel.stopSpinning();
                boundHolder.progressWheel.setVisibility(View.GONE);
                // Returning false lets Glide still put its error result into the target.
                return false;
            }

            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                boundHolder.progressWheel.stopSpinning();
                boundHolder.progressWheel.setVisibility(View.GONE);
                // Returning false lets Glide set the loaded drawable on the image view itself.
                return false;
            }
        }).into(boundHolder.ivPreview);
        return convertView;
    }
}
