package com.example.storymaker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.example.storymaker.ItemClickListener;
import com.example.storymaker.R;
import com.example.storymaker.activity.StoryEditorActivity;

/**
 * Lists colour swatches in a RecyclerView from an array of colour strings. A tap sends the chosen
 * colour to the hosting StoryEditorActivity, either as the new background or as the colour of the
 * current text entity, depending on the isBackground flag. Each holder forwards its clicks to a
 * listener that is set again on every bind.
 */
public class RvColorsAdapter extends RecyclerView.Adapter<RvColorsAdapter.ViewHolderCollagePattern> {
    public String[] colors;
    private int screenWidth;
    public Context mContext;
    public boolean isBackground;

    /**
     * Routes item clicks to whichever ItemClickListener was last set by onBindViewHolder, passing
     * the layout position and false for a long click.
     */
    static class ViewHolderCollagePattern extends RecyclerView.ViewHolder implements View.OnClickListener {
        ItemClickListener itemClickListener;
        View vColor;

        public ViewHolderCollagePattern(View itemView) {
            super(itemView);
            vColor =  itemView.findViewById(R.id.v_color);
            itemView.setOnClickListener(this);
        }

        public void setItemClickListener(ItemClickListener ic) {
            this.itemClickListener = ic;
        }

        public void onClick(View view) {
            // The listener must be set before a tap, which onBindViewHolder does on every bind.
            this.itemClickListener.onClick(view, getLayoutPosition(), false);
        }
    }

    public RvColorsAdapter(Context mContext, String[] colors, boolean isBackground,int screenWidth) {
        this.mContext = mContext;
        this.colors = colors;
        this.isBackground = isBackground;
        this.screenWidth = screenWidth;
    }

    public ViewHolderCollagePattern onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolderCollagePattern(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_colors_rect, parent, false));
    }

    public void onBindViewHolder(final ViewHolderCollagePattern holder, final int position) {

        // Color.parseColor accepts forms such as "#FF0000" or "#80FF0000" and throws
        // IllegalArgumentException for a string it cannot parse.
        holder.vColor.setBackgroundColor(Color.parseColor(this.colors[position]));

        // The listener's position parameter hides the bound position, so the colour is picked by
        // the layout position at tap time.
        holder.setItemClickListener(new ItemClickListener() {
            public void onClick(View view, int position, boolean isLongClick) {
                // mContext must be a StoryEditorActivity, or the cast fails when an item is
                // tapped.
                if (isBackground) {
                    ((StoryEditorActivity) mContext).changeBackground(colors[position], null, null);
                } else {
                    ((StoryEditorActivity) mContext).changeTextEntityColor(colors[position]);
                }

            }
        });
    }

    public int getItemCount() {
        // A null array counts as zero swatches.
        return this.colors != null ? this.colors.length : 0;
    }
}
