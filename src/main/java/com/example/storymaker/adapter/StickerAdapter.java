/*
 * Shows a grid of sticker images and lets the user download each one to a folder under the public
 * Pictures directory. Binding a row maps the sticker's URL to a local folder and file name, then
 * loads the local copy with Glide if it exists, or else the remote URL plus a download button.
 * Tapping that button starts a download through AndroidNetworking, whose callbacks reset the row's
 * progress bar and button. Taps on the sticker image itself go to an optional ItemClickListener. A
 * separate AsyncTask can write a byte array into a folder named by typeMask.
 */
package com.example.storymaker.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.bumptech.glide.Glide;
import com.example.storymaker.R;
import com.example.storymaker.custom.SquareImageView;
import com.example.storymaker.model.StickerModelMan;
import com.example.storymaker.support.SupportedClass;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ViewHolder> {
    /**
     * Held by reference to the caller's list: getOffLineList hands the same object back, and
     * notifyDataListChanged clears it.
     */
    public List<StickerModelMan> stickerList;
    public ItemClickListener mClickListener;
    public Context mContext;
    /**
     * Read only by saveArrayImage, where it names the target subfolder.
     */
    public String typeMask;
    private LayoutInflater mInflater;

    public StickerAdapter(Context context, List<StickerModelMan> stickerList, String type) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.stickerList = stickerList;
        this.typeMask = type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_sticker_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final String sStrickerImage = stickerList.get(position).getStickerImage();
        Log.v(":::sticker", sStrickerImage);
        // Stripping the stbase string leaves a relative path whose first segment becomes the local
        // folder and whose remainder becomes the file name; for example "emoji/smile.png" gives
        // folder "emoji" and file "smile.png". The path must contain a slash, because indexOf
        // would return -1 and substring(0, -1) would throw.
        String finalPath = stickerList.get(position).getStickerImage()
                .replace(mContext.getResources().getString(R.string.stbase), "");
        String folder_name = finalPath.substring(0, finalPath.indexOf("/"));
        final String fileName = finalPath.substring(finalPath.indexOf("/") + 1, finalPath.length());
        if (position < stickerList.size()) {
            // A local copy shows, online or not; offline without one, the remote URL goes to
            // Glide and the download button shows.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()
                    + mContext.getString(R.string.app_folder_sticker) + "/" + folder_name, fileName);
            if (file.exists() || SupportedClass.checkConnection(mContext)) {
                boolean exists = file.exists();
                String path = file.getAbsolutePath();
                if (exists) {
                    holder.ivDownload.setVisibility(View.GONE);
                    Glide.with(mContext).load(path).into(holder.ivSticker);
                } else {
                    holder.ivDownload.setVisibility(View.VISIBLE);
                    Glide.with(mContext)
                            .load(sStrickerImage)
                            .thumbnail(0.1f)
                            .into(holder.ivSticker);
                }
            } else {
                holder.ivDownload.setVisibility(View.VISIBLE);
                Glide.with(mContext)
                        .load(stickerList.get(position).getStickerImage())
                        .thumbnail(0.1f)
                        .into(holder.ivSticker);
            }
            // The listener captures the bind-time position and this holder's views, so it acts on
            // whichever sticker the row held when it was last bound.
            holder.ivDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    File direct = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()
                            + mContext.getString(R.string.app_folder_sticker) + "/" + folder_name + "/");
                    // mkdirs creates every missing parent folder, so the first download into a new
                    // category folder has a place to land.
                    if (!direct.exists()) {
                        direct.mkdirs();
                    }
                    // Once the file exists a tap does nothing, so a finished sticker is not
                    // fetched again from this row; hiding the button right away also stops repeat
                    // taps while a download runs.
                    if (!new File(direct, fileName).exists()) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                        DownloadStickerApp(holder.progressBar, holder.ivDownload, stickerList.get(position).getStickerImage(), direct.getPath(), fileName);
                        holder.ivDownload.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Thin wrapper that forwards to DownoloadSticker with the same values in a different argument
     * order.
     */
    public void DownloadStickerApp(final ProgressBar progressBar, final ImageView imageView, String sticker, String path, String fileName) {
        StickerAdapter.this.DownoloadSticker(sticker, path, fileName, progressBar, imageView);
    }

    /**
     * Downloads to dirPath/fileName; the progress bar is hidden at the end, and the button stays
     * hidden on success and shows again on error, for a retry.
     */
    public void DownoloadSticker(String url, String dirPath, String fileName, final ProgressBar progressBar, final ImageView imageView) {
        AndroidNetworking.download(url, dirPath, fileName).build().startDownload(new DownloadListener() {
            @Override
            public void onDownloadComplete() {
                Log.e("Download ", "onDownloadComplete: ");
                progressBar.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
            }

            @Override
            public void onError(ANError anError) {
                progressBar.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                Log.e("Download ", "onError: " + anError.getMessage());
            }
        });
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller show up in the adapter.
     */
    public List<StickerModelMan> getOffLineList() {
        return stickerList;
    }

    @Override
    public int getItemCount() {
        return stickerList.size();
    }

    /**
     * Clears the current list object in place before switching to the new one, so any other holder
     * of the old reference sees it emptied; every row is then rebound.
     */
    public void notifyDataListChanged(List<StickerModelMan> stickerList, String type) {
        this.stickerList.clear();
        this.stickerList = stickerList;
        this.typeMask = type;
        notifyDataSetChanged();
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Only the sticker image is wired to this click handler; the download button gets its own
     * listener in onBindViewHolder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public SquareImageView ivSticker;
        ProgressBar progressBar;
        public SquareImageView ivDownload;

        public ViewHolder(View itemView) {
            super(itemView);
            ivSticker = itemView.findViewById(R.id.ivSticker);
            progressBar = itemView.findViewById(R.id.progressBar);
            ivDownload = itemView.findViewById(R.id.ivDownload);
            ivSticker.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position may be RecyclerView.NO_POSITION while the row is being removed; it is
            // passed on unchanged.
            if (mClickListener != null)
                mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    /**
     * Writes a byte array off the main thread to the Pictures directory, then the app sticker
     * folder, then a typeMask subfolder, under newfileName. doInBackground returns null on
     * success. It returns an Exception carrying the txt_image_not_Detacted message when the bytes
     * are null or when any file step throws.
     */
    private class saveArrayImage extends AsyncTask<String, String, Exception> {
        String imageString;
        byte[] byteArrayImage;
        String newfileName;

        public saveArrayImage(String dwnloadImagePath, byte[] bytes, String newFileName) {
            this.imageString = dwnloadImagePath;
            this.byteArrayImage = bytes;
            this.newfileName = newFileName;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Exception doInBackground(String... strings) {
            if (this.byteArrayImage == null) {
                return new Exception(mContext.getString(R.string.txt_image_not_Detacted));
            } else {
                File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()
                        + mContext.getString(R.string.app_folder_sticker) + "/" + typeMask);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                File file = new File(folder, this.newfileName);
                try {
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    // FileOutputStream opens without append, so any existing file content is
                    // overwritten from the start.
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    fileOutputStream.write(this.byteArrayImage);
                    fileOutputStream.close();

                    return null;
                } catch (Exception e) {
                    return new Exception(mContext.getString(R.string.txt_image_not_Detacted));
                }
            }
        }

        @Override
        public void onPostExecute(Exception e) {
            super.onPostExecute(e);
        }
    }
}
