/*
 * Robolectric tests that drive the comic detail page, the book comment screen, the chapter comment
 * screen and the reply screen against a StubServer, asserting on both the views and the server's
 * stored data. Each test gets a fresh server and a signed-in token from setUp. tearDown waits for
 * idle work, stops the server and resets singletons, in that order. Other users' comments and
 * replies reach the server directly through post(), and DetailApi reads back what the app sent.
 * The helpers list, settle, click and layoutPass run the main looper, because taps, scrolls and
 * network replies only take effect once posted work has run.
 */
package com.cyvilix.comics.now.activities.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvilix.comics.now.History;
import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.TestSupport;
import com.cyvilix.comics.now.activities.comment.CommentActivity;
import com.cyvilix.comics.now.activities.comment.CommentReplyActivity;
import com.cyvilix.comics.now.activities.comment.HotCommentFragment;
import com.cyvilix.comics.now.activities.reader.ReaderActivity;
import com.cyvilix.comics.now.model.detail.ModelComment;
import com.cyvilix.comics.now.utils.AppPrefs;
import com.cyvilix.comics.now.utils.database.DatabaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import stub.DetailApi;
import stub.StubServer;

/** The comic detail page, book comments, chapter comments and replies against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class DetailCommentJobsTest {
    /**
     * Ids that the stub catalogue serves; all chapter comments and replies in these tests hang
     * under CHAPTER of MANGA.
     */
    private static final String MANGA = "m1001";
    private static final String CHAPTER = "m1001-c1";

    /**
     * Started anew for every test, and post() builds its URLs from this server's address, so no
     * data carries over between tests.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The server is up before any activity is built, so every screen in a test talks to this
        // instance.
        server = TestSupport.startServer(RuntimeEnvironment.getApplication());
        // Subscriptions are looked up only for a signed-in user.
        AppPrefs.setToken(RuntimeEnvironment.getApplication(), "token-1");
    }

    @After
    public void tearDown() throws Exception {
        // Outstanding work is awaited before the server stops, and singletons such as the
        // DatabaseManager instance are reset last, so the next test starts from empty state.
        TestSupport.awaitIdle();
        server.stop();
        TestSupport.resetSingletons();
    }

    @Test
    public void detailShowsTheComicMarksReadChaptersAndOpensTheReader() {
        DatabaseManager db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
        // Chapter 2 is marked read, which is why its row below is drawn in gray_aeae. The saved
        // History with chapter count 2 is what makes the bar read "Continue chapter 2" and start
        // the reader at index 2.
        db.saveReadChapter(MANGA, 2);
        History history = new History();
        history.setTitle(MANGA);
        history.setChapterCount(2);
        db.saveHistory(history);

        DetailActivity activity = openDetail();
        assertEquals("Sky Harbor", activity.tvName.getText().toString());
        assertEquals(2, activity.llCategory.getChildCount());
        assertEquals("Continue chapter 2", activity.tvRead.getText().toString());

        // Page 0 of the detail pager is the chapter list.
        RecyclerView chapters = list(activity, 0);
        // Row positions line up with chapter indexes: row 2 is "Chapter 2" and a tap on row 3
        // starts chapter_index 3. Four items therefore means position 0 plus chapters 1 to 3.
        assertEquals(4, chapters.getAdapter().getItemCount());
        TextView second = TestSupport.row(chapters, 2).findViewById(R.id.tv_name);
        assertEquals("Chapter 2", second.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.gray_aeae), second.getCurrentTextColor());

        TestSupport.row(chapters, 3).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so the check after the
        // ll_read tap sees only that tap's intent.
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(3, reader.getIntExtra("chapter_index", -1));

        click(activity.findViewById(R.id.ll_read));
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("chapter_index", -1));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theBarIsOnTheScreenAndADragUpScrollsTheHeaderAway() {
        DetailActivity activity = openDetail();
        View window = activity.getWindow().getDecorView();
        int[] bar = new int[2];
        activity.findViewById(R.id.ll_read).getLocationInWindow(bar);
        // The read bar's bottom edge lies inside the window height, so the bar is fully on screen.
        assertTrue(bar[1] + activity.findViewById(R.id.ll_read).getHeight() <= window.getHeight());

        ViewGroup page = activity.findViewById(R.id.sl_container);
        long now = SystemClock.uptimeMillis();
        float x = page.getWidth() / 2f;
        // The drag starts one pixel above the container's bottom and climbs in 20-pixel steps
        // toward the top before lifting at y 0. That is far enough to push the header fully out.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, page.getHeight() - 1, 0));
        for (int y = page.getHeight() - 20; y > 0; y -= 20) {
            page.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, 0, 0));
        // A scrollY equal to the first child's height means the header is scrolled away exactly;
        // for example, a 540 px header gives scrollY 540.
        assertEquals(page.getChildAt(0).getHeight(), page.getScrollY());
    }

    @Test
    public void unknownComicShowsTheErrorStateAndRefreshTriesAgain() {
        // "nope" is not in the stub catalogue, so loading fails: the empty state shows and the
        // data view stays GONE.
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("manga_id", "nope")).setup().get();
        TestSupport.await(() -> activity.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.v_data).getVisibility());

        click(activity.findViewById(R.id.tv_empty_refresh));
        // A refresh hides the empty state at once. The second await then sees it come back because
        // the retry fails the same way.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_empty).getVisibility());
        TestSupport.await(() -> activity.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void subscribeAndUnsubscribeAreStoredOnTheServerAndInTheDatabase() {
        DetailActivity activity = openDetail();
        DatabaseManager db = DatabaseManager.getInstance(activity);

        click(activity.findViewById(R.id.ll_subscribe));
        // The subscribe round trip is asynchronous, so the label change is awaited before the
        // database and the server are checked.
        TestSupport.await(() -> "Subscribed".equals(activity.tvSubscribe.getText().toString()));
        assertNotNull(db.getSubscribeByMangaId(MANGA));
        // The stored last chapter count is 3, the number of chapters the comic has.
        assertEquals(3, (int) db.getSubscribeByMangaId(MANGA).getLastChapterCount());
        assertEquals(List.of(MANGA), DetailApi.subscriptions(server, "token-1"));

        // A second tap undoes the subscription, both in the local database and in the server's
        // list for token-1.
        click(activity.findViewById(R.id.ll_subscribe));
        TestSupport.await(() -> "Subscribe".equals(activity.tvSubscribe.getText().toString()));
        assertNull(db.getSubscribeByMangaId(MANGA));
        assertTrue(DetailApi.subscriptions(server, "token-1").isEmpty());
    }

    @Test
    public void bookCommentsPageByTimestampToTheLastPageAndLikeToggles() throws Exception {
        // Twelve comments are posted oldest first with URL-encoded content. A page of 10 leaves
        // two for a second page.
        for (int i = 1; i <= 12; i++) {
            post("api/comment/book", "mangaId=" + MANGA + "&content=" + URLEncoder.encode("comment " + i, "UTF-8"));
        }
        DetailActivity activity = openDetail();
        RecyclerView comments = list(activity, 1);
        // header + the first page of 10 + the load-more footer
        TestSupport.await(() -> comments.getAdapter().getItemCount() == 12);
        // Newest first: position 0 is the header, so "comment 12" sits at position 1.
        assertEquals("comment 12", commentText(comments, 1));

        // Scrolling to the footer asks for the next page. 2 more comments give 1 header + 12 + 1
        // footer = 14 rows.
        comments.scrollToPosition(11);
        settle(comments);
        TestSupport.await(() -> comments.getAdapter().getItemCount() == 14);
        comments.scrollToPosition(13);
        settle(comments);
        // the last page: no further request, the footer marks the bottom
        assertEquals(14, comments.getAdapter().getItemCount());
        // "comment 1", the oldest, is the last comment row, just above the footer.
        assertEquals("comment 1", commentText(comments, 12));

        TextView praise = TestSupport.row(comments, 12).findViewById(R.id.tv_praise);
        praise.performClick();
        // Server index 11 is the twelfth comment in the same newest-first order, i.e. "comment 1",
        // the row that was liked.
        TestSupport.await(() -> DetailApi.bookComments(server, MANGA).get(11).getAsJsonObject().get("hotCount").getAsInt() == 1);
        assertEquals("1", praise.getText().toString());
    }

    @Test
    public void anEmptyBookCommentIsRefusedAndAWrittenOneIsPosted() {
        // MangaCommentActivity posts a book comment for the manga_id it is given.
        MangaCommentActivity activity = Robolectric.buildActivity(MangaCommentActivity.class,
                new Intent().putExtra("manga_id", MANGA)).setup().get();
        ((EditText) activity.findViewById(R.id.et_input)).setText("   ");
        // Input of only spaces counts as empty: a toast shows and nothing reaches the server.
        click(activity.findViewById(R.id.tv_submit));
        assertEquals(activity.getString(R.string.comment_submit_empty), toastText());
        assertEquals(0, DetailApi.bookComments(server, MANGA).size());

        ((EditText) activity.findViewById(R.id.et_input)).setText("Great start");
        click(activity.findViewById(R.id.tv_submit));
        // A successful post finishes the screen, and the server then holds the text as typed.
        TestSupport.await(activity::isFinishing);
        assertEquals("Great start", DetailApi.bookComments(server, MANGA).get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void chapterCommentsShowHotAndNewTabsAndAPostedCommentGoesBackToTheCaller() throws Exception {
        // Two chapter comments, "first" then "second", posted as other users before the screen
        // opens.
        post("api/comment/bookChapter", "mangaId=" + MANGA + "&mangaChapterId=" + CHAPTER + "&content=first");
        post("api/comment/bookChapter", "mangaId=" + MANGA + "&mangaChapterId=" + CHAPTER + "&content=second");
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class,
                new Intent().putExtra("manga_id", MANGA).putExtra("chapter_id", CHAPTER)).setup().get();
        RecyclerView hot = list(activity, 0);
        TestSupport.await(() -> hot.getAdapter().getItemCount() == 3);
        // Neither comment is liked yet, so the hot list shows the newer "second" at position 0 and
        // "first" at position 1.
        assertEquals("second", commentText(hot, 0));

        // The like on "first" is awaited through the selected state, which changes only after the
        // request returns.
        TextView praise = TestSupport.row(hot, 1).findViewById(R.id.tv_praise);
        praise.performClick();
        TestSupport.await(praise::isSelected);

        // The tv_updated tab switches to pager page 1, the newest list; list() then selects the
        // same page and waits for its rows.
        click(activity.findViewById(R.id.tv_updated));
        RecyclerView updated = list(activity, 1);
        TestSupport.await(() -> updated.getAdapter().getItemCount() == 3);

        ((EditText) activity.findViewById(R.id.et_comment)).setText("third");
        // ll_comment is searched first because comment rows also hold a tv_comment view.
        click(activity.findViewById(R.id.ll_comment).findViewById(R.id.tv_comment)); // the send button, not a row's text
        // The new comment tops the newest list, and the hot list reloads too. With one like,
        // "first" outranks "second" and "third".
        TestSupport.await(() -> updated.getAdapter().getItemCount() == 4 && "third".equals(commentText(updated, 0)));
        // "first" was liked above, so the hottest list puts it on top
        TestSupport.await(() -> hot.getAdapter().getItemCount() == 4 && "first".equals(commentText(hot, 0)));

        // Back sets RESULT_OK with the comments posted on this screen in the "comment" extra,
        // newest first here with "third".
        click(activity.findViewById(R.id.iv_back));
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<ModelComment> posted = result.getParcelableArrayListExtra("comment");
        assertEquals("third", posted.get(0).getContent());
    }

    @Test
    public void afterARotationATappedCommentTakesTheReplyAndTheListsReload() throws Exception {
        post("api/comment/bookChapter", "mangaId=" + MANGA + "&mangaChapterId=" + CHAPTER + "&content=question");
        // setup() then recreate() rebuilds the activity as a rotation would, so the fragments come
        // back from saved state.
        ActivityController<CommentActivity> controller = Robolectric.buildActivity(CommentActivity.class,
                new Intent().putExtra("manga_id", MANGA).putExtra("chapter_id", CHAPTER)).setup();
        controller.recreate();
        CommentActivity activity = controller.get();
        // the hottest page as shown: the fragment restored with the activity
        HotCommentFragment shown = null;
        // list() would go through the pager adapter's getItem. This loop instead takes the
        // HotCommentFragment that the fragment manager holds after the rebuild; if none were
        // found, shown would stay null and the next line would throw.
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HotCommentFragment) shown = (HotCommentFragment) fragment;
        }
        RecyclerView hot = shown.getView().findViewById(R.id.rv_container);
        // One comment plus one more row.
        TestSupport.await(() -> hot.getAdapter().getItemCount() == 2);

        // A tap on a row's comment text makes that comment the reply target for the input bar.
        click(TestSupport.row(hot, 0).findViewById(R.id.tv_comment));
        layoutPass(activity);
        ((EditText) activity.findViewById(R.id.et_comment)).setText("answer");
        click(activity.findViewById(R.id.ll_comment).findViewById(R.id.tv_comment));
        TestSupport.await(() -> activity.getString(R.string.comment_success).equals(toastText()));
        // Still one top-level comment with replyCount 1: the answer went in as a reply, not as a
        // new comment.
        assertEquals(1, DetailApi.chapterComments(server, CHAPTER, "", 10).size());
        assertEquals(1, DetailApi.chapterComments(server, CHAPTER, "", 10).get(0).getAsJsonObject().get("replyCount").getAsInt());
        // the list reloads with the reply under the comment
        TestSupport.await(() -> ((RecyclerView) TestSupport.row(hot, 0).findViewById(R.id.rv_reply)).getChildCount() > 0);
    }

    @Test
    public void moreRepliesOfARecycledRowOpenItsOwnComment() throws Exception {
        // Each round posts a comment and reads the newest one (page size 1) to get its id for the
        // reply. So comment i gets exactly reply i.
        for (int i = 1; i <= 10; i++) {
            post("api/comment/bookChapter", "mangaId=" + MANGA + "&mangaChapterId=" + CHAPTER + "&content=comment" + i);
            String id = DetailApi.chapterComments(server, CHAPTER, "", 1).get(0).getAsJsonObject().get("id").getAsString();
            post("api/comment/bookChapter/reply", "commentId=" + id + "&type=1&content=reply" + i);
        }
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class,
                new Intent().putExtra("manga_id", MANGA).putExtra("chapter_id", CHAPTER)).setup().get();
        RecyclerView hot = list(activity, 0);
        // Ten comments plus one more row.
        TestSupport.await(() -> hot.getAdapter().getItemCount() == 11);
        // row by row, so the rows scrolled off are bound again further down
        for (int i = 0; i < 9; i++) TestSupport.row(hot, i);
        View last = TestSupport.row(hot, 9);
        String content = ((TextView) last.findViewById(R.id.tv_comment)).getText().toString();
        // A tap on the first reply of row 9 must open the comment shown in that row. The expected
        // id is looked up on the server by the row's text, not by its position.
        click(((RecyclerView) last.findViewById(R.id.rv_reply)).getChildAt(0));
        String expected = null;
        for (com.google.gson.JsonElement comment : DetailApi.chapterComments(server, CHAPTER, "", 10)) {
            if (content.equals(comment.getAsJsonObject().get("content").getAsString())) {
                expected = comment.getAsJsonObject().get("id").getAsString();
            }
        }
        assertEquals(expected, shadowOf(activity).getNextStartedActivity().getStringExtra("comment_id"));
    }

    @Test
    public void repliesPageAndAReplyIsPosted() throws Exception {
        post("api/comment/bookChapter", "mangaId=" + MANGA + "&mangaChapterId=" + CHAPTER + "&content=question");
        String commentId = DetailApi.chapterComments(server, CHAPTER, "", 1).get(0).getAsJsonObject().get("id").getAsString();
        // Eleven replies to one comment, one more than a page of 10.
        for (int i = 1; i <= 11; i++) {
            post("api/comment/bookChapter/reply", "commentId=" + commentId + "&type=1&content=reply" + i);
        }
        CommentReplyActivity activity = Robolectric.buildActivity(CommentReplyActivity.class,
                new Intent().putExtra("comment_id", commentId)).setup().get();
        RecyclerView replies = activity.findViewById(R.id.rv_reply);
        // header, separator, 10 replies, load-more footer
        TestSupport.await(() -> replies.getAdapter().getItemCount() == 13);
        assertEquals("question", commentText(replies, 0));

        replies.scrollToPosition(12);
        settle(replies);
        // The footer brings the second page: 11 replies give 14 rows.
        TestSupport.await(() -> replies.getAdapter().getItemCount() == 14);

        ((EditText) activity.findViewById(R.id.et_comment)).setText("answer");
        click(activity.findViewById(R.id.ll_comment).findViewById(R.id.tv_comment)); // the send button, not a row's text
        TestSupport.await(() -> activity.getString(R.string.comment_success).equals(toastText()));
        // After the answer the list reloads from the first page. There are now 12 replies, but
        // only 10 are shown, so the count drops back to 13.
        TestSupport.await(() -> replies.getAdapter().getItemCount() == 13);
        assertEquals(12, DetailApi.chapterComments(server, CHAPTER, "", 1).get(0).getAsJsonObject().get("replyCount").getAsInt());
    }

    @Test
    public void aTappedReplyTakesTheAnswer() throws Exception {
        post("api/comment/bookChapter", "mangaId=" + MANGA + "&mangaChapterId=" + CHAPTER + "&content=question");
        String commentId = DetailApi.chapterComments(server, CHAPTER, "", 1).get(0).getAsJsonObject().get("id").getAsString();
        post("api/comment/bookChapter/reply", "commentId=" + commentId + "&type=1&content=reply1");
        CommentReplyActivity activity = Robolectric.buildActivity(CommentReplyActivity.class,
                new Intent().putExtra("comment_id", commentId)).setup().get();
        RecyclerView replies = activity.findViewById(R.id.rv_reply);
        // Header, separator, reply1 and the footer make 4 rows, so reply1 sits at position 2.
        TestSupport.await(() -> replies.getAdapter().getItemCount() == 4);

        click(TestSupport.row(replies, 2).findViewById(R.id.tv_comment));
        layoutPass(activity);
        ((EditText) activity.findViewById(R.id.et_comment)).setText("answer");
        click(activity.findViewById(R.id.ll_comment).findViewById(R.id.tv_comment));
        // the answer names the reply's author
        TestSupport.await(() -> replies.getAdapter().getItemCount() == 5);
        // The new reply lands at position 3, after reply1, with the reply author's name "Guest"
        // put before the text.
        assertEquals("@Guest:answer", commentText(replies, 3));
    }

    /**
     * source_type 1 goes in with the manga id. The wait on v_data covers the detail request, so
     * callers can assert on loaded data.
     */
    private DetailActivity openDetail() {
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("manga_id", MANGA).putExtra("source_type", 1)).setup().get();
        TestSupport.await(() -> activity.findViewById(R.id.v_data).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** The list of the ViewPager page at index, laid out. */
    private static RecyclerView list(Activity activity, int page) {
        // The detail page and the chapter comment screen use pagers with different ids, chosen by
        // the activity's type.
        android.support.v4.view.ViewPager pager = activity.findViewById(
                activity instanceof DetailActivity ? R.id.vp_container : R.id.vp_comment);
        pager.setCurrentItem(page);
        android.support.v4.app.Fragment fragment = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page);
        TestSupport.await(() -> fragment.getView() != null);
        RecyclerView list = fragment.getView().findViewById(R.id.rv_container);
        // A list with no children has not been laid out or has no data yet, so rows could not be
        // read.
        TestSupport.await(() -> list.getChildCount() > 0);
        return list;
    }

    /** Ends a scroll as a finger would: the list comes to rest. */
    private static void settle(RecyclerView list) {
        // A tiny smooth scroll after the first idle moves the list through its settling state and
        // back to idle, so scroll listeners see the scroll end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.smoothScrollBy(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String commentText(RecyclerView list, int position) {
        // Every row read this way must have a tv_comment view, or this throws.
        return ((TextView) TestSupport.row(list, position).findViewById(R.id.tv_comment)).getText().toString();
    }

    /** A layout pass with the keyboard still down, as the new reply hint brings on a device. */
    private static void layoutPass(Activity activity) {
        // The request on the input bar forces a layout pass while the reply target is set. The
        // main looper then runs it.
        activity.findViewById(R.id.ll_comment).requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on a ButterKnife-bound view; idling lets its debounce take the next tap. */
    private static void click(View view) {
        // The idle runs the posted work, and the button takes the next tap only after that work
        // has run.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toastText() {
        // Null when no toast has shown yet; callers compare with the expected string first, so a
        // null never throws there.
        if (ShadowToast.getLatestToast() == null) return null;
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** Another user's post, straight to the stub server. */
    private void post(String path, String form) throws Exception {
        // form must already be URL-encoded, since it is written as is. Only the book comment text
        // is encoded, and the other values are plain words.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + server.address() + "/" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Anything but HTTP 200 fails the test at once. The response stream is then closed.
        assertEquals(200, connection.getResponseCode());
        connection.getInputStream().close();
    }
}
