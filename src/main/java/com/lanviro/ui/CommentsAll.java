/*
 * Full comment screen for one article: it loads the article's comments through CommentsEngine,
 * flattens parents and their replies into one list, and lets the user post a new top-level
 * comment. It can also be started after a login with a pending action in the intent, either text
 * to post or a comment to report, and that action runs once the list has loaded. The RestCallback
 * methods may run off the UI thread, so view changes there are wrapped in runOnUiThread. Posting
 * without a stored user token hands the typed text to Auth instead.
 */
package com.lanviro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.lanviro.app.App24;
import com.lanviro.data.CommentsEngine;
import com.lanviro.data.RestCallback;
import com.lanviro.models.ArticleEntity;
import com.lanviro.models.CommentEntity;
import com.lanviro.utils.DateFormatting;
import com.lanviro.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CommentsAll extends Comments implements RestCallback<List<CommentEntity>>{


	/**
	 * Pending action from the intent: reportComment, makeComment or null for a plain open; checked
	 * after the load completes.
	 */
	String commentAllAction;
	/**
	 * Comment to report, set only for the reportComment action.
	 */
	CommentEntity commentEntity;
	/**
	 * Text to post, from the intent for makeComment or from the text box on click.
	 */
	String commentText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// articleEntity comes from the base onCreate, so it must have been in the intent extras.
		getSupportActionBar().setTitle(articleEntity.getTitle());
		commentsList.requestFocus();
		
		// Keeps the keyboard hidden on entry while focus goes to the list rather than the text
		// box.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		Logger.info("Comment all on create");
		
		// "4" marks an article whose comments are closed
		if ("4".equals(articleEntity.getCommentStatus())) {
				// A closed article disables both the text box and the post button; the adapter
				// hides reply buttons for the same status.
				commentbox.setEnabled(false);
				commentbox.setHint("Comments are Closed");
				post_comment.setEnabled(false);
		}
		
		if (extras != null) {
			// read extras to see what the action was before we tried to make the comment
			commentAllAction = extras.getString("commentAllAction");
			if ("reportComment".equals(commentAllAction)) {
				commentEntity = (CommentEntity)extras.getSerializable("commentEntity");
			} else if ("makeComment".equals(commentAllAction)) {
				commentText = extras.getString("commentText");
			}
		}
		
		// Every path, including the pending actions, waits for this load to finish.
		loadComments();
		
	}
	
	/**
	 * Swaps the post button for its spinner and the empty view for the list spinner;
	 * onRestCallbackComplete restores them.
	 */
	public void loadComments() {
		
		post_comment.setVisibility(View.GONE);
		post_comment.setEnabled(false);
		postProgbar.setVisibility(View.VISIBLE);
		
		noComments.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
	
		// This activity is the callback, so the result arrives in onRestCallbackComplete or
		// onRestCallbackError.
		CommentsEngine.getComments(sectionName, articleEntity.getArticleId(), this);
		
	}
	
	/**
	 * Starts this screen with a pending report of commentEntity, run after the comments load.
	 */
	public static void startMe(Activity caller, CommentEntity commentEntity, ArticleEntity articleEntity, String sectionName) {
		
		Intent intent = new Intent(caller, CommentsAll.class);
		intent.putExtra("commentAllAction", "reportComment");
		intent.putExtra("commentEntity", commentEntity);
		intent.putExtra("articleEntity", articleEntity);
		intent.putExtra("sectionName", sectionName);
		
		caller.startActivity(intent);
		
	}
	
	/**
	 * Starts this screen with pending text to post once the comments load.
	 */
	public static void startMe(Activity caller, String commentText, ArticleEntity articleEntity, String sectionName) {
		
		Intent intent = new Intent(caller, CommentsAll.class);
		intent.putExtra("commentAllAction", "makeComment");
		intent.putExtra("commentText", commentText);
		intent.putExtra("articleEntity", articleEntity);
		intent.putExtra("sectionName", sectionName);


		caller.startActivity(intent);
		
	}

	/* (non-Javadoc)
	 * @see com.lanviro.data.RestCallback#onRestCallbackComplete(java.lang.Object)
	 */
	@Override
	public void onRestCallbackComplete(List<CommentEntity> dataModel) {
		// Rebuilt on every load, replacing any earlier list.
		commentEntities = new ArrayList<CommentEntity>();
		
		// Reverses the top-level entries in place in the list the engine passed in; replies keep
		// their order. Example: [A with replies a1, a2, B] becomes [B, A, a1, a2] after
		// flattening.
		Collections.reverse(dataModel);
		
		// Flatten each parent comment followed by its children
		for (CommentEntity commentEntity : dataModel) {

			commentEntities.add(commentEntity);

			// Comments without replies give null here and add only themselves.
			if (commentEntity.getChildComments() != null) {

				for (CommentEntity childCommentEntity : commentEntity.getChildComments()) {

					commentEntities.add(childCommentEntity);

				}
			}
		}
		
		final CommentsAll all = this;
		
		//Run on UI thread
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				
				//Set the adapter
				commentsList.setAdapter(new CommentsListAdapter(all, commentEntities, articleEntity.getCommentStatus()));

				if (commentEntities == null || commentEntities.isEmpty()) {

					noComments.setVisibility(View.VISIBLE);
				}

				progressBar.setVisibility(View.GONE);

				// The deferred action runs once: a screen made again from this intent, as after a
				// rotation, loads plainly.
				getIntent().removeExtra("commentAllAction");

				// A null action means a plain load; the other two branches run the action deferred
				// from the login screen.
				if (commentAllAction == null) {
					
					// load was called as refresh or initial screen population post successful comment
					post_comment.setVisibility(View.VISIBLE);
					postProgbar.setVisibility(View.GONE);
					post_comment.setEnabled(true);
				
				} else if (commentAllAction.equals("makeComment")) {
					
					//Load was called because user has just logged in from the 'Make comment' button
					postComment();
				} else if (commentAllAction.equals("reportComment")) {
					
					//Load was called because the user has just logged in from the 'Report' button
					startReportDialog(commentEntity);
					// The makeComment branch leaves the button to postComment's callback, while
					// this branch restores it directly.
					post_comment.setVisibility(View.VISIBLE);
					postProgbar.setVisibility(View.GONE);
					post_comment.setEnabled(true);
				}
			}
		});
	}

	/* (non-Javadoc)
	 * @see com.lanviro.data.RestCallback#onRestCallbackError(java.lang.String)
	 */
	@Override
	public void onRestCallbackError(String message) {

		// The list spinner is hidden and the post button given back; the error message itself is
		// not shown.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progressBar.setVisibility(View.GONE);
				post_comment.setVisibility(View.VISIBLE);
				postProgbar.setVisibility(View.GONE);
				post_comment.setEnabled(true);
				// A comment that waited for this load goes back in the box, so it can be posted again.
				if ("makeComment".equals(commentAllAction)) {
					commentbox.setText(commentText);
				}
			}
		});
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		
		Logger.info("Click all method called");
		// Empty text is ignored, and clicks from any other view do nothing.
		if (v == post_comment && commentbox.getText() != null && !commentbox.getText().toString().equals("")) {
		
			// not logged in yet: hand the text over to the login screen
			if (App24.getPref("RapUserToken") == null) {
				
				// No stored token yet: Auth receives the text so the comment can be posted once
				// the user is logged in.
				Auth.startMe(this, commentbox.getText().toString(), articleEntity, sectionName);
			} else {
				
				commentText = commentbox.getText().toString();
				postComment();
			}
		}

	}
	/**
	 * Posts commentText as a top-level comment with a null parent id; the button stays hidden
	 * behind its spinner until the call returns.
	 */
	public void postComment() {
		
		final CommentsAll all = this;
		Logger.info("post comment");
		post_comment.setVisibility(View.GONE);
		post_comment.setEnabled(false);
		postProgbar.setVisibility(View.VISIBLE);
		
		CommentsEngine.postComment(articleEntity.getArticleId(), null, commentText, sectionName, new RestCallback<String>() {

			@Override
			public void onRestCallbackComplete(String dataModel) {

				all.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// "1" marks an article whose comments are moderated before showing
						if (!"1".equals(articleEntity.getCommentStatus())) {
						
							// Unless the article is moderated (status 1), the comment is shown at once as
							// a local entry authored as Your Comment and dated now; its null parent id
							// makes addComment append it at the end.
							getCommentsListAdapter().addComment(new CommentEntity("Your Comment", commentText, DateFormatting.getInstance().formatDateStringToOldFormat(new Date()), null));
						}
						Logger.info("clear comments box");
						commentbox.setText("");
						post_comment.setVisibility(View.VISIBLE);
						postProgbar.setVisibility(View.GONE);
						noComments.setVisibility(View.GONE);
						post_comment.setEnabled(true);
						commentsList.requestFocus();
						getCommentsListAdapter().notifyDataSetChanged();
						// Scrolls to the last row, where the new comment was appended.
						commentsList.setSelection(commentsList.getCount() -1);
						
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(all.commentbox.getWindowToken(), 0);
						
						// Moderated comments are not added locally, so a toast explains why
						// nothing appeared.
						if ("1".equals(articleEntity.getCommentStatus())) {
							Toast toast = Toast.makeText(getApplicationContext(), "Your comment will be shown once it has been moderated", Toast.LENGTH_SHORT);
							toast.show();
						}
					}
				});

			}

			@Override
			public void onRestCallbackError(String message) {
				// A failed post gives the button back and says so.
				Logger.info("Comment post failed " + message);
				all.showPostFailed();
			}
		});
	}

}
