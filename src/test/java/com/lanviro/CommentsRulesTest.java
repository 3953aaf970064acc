/*
 * Checks the rules behind the comment screens under Robolectric. These cover where
 * CommentsListAdapter.addComment inserts a new comment and which rows show a reply icon. They also
 * check that an empty or refused post leaves nothing that looks like a posted comment, that a
 * failed load restores the post button and the pending text, and that a refused sign-in stores no
 * token. Several tests drive the CommentsAll screen through CommentsJobsTest's helpers open, type,
 * rows and indexOfBody. The replyScreen, comment and ids helpers build the fixtures: a
 * CommentsReply activity that hosts adapters, comments with set ids, and the id lists that the
 * order assertions compare.
 */
package com.lanviro;

import static com.lanviro.CommentsJobsTest.indexOfBody;
import static com.lanviro.CommentsJobsTest.open;
import static com.lanviro.CommentsJobsTest.rows;
import static com.lanviro.CommentsJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.lanviro.app.App24;
import com.lanviro.models.ArticleEntity;
import com.lanviro.models.CommentEntity;
import com.lanviro.ui.Auth;
import com.lanviro.ui.Comments;
import com.lanviro.ui.CommentsAll;
import com.lanviro.ui.CommentsListAdapter;
import com.lanviro.ui.CommentsReply;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** The rules the comment jobs rest on: where a new comment goes, which rows offer a reply, sign-in and refusals. */
@RunWith(RobolectricTestRunner.class)
public class CommentsRulesTest {

    /**
     * Runs before every test, so each test starts from Host.freshStart. The null token check in
     * refusedSignInStoresNoToken relies on this reset, not on a token another test may have set.
     */
    @Before
    public void server() throws Exception {
        Host.freshStart();
    }

    // ---- CommentsListAdapter

    /** A reply screen (no network) whose activity hosts the adapters below. */
    static CommentsReply replyScreen(String commentStatus) {
        // commentStatus goes straight onto the article, so the caller chooses an open article
        // ("0") or a closed one. The intent carries the extras CommentsReply reads: a parent
        // comment P1, the article and a section name. setup() takes the activity through create,
        // start and resume.
        ArticleEntity article = new ArticleEntity();
        article.setArticleId("1001");
        article.setCommentStatus(commentStatus);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentsReply.class);
        intent.putExtra("commentEntity", comment("P1", null));
        intent.putExtra("articleEntity", article);
        intent.putExtra("sectionName", "News");
        return Robolectric.buildActivity(CommentsReply.class, intent).setup().get();
    }

    static CommentEntity comment(String id, String parentId) {
        // Every comment gets the same date; only the id and the parent id matter to these tests.
        CommentEntity c = new CommentEntity(id, "body " + id, "2024/05/28 10:05:00 AM", parentId);
        c.setId(id);
        return c;
    }

    static List<String> ids(List<CommentEntity> list) {
        List<String> ids = new ArrayList<String>();
        for (CommentEntity c : list) {
            // Falls back to getAuthor when a comment has no id. The comments the tests add are
            // built without setId, so this is how they appear in the expected lists.
            ids.add(c.getId() == null ? c.getAuthor() : c.getId());
        }
        return ids;
    }

    @Test
    public void replyGoesAfterTheLastReplyOfItsParent() {
        // P1 already has one reply, C1. The new reply must go after C1 and before the next parent
        // P2, not straight after P1 and not at the end.
        List<CommentEntity> list = new ArrayList<CommentEntity>(Arrays.asList(
                comment("P1", null), comment("C1", "P1"), comment("P2", null)));
        // The assertion reads the same list object that was handed to the adapter, so addComment
        // has to insert into the caller's list.
        new CommentsListAdapter(replyScreen("0"), list, "0").addComment(new CommentEntity("New", "b", "d", "P1"));
        assertEquals(Arrays.asList("P1", "C1", "New", "P2"), ids(list));
        // an empty parent id marks a parent too
        list = new ArrayList<CommentEntity>(Arrays.asList(comment("P1", ""), comment("P2", "")));
        // Here P1 has no replies, so the new reply lands directly after it.
        new CommentsListAdapter(replyScreen("0"), list, "0").addComment(new CommentEntity("New", "b", "d", "P1"));
        assertEquals(Arrays.asList("P1", "New", "P2"), ids(list));
    }

    @Test
    public void otherNewCommentsGoToTheEnd() {
        List<CommentEntity> list = new ArrayList<CommentEntity>(Arrays.asList(
                comment("P1", null), comment("P2", null), comment("C2", "P2")));
        // Reply's parent P2 is the last parent, so "after its last reply" and "at the end" give
        // the same place. Top, with a null parent, and Empty, with an empty one, are appended in
        // the order they were added.
        CommentsListAdapter adapter = new CommentsListAdapter(replyScreen("0"), list, "0");
        adapter.addComment(new CommentEntity("Reply", "b", "d", "P2"));
        adapter.addComment(new CommentEntity("Top", "b", "d", null));
        adapter.addComment(new CommentEntity("Empty", "b", "d", ""));
        assertEquals(Arrays.asList("P1", "P2", "C2", "Reply", "Top", "Empty"), ids(list));
    }

    /** Parents offer a reply, except on a closed article (4) and on the reply screen; replies never do. */
    @Test
    public void replyIconOnlyOnParentsOfOpenArticles() {
        CommentsReply screen = replyScreen("0");
        // Position 0 is a parent and position 1 is C1, a reply to it.
        List<CommentEntity> list = Arrays.asList(comment("P1", null), comment("C1", "P1"));
        FrameLayout parent = new FrameLayout(screen);
        CommentsListAdapter open = new CommentsListAdapter(screen, list, "0");
        assertEquals(View.VISIBLE, open.getView(0, null, parent).findViewById(R.id.comment_reply).getVisibility());
        // A reply's row has no comment_reply view at all, so findViewById returns null instead of
        // a hidden view.
        assertNull(open.getView(1, null, parent).findViewById(R.id.comment_reply));
        View closed = new CommentsListAdapter(screen, list, "4").getView(0, null, parent);
        assertEquals(View.GONE, closed.findViewById(R.id.comment_reply).getVisibility());
        // The fourth constructor argument, true, builds the adapter as the reply screen uses it;
        // the icon is hidden even though the article is open.
        View reply = new CommentsListAdapter(screen, list, "0", true).getView(0, null, parent);
        assertEquals(View.GONE, reply.findViewById(R.id.comment_reply).getVisibility());
    }

    // ---- posting and signing in

    /** Empty text is ignored: no sign-in and no post. */
    @Test
    public void emptyCommentStartsNothing() {
        CommentsAll all = open("news", "1001");
        // Nothing has been typed before this click.
        all.findViewById(R.id.comments_post_btn).performClick();
        // No activity may start, so no sign-in screen opens.
        assertNull(shadowOf(all).getNextStartedActivity());
        assertEquals(View.VISIBLE, all.findViewById(R.id.comments_post_btn).getVisibility());
    }

    /** A token the comment server doesn't know: the post is refused, not shown as the user's comment, and the button comes back. */
    @Test
    public void refusedPostIsNotShownAsPosted() {
        // A fresh random token on each run.
        App24.setPref("RapUserToken", UUID.randomUUID().toString());
        // The text is unique, so any row that matches it can only be this test's post.
        String text = "Refused " + UUID.randomUUID();
        CommentsAll all = open("news", "1001");
        CommentsReply reply = replyScreen("0");
        // CommentsAll and CommentsReply are both Comments screens and go through the same post
        // path. Each one must restore the button, show the failure toast and add no row.
        for (Comments screen : Arrays.asList(all, reply)) {
            type(screen, text);
            screen.findViewById(R.id.comments_post_btn).performClick();
            // The wait ends once the button is visible again, which marks the refused answer as
            // handled.
            assertTrue(Host.idleUntil(() -> screen.findViewById(R.id.comments_post_btn).getVisibility() == View.VISIBLE));
            assertEquals("Your comment could not be posted, please try again", ShadowToast.getTextOfLatestToast());
            assertEquals(-1, indexOfBody(rows(screen), text));
        }
        // Reopening the article loads its comments again, which shows the text was not stored.
        assertEquals(-1, indexOfBody(rows(open("news", "1001")), text));
    }

    /** A failed load gives the post button back, and a comment that waited for it back to the box. */
    @Test
    public void failedLoadGivesThePostButtonBack() {
        ArticleEntity unknown = CommentsJobsTest.article("news", "1001");
        unknown.setArticleId("0/0"); // a path the comment server answers with 404
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentsAll.class);
        intent.putExtra("articleEntity", unknown);
        intent.putExtra("sectionName", "News");
        // makeComment together with commentText opens the screen with a comment waiting to be
        // posted. The load fails first, so the text has to go back into the box instead of being
        // posted or lost.
        intent.putExtra("commentAllAction", "makeComment");
        intent.putExtra("commentText", "Pending after sign-in");
        CommentsAll all = Robolectric.buildActivity(CommentsAll.class, intent).setup().get();
        // The button becoming enabled is the sign the failed load was handled. After that it must
        // be visible and the progress bar gone.
        assertTrue(Host.idleUntil(() -> all.findViewById(R.id.comments_post_btn).isEnabled()));
        assertEquals(View.VISIBLE, all.findViewById(R.id.comments_post_btn).getVisibility());
        assertEquals(View.GONE, all.findViewById(R.id.comments_post_progbar).getVisibility());
        assertEquals("Pending after sign-in", Host.text(all.getWindow().getDecorView(), R.id.comment_box));
    }

    /** The profile server's empty user (a refused sign-in) stores no token and forwards nowhere. */
    @Test
    public void refusedSignInStoresNoToken() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Auth.class);
        // These extras ask Auth to continue with a comment after sign-in.
        intent.putExtra("commentAction", "comment");
        intent.putExtra("commentText", "text");
        Auth auth = Robolectric.buildActivity(Auth.class, intent).setup().get();
        // Calls the callback directly with the profile server's answer, so no network request is
        // made.
        auth.onRestCallbackComplete("00000000-0000-0000-0000-000000000000");
        assertNull(App24.getPref("RapUserToken"));
        assertNull(shadowOf(auth).getNextStartedActivity());
        // Auth closes itself even though it forwards nowhere.
        assertTrue(auth.isFinishing());
    }
}
