/*
 * Gathers static helpers for toasts, sharing, connectivity checks and loading bitmaps from
 * external storage, plus a background task that downloads a zip pack and extracts it. The task
 * shows a non-cancelable dialog on the UI thread and streams the zip into Documents/<FOLDER_APP>
 * on a worker thread while posting percentages to the dialog. Back on the UI thread it extracts
 * the zip with unzipAndDeleteZip into that same folder and reports the outcome through
 * DownloadReturnResponse. Extraction errors are only printed, so the callback's true means the
 * file arrived, not that every entry was extracted.
 */
package com.example.storymaker.support;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.storymaker.R;
import com.example.storymaker.model.MaskModel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SupportedClass {

    public static final String KEY_ID = "id";
    public static final String KEY_TITLE = "title";
    static Context context;


    /**
     * Appends an empty string so a null message is shown as the text null.
     */
    public static void onFailureResult(Activity activity, String failureResult) {
        Toast.makeText(activity, failureResult + "", Toast.LENGTH_LONG).show();
    }

    public static void shareWithOther(Context context, String sharingMessage, Uri imageUri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                context.getString(R.string.app_name));
        if (imageUri != null) {
            shareIntent.setType("*/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        } else {
            shareIntent.setType("text/plain");
        }
        // Add flag to approve sending to other apps
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_TEXT, sharingMessage);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.share_using)));
    }

    public static boolean checkConnection(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null) {
            return false;
        }
        return (networkInfo.isConnected());
    }
    public static Bitmap getCollageFileBitmap(Activity activity, String fileName) {
        // The directory path is the storage root string with FOLDER_APP appended directly to it.
        // decodeFile gives null when the file is missing or cannot be decoded.
        String path = Environment.getExternalStorageDirectory().toString();
        File file = new File(path + Constants.FOLDER_APP, fileName);
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
    /**
     * Reads from Documents/<FOLDER_APP>/<folder>/<fileName>; decodeFile returns null if the file is
     * missing or unreadable.
     */
    public static Bitmap getCollageFileBitmap(Activity activity,String folder, String fileName) {
        String path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
        File file = new File(path +"/"+ Constants.FOLDER_APP+"/"+folder, fileName);
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
    /**
     * Receives true only when the download returned normally and the zip is found on disk, false
     * otherwise.
     */
    public interface DownloadReturnResponse {
        void onResult(boolean response);
    }
    /**
     * In the AsyncTask lifecycle, onPreExecute and onPostExecute run on the UI thread around
     * doInBackground, which runs on a worker thread. publishProgress calls reach onProgressUpdate
     * on the UI thread, so the dialog and tv_download are touched only from the UI thread.
     */
    public static class DownloadAudioFileFromURL extends AsyncTask<String, String, String> {

        Dialog pDialog;
        String zipUrl;
        Activity activity;
        TextView tv_download;
        DownloadReturnResponse downloadReturnResponse;
        public DownloadAudioFileFromURL(Activity activity, MaskModel maskModel, DownloadReturnResponse downloadReturnResponse) {
            // The zip's local name is the text after the last slash of this URL, e.g. a getZip of
            // masks/pack1.zip saves pack1.zip. doInBackground and onPostExecute both derive the
            // name this way, so the file written is the file looked for.
            this.zipUrl = activity.getResources().getString(R.string.base) +
                    maskModel.getZip();
            this.activity = activity;
            this.downloadReturnResponse = downloadReturnResponse;
        }

        /**
         * Before starting background thread show the download dialog
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pDialog = new Dialog(activity);
            pDialog.setContentView(R.layout.download_popup);
            // Non-cancelable, so the dialog stays up until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // tv_download must be set here, before any progress update, because onProgressUpdate
            // writes to it.
            tv_download = pDialog.findViewById(R.id.tv_download);
            pDialog.show();
        }

        /**
         * Downloading and save file in background
         * */
        @Override
        public String doInBackground(String... f_url) {
            int count;
            try {
                URL url = new URL(zipUrl);
                Log.d("URl", "Url=====" + zipUrl);
                // getContentLength returns -1 when the server sends no length. url.openStream
                // below opens a second connection, so the length and the bytes come from separate
                // requests.
                URLConnection connection = url.openConnection();
                connection.connect();
                // Getting file length
                int lengthOfFile = connection.getContentLength();

                // Input stream to read file with a 8 kb buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8 * 1024);
                String cacheDir = "";
                // Above API 30 too the zip goes into Documents/<FOLDER_APP>, where onPostExecute
                // looks.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R){
                    cacheDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath()
                            + "/" + Constants.FOLDER_APP + "/";
                }else {
                    cacheDir = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOCUMENTS).getAbsolutePath()
                            + "/" + Constants.FOLDER_APP + "/";
                    cacheDir= cacheDir + "";
                    Log.e("gfhgjlhklj",cacheDir);
                }

                File docsFolder = new File(cacheDir);
                if (!docsFolder.exists()) {
                    docsFolder.mkdirs();
                }
                // Output stream to write file
                OutputStream output = new FileOutputStream(docsFolder + "/" + zipUrl.substring(zipUrl.lastIndexOf("/") + 1));
                Log.e("gjukxmmkjyk",String.valueOf(output));

                Log.d("EXTERNAL PATH", "EXTERNAL PATH====" + Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOCUMENTS).getAbsolutePath()
                        + "/" + Constants.FOLDER_APP);
                byte[] data = new byte[4096];

                long total = 0;

                // read returns -1 at end of stream. total is a long, so total * 100 cannot
                // overflow; e.g. 2,048 of 8,192 bytes posts 25.
                while ((count = input.read(data)) != -1 ) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called; without a length there is no
                    // percentage.
                    if (lengthOfFile > 0)
                        publishProgress("" + (int) ((total * 100) / lengthOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                // The URL is returned only as a success marker; onPostExecute checks it for null,
                // not its content.
                return zipUrl;

            } catch (Exception e) {
                // A failure is logged and returns null, which onPostExecute reports as failed even
                // when part of the file was written.
                Log.e("Errorffff: ", String.valueOf(e.getMessage()));
            }
            return null;
        }

        /**
         * Updating the percentage text
         * */
        @Override
        public void onProgressUpdate(String... progress) {
            // The percentage arrives as a string and is parsed back to an int before the percent
            // sign is added.
            tv_download.setText(Integer.parseInt(progress[0]) + "%");
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        @Override
        public void onPostExecute(String file_url) {
            pDialog.dismiss();
            // Looks in Documents/<FOLDER_APP>; a download that did not complete gives null and
            // counts as failed.
            File assetFile = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOCUMENTS).getAbsolutePath()
                    + "/" + Constants.FOLDER_APP);
            File zipFile = new File(assetFile + "/" + zipUrl.substring(zipUrl.lastIndexOf("/") + 1));
            // Both conditions are needed: a non-null result proves the copy loop finished, and
            // exists confirms the file is at the path rebuilt from the URL.
            if (file_url != null && zipFile.exists()) {
                unzipAndDeleteZip(zipFile, assetFile);
                downloadReturnResponse.onResult(true);
            }else
                downloadReturnResponse.onResult(false);
        }

    }
    /**
     * Streams each entry of zipFile into destDir, creating directories as needed; I/O errors are
     * printed rather than thrown.
     */
    public static void unzipAndDeleteZip(File zipFile, File destDir) {
        int BUFFER = 8192;
        FileOutputStream fos = null;
        ZipInputStream zis = null;

        try {

            zis = new ZipInputStream(new BufferedInputStream(
                    new FileInputStream(zipFile)));

            ZipEntry ze;
            int count;
            byte[] buffer = new byte[BUFFER];

            while ((ze = zis.getNextEntry()) != null) {

                // Canonical paths resolve .. segments, so an entry named ../x lands outside
                // destDir, fails the prefix test and is skipped. The added separator also stops a
                // sibling folder such as destDir2 from matching.
                File file = new File(destDir, ze.getName());
                // skip entries that would be written outside the destination folder
                if (!file.getCanonicalPath().startsWith(destDir.getCanonicalPath() + File.separator)) {
                    continue;
                }
                // A directory entry creates itself; a file entry creates its parent, since entries
                // may arrive without separate directory entries.
                File dir = ze.isDirectory() ? file : file.getParentFile();

                if (!dir.isDirectory() && !dir.mkdirs()) {
                    dir.getAbsolutePath();

                }

                if (!ze.isDirectory()) {
                    try {
                        fos = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        fos = null;
                    }

                    try {
                        // ZipInputStream.read returns -1 at the end of the current entry, not the
                        // archive, so this loop copies one entry.
                        while ((count = zis.read(buffer)) != -1) {
                            try {
                                fos.write(buffer, 0, count);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        // Each entry's stream is closed before getNextEntry, so no handle is held
                        // across entries.
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }

        } catch (IOException e1) {
            // On an IOException the inner finally closes fos and returns; the outer finally then
            // still runs and closes zis.
            try {
                e1.printStackTrace();
            } catch (Exception finalException) {
                finalException.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return;
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (zis != null) {
                    zis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

}
