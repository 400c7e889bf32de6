/*
 * Feeds a list or grid of photo albums from AdbumModel entries. Each row shows the album title,
 * its image count in brackets and a cover thumbnail. Rows are inflated once and then reused
 * through the ViewHolder kept in each view's tag, so later calls only rebind text and image.
 */
package com.example.storymaker.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.storymaker.R;
import com.example.storymaker.model.AdbumModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AdapterGalleryAlbum extends BaseAdapter {
    private List<AdbumModel> albumList;
    private Context context;

    public AdapterGalleryAlbum(Context context, List<AdbumModel> albumList) {
        this.context = context;
        this.albumList = albumList;
    }

    /**
     * Delegates to getAlbumItem, so an out-of-range position returns null instead of throwing.
     */
    public AdbumModel getItem(int position) {
        return getAlbumItem(position);
    }

    /**
     * Holds a row's three child views so that a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        TextView item_count;
        ImageView item_image_view;
        TextView item_title;

        ViewHolder() {
        }
    }

    /**
     * Only swaps the list reference; rows change on screen only after notifyDataSetChanged is
     * called.
     */
    public void setAlbumList(List<AdbumModel> albumList){
        this.albumList = albumList;
    }

    public int getCount() {
        // A null or empty list counts as zero rows.
        return (this.albumList == null || this.albumList.isEmpty()) ? 0 : this.albumList.size();
    }

    public AdbumModel getAlbumItem(int position) {
        // Any failure, such as an index past the end or a null list, is printed and turned into a
        // null result.
        try {
            return this.albumList.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_gallery_album, null);
            viewHolder = new ViewHolder();
            viewHolder.item_image_view = convertView.findViewById(R.id.item_image_view);
            viewHolder.item_title = convertView.findViewById(R.id.item_title);
            viewHolder.item_count = convertView.findViewById(R.id.item_count);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        AdbumModel item = this.albumList.get(position);
        viewHolder.item_title.setText(item.title);
        // An album with 12 images shows "(12)".
        viewHolder.item_count.setText("(" + item.imgCount + ")");
        if (item.imgUri == null) {
            // Clearing the drawable stops a reused row from keeping the previous album's cover.
            viewHolder.item_image_view.setImageDrawable(null);
        } else {
            ImageLoader.getInstance();
            Glide.with(this.context).load(Uri.parse("file://" + item.imgUri).toString()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(viewHolder.item_image_view);
        }
        return convertView;
    }
}
