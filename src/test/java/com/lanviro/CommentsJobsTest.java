package com.lanviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanviro.app.App24;
import com.lanviro.data.RestClient;
import com.lanviro.data.ThreadPoolManager;
import com.lanviro.models.ArticleEntity;
import com.lanviro.models.CommentEntity;
import com.lanviro.ui.Auth;
import com.lanviro.ui.Comments;
import com.lanviro.ui.CommentsAll;
import com.lanviro.ui.CommentsReply;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;

/** Jobs 9, 10 and 12: an article's comments, signing in for a pending action, and replies. */
@RunWith(RobolectricTestRunner.class)
public class CommentsJobsTest {

    @Before
    public void server() throws Exception {
        Host.freshStart();
    }

    /** Job 9: the article's comments, parents newest first, each followed by its replies. */
    @Test
    public void listsParentsNewestFirstWithRepliesUnder() {
        CommentsAll all = open("news", "1001");
        List<String> rows = rows(all);
        int david = rows.indexOf("David Kiptoo: The toll is still too high.");
        int amina = rows.indexOf("Amina Wanjiru: Finally some relief for Westlands traffic.");
        assertTrue(rows.toString(), david >= 0 && amina > david);
        assertEquals("Brian Otieno: Let's see how it works at 6pm.", rows.get(amina + 1));
        assertEquals("Carol Njeri: The Mlolongo exit is already busy.", rows.get(amina + 2));
        assertEquals("Nairobi expressway opens new exits", all.getSupportActionBar().getTitle());
    }

    /** Jobs 9 and 10: a post without a token signs in first, stores the token, then the comment goes on; later ones go straight on. */
    @Test
    public void postWithoutTokenSignsInThenPosts() throws Exception {
        String text = "Post " + UUID.randomUUID();
        CommentsAll all = open("news", "1001");
        type(all, text);
        all.findViewById(R.id.comments_post_btn).performClick();
        Intent auth = shadowOf(all).getNextStartedActivity();
        assertEquals(Auth.class.getName(), auth.getComponent().getClassName());
        assertNull(App24.getPref("RapUserToken"));

        Intent forward = signIn(auth);
        String token = App24.getPref("RapUserToken");
        assertTrue(token, token.matches("[0-9a-f-]{36}") && !token.startsWith("00000000"));
        assertEquals(CommentsAll.class.getName(), forward.getComponent().getClassName());

        ActivityController<CommentsAll> screen = Robolectric.buildActivity(CommentsAll.class, forward).setup();
        assertTrue(Host.idleUntil(() -> rows(screen.get()).contains("Your Comment: " + text)));
        CommentsAll posted = screen.recreate().get(); // a rotation loads again and posts nothing
        assertTrue(Host.idleUntil(() -> posted.findViewById(R.id.comments_post_btn).getVisibility() == View.VISIBLE));
        assertFalse(rows(posted).contains("Your Comment: " + text));

        String second = "Caf\u00e9 " + UUID.randomUUID();
        type(posted, second);
        posted.findViewById(R.id.comments_post_btn).performClick();
        assertEquals("Your Comment: " + second, postedRow(posted, second));

        CommentsAll reloaded = open("news", "1001");
        List<String> rows = rows(reloaded);
        assertTrue(rows.toString(), rows.get(0).matches("Reader \\w+: " + second));
        assertTrue(rows.get(1).matches("Reader \\w+: " + text));
        ListView list = (ListView) reloaded.findViewById(R.id.comments_list);
        // the server keeps whole minutes
        assertTrue(Host.text(list.getAdapter().getView(0, null, list), R.id.comment_date).matches("[01] minutes ago"));
    }

    /** Jobs 9 and 10: report without a token signs in, then the confirmed report reaches the report server. */
    @Test
    public void reportAfterSignInIsConfirmedAndSent() {
        CommentsAll all = open("news", "1001");
        tap(all, "David Kiptoo: The toll is still too high.", R.id.comment_report);
        Intent auth = shadowOf(all).getNextStartedActivity();
        assertEquals("report", auth.getStringExtra("commentAction"));

        CommentsAll reporting = Robolectric.buildActivity(CommentsAll.class, signIn(auth)).setup().get();
        assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(reporting.getString(R.string.report_dialog), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.idleUntil(() -> "Your comment has been reported successfully".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** Jobs 9 and 12: reply opens CommentsReply (after sign-in); the reply shows under its parent, also after a reload. */
    @Test
    public void replyAppearsUnderItsParent() throws Exception {
        String text = "Wanjir\u0169 " + UUID.randomUUID();
        CommentsAll all = open("sport", "2001");
        tap(all, "Felix Omondi: What a finish!", R.id.comment_reply);
        Intent forward = signIn(shadowOf(all).getNextStartedActivity());
        assertEquals(CommentsReply.class.getName(), forward.getComponent().getClassName());

        CommentsReply reply = Robolectric.buildActivity(CommentsReply.class, forward).setup().get();
        assertEquals("Reply to Felix Omondi", reply.getSupportActionBar().getTitle());
        assertEquals("Felix Omondi: What a finish!", rows(reply).get(0));
        type(reply, text);
        reply.findViewById(R.id.comments_post_btn).performClick();
        assertEquals("Your Comment: " + text, postedRow(reply, text));

        CommentsAll reloaded = open("sport", "2001");
        List<String> rows = rows(reloaded);
        int parent = rows.indexOf("Felix Omondi: What a finish!");
        int posted = indexOfBody(rows, text);
        assertTrue(rows.toString(), posted > parent);
        for (int i = parent + 1; i <= posted; i++) {
            assertEquals("9006", entity(reloaded, i).getParentId());
        }
    }

    /** Job 9: a moderated article (1) takes the comment but shows it only after moderation. */
    @Test
    public void moderatedArticleHoldsTheComment() {
        String text = "Held " + UUID.randomUUID();
        CommentsAll all = open("news", "1003");
        type(all, text);
        all.findViewById(R.id.comments_post_btn).performClick();
        CommentsAll posted = Robolectric.buildActivity(CommentsAll.class,
                signIn(shadowOf(all).getNextStartedActivity())).setup().get();
        assertTrue(Host.idleUntil(() -> "Your comment will be shown once it has been moderated".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(-1, indexOfBody(rows(posted), text));
        assertEquals(-1, indexOfBody(rows(open("news", "1003")), text));
    }

    /** Job 9: a closed article (4) shows its state and takes no text. */
    @Test
    public void closedArticleTakesNoComment() {
        CommentsAll all = open("news", "1006");
        EditText box = (EditText) all.findViewById(R.id.comment_box);
        assertFalse(box.isEnabled());
        assertEquals("Comments are Closed", box.getHint().toString());
        assertEquals(View.VISIBLE, all.findViewById(R.id.comments_none).getVisibility());
    }

    // ---- helpers: the app's intents and what its screens show

    /** The article as the app reads it from the server. */
    static ArticleEntity article(String site, String id) {
        RestClient client = new RestClient("http://mobile-api.example/" + site + "/Articles/" + id + "/");
        client.execute(RestClient.RequestMethod.GET, 0);
        return new Gson().fromJson(client.getResponse(), ArticleEntity.class);
    }

    /** CommentsAll started with the intent the article reader builds, its comments loaded. */
    static CommentsAll open(String site, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentsAll.class);
        intent.putExtra("articleEntity", article(site, id));
        intent.putExtra("sectionName", site.equals("news") ? "News" : "Sport");
        CommentsAll all = Robolectric.buildActivity(CommentsAll.class, intent).setup().get();
        assertTrue(Host.idleUntil(() -> all.findViewById(R.id.comments_list_progbar).getVisibility() == View.GONE));
        return all;
    }

    /** Auth started with the app's intent: the user taps login; returns the intent Auth forwards to. */
    static Intent signIn(Intent authIntent) {
        assertEquals(Auth.class.getName(), authIntent.getComponent().getClassName());
        Auth auth = Robolectric.buildActivity(Auth.class, authIntent).setup().get();
        auth.findViewById(R.id.login).performClick();
        final Intent[] next = new Intent[1];
        assertTrue(Host.idleUntil(() -> (next[0] = shadowOf(auth).getNextStartedActivity()) != null));
        assertTrue(auth.isFinishing());
        return next[0];
    }

    static void type(Comments screen, String text) {
        ((EditText) screen.findViewById(R.id.comment_box)).setText(text);
    }

    /** Each row as the list shows it: "author: body". */
    static List<String> rows(Comments screen) {
        ListView list = (ListView) screen.findViewById(R.id.comments_list);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.comment_name)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.comment_body)).getText());
        }
        return rows;
    }

    /**
     * Holds the main looper until the app's pool has handled the post's answer and lays the list out as a frame may,
     * without measuring it (a change it was not told of throws there); then lets the answer's UI work run, lays out
     * again and returns the last row shown.
     */
    static String postedRow(Comments screen, String text) throws InterruptedException {
        ListView list = (ListView) screen.findViewById(R.id.comments_list);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPoolManager.getThreadPool();
        long end = System.currentTimeMillis() + 20000;
        while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(25);
        }
        ReflectionHelpers.callInstanceMethod(list, "layoutChildren");
        assertTrue(Host.idleUntil(() -> indexOfBody(rows(screen), text) >= 0));
        ReflectionHelpers.callInstanceMethod(list, "layoutChildren");
        View row = list.getChildAt(list.getChildCount() - 1);
        return Host.text(row, R.id.comment_name) + ": " + Host.text(row, R.id.comment_body);
    }

    static int indexOfBody(List<String> rows, String body) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).endsWith(": " + body)) {
                return i;
            }
        }
        return -1;
    }

    static CommentEntity entity(Comments screen, int position) {
        return (CommentEntity) screen.getCommentsListAdapter().getItem(position);
    }

    /** Taps an icon (reply or report) in the row that shows the given text. */
    static void tap(Comments screen, String row, int icon) {
        int position = rows(screen).indexOf(row);
        assertTrue(rows(screen).toString(), position >= 0);
        ListView list = (ListView) screen.findViewById(R.id.comments_list);
        View view = list.getAdapter().getView(position, null, list).findViewById(icon);
        assertNotNull(view);
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
    }
}
