/*
 * Loads the templates of one category from the server page by page and shows them in a two-column
 * staggered grid. A tap opens the editor once the template's folder exists under
 * Documents/StoryMask. The category id comes from the "id" argument, and onCreateView requests
 * page 1 through getStorie. A successful response goes to setDataTemplate, which replaces or
 * extends the adapter's list and advances mPage. The scroll listener, refreshList and the response
 * callbacks share mPage and mLoading, so a new request is only made when mLoading is true. A tap
 * on a template that is not yet on disk downloads it first, then runs the same click again.
 */
package com.example.storymaker.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.example.storymaker.R;
import com.example.storymaker.activity.MainActivity;
import com.example.storymaker.activity.StoryEditorActivity;
import com.example.storymaker.adapter.AllFrameAdapter;
import com.example.storymaker.listener.onStoryClickListener;
import com.example.storymaker.model.MaskModel;
import com.example.storymaker.model.Response;
import com.example.storymaker.server.ResponseParser;
import com.example.storymaker.server.ServerManager;
import com.example.storymaker.support.SupportedClass;
import com.google.android.gms.ads.AdLoader;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CategoryTempleteFragment extends BaseFragment {
    /**
     * Lottie animation shown from a request's onStart until it succeeds or fails.
     */
    LottieAnimationView progressBar;
    public SwipeRefreshLayout mSwipeRefresh;
    String title;
    int id;
    /**
     * Position of the last tapped item, passed to performClick.
     */
    int posterPos;
    List<MaskModel> allListModel = new ArrayList<>();
    RecyclerView recyclerTemplate;
    AllFrameAdapter mAdapter;
    StaggeredGridLayoutManager mLayoutManager;
    /**
     * Recomputed on every downward scroll from the layout manager and used only by the end-of-list
     * check.
     */
    int mPastVisiblesItems, mVisibleItemCount, mTotalItemCount;
    boolean isReward = false;
    /**
     * Set by performClick, so taps within 1000 ms of the last handled click are dropped.
     */
    public long mLastClickTime = 0;
    /**
     * True while another page may still be fetched; set false while a page is being fetched, and
     * once the server reports status 0 or returns an empty page.
     */
    boolean mLoading = true;
    /**
     * Next page to request. It starts at 1 and only grows after a non-empty page arrives.
     */
    int mPage = 1;
    private AdLoader adLoader;

    public CategoryTempleteFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_templates_new, container, false);

        progressBar = view.findViewById(R.id.progressBar);
        recyclerTemplate = view.findViewById(R.id.recyclerTemplate);
        mSwipeRefresh = view.findViewById(R.id.swipe_refresh);

        mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerTemplate.setLayoutManager(mLayoutManager);

        mAdapter = new AllFrameAdapter(mActivity, allListModel, new onStoryClickListener() {
            @Override
            public void onItemClick(int position) {
                posterPos = position;
                // For example, if the last click was at 5000 ms and a tap comes at 5600 ms, the
                // gap is 600, so the tap is ignored. A tap at 6100 ms passes.
                if (SystemClock.elapsedRealtime() - mLastClickTime >= 1000) {
                    performClick(posterPos);
                }
            }
        });
        recyclerTemplate.setAdapter(mAdapter);
        // Scrolling down to the last row asks for the next page, one request at a time.
        recyclerTemplate.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    mVisibleItemCount = mLayoutManager.getChildCount();
                    mTotalItemCount = mLayoutManager.getItemCount();
                    // The array holds one first-visible position per span, and index 0 is taken
                    // from the first column.
                    mPastVisiblesItems = mLayoutManager.findFirstVisibleItemPositions(null)[0];
                    // For example, with 6 children on screen, a first visible position of 14 and
                    // 20 items in total, 6+14 >= 20 fires a request. mLoading is cleared first so
                    // later scroll events don't send the same page again.
                    if (mLoading && mVisibleItemCount + mPastVisiblesItems >= mTotalItemCount) {
                        mLoading = false;
                        getStorie(mPage, id);
                    }
                }
            }
        });
        // Without arguments no first page is requested here, and id keeps its default 0.
        if (getArguments() != null) {
            id = getArguments().getInt("id");
            title = getArguments().getString("title");
            mLoading = true;
            mPage = 1;
            getStorie(mPage, id);
        }


        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });


        return view;
    }


    /**
     * Empties the list and redraws the grid, then restarts paging at page 1. getStorie turns the
     * swipe spinner back on until the response arrives.
     */
    public void refreshList() {

        allListModel.clear();
        mAdapter.notifyDataSetChanged();

        mPage = 1;
        mLoading = true;
        getStorie(mPage, id);
    }


    /**
     * Reads the whole asset "SheetNew.json" into one UTF-8 string, sized by available(). It
     * returns null on an IOException.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = mActivity.getAssets().open("SheetNew.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Does nothing unless the host MainActivity reports isPermission() true; the cast assumes that
     * host. The click time is recorded before any branch, so the debounce also covers the download
     * path.
     */
    public void performClick(int pos) {
        mLastClickTime = SystemClock.elapsedRealtime();
        if (((MainActivity) getLifecycleActivity()).isPermission()) {
            MaskModel mask = allListModel.get(pos);
            if (mask != null) {
                String addressPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
                // Derives the folder name from the zip path. For example, "framezip/abc.zip"
                // becomes "abc", giving Documents/StoryMask/abc.
                String zipPath = mask.getZip().replace(".zip", "").replace("framezip/", "");
                Log.d("datafound", "performClick: "+zipPath);
                File StoryMaskDirectory = new File(addressPath + "/StoryMask", zipPath);
                if (StoryMaskDirectory.exists() && StoryMaskDirectory.isDirectory()) {
                    final ProgressDialog pDialog = new ProgressDialog(mActivity);
                    pDialog.setMessage(mActivity.getString(R.string.txt_loading));
                    pDialog.setCancelable(false);
                    pDialog.show();

                    Log.e("pDialog", "Show");
                    addViewCount(mask.getId());
                    Intent intent = new Intent(mActivity, StoryEditorActivity.class);
                    intent.putExtra("selectedMaskModel", mask);
                    mActivity.startActivity(intent);
                    mActivity.overridePendingTransition(
                            R.anim.anim_enter,
                            R.anim.anim_exit);
                    Log.e("pDialog", "Dismiss");
                    pDialog.dismiss();
                } else {
                    // When the folder is missing, the template is downloaded. On success
                    // performClick runs again for the same position and re-checks the folder; on
                    // failure a toast is shown.
                    new SupportedClass.DownloadAudioFileFromURL(mActivity, mask, new SupportedClass.DownloadReturnResponse() {
                        @Override
                        public void onResult(boolean isSuccess) {
                            if (isSuccess)
                                performClick(pos);
                            else
                                Toast.makeText(mActivity, getString(R.string.txt_sorry_something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }).execute();
                }
            }
        }

    }


    /**
     * Turns the swipe spinner on and asks ServerManager for the given page and category. Both
     * spinners are turned off in onFailure and onSuccess. After a failure mLoading keeps its
     * value, which is false when the scroll listener started the request, so only a refresh
     * resumes paging.
     */
    public void getStorie(int page, int catID) {
        mSwipeRefresh.setRefreshing(true);
        Log.e("api", "cate id: " + catID);
        ServerManager.getStorie(R.string.internet_connection_error_text, mActivity, page, catID, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                System.out.println("api:" + throwable);
                progressBar.setVisibility(View.GONE);
                mSwipeRefresh.setRefreshing(false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responce) {
                super.onSuccess(statusCode, headers, responce);
                mSwipeRefresh.setRefreshing(false);
                Response response = ResponseParser.parseResponseModel(responce);
                progressBar.setVisibility(View.GONE);
                // Any status other than FAILURE or SUCCESS leaves the list and mLoading unchanged.
                int status = ResponseParser.parseResult(response.getStatus());
                // A failure status stops further paging.
                if (status == ResponseParser.FAILURE) {
                    mLoading = false;
                } else if (status == ResponseParser.SUCCESS) {
                    setDataTemplate(ResponseParser.getMaskModelList(responce));
                }
            }
        });
    }

    /**
     * Copies the page into a new list before handing it to the adapter. After a non-empty page,
     * mPage is incremented and paging is re-enabled. An empty page clears the adapter only on page
     * 1 and stops paging. For example, an empty page 3 keeps mPage at 3, with mLoading false.
     */
    public void setDataTemplate(List<MaskModel> dataArray) {
        if (dataArray.size() != 0) {
            ArrayList<MaskModel> arrayList = new ArrayList<MaskModel>();
            for (int i = 0; i < dataArray.size(); i++)
                arrayList.add(dataArray.get(i));
            // Page 1 replaces the list and later pages are appended.
            if (mPage == 1)
                mAdapter.replaceMaskList(arrayList);
            else mAdapter.addToMaskList(arrayList);
            mPage += 1;
            mLoading = true;
        } else {
            if (mPage == 1)
                mAdapter.replaceMaskList(dataArray);
            mLoading = false;
        }


    }

    public void addViewCount(final int maskId) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void adDownloadCount(final int maskId) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }


}
