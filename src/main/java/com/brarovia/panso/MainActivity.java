/*
 * Home screen that takes a search keyword, fetches keyword suggestions as the user types and opens
 * the result screen. Each text change in the search box sends the trimmed, URL-encoded text
 * through a new NetUtil, and its reply comes back to receiveSuccess, which rebuilds the dropdown
 * adapter from it. The search button, the keyboard search action and a picked suggestion all end
 * in searchAction, which passes the fixed site configuration and the keyword to
 * SearchResultActivity. A banner ad view is added to the bottom of the layout in onCreate and
 * released in onDestroy.
 */
package com.brarovia.panso;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.production.BaiduXAdSDKContext;
import com.litesuits.common.utils.DialogUtil;
import com.umeng.analytics.MobclickAgent;
import com.brarovia.panso.http.NetReceiveDelegate;
import com.brarovia.panso.http.NetUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements NetReceiveDelegate{

    private AutoCompleteTextView searchEditText;
    private ArrayAdapter adapter;
    /**
     * Suggestions shown in the dropdown. The array is empty until the first reply, and
     * receiveSuccess then replaces it as a whole.
     */
    private String[] prompts = new String[]{};
    /**
     * Configuration passed to SearchResultActivity as a JSON string, and org.json accepts its
     * single quotes. crawl_url is a query template with #start#, #search_code#, #key# and #time#
     * markers. Each clouddisks entry carries a name, a search_code and a parse map from title,
     * describe and href to result field names. SearchResultActivity builds one tab per clouddisks
     * entry and uses the name as its title, so adding or removing an entry changes the tab count.
     */
    private static String pansoConfigString = "{'show':1, 'site_name':'gweb','site':'http://so.baiduyun.me','crawl_url':'rsz=filtered_cse&hl=zh_CN&source=gsc&gss=.me&sig=YOUR_CSE_SIG&start=#start#&cx=#search_code#&q=#key#&safe=off&filter=0&gl=203.208.49.179&qid=14d84a5ff20643d56&context=1&key=notsupplied&v=1.0&nocache=#time#','page_count':'10','crawl_url_params_common':['start','page','page_count','key','time'],'crawl_url_params_replace':['search_code'],'parse_type':'json','clouddisks':[{'name':'百度网盘', 'site':'http://pan.baidu.com/','search_code':'YOUR_CSE_ID_1','parse':{'title':'title','describe':'content','href':'url'}},{'name':'搜云论坛', 'site':'http://pan.baidu.com/','search_code':'YOUR_CSE_ID_2','parse':{'title':'title','describe':'content','href':'url'}},{'name':'华为网盘', 'site':'http://www.dbank.com/','search_code':'YOUR_CSE_ID_3','parse':{'title':'title','describe':'content','href':'url'}},{'name':'迅雷快传', 'site':'http://kuai.xunlei.com/','search_code':'YOUR_CSE_ID_4','parse':{'title':'title','describe':'content','href':'url'}},{'name':'旋风分享', 'site':'http://fenxiang.qq.com/','search_code':'YOUR_CSE_ID_5','parse':{'title':'title','describe':'content','href':'url'}},{'name':'115网盘', 'site':'http://www.115.com/','search_code':'YOUR_CSE_ID_6','parse':{'title':'title','describe':'content','href':'url'}}]}";

    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            searchAction();
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the keyboard's search key starts a search. Returning false, for every action
            // id, leaves the editor's default handling of the action in place.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchAction();
            }
            return false;
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            System.out.println(position+"");
            // Position indexes the adapter's current list, which the dropdown filter may have
            // narrowed. Setting the text also fires the watcher, so another suggestion request is
            // sent.
            searchEditText.setText((String) adapter.getItem(position));
            searchEditText.dismissDropDown();
            // searchAction reads the text just set, so the search runs on the picked suggestion.
            searchAction();
        }
    };

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.e("beforeTextChanged",s+"");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.e("onTextChanged",s+"");
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.e("afterTextChanged",s.toString());
            try {
                // An empty box sends no request. Any other text, even only spaces, is trimmed and
                // then encoded; for example "ab " is sent as wd=ab.
                if (!"".equals(s.toString())){
                    // A new NetUtil is made for each text change. This activity is its delegate,
                    // so the reply arrives in receiveSuccess or receiveFail.
                    NetUtil netUtil = new NetUtil(MainActivity.this);
                    netUtil.setDelegate(MainActivity.this);
                    Map<String,String> params = new HashMap<String, String>();
                    params.put("wd", URLEncoder.encode(s.toString().trim(),"utf-8"));
                    netUtil.searchSuggestKeyword(params);
                }
            } catch (Exception e) {
                // Encoding or request errors are only printed, and the dropdown keeps its last
                // suggestions.
                e.printStackTrace();
            }
        }
    };

    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        searchEditText = findViewById(R.id.et_search_edittext);
        searchEditText.setOnEditorActionListener(editorActionListener);
        // The adapter starts on the empty prompts array. receiveSuccess swaps in a new adapter
        // rather than changing this one, and itemClickListener reads the field, so it always uses
        // the latest adapter.
        adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,prompts);
        searchEditText.setAdapter(adapter);
        searchEditText.setOnItemClickListener(itemClickListener);
        searchEditText.addTextChangedListener(watcher);
        // One typed character is enough for the view to filter and show the dropdown.
        searchEditText.setThreshold(1);
        findViewById(R.id.btn_search).setOnClickListener(searchClickListener);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // This must run after setContentView, because it looks up rl_container in this layout.
        createBannerAd();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void receiveSuccess(NetReceiveDelegate netUtil,String result) {
        try {
            com.litesuits.android.log.Log.e("receive Success",result);
            // The reply must be a JSON array whose second element is the suggestion list. For
            // example ["ab",["abc"," ","abd"]] gives prompts {"abc","abd"}. Any other shape
            // throws, the exception is caught below, and the old list stays.
            JSONArray arr = new JSONArray(result).getJSONArray(1);
            // Entries that are blank after trimming are left out.
            List<String> suggests = new ArrayList<String>();
            for (int i = 0; i < arr.length(); i++){
                String suggest = arr.getString(i).trim();
                if (!"".equals(suggest)){
                    suggests.add(suggest);
                }
            }
            prompts = suggests.toArray(new String[suggests.size()]);
            // A new adapter over the new array replaces the old one, and showDropDown opens the
            // list at once.
            adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,prompts);
            searchEditText.setAdapter(adapter);
            searchEditText.showDropDown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void receiveFail(NetReceiveDelegate netUtil,String result) {
    }

    /**
     * Shared end point of the button, the keyboard action and a suggestion click. A blank or
     * all-space keyword shows a tips dialog and stops. Otherwise the trimmed keyword and the
     * configuration string go to SearchResultActivity under the extras "keyword" and "config",
     * which that activity reads in onCreate.
     */
    private void searchAction(){
        com.litesuits.android.log.Log.e("MainActivity","searchAction");
        String searchKeyword = searchEditText.getText().toString().trim();
        if ("".equals(searchKeyword)) {
            DialogUtil.showTips(this, "提示", "搜索内容不能为空！");
            return;
        }
        Intent intent = new Intent(this, SearchResultActivity.class);
        intent.putExtra("config", pansoConfigString);
        intent.putExtra("keyword", searchKeyword);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retFlag = false;
        // The settings item opens MoreActivity and reports the event as handled. Other items fall
        // through to the default handling.
        if (item.getItemId() == R.id.action_settings) {
            Intent intent = new Intent(this, MoreActivity.class);
            startActivity(intent);
            retFlag = true;
        } else {
            retFlag = super.onOptionsItemSelected(item);
        }
        return retFlag;
    }

    /**
     * Builds the banner view for a fixed ad place id, and its listener only logs ad events. The
     * view is added to rl_container with params that stretch it across the width and pin it to the
     * bottom.
     */
    private void createBannerAd()
    {
        com.litesuits.android.log.Log.e("aa", "createBannerAd ");

        String adPlaceId = "YOUR_AD_PLACE_ID";
        adView = new AdView(this, adPlaceId);
        adView.setListener(new AdViewListener() {
            @Override
            public void onAdSwitch() {
                com.litesuits.android.log.Log.e("aa", "onAdSwitch");
            }
            @Override
            public void onAdShow(JSONObject info) {
                com.litesuits.android.log.Log.e("aa", "onAdShow " + info.toString());

            }
            @Override
            public void onAdReady(AdView adView) {
                com.litesuits.android.log.Log.e("aa", "onAdReady " + adView);
            }
            @Override
            public void onAdFailed(String reason) {
                com.litesuits.android.log.Log.e("aa", "onAdFailed " + reason);
            }
            @Override
            public void onAdClick(JSONObject info) {
            }
        });

        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        ViewGroup rl_container = findViewById(R.id.rl_container);
        rl_container.addView(adView, rllp);
    }

    @Override
    protected void onDestroy() {
        // adView is created in onCreate, so it is set here. It is destroyed before the ad SDK
        // context is exited, and both happen before the superclass tears the activity down.
        adView.destroy();
        BaiduXAdSDKContext.exit();
        super.onDestroy();
    }

}
