/*
 * Base screen for an article's comments: onCreate inflates the shared layout, wires the list, the
 * two spinners, the text box and the post button, and reads the article and section name from the
 * launching intent. The subclasses CommentsAll and CommentsReply call super.onCreate first and
 * then rely on these protected fields already being set. Clicks on the post button come back to
 * onClick, which subclasses override; the base version only logs. Reporting a comment goes through
 * startReportDialog, which confirms with the user, sends the report on a pool thread and shows a
 * toast on the UI thread on success.
 */
package com.lanviro.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.lanviro.R;
import com.lanviro.activities.TFActivity;
import com.lanviro.app.App24;
import com.lanviro.data.RestClient;
import com.lanviro.data.ThreadPoolManager;
import com.lanviro.models.ArticleEntity;
import com.lanviro.models.CommentEntity;
import com.lanviro.models.ReportComment;
import com.lanviro.utils.Logger;

import java.util.List;

public class Comments extends TFActivity implements android.view.View.OnClickListener {


	/**
	 * Views and data below are filled in onCreate and read by the subclasses; commentEntities is
	 * the list handed to the list adapter.
	 */
	protected ListView commentsList;
	protected ProgressBar progressBar;
	protected ProgressBar postProgbar;
	protected LinearLayout noComments;
	protected List<CommentEntity> commentEntities;
	protected EditText commentbox;
	protected ImageView post_comment;
	/**
	 * Null when the intent carried no extras, yet subclasses dereference it without checking, so
	 * every launch must supply it.
	 */
	protected ArticleEntity articleEntity;
	protected Bundle extras;
	protected String sectionName;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.comments_list);
		//Setup action bar
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);

		commentsList = (ListView)findViewById(R.id.comments_list);
		commentsList.setDividerHeight(0);

		progressBar = (ProgressBar)findViewById(R.id.comments_list_progbar);
		noComments = (LinearLayout)findViewById(R.id.comments_none);	
		commentbox = (EditText)findViewById(R.id.comment_box);
		post_comment = (ImageView)findViewById(R.id.comments_post_btn);
		
		postProgbar = (ProgressBar)findViewById(R.id.comments_post_progbar);
		postProgbar.setVisibility(View.GONE);
		
		post_comment.setOnClickListener(this);


		// Extras are kept in a field so subclasses can read their own keys after this method
		// returns.
		extras = getIntent().getExtras();

		if (extras != null) {

			articleEntity = (ArticleEntity)extras.getSerializable("articleEntity");
			sectionName = extras.getString("sectionName");
		}

		// Restores text typed before a configuration change, saved by onSaveInstanceState under
		// the same key.
		if (savedInstanceState != null) {

			commentbox.setText(savedInstanceState.getString("commentBox"));
			
		}

	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
		
        super.onSaveInstanceState(outState);
        
        // The key must match the one read back in onCreate.
        outState.putString("commentBox", commentbox.getText().toString());
        
    }

	/**
	 * After a failed post: gives the post button back, with the text still in the box, and says
	 * so. Called from the post's callback thread; the views change on the UI thread.
	 */
	protected void showPostFailed() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				post_comment.setVisibility(View.VISIBLE);
				postProgbar.setVisibility(View.GONE);
				post_comment.setEnabled(true);
				Toast.makeText(getApplicationContext(), "Your comment could not be posted, please try again", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * @return the sectionName
	 */
	public String getSectionName() {
		return sectionName;
	}

	/**
	 * @return the articleEntity
	 */
	public ArticleEntity getArticleEntity() {
		return articleEntity;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			return true;
			
		// Logging out disables this menu item and still lets the superclass handle the selection.
		case R.id.menu_logout:
			App24.facebookLogout();
			item.setEnabled(false);
			Toast.makeText(this, "Successfully logged out of Facebook", Toast.LENGTH_SHORT).show();
			return super.onOptionsItemSelected(item);

		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Assumes any adapter set on the list is a CommentsListAdapter; before one is set, getAdapter
	 * yields null and so does this.
	 */
	public CommentsListAdapter getCommentsListAdapter() {
		if (commentsList != null) {
			return (CommentsListAdapter)commentsList.getAdapter();
		} else {
			return null;
		}
	}
	
	/**
	 * Asks for confirmation first; only the Yes button sends the report, and the dialog is not
	 * cancelable, so back or outside touches don't dismiss it.
	 */
	public void startReportDialog(final CommentEntity commentEntity) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final Comments comments = this;
		
		builder.setMessage(getString(R.string.report_dialog))
		       .setCancelable(false)
		       .setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       })
		       .setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		                
		        		// The network call runs on the shared pool so the UI thread isn't blocked;
		        		// the dialog is closed right after submitting, without waiting for the
		        		// result.
		        		ThreadPoolManager.getThreadPool().submit(new Runnable() {
		        			
							@Override
							public void run() {
								//ToDo: Refactor to not have logic here
								
								//Need to make an API call
								RestClient client = new RestClient(String.format("%sComments.svc/%s", "https://comments-api.example/", commentEntity.getId()));
								
								//Need a class to map json to
								ReportComment reportComment = new ReportComment(commentEntity.getId(), App24.getPref("RapUserToken"), commentEntity.getParentId(), sectionName);
								
								Gson gson = new Gson();
								
								client.setPostBody(gson.toJson(reportComment));
								Logger.info("report URL: " + client.getUrlString());
								Logger.info("post body for comment: " + commentEntity.getId());
								// The request runs synchronously on this pool thread, so the
								// response is ready on the following lines.
								client.execute(RestClient.RequestMethod.POST, 0);
								
								Logger.info("report response: " + client.getResponse());
								
								// Only a body that is exactly true after trimming counts as
								// success; any other reply shows nothing to the user.
								final boolean success = "true".equals(client.getResponse().trim());
								
								comments.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										if (success) {
											Toast toast = Toast.makeText(comments.getApplicationContext(), "Your comment has been reported successfully", Toast.LENGTH_SHORT);
											toast.show();
										}
									}
								});
								
							}
						});
		        		
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	} 

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// TODO Comments are becoming unmanageable, needs refactoring
		Logger.info("comments parent class onclick method called");
	}

}
