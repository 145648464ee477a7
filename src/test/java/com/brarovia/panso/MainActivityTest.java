/*
 * Robolectric tests of the search screen, started from the manifest's launcher intent with the
 * web-service stub listening for NetUtil's traffic. They cover the layout and banner, and the
 * suggestions fetched while typing along with the search a picked suggestion starts. They also
 * cover the trimmed keyword and the config that the button and the keyboard's search action pass
 * to SearchResultActivity, the tip for a blank keyword, and the settings item. Suggestion replies
 * arrive from a real thread, so those checks poll through Network.waitUntil.
 */
package com.brarovia.panso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import com.baidu.mobads.AdView;
import com.brarovia.panso.stub.WebServiceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private WebServiceStub server;
    private ActivityController<? extends Activity> controller;
    private Activity activity;
    private AutoCompleteTextView searchBox;

    @Before
    public void startFromTheManifest() throws Exception {
        server = Network.start();
        // Launching from the package's launcher intent rather than naming MainActivity lets the
        // first test check which activity the manifest starts.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.brarovia.panso");
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        controller = Robolectric.buildActivity(type, launch).setup();
        activity = controller.get();
        searchBox = activity.findViewById(R.id.et_search_edittext);
    }

    @After
    public void stop() {
        // Every test binds the stub to the same port, so it has to be stopped before the next test
        // starts it again.
        server.stop();
    }

    @Test
    public void showsTheSearchScreenWithTheBannerAndClosesCleanly() {
        assertTrue(activity instanceof MainActivity);
        assertTrue(activity.findViewById(R.id.toolbar) instanceof Toolbar);
        assertNotNull(searchBox);
        assertNotNull(activity.findViewById(R.id.btn_search));
        ViewGroup container = activity.findViewById(R.id.rl_container);
        assertTrue(container.getChildAt(container.getChildCount() - 1) instanceof AdView);
        controller.pause().stop().destroy();
    }

    @Test
    public void typingFillsTheSuggestionsAndPickingOneSearchesIt() throws Exception {
        searchBox.setText(" 纪录片 ");
        // The wait ends only when the stub's two titles fill the adapter and the dropdown is open.
        Network.waitUntil(() -> searchBox.getAdapter().getCount() == 2 && searchBox.isPopupShowing());
        ListAdapter suggestions = searchBox.getAdapter();
        assertEquals("自然纪录片合集", suggestions.getItem(0));
        assertEquals("历史纪录片", suggestions.getItem(1));

        // Typing on narrows the list to what starts with the text before new suggestions arrive.
        ((ArrayAdapter<?>) suggestions).getFilter().filter("历史");
        Network.waitUntil(() -> suggestions.getCount() == 1);
        // Position 0 now refers to the filtered list, so the pick is "历史纪录片", which both fills the
        // box and starts the search.
        searchBox.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("历史纪录片", searchBox.getText().toString());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("历史纪录片", intent.getStringExtra("keyword"));
    }

    @Test
    public void blankSuggestionsAreLeftOut() {
        ((MainActivity) activity).receiveSuccess(null, "[\"纪录片\",[\" \",\"历史纪录片\"]]");
        assertEquals(1, searchBox.getAdapter().getCount());
        assertEquals("历史纪录片", searchBox.getAdapter().getItem(0));
    }

    @Test
    public void theButtonAndTheKeyboardOpenTheResultsForTheTrimmedKeyword() {
        searchBox.setText("  电影 ");
        activity.findViewById(R.id.btn_search).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("电影", intent.getStringExtra("keyword"));
        // Only the presence of the 'clouddisks' key in the config extra is checked here.
        assertTrue(intent.getStringExtra("config").contains("'clouddisks'"));

        // The keyboard's search action must give the same trimmed keyword as the button.
        searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("电影", shadowOf(activity).getNextStartedActivity().getStringExtra("keyword"));
    }

    @Test
    public void aBlankKeywordShowsATipAndOpensNothing() {
        searchBox.setText("   ");
        activity.findViewById(R.id.btn_search).performClick();
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(tip).getTitle().toString());
        assertEquals("搜索内容不能为空！", shadowOf(tip).getMessage().toString());
        // A keyword of spaces only counts as blank: the tip opens and no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theSettingsItemOpensTheMoreScreen() {
        // clickMenuItem returns true only when the activity reports the item as handled.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
        assertEquals(MoreActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
