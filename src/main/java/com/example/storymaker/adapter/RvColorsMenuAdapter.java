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

import java.util.ArrayList;

/**
 * Shows colour groups in a RecyclerView, each row previewing the first three colours of one String
 * array from colorsGroup. Tapping a row asks the hosting StoryEditorActivity to open the detail
 * menu for that group's position. Clicks go from the row view to its holder, and then to a
 * listener that is replaced on every bind.
 */
public class RvColorsMenuAdapter extends RecyclerView.Adapter<RvColorsMenuAdapter.ViewHolderCollagePattern> {
    private ArrayList<String[]> colorsGroup;
    public Context mContext;
    private int screenWidth;
    public boolean isBackground;

    /**
     * Holds the row's three swatch views and sends taps to the listener set by the last bind, with
     * the layout position and false for a long click.
     */
    static class ViewHolderCollagePattern extends RecyclerView.ViewHolder implements View.OnClickListener {
        ItemClickListener itemClickListener;
        View vColor1;
        View vColor2;
        View vColor3;

        public ViewHolderCollagePattern(View itemView) {
            super(itemView);
            this.vColor1 =  itemView.findViewById(R.id.v_color1);
            this.vColor2 =  itemView.findViewById(R.id.v_color2);
            this.vColor3 =  itemView.findViewById(R.id.v_color3);
            itemView.setOnClickListener(this);
        }

        public void setItemClickListener(ItemClickListener ic) {
            this.itemClickListener = ic;
        }

        public void onClick(View view) {
            // A tap before any bind would find no listener; binding always sets one.
            this.itemClickListener.onClick(view, getLayoutPosition(), false);
        }
    }

    public RvColorsMenuAdapter(Context mContext, ArrayList<String[]> colorsGroup, boolean isBackground, int screenWidth) {
        this.mContext = mContext;
        this.colorsGroup = colorsGroup;
        this.isBackground = isBackground;
        this.screenWidth = screenWidth;
    }

    public ViewHolderCollagePattern onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolderCollagePattern(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_colors_rect_menu, parent, false));
    }

    public void onBindViewHolder(final ViewHolderCollagePattern holder, final int position) {
        // Each group needs at least three colour strings, because indices 0 to 2 are read.
        String[] colorMenu = this.colorsGroup.get(position);
        // The three swatches are painted from index 2 down to 0; with
        // {"#111111","#222222","#333222"} vColor1 gets "#111111" and vColor3 gets "#333222".
        holder.vColor3.setBackgroundColor(Color.parseColor(colorMenu[2]));
        holder.vColor2.setBackgroundColor(Color.parseColor(colorMenu[1]));
        holder.vColor1.setBackgroundColor(Color.parseColor(colorMenu[0]));

        // Only the tapped group's position is passed on, and the activity decides what the detail
        // menu shows.
        holder.setItemClickListener(new ItemClickListener() {
            // The position used is the layout position at tap time, not the value captured at
            // bind.
            public void onClick(View view, int position, boolean isLongClick) {
                    ((StoryEditorActivity) mContext).showColorDetailMenu(position);
            }
        });
    }

    public int getItemCount() {
        // A null group list counts as zero rows.
        return this.colorsGroup != null ? this.colorsGroup.size() : 0;
    }
}
