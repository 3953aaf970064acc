/*
 * Reply screen for one comment thread: it shows the chosen parent comment followed by its existing
 * replies, taken from the intent rather than fetched, and posts the text box contents as a reply
 * to that parent. The adapter runs in reply mode so no reply buttons appear, and a successful post
 * is inserted locally into the thread unless the article is moderated.
 */
package com.lanviro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.lanviro.data.CommentsEngine;
import com.lanviro.data.RestCallback;
import com.lanviro.models.ArticleEntity;
import com.lanviro.models.CommentEntity;
import com.lanviro.utils.DateFormatting;
import com.lanviro.utils.Logger;

import java.util.ArrayList;
import java.util.Date;

public class CommentsReply extends Comments implements View.OnClickListener {

	/**
	 * The parent being replied to; every post from this screen uses its id as parent id.
	 */
	CommentEntity commentEntity;

	CommentsAll parentActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (extras != null) {

			commentEntity = (CommentEntity)extras.getSerializable("commentEntity");
		}

		parentActivity = (CommentsAll)getParent();

		// commentEntity must come in the extras, as startMe puts it there; the title names its
		// author.
		String title = String.format("Reply to %s", commentEntity.getAuthor());
		getSupportActionBar().setTitle(title);

		// No load runs here, so both the empty view and the list spinner are hidden from the
		// start.
		noComments.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);

		// The parent comes first and its replies follow, the same order as one thread in the
		// flattened list of CommentsAll.
		commentEntities = new ArrayList<CommentEntity>();
		commentEntities.add(commentEntity);

		if (commentEntity.getChildComments() != null) {

			for (CommentEntity childCommentEntity : commentEntity.getChildComments()) {

				commentEntities.add(childCommentEntity);

			}
		}
				
		// Passing true hides reply buttons on the parent row.
		commentsList.setAdapter(new CommentsListAdapter(this, commentEntities, articleEntity.getCommentStatus(), true));

		commentsList.requestFocus();

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

		Logger.info("Click all method called");
		if (v == post_comment) {
			
			Logger.info("post_comment exists");
			
			// Empty text is ignored and the button stays active.
			if (commentbox.getText() != null && !commentbox.getText().toString().equals("")) {

				
				post_comment.setVisibility(View.GONE);
				postProgbar.setVisibility(View.VISIBLE);
				post_comment.setEnabled(false);

				Logger.info("comments box is not null");
				final Comments reply = this;
				
				// The parent comment's id makes this a reply rather than a top-level comment.
				CommentsEngine.postComment(articleEntity.getArticleId(), commentEntity.getId(), commentbox.getText().toString(), sectionName, new RestCallback<String>() {

					@Override
					public void onRestCallbackComplete(String dataModel) {

						reply.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// "1" marks an article whose comments are moderated before showing
								if (!"1".equals(articleEntity.getCommentStatus())) {
									
									// The box text is read here, before it is cleared below; the
									// local entry carries the parent id so addComment places it
									// within the thread.
									getCommentsListAdapter().addComment(new CommentEntity("Your Comment", commentbox.getText().toString(), DateFormatting.getInstance().formatDateStringToOldFormat(new Date()), commentEntity.getId()));
								}
								Logger.info("clear comments box");
								commentbox.setText("");
								post_comment.setVisibility(View.VISIBLE);
								postProgbar.setVisibility(View.GONE);
								post_comment.setEnabled(true);
								commentsList.requestFocus();
								getCommentsListAdapter().notifyDataSetChanged();
								// Scrolls to the last row after the insert.
								commentsList.setSelection(commentsList.getCount() -1);
								
								InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(commentbox.getWindowToken(), 0);
								
								// Moderated replies are not added locally, so the toast explains
								// why none appeared.
								if ("1".equals(articleEntity.getCommentStatus())) {
									Toast toast = Toast.makeText(reply.getApplicationContext(), "Your comment will be shown once it has been moderated", Toast.LENGTH_SHORT);
									toast.show();
								}
							}
						});

					}

					@Override
					public void onRestCallbackError(String message) {
						// A failed post gives the button back, with the text still in the box, and
						// says so.
						Logger.info("Comment post failed " + message);
						reply.showPostFailed();
					}
				});
			}
		}
	}
	/**
	 * Starts the reply screen for commentEntity; no action extra is set, as this screen reads
	 * none.
	 */
	public static void startMe(Activity caller, CommentEntity commentEntity, ArticleEntity articleEntity, String sectionName) {
		
		Intent intent = new Intent(caller, CommentsReply.class);
		intent.putExtra("commentEntity", commentEntity);
		intent.putExtra("articleEntity", articleEntity);
		intent.putExtra("sectionName", sectionName);

		caller.startActivity(intent);
	}
}
