/*
 * Drives PostActivity in Robolectric against the in-process HTTP backend that AppHost provides,
 * checking feed paging, description trimming, likes, deletes, reports, new posts picked in
 * FoldActivity, sharing, and replies where the server refuses. Every test first seeds posts into
 * the backend and then opens the feed, because the first page is fetched as PostActivity opens.
 * Every click or scroll is followed by AppHost.run before anything is asserted, because results
 * from the backend are only checked after that call. The helpers below open the feed from
 * LandingActivity, sign in through the name prompt, and read rows, item counts, logged requests
 * and like icons.
 */
package com.evsaria.aspm.tempactivities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evsaria.aspm.AppHost;
import com.evsaria.aspm.R;
import com.evsaria.aspm.backend.BackendStandIn;
import com.evsaria.aspm.config.AppConstants;
import com.orm.SugarRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;

import tempdbmodel.UserDetail;

@RunWith(RobolectricTestRunner.class)
public class PostActivityTest {

    private AppHost host;
    /**
     * Only the refusal test starts this second server, which is why tearDown checks it for null
     * before stopping it.
     */
    private BackendStandIn refusing;

    @Before
    public void setUp() throws Exception {
        host = new AppHost("post");
    }

    @After
    public void tearDown() {
        host.close();
        if (refusing != null)
            refusing.stop();
    }

    /** Landing's Feed entry opens the post activity, which shows the first page. */
    private PostActivity openFeed() {
        // setup() takes the landing screen through create, start and resume, so its Feed button
        // can be clicked at once.
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        landing.findViewById(R.id.btn_feed).performClick();
        // The cast expects the Feed button to have started PostActivity; follow hands back the
        // activity that landing started.
        PostActivity feed = (PostActivity) AppHost.follow(landing);
        // Waits here so that the first page is already in the list when callers count rows.
        AppHost.run(1500);
        return feed;
    }

    /** Signs in through the name prompt. */
    private void login(PostActivity feed, String name) {
        feed.findViewById(R.id.btn_login).performClick();
        // The sign-in button is expected to open an AlertDialog whose own view is the EditText for
        // the name.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(prompt).getView()).setText(name);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After this wait, the sign-in has been answered and stored;
        // likeByDoubleTapThenUnlikeByButton checks the stored UserDetail.
        AppHost.run(1500);
    }

    private static View row(PostActivity feed, int list, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, and
        // this line would then throw. Callers therefore scroll to the position and run the looper
        // before asking for any row beyond the first ones.
        return ((RecyclerView) feed.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static int count(PostActivity feed, int list) {
        // Counts the adapter's items, not the rows on screen, so every page loaded so far is
        // included.
        return ((RecyclerView) feed.findViewById(list)).getAdapter().getItemCount();
    }

    private int requests(String request) {
        int n = 0;
        // Entries are logged as "METHOD path", so a request string such as "POST /posts" counts
        // one page fetch each time it appears.
        for (String r : host.backend.requests)
            if (r.equals(request))
                n++;
        return n;
    }

    private static int icon(View row) {
        // Robolectric's shadow gives the resource id the drawable was created from, which tests
        // compare with R.drawable.liked or R.drawable.ic_like.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_like)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void feedListsPostsAndPagesToTheEnd() throws Exception {
        // Twelve posts with pages of ten give a full first page, a second page of two, and an
        // empty third page.
        for (int i = 1; i <= 12; i++)
            host.backend.addPost("9", "Bo", "p" + i + ".png", "Suit Photo Editor");
        PostActivity feed = openFeed();
        assertEquals(10, count(feed, R.id.rv_feed));
        assertEquals("Bo", ((TextView) row(feed, R.id.rv_feed, 0).findViewById(R.id.tv_full_name)).getText().toString());

        RecyclerView list = feed.findViewById(R.id.rv_feed);
        // Scrolling to the tenth row, the last one loaded, is what asks for page two.
        list.scrollToPosition(9);
        AppHost.run(1500);
        assertEquals(12, count(feed, R.id.rv_feed));
        // The third page is empty: the list ends and no further page is asked for.
        list.scrollToPosition(11);
        AppHost.run(1500);
        // Leaving the end of the list and coming back gives the list a second chance to ask for
        // another page. The request count below shows that it did not ask.
        list.scrollToPosition(0);
        AppHost.run(500);
        list.scrollToPosition(11);
        AppHost.run(1500);
        assertEquals(12, count(feed, R.id.rv_feed));
        // Three requests: pages one and two, plus the empty page three that ended the list.
        assertEquals(3, requests("POST /posts"));

        // Without a login, like tells the user to log in and sends nothing.
        row(feed, R.id.rv_feed, 11).findViewById(R.id.iv_like).performClick();
        assertEquals(feed.getString(R.string.please_login_first), ShadowToast.getTextOfLatestToast());
        assertEquals(0, requests("POST /likes"));
    }

    @Test
    public void aLongDescriptionShowsInFullAfterATap() {
        StringBuilder text = new StringBuilder();
        // Each sentence is 29 characters, so seven of them make a 203-character text, past the
        // 150-character trim.
        while (text.length() < 200)
            text.append("A grey suit for the wedding. ");
        // addPost returns the stored map, so the empty description it sets can be replaced before
        // the feed loads.
        host.backend.addPost("9", "Bo", "p1.png", "Suit Photo Editor").put("post_description", text.toString());
        PostActivity feed = openFeed();
        TextView description = row(feed, R.id.rv_feed, 0).findViewById(R.id.tv_description);
        // The layout's trimLength is 150: its first 151 characters and "...more" show.
        assertEquals(text.substring(0, 151) + "...more", description.getText().toString());
        // The tap expands the text to all 203 characters, with no "...more" suffix.
        description.performClick();
        assertEquals(text.toString(), description.getText().toString());
    }

    @Test
    public void likeByDoubleTapThenUnlikeByButton() {
        host.backend.addPost("9", "Bo", "p1.png", "Suit Photo Editor");
        PostActivity feed = openFeed();
        login(feed, "Ann");
        // A stored UserDetail shows that the sign-in was saved locally, which the like below
        // needs.
        assertNotNull(SugarRecord.last(UserDetail.class));

        View image = row(feed, R.id.rv_feed, 0).findViewById(R.id.iv_post_image);
        long t = SystemClock.uptimeMillis();
        // Two taps at the same point, 100 ms apart, each 50 ms long: downs at t and t+100, ups at
        // t+50 and t+150.
        for (long at : new long[]{0, 100}) {
            image.dispatchTouchEvent(MotionEvent.obtain(t, t + at, MotionEvent.ACTION_DOWN, 10, 10, 0));
            image.dispatchTouchEvent(MotionEvent.obtain(t, t + at + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        AppHost.run(1500);
        View row = row(feed, R.id.rv_feed, 0);
        assertEquals(R.drawable.liked, icon(row));
        assertEquals("1 likes", ((TextView) row.findViewById(R.id.tv_like_count)).getText().toString());

        row.findViewById(R.id.iv_like).performClick();
        AppHost.run(1500);
        assertEquals(R.drawable.ic_like, icon(row));
        // When the like count drops back to zero, the count view is hidden instead of showing "0
        // likes".
        assertEquals(View.GONE, row.findViewById(R.id.tv_like_count).getVisibility());
        // The button removed the like the double tap had made, so the backend holds no like for
        // this post and user.
        assertEquals(0, host.backend.likes.size());
    }

    @Test
    public void deletingOwnPostRemovesItEverywhere() {
        host.backend.addPost("1", "Ann", "a1.png", "Suit Photo Editor");
        host.backend.addPost("1", "Ann", "a2.png", "Suit Photo Editor");
        PostActivity feed = openFeed();
        // Ann is the first user the backend signs in, so she gets uid "1" and both seeded posts
        // count as hers.
        login(feed, "Ann");
        feed.findViewById(R.id.btn_my_posts).performClick();
        AppHost.run(1500);
        assertEquals(2, count(feed, R.id.rv_my_posts));

        // My posts list the newest first, so row 0 is a2.png, post 2.
        row(feed, R.id.rv_my_posts, 0).findViewById(R.id.iv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.run(1500);
        assertEquals(1, count(feed, R.id.rv_my_posts));
        assertEquals(1, count(feed, R.id.rv_feed));
        assertEquals(1, host.backend.posts.size());
        // Only a1.png is left, which shows that the deleted row was a2.png in both lists.
        assertEquals("a1.png", host.backend.posts.get(0).get("post_image"));
    }

    @Test
    public void reportReachesTheBackend() {
        host.backend.addPost("1", "Ann", "a1.png", "Suit Photo Editor");
        // The feed lists newest first, so Bo's post 2 is row 0 and Ann's post 1 is row 1.
        host.backend.addPost("9", "Bo", "b1.png", "Suit Photo Editor");
        PostActivity feed = openFeed();
        login(feed, "Ann");
        // One's own post offers no report.
        ((RecyclerView) feed.findViewById(R.id.rv_feed)).scrollToPosition(1);
        AppHost.run(500);
        assertEquals(View.GONE, row(feed, R.id.rv_feed, 1).findViewById(R.id.imageViewMore).getVisibility());
        ((RecyclerView) feed.findViewById(R.id.rv_feed)).scrollToPosition(0);
        AppHost.run(500);

        row(feed, R.id.rv_feed, 0).findViewById(R.id.imageViewMore).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the Report item, as a tap on that item would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menuReport));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Pressing Report with no reason selected only shows a toast and sends nothing; the report
        // list is still empty after the successful send below, apart from the one report.
        dialog.findViewById(R.id.buttonReport).performClick();
        assertEquals(feed.getString(R.string.provide_report_reason), ShadowToast.getTextOfLatestToast());
        ((android.widget.RadioButton) dialog.findViewById(R.id.radioOther)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.editTextReason)).setText("Not a suit");
        dialog.findViewById(R.id.buttonReport).performClick();
        AppHost.run(1500);
        assertEquals(1, host.backend.reports.size());
        assertEquals("Not a suit", host.backend.reports.get(0).get("reason"));
        // "2" is the id of Bo's post, the one in row 0.
        assertEquals("2", host.backend.reports.get(0).get("postId"));
        // A report the server accepts closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void newPostPickedInMyWorkAppears() throws Exception {
        host.grantStorage();
        // A 40x40 green PNG goes under storage plus outputDirSuffix, the folder whose saved
        // pictures FoldActivity lists in rv_saved_images.
        File picture = new File(host.storage.getAbsolutePath() + AppConstants.outputDirSuffix, "MSPE_1.png");
        picture.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PostActivity feed = openFeed();
        login(feed, "Ann");
        feed.findViewById(R.id.btn_new_post).performClick();
        FoldActivity fold = (FoldActivity) AppHost.follow(feed);
        AppHost.run(300);
        RecyclerView grid = fold.findViewById(R.id.rv_saved_images);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            grid.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 20, 20, 0));
        AppHost.run(100);
        // Robolectric does not pass a result from one activity to another by itself, so
        // FoldActivity's result code and data are handed to the feed here, as if FoldActivity had
        // returned.
        shadowOf(feed).receiveResult(fold.getIntent(), shadowOf(fold).getResultCode(), shadowOf(fold).getResultIntent());
        AppHost.run(2000);

        // The backend names an upload after the next post id; with no posts before, that is
        // post-1.png. The upload stored the file's exact bytes under that name.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), host.backend.files.get("post-1.png"));
        assertEquals(1, count(feed, R.id.rv_feed));
        // The uploaded post belongs to the signed-in user, so the feed shows it under Ann's name.
        assertEquals("Ann", ((TextView) row(feed, R.id.rv_feed, 0).findViewById(R.id.tv_full_name)).getText().toString());
    }

    /**
     * Share hands the other app a content URI it can read, in the feed and in my posts; a picture
     * the server no longer has ends in the error toast. Either way the wait dialog closes.
     */
    @Test
    public void shareOffersAReadableContentUriAndAlwaysClosesTheWait() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Only a1.png has bytes on the server. gone.png has none, so downloading it gets a 404.
        host.backend.files.put("a1.png", png.toByteArray());
        host.backend.addPost("1", "Ann", "gone.png", "Suit Photo Editor");
        // a1.png is post 2, the newest, so it is row 0 in both lists, and gone.png is row 1.
        host.backend.addPost("1", "Ann", "a1.png", "Suit Photo Editor");
        PostActivity feed = openFeed();
        login(feed, "Ann");
        for (int list : new int[]{R.id.rv_feed, R.id.rv_my_posts}) {
            // Switches to the tab that shows the list being tested in this round.
            feed.findViewById(list == R.id.rv_feed ? R.id.btn_tab_feed : R.id.btn_my_posts).performClick();
            AppHost.run(1500);
            row(feed, list, 0).findViewById(R.id.iv_share).performClick();
            AppHost.run(1500);
            // The wait dialog has closed once the download finished.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // The started activity is a chooser, and its EXTRA_INTENT extra carries the actual
            // ACTION_SEND intent.
            Intent share = shadowOf(feed).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("content", stream.getScheme());
            // Opening the URI through the app's own content resolver and decoding it proves the
            // shared file is a readable image.
            try (InputStream in = feed.getContentResolver().openInputStream(stream)) {
                assertNotNull(BitmapFactory.decodeStream(in));
            }

            ((RecyclerView) feed.findViewById(list)).scrollToPosition(1);
            AppHost.run(500);
            row(feed, list, 1).findViewById(R.id.iv_share).performClick();
            AppHost.run(1500);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // The failed download of gone.png ends in the generic error toast, and the wait dialog
            // still closes.
            assertEquals(feed.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        }
    }

    /** A like made in either list still shows after the row is scrolled away and bound again. */
    @Test
    public void aLikeStaysShownAfterScrollingAwayAndBack() {
        for (int i = 1; i <= 12; i++)
            host.backend.addPost("1", "Ann", "a" + i + ".png", "Suit Photo Editor");
        PostActivity feed = openFeed();
        login(feed, "Ann");
        // The feed likes the newest post, my posts the one after it.
        int[][] likes = {{R.id.rv_feed, R.id.btn_tab_feed, 0}, {R.id.rv_my_posts, R.id.btn_my_posts, 1}};
        for (int[] like : likes) {
            feed.findViewById(like[1]).performClick();
            AppHost.run(1500);
            RecyclerView list = feed.findViewById(like[0]);
            list.scrollToPosition(like[2]);
            AppHost.run(500);
            // In the feed the like goes to post 12 in row 0; in my posts it goes to post 11 in row
            // 1.
            row(feed, like[0], like[2]).findViewById(R.id.iv_like).performClick();
            AppHost.run(1500);
            // Far enough that the row leaves the view cache and is bound anew on the way back.
            for (int position : new int[]{3, 6, 9, like[2]}) {
                list.scrollToPosition(position);
                AppHost.run(800);
            }
            View row = row(feed, like[0], like[2]);
            assertEquals(R.drawable.liked, icon(row));
            assertEquals("1 likes", ((TextView) row.findViewById(R.id.tv_like_count)).getText().toString());
        }
        // The two likes are on different posts, so the second did not undo the first as a repeat
        // on the same pair would.
        assertEquals(2, host.backend.likes.size());
    }

    /**
     * A delete the server refuses leaves the post in my posts; a report the server answers with an
     * HTTP error ends in the error toast and closes the wait.
     */
    @Test
    public void refusalsFromTheServerLeaveThePostsAndCloseTheWait() throws Exception {
        // Every delete is refused with code "0" and a message. For /reports, answer gives null,
        // which handle sends as a 404. All other calls are answered as usual.
        refusing = new BackendStandIn() {
            @Override
            protected Object answer(String path, String signature, Map<String, String> form) {
                if (path.equals("/posts/delete"))
                    return status("0", "Please try again later");
                return path.equals("/reports") ? null : super.answer(path, signature, form);
            }
        };
        // AppConstants.baseUrl is a static setting, so the app now talks to this server instead of
        // the one that AppHost set up.
        AppConstants.baseUrl = refusing.start();
        refusing.addPost("9", "Bo", "b1.png", "Suit Photo Editor");
        // Ann's a1.png is post 2, so it is row 0 of my posts and row 0 of the feed, with Bo's post
        // in row 1.
        refusing.addPost("1", "Ann", "a1.png", "Suit Photo Editor");
        PostActivity feed = openFeed();
        login(feed, "Ann");

        feed.findViewById(R.id.btn_my_posts).performClick();
        AppHost.run(1500);
        row(feed, R.id.rv_my_posts, 0).findViewById(R.id.iv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.run(1500);
        // The server's refusal message is shown to the user word for word.
        assertEquals("Please try again later", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count(feed, R.id.rv_my_posts));
        // The refused delete left both posts on the server, and the row stayed in my posts.
        assertEquals(2, refusing.posts.size());

        feed.findViewById(R.id.btn_tab_feed).performClick();
        ((RecyclerView) feed.findViewById(R.id.rv_feed)).scrollToPosition(1);
        AppHost.run(500);
        row(feed, R.id.rv_feed, 1).findViewById(R.id.imageViewMore).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menuReport));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.widget.RadioButton) dialog.findViewById(R.id.radioSpam)).setChecked(true);
        dialog.findViewById(R.id.buttonReport).performClick();
        AppHost.run(1500);
        // The 404 reply ends in the generic error toast rather than any success message.
        assertEquals(feed.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
