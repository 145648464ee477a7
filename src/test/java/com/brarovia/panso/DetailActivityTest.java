/*
 * Robolectric tests of DetailActivity, the page a tapped search result opens. Each test builds it
 * with a title and a URL extra, then drives its WebView through the shadow's client callbacks and
 * history. The tests check the progress bar, the four bottom-bar buttons, the more menu, the
 * banner and the up arrow. The WebViewClient hooks are called by hand because Robolectric's
 * WebView loads nothing, so whatever the activity does on page events only shows after such a
 * call.
 */
package com.brarovia.panso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.baidu.mobads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    private static final String URL = "http://www.dbank.com/link/his002";

    private ActivityController<DetailActivity> controller;
    private DetailActivity activity;
    private WebView webView;
    private ShadowWebView shadowWebView;

    // The extras a tapped result hands over.
    @Before
    public void open() {
        // The title keeps the <b> marks the search service puts around the keyword.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("title", "历史<b>纪录片</b>").putExtra("url", URL);
        controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webview);
        shadowWebView = shadowOf(webView);
    }

    /**
     * The bottom-bar buttons are found by tag; as the tests below use them, "1" goes back, "2"
     * forward, "3" reloads and "4" opens the more menu.
     */
    private View button(String tag) {
        return activity.findViewById(R.id.ll_bottom).findViewWithTag(tag);
    }

    @Test
    public void loadsTheUrlAndShowsProgressWhileALinkLoads() {
        assertEquals(URL, shadowWebView.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        View progress = activity.findViewById(R.id.pb_progress);

        // Calling the client's hooks directly plays a link tap and the end of its load; afterwards
        // the bar is INVISIBLE, not GONE.
        shadowWebView.getWebViewClient().shouldOverrideUrlLoading(webView, "http://www.dbank.com/link/next");
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowWebView.getWebViewClient().onPageFinished(webView, "http://www.dbank.com/link/next");
        assertEquals(View.INVISIBLE, progress.getVisibility());
    }

    @Test
    public void theBottomBarFollowsTheHistoryAndActsOnTheWebView() {
        assertFalse(button("1").isEnabled());
        assertFalse(button("2").isEnabled());

        // With two entries the shadow sits on the second, so back is possible and forward is not;
        // the buttons only re-read this on onPageFinished.
        shadowWebView.pushEntryToHistory(URL);
        shadowWebView.pushEntryToHistory("http://www.dbank.com/link/next");
        shadowWebView.getWebViewClient().onPageFinished(webView, "http://www.dbank.com/link/next");
        assertTrue(button("1").isEnabled());
        assertFalse(button("2").isEnabled());

        button("1").performClick();
        assertEquals(1, shadowWebView.getGoBackInvocations());
        // The shadow's goBack moved to the first entry, so after the next page end back turns off
        // and forward turns on.
        shadowWebView.getWebViewClient().onPageFinished(webView, URL);
        assertFalse(button("1").isEnabled());
        assertTrue(button("2").isEnabled());

        button("2").performClick();
        assertEquals(1, shadowWebView.getGoForwardInvocations());
        button("3").performClick();
        assertEquals(1, shadowWebView.getReloadInvocations());
    }

    @Test
    public void theMoreMenuOpensTheBrowserCopiesTheUrlOrCancels() {
        String next = "http://www.dbank.com/link/next";
        shadowWebView.pushEntryToHistory(URL);
        shadowWebView.pushEntryToHistory(next);
        // Item 0 opens the page now shown, the last pushed entry, not the URL the activity started
        // with.
        button("4").performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("更多", shadowOf(menu).getTitle().toString());
        shadowOf(menu).clickOnItem(0);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(next, browser.getDataString());

        button("4").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(next, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已经复制到粘贴板", ShadowToast.getTextOfLatestToast());

        button("4").performClick();
        menu = ShadowAlertDialog.getLatestAlertDialog();
        // Dismissal is posted to the main looper, so the looper must be idled before isShowing
        // turns false.
        menu.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu.isShowing());
    }

    @Test
    public void theBannerSitsAtTheBottomAndTheUpArrowCloses() {
        ViewGroup container = activity.findViewById(R.id.rl_container);
        assertTrue(container.getChildAt(container.getChildCount() - 1) instanceof AdView);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        // Running the rest of the lifecycle checks that onDestroy does not throw with the banner
        // in place.
        controller.pause().stop().destroy();
    }
}
