/*
 * Shows template categories as tabs over a ViewPager, with each page a CategoryTempleteFragment
 * for one category. onCreateView binds the views and calls getCategory, which requests the
 * category list through ServerManager. When the status is "1", the parsed list goes to
 * setCustomLayoutCategory. That method builds the pager adapter, links the TabLayout to it and
 * gives each tab a custom view holding a selected and an unselected label. It then registers a
 * listener that swaps which label is visible as tabs change. The Lottie progress view is shown
 * when the request starts and hidden on failure, on success and during pager setup.
 */
package com.example.storymaker.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.example.storymaker.R;
import com.example.storymaker.custom.CustomTextView;
import com.example.storymaker.model.CategoryListModel;
import com.example.storymaker.model.Response;
import com.example.storymaker.server.ResponseParser;
import com.example.storymaker.server.ServerManager;
import com.example.storymaker.support.SupportedClass;
import com.google.android.material.tabs.TabLayout;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyTemplatesNewFragment extends BaseFragment {

    /**
     * Loading indicator that the request callbacks and setupViewPager show or hide.
     */
    LottieAnimationView progressBar;
    private TabLayout tabHome;
    private ViewPager viewPager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myFragmentView = inflater.inflate(R.layout.fragment_new_templates, container, false);

        progressBar = myFragmentView.findViewById(R.id.progressBar);
        tabHome = myFragmentView.findViewById(R.id.tabHome);
       viewPager = myFragmentView.findViewById(R.id.viewPager);

        // Runs after the views are bound, because the request callbacks touch progressBar, tabHome
        // and viewPager.
        getCategory();

        return myFragmentView;
    }

    /**
     * Shows the selected label and hides the unselected one in tab inx. The tab must already hold
     * the custom view from createTabIcons, or findViewById runs on a null view.
     */
    public void setTabSelection(int inx) {
        View tabView= tabHome.getTabAt(inx).getCustomView();
        CustomTextView tv_cate_name_select = tabView.findViewById(R.id.tv_cate_name_select);
        CustomTextView tv_cate_name_unselect = tabView.findViewById(R.id.tv_cate_name_unselect);

        tv_cate_name_select.setVisibility(View.VISIBLE);
        tv_cate_name_unselect.setVisibility(View.GONE);

        tabHome.getTabAt(inx).setCustomView(tabView);
    }

    /**
     * Mirror of setTabSelection: hides the selected label and shows the unselected one in tab inx.
     */
    public void setTabUnSelection(int inx) {
        View tabView= tabHome.getTabAt(inx).getCustomView();
        CustomTextView tv_cate_name_select = tabView.findViewById(R.id.tv_cate_name_select);
        CustomTextView tv_cate_name_unselect = tabView.findViewById(R.id.tv_cate_name_unselect);

        tv_cate_name_select.setVisibility(View.GONE);
        tv_cate_name_unselect.setVisibility(View.VISIBLE);

        tabHome.getTabAt(inx).setCustomView(tabView);
    }

    /**
     * The handler is called on the UI thread: AppRestClient calls onStart directly and posts
     * success or failure through runOnUiThread. When the device is offline, ServerManager shows a
     * toast instead, and none of these callbacks run.
     */
    public void getCategory() {
        ServerManager.getCategory(R.string.internet_connection_error_text, mActivity, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                // AppRestClient passes a null Throwable, so this prints "getCategory:null".
                System.out.println("getCategory:" + t);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.v(":::getCategory", "" + response);
                Response r = ResponseParser.parseResponseModel(response);
                // The progress view is hidden before the status check, so it hides for both
                // outcomes.
                progressBar.setVisibility(View.GONE);
                // A status of "1" maps to SUCCESS; any other string maps to FAILURE, which shows
                // the server's message through SupportedClass.
                switch (ResponseParser.parseResult(r.getStatus())) {
                    case ResponseParser.FAILURE:
                        SupportedClass.onFailureResult(mActivity, r.getMessage());
                        break;
                    case ResponseParser.SUCCESS:
                        // getCategoryList returns null when "data" is missing or not an array. A
                        // null list makes addAll throw in setCustomLayoutCategory. A fragment the
                        // user has left builds no tabs.
                        if (isAdded())
                            setCustomLayoutCategory(ResponseParser.getCategoryList(response));
                        break;
                }
            }
        });
    }

    /**
     * Builds one page per category, in list order. A list of three categories gives pages 0 to 2.
     * Each page receives its category's id and name as the "id" and "title" arguments.
     */
    private void setupViewPager(ViewPager viewPager, List<CategoryListModel> list) {
        progressBar.setVisibility(View.GONE);
        // Uses the child fragment manager, so the pages belong to this fragment rather than to the
        // activity.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        for(int i=0; i< list.size(); i++) {
            CategoryTempleteFragment mainHomeFragment = new CategoryTempleteFragment();
            adapter.addFragment(mainHomeFragment,list.get(i).getCategory_name());

            Bundle bundle = new Bundle();
            bundle.putInt("id", list.get(i).getId());
            bundle.putString("title", list.get(i).getCategory_name());
            mainHomeFragment.setArguments(bundle);
        }
        viewPager.setAdapter(adapter);
    }

    public void setCustomLayoutCategory(List<CategoryListModel> list) {

        // Copies the list, so the pager and tabs are built from this snapshot.
        List<CategoryListModel> arrayfinal = new ArrayList<CategoryListModel>();
        arrayfinal.addAll(list);
        setupViewPager(viewPager,arrayfinal);
        // Creates one tab per adapter page, titled by getPageTitle, so it must come after
        // setAdapter.
        tabHome.setupWithViewPager(viewPager);

        // Must follow setupWithViewPager: before that the tabs do not exist and getTabAt(i) has
        // nothing to return.
        createTabIcons(arrayfinal);
        // Each tab change toggles the labels of both the newly selected and the previously
        // selected tab.
        tabHome.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setTabSelection(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTabUnSelection(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        viewPager.setCurrentItem(0);
        // Selecting item 0 may fire no select callback when 0 is already current, so the first
        // tab's style is set directly, when there is a first tab.
        if (!arrayfinal.isEmpty())
            setTabSelection(0);
    }



    /**
     * Replaces each tab's default view with the custom_tab_cate layout, putting the category name
     * in both labels. Tab i must exist for every list index; setupWithViewPager ensures this by
     * making one tab per page.
     */
    private void createTabIcons(List<CategoryListModel> arrayList) {
        for (int i = 0; i < arrayList.size(); i++){
            // Inflated with no parent, because setCustomView attaches the view to the tab.
            View headerView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.custom_tab_cate, null);
            CustomTextView tv_cate_name_select = headerView.findViewById(R.id.tv_cate_name_select);
            CustomTextView tv_cate_name_unselect = headerView.findViewById(R.id.tv_cate_name_unselect);

            tv_cate_name_select.setText(arrayList.get(i).getCategory_name());
            tv_cate_name_unselect.setText(arrayList.get(i).getCategory_name());

            tabHome.getTabAt(i).setCustomView(headerView);
        }
    }


    /**
     * Keeps the page fragments and their titles in two parallel lists. addFragment appends to
     * both, so a position indexes matching entries in each.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {

            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance created in setupViewPager rather than building a new one.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

}
