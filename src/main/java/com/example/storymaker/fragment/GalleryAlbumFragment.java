/*
 * Lists the device's image albums in a ListView and lets the user open one. A tap on an album
 * replaces the editor's main_fragment_container with a GalleryFragment for that album and passes
 * isFromBG on to it. The album list is loaded in onResume after a one-second delay through
 * FileUtils. Back and OK go to the editor instance when StoryEditorActivity.newPipActivity is set,
 * and otherwise finish the host activity.
 */
package com.example.storymaker.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.airbnb.lottie.LottieAnimationView;
import com.example.storymaker.R;
import com.example.storymaker.activity.StoryEditorActivity;
import com.example.storymaker.adapter.AdapterGalleryAlbum;
import com.example.storymaker.utils.FileUtils;

public class GalleryAlbumFragment extends BaseFragment implements View.OnClickListener {
    LottieAnimationView progressBar;
    AdapterGalleryAlbum adapterGalleryAlbum = null;
    ListView gallery_album_list_view = null;
    public boolean isFromBG = false;
    /**
     * Sets isFromBG on the new instance. The flag decides whether the bottom placeholder shows and
     * is handed on to GalleryFragment.
     */
    public static final GalleryAlbumFragment newInstance(boolean isFromBG) {
        GalleryAlbumFragment f=new GalleryAlbumFragment();
        f.isFromBG=isFromBG;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter starts with a null list so the ListView can be bound in onCreateView before
        // any albums are loaded.
        adapterGalleryAlbum = new AdapterGalleryAlbum(getLifecycleActivity(), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery_album, container, false);
        progressBar = view.findViewById(R.id.progressBar);
        gallery_album_list_view = view.findViewById(R.id.gallery_album_list_view);
        gallery_album_list_view.setAdapter(adapterGalleryAlbum);
        gallery_album_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The album's own title becomes the name shown at the top of the gallery screen.
                GalleryFragment newFrag= GalleryFragment.newInstance(isFromBG, adapterGalleryAlbum.getAlbumItem(position),adapterGalleryAlbum.getAlbumItem(position).title);
                // Without an editor instance the tap does nothing.
                if(StoryEditorActivity.newPipActivity!=null) {
                    StoryEditorActivity.newPipActivity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.main_fragment_container, newFrag)
                            .commit();
                    // Records the new fragment as the editor's currentFragment right after the
                    // replace is committed.
                    StoryEditorActivity.newPipActivity.currentFragment=newFrag;
                }
            }
        });
        if(isFromBG){
            view.findViewById(R.id.gallery_album_bottom_placeholder).setVisibility(View.GONE);
        }else{
            view. findViewById(R.id.gallery_album_bottom_placeholder).setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.gallery_album_button_back).setOnClickListener(this);
        view.findViewById(R.id.gallery_album_button_ok).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        progressBar.setVisibility(View.VISIBLE);
        // Each resume shows the spinner and reloads the albums 1000 ms later on the thread that
        // posted it. The null checks skip the update when the adapter or spinner is not set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapterGalleryAlbum != null && progressBar != null) {
                    adapterGalleryAlbum.setAlbumList(FileUtils.getInstance().getAlbumList(mActivity));
                    progressBar.setVisibility(View.GONE);
                    adapterGalleryAlbum.notifyDataSetChanged();
                }
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        // Back calls the editor's onBackPressed and OK calls gallerySelectionDone. Without an
        // editor instance, both finish the host activity.
        switch (v.getId()) {
            case R.id.gallery_album_button_back:
                if(StoryEditorActivity.newPipActivity!=null){
                    StoryEditorActivity.newPipActivity.onBackPressed();
                }else{
                    mActivity.finish();
                }
                break;
            case R.id.gallery_album_button_ok:
                // Like the back button, outside the editor this closes the host.
                if(StoryEditorActivity.newPipActivity!=null){
                    StoryEditorActivity.newPipActivity.gallerySelectionDone();
                }else{
                    mActivity.finish();
                }
                break;
        }
    }
}
