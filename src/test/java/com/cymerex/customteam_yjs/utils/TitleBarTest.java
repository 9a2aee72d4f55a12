/*
 * Drives the app through the StandInServerRule. It logs a mobile in, launches the app and waits
 * for MainActivity. It then checks that the home fragment's title bar shows search. Its message
 * entry must open MessageMainActivity, and after going back its search entry must open
 * SearchActivity.
 */
package com.cymerex.customteam_yjs.utils;

import android.support.v4.app.Fragment;
import android.view.View;

import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.StandInServerRule;
import com.cymerex.customteam_yjs.main.MainActivity;
import com.cymerex.customteam_yjs.main.message.activity.MessageMainActivity;
import com.cymerex.customteam_yjs.main.search.activity.SearchActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The tabs' title bar (BaseFragment.setTitle) is where the message centre and search are entered. */
@RunWith(RobolectricTestRunner.class)
public class TitleBarTest {
    @Rule
    public StandInServerRule app = new StandInServerRule();

    /**
     * Casts the top activity to MainActivity, so this only works while the main screen is on top;
     * any id other than "search" gives the message layout.
     */
    private View homeTitle(String id) {
        Fragment home = ((MainActivity) app.top()).getSupportFragmentManager().findFragmentById(R.id.main_frame_layout);
        return home.getView().findViewById("search".equals(id) ? R.id.header_title_main_search : R.id.header_title_main_message_layout);
    }

    @Test
    public void homeTitleBarOpensMessagesAndSearch() {
        app.login("13800000001");
        app.launch();
        app.until("the main screen opens", () -> app.top() instanceof MainActivity);
        app.settle();
        assertEquals(View.VISIBLE, homeTitle("search").getVisibility());

        // The test must return to MainActivity before the search click, since homeTitle reads
        // views from the top activity.
        homeTitle("message").performClick();
        app.until("the message centre opens", () -> app.top() instanceof MessageMainActivity);
        app.settle();
        app.back();
        app.until("back on the main screen", () -> app.top() instanceof MainActivity);

        homeTitle("search").performClick();
        app.until("search opens", () -> app.top() instanceof SearchActivity);
    }
}
