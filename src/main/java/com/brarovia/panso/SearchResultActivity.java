/*
 * Result screen that shows one swipeable tab per cloud disk listed in the configuration it
 * receives. onCreate parses the config extra that MainActivity passes and keeps the keyword extra.
 * ResultViewPagerAdapter then creates a SearchResultSingleFragment for each clouddisks entry,
 * giving it the whole config, that entry and the keyword. Fragments are recorded by position in
 * the fragments map so that selecting a page can call initData on its fragment. The first page is
 * started from getItem because no selection event fires for it.
 */
package com.brarovia.panso;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.AppActivity;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;
import com.brarovia.panso.fragment.SearchResultSingleFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends AppCompatActivity {

    private static String TAG = "SearchResultActivity";

    private JSONObject mainConfigObject;
    private String keyword;
    private ViewPager searchResultViewPager;
    /**
     * Maps position to fragment and is filled by getItem and instantiateItem. onPageSelected reads
     * it, so a page must be instantiated before it is selected.
     */
    private Map<Integer,Fragment> fragments = new HashMap<Integer,Fragment>();

    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        String pansoConfigString = getIntent().getStringExtra("config");
        keyword = getIntent().getStringExtra("keyword");

        try {
            // The config is the JSON string built in MainActivity. Its clouddisks array drives the
            // tab count, the titles and the fragments.
            mainConfigObject = new JSONObject(pansoConfigString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        searchResultViewPager = findViewById(R.id.vp_search_result);
        ResultViewPagerAdapter adapter = new ResultViewPagerAdapter(getSupportFragmentManager());
        searchResultViewPager.setAdapter(adapter);
        // This keeps six off-screen pages on each side. With the six clouddisks entries of
        // MainActivity's config, every page is kept once created rather than torn down when it
        // scrolls out of range.
        searchResultViewPager.setOffscreenPageLimit(6);
        searchResultViewPager.addOnPageChangeListener(pageChangeListener);
        TabPageIndicator indicator = findViewById(R.id.indicator);
        // The indicator takes one tab per page, titled by getPageTitle.
        indicator.setViewPager(searchResultViewPager);

        createBannerAd();
    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟session开始
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟session结束
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.e(TAG,"onOptionsItemSelected: " + item.getItemId());
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public class ResultViewPagerAdapter extends FragmentPagerAdapter {

        public ResultViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            SearchResultSingleFragment fragment = null;
            try {
                // FragmentPagerAdapter calls getItem only when the fragment manager has no
                // fragment for this position yet. The position indexes clouddisks, as in getCount
                // and getPageTitle.
                fragment = SearchResultSingleFragment.newInstance(
                        mainConfigObject,
                        mainConfigObject.getJSONArray("clouddisks").getJSONObject(position),
                        keyword);
                // onPageSelected looks fragments up in this map. instantiateItem also fills it
                // with the fragments the pager restores without calling getItem.
                fragments.put(position,fragment);
                // Page 0 is shown first with no onPageSelected call, so its data is started here.
                // Other pages wait until they are selected.
                if (position == 0){
                    fragment.initData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass reuses a fragment the fragment manager already holds for this
            // position, or else calls getItem.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            try{
                title = mainConfigObject.getJSONArray("clouddisks").getJSONObject(position).getString("name");
            }catch (JSONException e){
                e.printStackTrace();
            }
            return title;
        }

        @Override
        public int getCount() {
            int count = 0;
            try {
                // One page per clouddisks entry. A JSON error gives no pages.
                count = mainConfigObject.getJSONArray("clouddisks").length();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return count;
        }


    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Each selection calls initData again, including when returning to an earlier page.
            // The fragment is looked up in the map, not rebuilt.
            SearchResultSingleFragment fragment = (SearchResultSingleFragment)fragments.get(position);
            fragment.initData();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private void createBannerAd()
    {
        // Sets the ad SDK's action bar theme before the banner is created.
        AppActivity.setActionBarColorTheme(AppActivity.ActionBarColorTheme.ACTION_BAR_BLUE_THEME);

        String adPlaceId = "YOUR_AD_PLACE_ID";
        adView = new AdView(this, adPlaceId);
        adView.setListener(new AdViewListener() {
            @Override
            public void onAdSwitch() {
                com.litesuits.android.log.Log.w("", "onAdSwitch");
            }
            @Override
            public void onAdShow(JSONObject info) {
                com.litesuits.android.log.Log.w("", "onAdShow " + info.toString());

            }
            @Override
            public void onAdReady(AdView adView) {
                com.litesuits.android.log.Log.w("", "onAdReady " + adView);
            }
        @Override
        public void onAdFailed(String reason) {
                com.litesuits.android.log.Log.w("", "onAdFailed " + reason);
            }
        @Override
        public void onAdClick(JSONObject info) {
        }
        });

        // Full width and pinned to the bottom of rl_container, as on the main screen.
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        ViewGroup rl_container = findViewById(R.id.rl_container);
        rl_container.addView(adView, rllp);
}

    @Override
    protected void onDestroy() {
        // Only the banner is destroyed here. The ad SDK context is exited in
        // MainActivity.onDestroy.
        adView.destroy();
        super.onDestroy();
    }

}
