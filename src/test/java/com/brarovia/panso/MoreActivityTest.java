/*
 * Robolectric tests of the more screen, reached from the main screen's settings item. They check
 * its five-row list of two separators and three labelled rows, and where the contact and
 * disclaimer rows lead. They also check how the disclaimer screen shows its text and closes, and
 * the up arrow.
 */
package com.brarovia.panso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

    private MoreActivity activity;
    private ListView list;

    // Opened from the main screen's settings item.
    @Before
    public void open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // Building MoreActivity from the intent the menu item really started ties these tests to
        // that navigation.
        activity = Robolectric.buildActivity(MoreActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        list = activity.findViewById(R.id.lv_listview);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsSeparatorsContactDisclaimerAndVersionInOrder() {
        ListAdapter adapter = list.getAdapter();
        assertEquals(5, adapter.getCount());
        // Separators are 20sp tall in pixels, rounded as AppUtil.sp2px rounds: a scaledDensity of
        // 1.5 gives 30.
        int separatorHeight = Math.round(20 * activity.getResources().getDisplayMetrics().scaledDensity);
        for (int separator : new int[]{0, 2}) {
            ViewGroup.LayoutParams params = adapter.getView(separator, null, list).getLayoutParams();
            assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width);
            assertEquals(separatorHeight, params.height);
        }
        // The labelled rows sit at positions 1, 3 and 4, between the separators at 0 and 2; the
        // disclaimer row has an empty subtitle.
        String[][] rows = {{"联系作者", "微博：示例用户"}, {"免责声明", ""}, {"当前版本", "1.0"}};
        int[] positions = {1, 3, 4};
        for (int i = 0; i < rows.length; i++) {
            View row = adapter.getView(positions[i], null, list);
            assertEquals(rows[i][0], text(row, R.id.tv_title));
            assertEquals(rows[i][1], text(row, R.id.tv_sub_title));
        }
    }

    @Test
    public void contactOpensTheAuthorsPage() {
        // performItemClick takes the adapter position, so 1 is the contact row, and 3 below is the
        // disclaimer.
        list.performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://weibo.com/u/1234567890/", intent.getDataString());
    }

    @Test
    public void theDisclaimerShowsItsTextAndItsUpArrowCloses() {
        list.performItemClick(null, 3, 3);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DutyActivity.class.getName(), intent.getComponent().getClassName());
        DutyActivity duty = Robolectric.buildActivity(DutyActivity.class, intent).setup().get();
        ViewGroup content = duty.findViewById(android.R.id.content);
        // The disclaimer text is the first child of the root view that the layout puts in the
        // content frame.
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(duty.getString(R.string.duty_text), text.getText().toString());
        shadowOf(duty).clickMenuItem(android.R.id.home);
        assertTrue(duty.isFinishing());
    }

    @Test
    public void theUpArrowCloses() {
        // This is checked first so that the later true result comes from the up arrow alone.
        assertFalse(activity.isFinishing());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
