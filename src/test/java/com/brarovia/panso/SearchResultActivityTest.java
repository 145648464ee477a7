/*
 * Robolectric tests of the results screen, opened through MainActivity's real search intent with
 * the web-service stub answering. They check the six disk tabs, that only the shown tab loads,
 * paging by scrolling to the footer, refresh by pull, the empty row, the failure tip, a rotation,
 * opening a result and the banner. Replies come on a real thread, so each check of loaded rows
 * polls through Network.waitUntil.
 */
package com.brarovia.panso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobads.AdView;
import com.brarovia.panso.stub.WebServiceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {

    private WebServiceStub server;
    private ActivityController<SearchResultActivity> controller;
    private SearchResultActivity activity;

    @Before
    public void startServer() throws Exception {
        server = Network.start();
    }

    @After
    public void stopServer() {
        // One test stops the stub itself and clears this field so that it can run without a
        // server.
        if (server != null) {
            server.stop();
        }
    }

    // Opens the results as MainActivity's search does.
    private void open(String keyword) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TextView) main.findViewById(R.id.et_search_edittext)).setText(keyword);
        main.findViewById(R.id.btn_search).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(SearchResultActivity.class, intent).setup();
        activity = controller.get();
    }

    /**
     * The tag is the view pager's id plus the page position, the form FragmentPagerAdapter uses to
     * name its fragments.
     */
    private Fragment fragment(int tab) {
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_search_result + ":" + tab);
    }

    private ListView list(int tab) {
        return fragment(tab).getView().findViewById(R.id.lv_listview);
    }

    private View row(int tab, int position) {
        return list(tab).getAdapter().getView(position, null, list(tab));
    }

    private String title(View row) {
        return ((TextView) row.findViewById(R.id.tv_title)).getText().toString();
    }

    private View tab(int index) {
        // The tab views are the children of the indicator's first child, in tab order.
        return ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(index);
    }

    @Test
    public void oneTabPerDiskAndTheFirstLoadsItsResults() throws Exception {
        open("教程");
        String[] names = {"百度网盘", "搜云论坛", "华为网盘", "迅雷快传", "旋风分享", "115网盘"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) tab(i)).getText().toString());
        }
        // Eleven rows are the stub's ten-result page plus the footer row that holds a ProgressBar.
        Network.waitUntil(() -> list(0).getAdapter().getCount() == 11);
        View row = row(0, 0);
        assertEquals("Java编程视频教程", title(row));
        Spanned content = (Spanned) ((TextView) row.findViewById(R.id.tv_content)).getText();
        // The keyword the service wrapped in <b> marks becomes a red span over that text.
        ForegroundColorSpan red = content.getSpans(0, content.length(), ForegroundColorSpan.class)[0];
        assertEquals(Color.RED, red.getForegroundColor());
        assertEquals("教程", content.subSequence(content.getSpanStart(red), content.getSpanEnd(red)).toString());
        // The link is shown still URL-encoded as the stub sends it; the tap test below shows the
        // decoded form reaching DetailActivity.
        assertEquals("http%3A%2F%2Fpan.baidu.com%2Fs%2F1a00Kx%3Fpwd%3Dab00",
                ((TextView) row.findViewById(R.id.tv_href)).getText().toString());
        // The third tab has not loaded yet: a tab fetches its results only once it is selected.
        assertEquals(0, list(2).getAdapter().getCount());

        tab(2).performClick();
        Network.waitUntil(() -> list(2).getAdapter().getCount() == 1);
        assertEquals("摄影教程 入门篇", title(row(2, 0)));
    }

    @Test
    public void afterARotationTheRestoredTabsStillLoad() throws Exception {
        open("教程");
        Network.waitUntil(() -> list(0).getAdapter().getCount() == 11);
        // recreate rebuilds the activity as a rotation does, and the fragments the FragmentManager
        // restores must still load when their tab is picked.
        activity = controller.recreate().get();
        tab(2).performClick();
        Network.waitUntil(() -> list(2).getAdapter().getCount() == 1);
        assertEquals("摄影教程 入门篇", title(row(2, 0)));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        open("教程");
        Network.waitUntil(() -> list(0).getAdapter().getCount() == 11);
        assertTrue(((ViewGroup) row(0, 10)).getChildAt(0) instanceof ProgressBar);

        // Selecting the footer row scrolls to the end and asks for the next page; thirteen rows
        // follow, the last of them a result.
        list(0).setSelection(10);
        Network.waitUntil(() -> list(0).getAdapter().getCount() == 13);
        assertEquals("素描基础视频教程", title(row(0, 12)));
    }

    @Test
    public void pullingDownReloadsTheFirstPageInPlaceOfTheList() throws Exception {
        open("教程");
        Network.waitUntil(() -> list(0).getAdapter().getCount() == 11);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list(0).getParent();
        // The SwipeRefreshLayout's private listener is fetched by reflection and called as a pull
        // would call it; isLoading is a field of the fragment.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertTrue(ReflectionHelpers.<Boolean>getField(fragment(0), "isLoading"));
        Network.waitUntil(() -> !ReflectionHelpers.<Boolean>getField(fragment(0), "isLoading"));
        // There are still eleven rows, so a refresh replaces the list with the first page instead
        // of adding to it.
        assertEquals(11, list(0).getAdapter().getCount());
    }

    @Test
    public void aDiskWithNoMatchShowsTheEmptyRow() throws Exception {
        open("教程");
        tab(4).performClick();
        // The fifth disk has no "教程" match in the stub data, so its list holds one row with the
        // empty text.
        Network.waitUntil(() -> list(4).getAdapter().getCount() == 1);
        assertEquals(activity.getString(R.string.empty),
                ((TextView) row(4, 0)).getText().toString());
    }

    @Test
    public void anUnreachableServiceShowsTheFailureTip() throws Exception {
        // Stopping the stub before the screen opens makes the first search request fail.
        server.stop();
        server = null;
        open("教程");
        Network.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("加载失败", shadowOf(tip).getTitle().toString());
        assertEquals("抱歉，请刷新重试", shadowOf(tip).getMessage().toString());
        // The list's grandparent is the fragment's root view, which also holds the progress bar
        // that must be hidden after the failure.
        View fragmentView = (View) list(0).getParent().getParent();
        assertEquals(View.INVISIBLE, fragmentView.findViewById(R.id.pb_progress).getVisibility());
    }

    @Test
    public void tappingAResultOpensItsPage() throws Exception {
        open("纪录片");
        tab(2).performClick();
        Network.waitUntil(() -> list(2).getAdapter().getCount() == 2);
        // Position 1 is the second of the two "纪录片" matches on that disk.
        list(2).performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        // The title goes over with its <b> marks and the URL decoded, matching the extras
        // DetailActivityTest starts with.
        assertEquals("历史<b>纪录片</b>", intent.getStringExtra("title"));
        assertEquals("http://www.dbank.com/link/his002", intent.getStringExtra("url"));
    }

    @Test
    public void theBannerSitsAtTheBottomAndTheUpArrowCloses() {
        open("教程");
        ViewGroup container = activity.findViewById(R.id.rl_container);
        // The banner must be the container's last child.
        assertTrue(container.getChildAt(container.getChildCount() - 1) instanceof AdView);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
