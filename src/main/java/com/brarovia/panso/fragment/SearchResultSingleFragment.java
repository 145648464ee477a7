/*
 * Shows one tab of paged search results for a keyword, fetching each page from a search endpoint
 * and growing a list as the user scrolls. getData builds the target URL from the config via
 * generateUrl, encrypts it with a timestamp and posts it through NetUtil, which calls back
 * receiveSuccess or receiveFail on the UI thread. Paging state (_currentPage, _pageNum,
 * _totalCount), the isLoading guard and the empty flag are shared by the scroll listener, the
 * refresh handler, the response handlers and the adapter. The adapter adds one footer row while
 * more results remain, and scrolling near that row triggers the next page.
 */
package com.brarovia.panso.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.litesuits.common.utils.DialogUtil;
import com.brarovia.panso.DetailActivity;
import com.brarovia.panso.R;
import com.brarovia.panso.http.NetReceiveDelegate;
import com.brarovia.panso.http.NetUtil;
import com.brarovia.panso.util.DES;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultSingleFragment extends Fragment implements NetReceiveDelegate {

    private Context context;
    /**
     * mainConfigObject tells how to build the URL and parse the reply; itemObject gives values for
     * the URL's replace tags and a "parse" object naming which key in each result holds the title,
     * describe and href.
     */
    private JSONObject mainConfigObject, itemObject;
    private String keyword;
    private ProgressBar progressBar;
    private SearchResultAdapter adapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    
    /**
     * More pages exist while _totalCount > _currentPage * _pageNum, for example 25 results and 2
     * loaded pages of 10 give 25 > 20, so one more page.
     */
    private int _totalCount = 0;
    private int _pageNum = 10;
    private int _currentPage = 0;
    /**
     * isLoading stops overlapping requests; empty makes the adapter show a single empty-state row.
     */
    private boolean isLoading = false;
    private boolean empty = false;
    /**
     * Holds the results of every loaded page in order, and is cleared only when a new first page
     * arrives.
     */
    private List<JSONObject> searchBeans = new ArrayList<>();

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Loads once the last visible row is within two of the end, for example rows 5 to 8
            // visible out of 10 gives 9 > 8, but only if more results remain and no request is
            // running.
            if (firstVisibleItem + visibleItemCount > totalItemCount - 2
                    && _totalCount > _currentPage * _pageNum && !isLoading) {
                getData();
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions at or past the list size are the footer or empty-state row and are
            // ignored.
            if (searchBeans.size() > position) {
                try {
                    // The result field names come from itemObject's "parse" map, not fixed keys.
                    String titleString = searchBeans.get(position).getString(itemObject.getJSONObject("parse").getString("title"));
                    String urlString = searchBeans.get(position).getString(itemObject.getJSONObject("parse").getString("href"));
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("title", titleString);
                    // The href is URL-decoded before it reaches DetailActivity; a bad entry is
                    // only logged.
                    intent.putExtra("url", URLDecoder.decode(urlString, "utf-8"));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * @param _mainConfigObject crawl_url  page_count  parse_type crawl_url_params_replace crawl_url_params_common
     */
    public static SearchResultSingleFragment newInstance(JSONObject _mainConfigObject, JSONObject _itemObject, String _keyword) {
        SearchResultSingleFragment fragment = new SearchResultSingleFragment();
        // The fields are set directly for immediate use, and the Bundle copy below restores them
        // after recreation.
        fragment.mainConfigObject = _mainConfigObject;
        fragment.itemObject = _itemObject;
        fragment.keyword = _keyword;
        // Kept in the arguments too, so a fragment the system recreates gets them back in onCreate.
        Bundle args = new Bundle();
        args.putString("config", _mainConfigObject.toString());
        args.putString("item", _itemObject.toString());
        args.putString("keyword", _keyword);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
        // Null only when the system recreated the fragment without newInstance, so the state is
        // rebuilt from the arguments.
        if (mainConfigObject == null) {
            try {
                mainConfigObject = new JSONObject(getArguments().getString("config"));
                itemObject = new JSONObject(getArguments().getString("item"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The keyword is restored even if the JSON in the arguments fails to parse.
            keyword = getArguments().getString("keyword");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity().getApplicationContext();
        View view = inflater.inflate(R.layout.fragment_search_result_single, null);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh during a load leaves the page number alone, and getData then does
                // nothing, so the running request finishes the refresh.
                if (!isLoading) {
                    _currentPage = 0;
                }
                getData();
            }
        });
        ListView listView = view.findViewById(R.id.lv_listview);
        listView.setOnScrollListener(scrollListener);
        adapter = new SearchResultAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        progressBar = view.findViewById(R.id.pb_progress);
        return view;
    }

    public void initData() {
        // Fetches only if nothing is loaded yet, so repeated calls do not reload the list.
        if (searchBeans.size() == 0) {
            getData();
        }
    }

    private void getData() {
        if (!isLoading) {
            isLoading = true;
            // progressBar is set in onCreateView, so it may still be null if a load starts before
            // the view exists.
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            String url = generateUrl();
            DES des = new DES();
            Map<String, String> params = new HashMap<String, String>();
            // Parameter a carries a tagged timestamp in seconds and b the target URL, each
            // DES-encrypted with its own key.
            String encryptedTime = des.encrypt("pansoexampledev;" + new Date().getTime() / 1000, "DESKEY01");
            String encryptedUrl = des.encrypt(url, "DESKEY02");
            params.put("a", encryptedTime);
            params.put("b", encryptedUrl);
            NetUtil net = new NetUtil(getActivity());
            net.setDelegate(this);
            // The reply arrives asynchronously in receiveSuccess or receiveFail below, with
            // isLoading still true until then.
            net.getGWebSearch(params);
        }
    }

    @Override
    public void receiveSuccess(NetReceiveDelegate delegate, String result) {
        try {
            String parse_type = mainConfigObject.getString("parse_type");
            // Only the "json" parse type is read; any other type leaves the list unchanged, though
            // the UI is still reset below.
            if("json".equals(parse_type)) {
                JSONObject jsonObject = new JSONObject(result);
                if(!jsonObject.isNull("responseData")) {
                    JSONObject responseDataObject = jsonObject.getJSONObject("responseData");
                    // The page counter advances only when responseData exists, so a reply without
                    // it repeats the same page next time.
                    _currentPage ++;
                    // A first page replaces the old list, which is how a pull-to-refresh clears
                    // stale results once the new data is in.
                    if(_currentPage==1) {
                        searchBeans.clear();
                    }
                    if(!responseDataObject.isNull("cursor")) {
                        // Grouping commas are stripped, so "1,234" becomes 1234; a non-numeric
                        // count throws and goes to the error tip.
                        _totalCount = Integer.valueOf(responseDataObject.getJSONObject("cursor").getString("resultCount").replace(",",""));
                    }
                    _pageNum = mainConfigObject.getInt("page_count");
                    if(!responseDataObject.isNull("results")) {
                        JSONArray arr = responseDataObject.getJSONArray("results");
                        for(int i=0; i< arr.length();i++) {
                            if(!arr.isNull(i)) {
                                searchBeans.add(arr.getJSONObject(i));
                            }
                        }
                    }
                    // The empty state follows the combined list, not just the latest page.
                    if (searchBeans.size() == 0) {
                        empty = true;
                    } else {
                        empty = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtil.showTips(getActivity(),"加载失败","抱歉，请刷新重试");
        }
        // This runs after both a parsed reply and a caught exception, so the spinner stops and
        // isLoading is released either way.
        mSwipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.INVISIBLE);
        adapter.notifyDataSetChanged();
        isLoading = false;
    }

    @Override
    public void receiveFail(NetReceiveDelegate delegate, String message) {
        // Page and list stay as they were, so the next refresh or scroll asks for the same page
        // again.
        mSwipeRefreshLayout.setRefreshing(false);
        DialogUtil.showTips(getActivity(),"加载失败","抱歉，请刷新重试");
        progressBar.setVisibility(View.INVISIBLE);
        isLoading = false;
    }

    /**
     * For _currentPage 2 and page_count 10, page is 3 and start is 20, and each tag listed in
     * crawl_url_params_common is replaced in the crawl_url template.
     */
    private String generateUrl() {
        String urlString = "";
        try {
            urlString = mainConfigObject.getString("crawl_url");
            this._pageNum = mainConfigObject.getInt("page_count");
            JSONArray replaceArr = mainConfigObject.getJSONArray("crawl_url_params_replace");
            for(int i=0;i<replaceArr.length();i++) {
                String replaceTag = replaceArr.getString(i);
                // Each "#tag#" named in crawl_url_params_replace takes the value stored under that
                // tag in itemObject.
                urlString = urlString.replace("#"+replaceTag+"#",itemObject.getString(replaceTag));
            }
            JSONArray commonArr = mainConfigObject.getJSONArray("crawl_url_params_common");
            int page = this._currentPage + 1;
            int start = (page-1)*this._pageNum;
            String key = URLEncoder.encode(keyword,"utf-8");
            for(int i=0;i<commonArr.length();i++) {
                String item = commonArr.getString(i);
                if("start".equals(item)) {
                    // On the first page, start is 0 and the whole "&start=#start#" query part is
                    // removed rather than filled with 0.
                    if(start==0) {
                        urlString = urlString.replace("&start=#start#","");
                    } else {
                        urlString = urlString.replace("#start#",""+start);
                    }
                } else if("first".equals(item)) {
                    // "#first#" gets the same zero-based offset as start but is never removed.
                    urlString = urlString.replace("#first#",""+start);
                } else if("page".equals(item)) {
                    urlString = urlString.replace("#page#",""+page);
                } else if("key".equals(item)) {
                    urlString = urlString.replace("#key#",key);
                } else if("page_count".equals(item)) {
                    urlString = urlString.replace("#page_count#",""+_pageNum);
                } else if("time".equals(item)) {
                    // The time tag gets the current time in milliseconds.
                    urlString = urlString.replace("#time#",""+new Date().getTime());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If any step throws, the URL is returned as far as it was built, possibly still holding
        // tags or empty.
        return urlString;
    }

    /**
     * Reads the fragment's list and paging fields directly, so notifyDataSetChanged after each
     * reply is enough to refresh it.
     */
    private class SearchResultAdapter extends BaseAdapter {

        private Context context;

        public SearchResultAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            int count;
            if (empty) {
                count = 1;
            } else {
                Log.e("Fragment","totalCount:"+_totalCount+"  currentpage:"+_currentPage+"  pagenum:"+_pageNum);
                // With 25 total, 2 pages and 10 per page, the count is the list size plus one
                // footer row; once all pages are loaded the footer goes.
                count = _totalCount > _currentPage * _pageNum ? searchBeans.size() + 1 : searchBeans.size();
            }
            return count;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view;
            if (empty) {
                view = inflater.inflate(R.layout.inflate_empty, null);
            } else if (searchBeans.size() > position) {
                // A fresh row is inflated for every position instead of reusing convertView.
                view = inflater.inflate(R.layout.cell_result, null);
                TextView titleTextView = view.findViewById(R.id.tv_title);
                TextView contentTextView = view.findViewById(R.id.tv_content);
                TextView hrefTextView = view.findViewById(R.id.tv_href);
                try {
                    // Title and description are rendered as HTML after convertColor, and a missing
                    // key leaves the row's text blank.
                    titleTextView.setText(Html.fromHtml(convertColor(searchBeans.get(position).getString(itemObject.getJSONObject("parse").getString("title")))));
                    contentTextView.setText(Html.fromHtml(convertColor(searchBeans.get(position).getString(itemObject.getJSONObject("parse").getString("describe")))));
                    hrefTextView.setText(searchBeans.get(position).getString(itemObject.getJSONObject("parse").getString("href")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The footer shows a loading indicator; reaching it through scrolling triggers
                // onScroll to fetch the next page.
                view = inflater.inflate(R.layout.inflate_end_list_progress, null);
            }
            return view;
        }

        private String convertColor(String string) {
            // Turns bold markup into red font tags, so terms the server marked bold show in red.
            return string.replace("<b>", "<font color='red'>").replace("</b>", "</font>");
        }
    }

}
