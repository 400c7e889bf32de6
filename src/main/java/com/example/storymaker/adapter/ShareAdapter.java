/*
 * Shows a list of share-option icons, one row per entry of an int array of drawable resource IDs,
 * and reports taps by row position. The array sets both the row count and each row's image, and
 * each row's click goes through its ViewHolder to the listener held by the adapter.
 */
package com.example.storymaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.example.storymaker.R;
import com.example.storymaker.listener.MainItemClickListener;

public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ViewHolder> {

    /**
     * May be null, in which case taps are ignored; it is public, so callers can swap it after
     * construction.
     */
    public MainItemClickListener mOptionClickListener;
    private LayoutInflater mInflater;
    private Context mContext;
    private int[] mShareOptionIcon;

    public ShareAdapter(Context context, int[] shareOption, MainItemClickListener mShareOptionClickListener) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mOptionClickListener = mShareOptionClickListener;
        this.mShareOptionIcon = shareOption;
    }

    @Override
    public ShareAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_share_option_list, parent, false);
        return new ShareAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ShareAdapter.ViewHolder holder, int position) {

        // The position indexes the icon array directly, so each entry must be a valid drawable
        // resource ID.
        holder.mIvShareOptionLogo.setImageResource(mShareOptionIcon[position]);

    }

    @Override
    public int getItemCount() {
        return mShareOptionIcon.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AppCompatImageView mIvShareOptionLogo;

        public ViewHolder(View itemView) {
            super(itemView);

            mIvShareOptionLogo = itemView.findViewById(R.id.ivShareOptionLogo);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a row is being
            // removed; the listener receives it unchanged.
            if (mOptionClickListener != null)
                mOptionClickListener.onItemClick(getAdapterPosition());
        }
    }
}
