/*
 * Shows the stories saved by the app as a two-column staggered grid, newest first, and opens
 * ShareActivity for a tapped one. The folder is the app's external files directory on API levels
 * above R, and otherwise the public DCIM folder followed by the app_folder_new_pip string.
 * Directories and paths containing ".nomedia" are skipped, and each remaining file is turned into
 * a Uri by FileUtils.getFileUri. The list is built once per onCreateView, and when it is empty a
 * text view is shown instead of the grid.
 */
package com.example.storymaker.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.storymaker.R;
import com.example.storymaker.activity.ShareActivity;
import com.example.storymaker.adapter.MyStoriesAdapter;
import com.example.storymaker.listener.PositionClickListener;
import com.example.storymaker.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class MyStoriesFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_stories, container, false);
        // The test is strictly greater, so API 30 (R) itself still uses the DCIM path.
        String path = Build.VERSION.SDK_INT > Build.VERSION_CODES.R ? getLifecycleActivity().getExternalFilesDir("/").toString() : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + getString(R.string.app_folder_new_pip);
        File directory = new File(path);
        Log.e("dfghkfdgh", String.valueOf(directory));
        // get all the files from a directory
        File[] fList = directory.listFiles();
        // listFiles gives no order, so the stories are sorted newest first.
        if (fList != null)
            Arrays.sort(fList, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Arguments are swapped to sort descending. For example, a modified at 100 and
                    // b at 200 gives a positive result, so b comes first.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
        ArrayList<Uri> arrayList = new ArrayList<>();
        if (fList != null)
            for (File file : fList) {
                // The ".nomedia" test is made on the whole path, so any file whose path contains
                // that text is left out.
                if (file != null && !file.isDirectory() && !file.getPath().contains(".nomedia")) {
                    arrayList.add(FileUtils.getFileUri(mActivity, file.getAbsolutePath()));
                }
            }

        TextView text = view.findViewById(R.id.text);
        RecyclerView recycler = view.findViewById(R.id.recycler);

        // listFiles returns null for a missing or unreadable folder, which leaves the list empty
        // and shows the text.
        if (arrayList.isEmpty()) {
            text.setVisibility(View.VISIBLE);
            recycler.setVisibility(View.GONE);
        } else {
            text.setVisibility(View.GONE);
            recycler.setVisibility(View.VISIBLE);
        }

        recycler.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recycler.setHasFixedSize(true);
        // The click position indexes the same arrayList the adapter was given.
        recycler.setAdapter(new MyStoriesAdapter(getLifecycleActivity(), arrayList, new PositionClickListener() {
            @Override
            public void onItemClick(int position) {
                Log.i("rrrrrrrrrrrr", arrayList.get(position).toString());
                Intent intent = new Intent(mActivity, ShareActivity.class);
                // ShareActivity receives the Uri as a string, with isEdit false.
                intent.putExtra("uriImage", arrayList.get(position).toString());
                intent.putExtra("isEdit", false);
                startActivity(intent);
                mActivity.overridePendingTransition(
                        R.anim.anim_enter,
                        R.anim.anim_exit);
            }
        }));


        return view;
    }
}
