/*
 * Shows a web page, taken from the launching Intent's "url" extra, inside a WebView. Around it are
 * a bottom bar for back, forward, reload and a more-options dialog, plus a banner ad and an
 * interstitial ad. onCreate loads the page, installs the two WebView clients, then sets up the bar
 * and both ads. After each finished page the WebViewClient hides the progress bar and re-runs
 * resetButtonState, so the back and forward buttons follow the WebView history. tabAction
 * dispatches bar taps by the tapped view's numeric tag, the analytics agent is told of each resume
 * and pause, and onDestroy releases the banner.
 */
package com.brarovia.panso;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.AppActivity;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.litesuits.common.assist.Toastor;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class DetailActivity extends AppCompatActivity {

    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Holds the bottom bar, whose back and forward buttons are looked up by the string tags "1"
     * and "2".
     */
    private LinearLayout bottomLayout;
    /**
     * Kept in a field so its dismiss callback can request the next interstitial.
     */
    private InterstitialAd interAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        String urlString = getIntent().getStringExtra("url");

        webView = findViewById(R.id.webview);
        webView.loadUrl(urlString);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new MyWebViewCilent());
        webView.setWebChromeClient(new MyWebChromeCilent());


        progressBar = findViewById(R.id.pb_progress);

        bottomLayout = findViewById(R.id.ll_bottom);
        // Runs before any page has finished, while the WebView has no history, so both buttons
        // start disabled.
        resetButtonState();

        createBannerAd();
        createAdInterstitial();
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

    /**
     * Enables the back button only when the WebView has history behind it, and the forward button
     * only when it has history ahead. findViewWithTag compares tags with equals, so the layout
     * must tag these buttons with the strings "1" and "2".
     */
    private void resetButtonState() {
        ImageButton leftButton = bottomLayout.findViewWithTag("1");
        if (webView.canGoBack()) {
            leftButton.setEnabled(true);
        } else {
            leftButton.setEnabled(false);
        }

        ImageButton rightButton = bottomLayout.findViewWithTag("2");
        if (webView.canGoForward()) {
            rightButton.setEnabled(true);
        } else {
            rightButton.setEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //respond to menu item selection
        if (item.getItemId() == android.R.id.home) {
            // The up arrow ends this screen, but super still runs and its result is returned.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Parses the tapped view's tag, which must be a string holding a whole number. 1 goes back, 2
     * goes forward, 3 reloads, 4 opens a two-entry dialog, and any other number does nothing. For
     * example, a tag of "3" becomes 3 and reloads the current page.
     */
    public void tabAction(View view) {
        Log.e("tag", "tabAction");
        int tag = Integer.valueOf(view.getTag().toString());
        if (tag == 1) {
            webView.goBack();
        } else if (tag == 2) {
            webView.goForward();
        } else if (tag == 3) {
            webView.reload();
        } else if (tag == 4) {
            new AlertDialog.Builder(this)
                    .setTitle("更多")
                    .setItems(new String[]{"从外部浏览器打开", "复制本页网址"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the index into the items array: 0 opens the page in an
                            // outside browser through an ACTION_VIEW intent, and 1 copies its
                            // address.
                            if (which == 0) {
                                String url = webView.getUrl();
                                // Both menu items use the page the WebView shows now, which
                                // differs from the "url" extra once a link has been followed.
                                Uri uri = Uri.parse(url);
                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(it);
                            } else if (which == 1) {
                                ClipboardManager myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                String text = webView.getUrl();
                                ClipData myClip = ClipData.newPlainText("text", text);
                                myClipboard.setPrimaryClip(myClip);

                                // Confirms the copy with a short toast.
                                Toastor toastor = new Toastor(DetailActivity.this);
                                toastor.showToast("已经复制到粘贴板");
                            }
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }
    }

    private AdView adView;

    private void createBannerAd() {

        AppActivity.setActionBarColorTheme(AppActivity.ActionBarColorTheme.ACTION_BAR_BLUE_THEME);

        String adPlaceId = "YOUR_BANNER_AD_PLACE_ID";

        // Stored in a field so onDestroy can destroy it.
        adView = new AdView(this, adPlaceId);
        adView.setListener(new AdViewListener() {
            @Override
            public void onAdReady(AdView adView) {
                com.litesuits.android.log.Log.w("", "onAdReady " + adView);
            }

            @Override
            public void onAdShow(JSONObject info) {
                // 广告已经渲染出来
                com.litesuits.android.log.Log.w("", "onAdShow " + info.toString());
            }

            @Override
            public void onAdClick(JSONObject info) {
            }

            @Override
            public void onAdFailed(String reason) {
                // 广告请求失败
                com.litesuits.android.log.Log.w("", "onAdFailed " + reason);
            }

            @Override
            public void onAdSwitch() {
                com.litesuits.android.log.Log.w("", "onAdSwitch");
            }
        });

        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pins the banner full width along the bottom; the rule only takes effect if rl_container
        // is a RelativeLayout.
        rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        ViewGroup rl_container = findViewById(R.id.rl_container);
        rl_container.addView(adView, rllp);
    }

    @Override
    protected void onDestroy() {
        // Releases the banner before the activity itself is torn down.
        adView.destroy();
        super.onDestroy();
    }

    private class MyWebViewCilent extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The default result is false, so the WebView loads the link itself. The progress bar
            // stays visible from the tap until onPageFinished hides it.
            progressBar.setVisibility(View.VISIBLE);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.INVISIBLE);
            super.onPageFinished(view, url);
            // A finished page may have changed the history, so the back and forward buttons are
            // refreshed here.
            resetButtonState();
        }
    }

    private class MyWebChromeCilent extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Only delegates; the page title is not used.
            super.onReceivedTitle(view, title);
        }
    }

    private void createAdInterstitial() {

        String adPlaceId = "YOUR_INTERSTITIAL_AD_PLACE_ID";

        interAd = new InterstitialAd(this, adPlaceId);
        interAd.setListener(new InterstitialAdListener() {

            @Override
            public void onAdReady() {
                Log.i("InterstitialAd", "onAdReady");
            }

            @Override
            public void onAdPresent() {
                Log.i("InterstitialAd", "onAdPresent");
            }

            @Override
            public void onAdDismissed() {
                Log.i("InterstitialAd", "onAdDismissed");
                // 缓存下一条插屏
                interAd.loadAd();
            }

            @Override
            public void onAdClick(InterstitialAd ad) {
                Log.i("InterstitialAd", "onAdClick");
            }

            @Override
            public void onAdFailed(String reason) {
                Log.i("InterstitialAd", "onAdFailed");
            }
        });

        // Requests the first interstitial at creation; each later one is requested when the
        // previous one is dismissed.
        interAd.loadAd();
    }

}
