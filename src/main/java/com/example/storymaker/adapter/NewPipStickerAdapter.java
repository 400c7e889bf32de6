/*
 * Supplies sticker thumbnails for one sticker category to a grid. The sticker count comes from the
 * static StoryEditorActivity.arrStickerTotalCount entry for the category, and each image is
 * decoded from a PNG in the app's assets. Rows are recycled through a holder kept in the view tag.
 */
package com.example.storymaker.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.storymaker.R;
import com.example.storymaker.activity.StoryEditorActivity;

import java.io.IOException;
import java.io.InputStream;

public class NewPipStickerAdapter  extends BaseAdapter {
    /**
     * Picks both the count entry and the asset folder, so it must be a valid index into
     * arrStickerTotalCount.
     */
    int categoryPos = 0;
    private Context mContext;

    public NewPipStickerAdapter(Context mContext, int categoryPos) {
        this.categoryPos = categoryPos;
        this.mContext = mContext;
    }

    public int getCount() {
        return StoryEditorActivity.arrStickerTotalCount[this.categoryPos];
    }

    public Object getItem(int position) {
        // The position itself stands for the item.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        StickerViewHolder stickerViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.item_sticker, null);
            stickerViewHolder = new StickerViewHolder();
            stickerViewHolder.ivSticker = convertView.findViewById(R.id.item_image_view);
            convertView.setTag(stickerViewHolder);
        } else {
            stickerViewHolder = (StickerViewHolder) convertView.getTag();
        }
        // Positions start at 0 but file numbers start at 1; category 2 at position 0 opens
        // "images/sticker/s2/s2_1.png". try-with-resources closes the stream after decoding.
        try (InputStream in = this.mContext.getAssets().open("images/sticker/s" + this.categoryPos + "/s" + this.categoryPos + "_" + (position + 1) + ".png")) {
            // The bitmap is decoded on the calling thread at full size, with no caching between
            // binds.
            stickerViewHolder.ivSticker.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
        }
        return convertView;
    }

    static class StickerViewHolder {
        ImageView ivSticker;

        StickerViewHolder() {
        }
    }
}
