/*
 * Robolectric tests of the circle-of-friends tab on the main screen against the rule's server.
 * Before each test a seeded user logs in, MainActivity starts, the tab is clicked open and storage
 * permissions are granted; that one main activity then serves every feed check. Tests act through
 * real clicks on feed rows, category lists, the publish form, the photo picker and the forward
 * screen, and check texts, toasts, the clipboard, files on external storage and what the store or
 * server recorded. The tall screen qualifier gives the feed room to lay out rows, which row()
 * needs because it only finds rows with a bound view holder.
 */
package com.cymerex.customteam_yjs.main.hairRing;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.StandInServerRule;
import com.cymerex.customteam_yjs.main.MainActivity;
import com.cymerex.customteam_yjs.main.excellentCourse.activity.SubmitSuccessfullyActivity;
import com.cymerex.customteam_yjs.main.hairRing.activity.CircleFriendAddActivity;
import com.cymerex.customteam_yjs.main.hairRing.activity.CircleFriendTransmitActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;
import stubserver.Store;

import static com.cymerex.customteam_yjs.StandInServerRule.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The circle of friends (发圈 tab) jobs, from the app's main screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CircleJobsTest {
    /**
     * The rule supplies the server, the session and the screen helpers; JUnit requires a rule
     * field to be public.
     */
    @Rule
    public StandInServerRule app = new StandInServerRule();

    /**
     * The logged-in user, whose id is used when checking likes and collections in the store.
     */
    private Store.User me;
    /**
     * The main activity opened in setUp; the feed, its refresh layout and the category lists are
     * all looked up through it.
     */
    private Activity main;

    @Before
    public void openTheTab() {
        // The static dialog field outlives a previous test in the same JVM; clearing it keeps that
        // stale dialog from carrying over.
        com.cymerex.customteam_yjs.utils.OtherUtil.pd = null; // an earlier test's progress dialog
        me = app.login("13600000001");
        main = app.start(MainActivity.class);
        // Lets the main screen finish starting before the tab is clicked.
        app.settle();
        // Clicking this layout switches the main screen to the circle tab; the next settle loads
        // its first feed page.
        main.findViewById(R.id.hair_ring_main_layout).performClick();
        app.settle();
        // Granted up front, since the publish test reads a device photo and the forward test
        // writes images.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // ---------------------------------------------------------------- the jobs

    /** The feed: "全部" first, ten a page, by category; a photo opens the preview; each long text expands on its own. */
    @Test
    public void feedByCategoryPagedWithPhotoPreviewAndExpandableText() {
        RecyclerView types = main.findViewById(R.id.circle_friend_type_list);
        // The first category, read from the first child of the category list, is "全部".
        assertEquals("全部", StandInServerRule.texts(types.getChildAt(0)).get(0));
        assertEquals(10, feed().getAdapter().getItemCount());
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) main.findViewById(R.id.circle_friend_record_layout)).autoLoadmore();
        app.settle();
        // The load-more above adds the last two posts, twelve in all.
        assertEquals(12, feed().getAdapter().getItemCount());

        TextView first = row(0).findViewById(R.id.item_circle_friend_up_and_down);
        TextView second = row(1).findViewById(R.id.item_circle_friend_up_and_down);
        // The first post's text is long enough to show the expand toggle.
        assertEquals(View.VISIBLE, first.getVisibility());
        first.performClick();
        second.performClick();
        // Each row keeps its own expanded state: both read "收起" after expanding.
        assertEquals("收起", first.getText().toString());
        assertEquals("收起", second.getText().toString());
        first.performClick();
        // Collapsing the first leaves the second expanded, with its text allowed 100 lines.
        assertEquals("查看全部", first.getText().toString());
        assertEquals(100, ((TextView) row(1).findViewById(R.id.item_circle_friend_content)).getMaxLines());

        ((ViewGroup) row(0).findViewById(R.id.item_circle_friend_photos)).getChildAt(1).performClick();
        // The click above on the first post's second photo opens the photo preview.
        app.settle();
        assertTrue(app.top() instanceof BGAPhotoPreviewActivity);
        app.back();

        tapText(types, "活动素材");
        // Picking a category narrows the feed to its four posts.
        assertEquals(4, feed().getAdapter().getItemCount());
        assertTrue(StandInServerRule.texts(feed()).contains("上月优秀团队颁奖现场，恭喜所有获奖的伙伴！"));
        // The type icon opens the full category list, where another category is picked.
        main.findViewById(R.id.circle_friend_type_icon).performClick();
        app.settle();
        tapText(main.findViewById(R.id.circle_friend_all_type_list), "励志语录");
        assertEquals(4, feed().getAdapter().getItemCount());
        assertTrue(StandInServerRule.texts(feed()).contains("你的每一次分享，都可能改变一个家庭。"));
        // The feed switches to that category's posts and drops the earlier category's.
        assertFalse(StandInServerRule.texts(feed()).contains("上月优秀团队颁奖现场，恭喜所有获奖的伙伴！"));
    }

    /** Like and collect a post, and take both back; the counts follow. */
    @Test
    public void likeAndCollectAPostAndTakeThemBack() {
        row(0).findViewById(R.id.item_circle_friend_like_layout).performClick();
        app.settle();
        // The like is recorded in the store for this user, not only shown.
        assertTrue(app.store().liked(17, 12, me.id));
        assertEquals("1", number(0, R.id.item_circle_friend_like_number));
        row(0).findViewById(R.id.item_circle_friend_collect_layout).performClick();
        app.settle();
        assertTrue(app.store().collected(17, 12, me.id));
        assertEquals("1", number(0, R.id.item_circle_friend_collect_number));

        // A second click takes the like back; the same follows for collect.
        row(0).findViewById(R.id.item_circle_friend_like_layout).performClick();
        app.settle();
        row(0).findViewById(R.id.item_circle_friend_collect_layout).performClick();
        app.settle();
        // Neither the like nor the collection is left in the store.
        assertFalse(app.store().liked(17, 12, me.id) || app.store().collected(17, 12, me.id));
        assertEquals("0", number(0, R.id.item_circle_friend_like_number));
        assertEquals("0", number(0, R.id.item_circle_friend_collect_number));
    }

    /** Publish: each missing part is named, a server refusal clears the overlay, then the photo goes up and the post shows. */
    @Test
    public void publishAPostWithAPhotoFromTheDevice() throws IOException {
        // A 40×40 PNG written into DCIM gives the photo picker exactly one device photo to list.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/team.png");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        main.findViewById(R.id.circle_friend_add_icon).performClick();
        Activity add = app.settled(CircleFriendAddActivity.class);
        // An empty form is refused first for the missing text.
        publish(add);
        assertEquals("必须填写这一刻的想法！", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.circle_friend_add_edit)).setText("今天的团队早会，大家收获满满");
        publish(add);
        // With text but no photo, the photo is named next.
        assertEquals("必须选择照片！", ShadowToast.getTextOfLatestToast());

        BGASortableNinePhotoLayout photos = add.findViewById(R.id.circle_friend_add_photos_list);
        // The last child of the photo layout is its add tile, which opens the picker.
        photos.getChildAt(photos.getChildCount() - 1).performClick();
        Activity picker = app.settled(BGAPhotoPickerActivity.class);
        // The picker's grid is the first GridView found in its window.
        GridView grid = (GridView) find(picker.getWindow().getDecorView(), GridView.class);
        // The picker lists device photos after a scan, so the test waits until the one photo
        // appears.
        app.until("the device's photo is listed", () -> grid.getAdapter().getCount() == 1);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        tapText(picker.getWindow().getDecorView(), "完成(1/9)");
        app.until("back on the form", () -> app.top() == add);
        // The form now holds the picked file's path.
        assertEquals(Arrays.asList(photo.getAbsolutePath()), photos.getData());
        publish(add);
        // With text and photo, the missing category is named.
        assertEquals("请选择素材分类！", ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.circle_friend_add_type_text).performClick();
        app.settle();
        // "全部" passes the form's own checks and reaches the server, which refuses it.
        tapText(add.findViewById(R.id.circle_friend_add_all_type_list), "全部");
        publish(add);
        // Waiting for the upload overlay to hide shows that a refusal also clears it.
        app.until("the server's answer", () -> add.findViewById(R.id.circle_friend_add_uploading_layout).getVisibility() == View.GONE);
        assertEquals("请选择具体的素材分类", ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.circle_friend_add_type_text).performClick();
        app.settle();
        tapText(add.findViewById(R.id.circle_friend_add_all_type_list), "活动素材");
        // A real category publishes and opens the success screen, whose ok returns to the feed.
        publish(add);
        Activity done = app.settled(SubmitSuccessfullyActivity.class);
        done.findViewById(R.id.submit_successfully_ok).performClick();
        app.until("back on the feed", () -> app.top() == main);
        // Lets the feed reload so the new post is first.
        app.settle();
        assertEquals("今天的团队早会，大家收获满满", ((TextView) row(0).findViewById(R.id.item_circle_friend_content)).getText().toString());
        List<String> posted = ((BGANinePhotoLayout) row(0).findViewById(R.id.item_circle_friend_photos)).getData();
        // The refused attempt had already uploaded its photo; the post still carries just one.
        assertEquals("the refused try's upload is not posted again", 1, posted.size());
        String url = posted.get(0);
        // The photo URL points into the server's files.
        assertTrue(url, url.startsWith(app.server.baseUrl() + "/files/"));
        // The server holds a file under the URL's last path segment.
        assertNotNull(app.server.file(url.substring(url.lastIndexOf('/') + 1)));
    }

    /** Save a post's photos, then forward text and photos to WeChat (not installed here); the share is counted. */
    @Test
    public void saveAndForwardAPostsPhotos() {
        row(0).findViewById(R.id.item_circle_friend_transmit).performClick();
        Activity transmit = app.settled(CircleFriendTransmitActivity.class);
        // Forwarding the first post opens a screen listing its three photos.
        assertEquals(3, ((RecyclerView) transmit.findViewById(R.id.circle_friend_transmit_list)).getAdapter().getItemCount());
        File dir = new File(Environment.getExternalStorageDirectory(), "cymerex/Image");

        transmit.findViewById(R.id.circle_friend_transmit_save).performClick();
        // Saving finishes in the background; the test waits for the "完成保存" toast.
        app.until("the photos are saved", () -> "完成保存".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, transmit.findViewById(R.id.circle_friend_transmit_uploading_layout).getVisibility());
        // A saved name ends in "2.JPEG"; the directory listing is the failure message.
        assertTrue(Arrays.toString(dir.list()), Arrays.stream(dir.list()).anyMatch(name -> name.endsWith("2.JPEG")));

        // Forward copies the post's text to the clipboard and then asks about the photos.
        transmit.findViewById(R.id.circle_friend_transmit_ok).performClick();
        app.until("the post question", () -> showing(R.id.dialog_manually_select_picture_hair_ring_yes));
        ClipboardManager clip = (ClipboardManager) transmit.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().startsWith("新品上市，天然配方"));
        app.clickInDialog(R.id.dialog_manually_select_picture_hair_ring_yes);
        app.clickInDialog(R.id.dialog_send_to_friend);
        // Sending to a friend needs WeChat, which the test device lacks, so only a toast results.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        app.back();
        app.settle();
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) main.findViewById(R.id.circle_friend_record_layout)).autoRefresh();
        app.settle();
        // After the refresh above, the feed's forward count shows the forward was recorded.
        assertEquals("1", number(0, R.id.item_circle_friend_transmit_number));
    }

    // ---------------------------------------------------------------- helpers

    private RecyclerView feed() {
        return main.findViewById(R.id.circle_friend_list);
    }

    private View row(int position) {
        // Only rows with a bound view holder are found; a position not laid out fails with a named
        // error rather than a null.
        RecyclerView.ViewHolder holder = feed().findViewHolderForAdapterPosition(position);
        if (holder == null) throw new AssertionError("no row " + position);
        return holder.itemView;
    }

    private String number(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private void publish(Activity add) {
        // The form's title text acts as its publish button; settle lets the checks and any request
        // run.
        add.findViewById(R.id.circle_friend_add_title_text).performClick();
        app.settle();
    }

    /** Taps the item (a list row, or a plain view) that shows a text. */
    private void tapText(View root, String text) {
        View v = StandInServerRule.find(root, text);
        // A missing text fails with every text under root listed.
        if (v == null) throw new AssertionError("no \"" + text + "\" in " + StandInServerRule.texts(root));
        // row climbs from the matching view to the direct child of a RecyclerView; if none is met,
        // the climb ends at the top and the matching view itself is clicked.
        View row = v;
        while (row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        (row.getParent() instanceof RecyclerView ? row : v).performClick();
        // Lets the click's effects finish before the caller checks them.
        app.settle();
    }

    private static View find(View v, Class<?> type) {
        // Depth-first, checking a view before its children, returning the first match or null.
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }
}
