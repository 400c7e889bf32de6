/*
 * The URI list is built in onCreate from the album given to newInstance and is public because
 * GalleryAdapter receives this fragment. Taps use the editor instance in
 * StoryEditorActivity.newPipActivity: AnimateSelectedPic gets the URI and the tapped cell's size
 * and screen position, and BlurImageWith gets the URI and null. Both buttons also go through that
 * instance.
 */
package com.example.storymaker.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.example.storymaker.R;
import com.example.storymaker.activity.StoryEditorActivity;
import com.example.storymaker.adapter.GalleryAdapter;
import com.example.storymaker.model.AdbumModel;
import com.example.storymaker.utils.FileUtils;

import java.util.List;

/**
 * Shows the images of one album in a grid; a tap animates the picture into the editor, or, when the
 * fragment was opened for a background, makes it the blurred background.
 */
public class GalleryFragment extends BaseFragment implements View.OnClickListener {
    GridView gridView;
    private boolean isFromBG = false;
    public List<Uri> uriList;
    AdbumModel adbumModel;
    private String albumName;

    /**
     * Stores the album and its display name on the instance. The album is read in onCreate and the
     * name is set on the top text view.
     */
    public static final GalleryFragment newInstance(boolean isFromBG, AdbumModel album, String name) {
        GalleryFragment f = new GalleryFragment();
        f.isFromBG = isFromBG;
        f.adbumModel = album;
        f.albumName = name;
        return f;
    }

    /**
     * Whether the gallery was opened for the background.
     */
    public boolean isFromBG() {
        return this.isFromBG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per creation, so newInstance must have set adbumModel before onCreate runs.
        uriList = FileUtils.getInstance().getFileUriListAlbum(getLifecycleActivity(), adbumModel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        gridView = view.findViewById(R.id.gallery_grid);
        gridView.setAdapter(new GalleryAdapter(this));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null or empty list makes taps do nothing.
                if (uriList != null && uriList.size() > 0) {
                    int[] location = new int[2];
                    view.findViewById(R.id.item_image_view).getLocationOnScreen(location);
                    if (!isFromBG()) {
                        // The array is {width, height - 30, screenX, screenY} of the cell's image.
                        // For example, a 300x320 image at (40, 500) gives {300, 290, 40, 500}.
                        StoryEditorActivity.newPipActivity.AnimateSelectedPic(uriList.get(position), new int[]{view.findViewById(R.id.item_image_view).getWidth(), view.findViewById(R.id.item_image_view).getHeight() - 30, location[0], location[1]});
                    } else {
                        StoryEditorActivity.newPipActivity.BlurImageWith(uriList.get(position), null);

                    }
                }
            }
        });


        ((TextView) view.findViewById(R.id.gallery_top_text_view)).setText(albumName);
        view.findViewById(R.id.gallery_button_back).setOnClickListener(this);
        view.findViewById(R.id.gallery_button_ok).setOnClickListener(this);
        // Both branches hide the bottom placeholder; only background mode also hides the OK
        // button.
        if (isFromBG) {

            view.findViewById(R.id.gallery_bottom_placeholder).setVisibility(View.GONE);
            view.findViewById(R.id.gallery_button_ok).setVisibility(View.GONE);
        } else {

            view.findViewById(R.id.gallery_bottom_placeholder).setVisibility(View.GONE);
        }

        return view;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gallery_button_back:
                StoryEditorActivity.newPipActivity.onBackPressed();
                break;
            case R.id.gallery_button_ok:
                StoryEditorActivity.newPipActivity.gallerySelectionDone();
                break;
        }
    }
}
