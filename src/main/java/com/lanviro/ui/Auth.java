/*
 * Screen that signs the user in through the Facebook SDK, then exchanges the Facebook access token
 * for a separate token before it resumes a pending comment action. Callers start it with startMe,
 * which stores the action and its data as extras, and onCreate reads them back. A button tap runs
 * authUser, and the SDK result comes back through onActivityResult. CommentsEngine.getRapAuthToken
 * reports to this activity's RestCallback methods, where a usable token is saved as a preference
 * and the user is forwarded to the screen that matches the stored action.
 */
package com.lanviro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.lanviro.R;
import com.lanviro.activities.TFActivity;
import com.lanviro.app.App24;
import com.lanviro.data.CommentsEngine;
import com.lanviro.data.RestCallback;
import com.lanviro.models.ArticleEntity;
import com.lanviro.models.CommentEntity;
import com.lanviro.utils.Logger;

public class Auth extends TFActivity implements RestCallback<String>,
		View.OnClickListener {
	FrameLayout prog_frame;
	Button login_btn;
	LinearLayout login_container;
	
	// For passing data to comments
	ArticleEntity articleEntity;
	CommentEntity commentEntity;
	/**
	 * commentAction selects which of commentEntity or commentText is meaningful; the other stays
	 * null.
	 */
	String commentAction, sectionName, commentText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.comments_login);

		// progress
		prog_frame = (FrameLayout) findViewById(R.id.login_prog);
		prog_frame.setVisibility(View.GONE);

		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);

		getSupportActionBar().setTitle("Log in to News24");

		// Button
		login_btn = (Button) findViewById(R.id.login);
		login_btn.setOnClickListener(this);
		login_container = (LinearLayout) findViewById(R.id.comments_login_container);
		login_container.setVisibility(View.VISIBLE);
		
		// Pick up the comment data passed in
		Bundle extras = getIntent().getExtras();		
		if (extras != null) {
			articleEntity = (ArticleEntity) extras
					.getSerializable("articleEntity");
			sectionName = extras.getString("sectionName");
			commentAction = extras.getString("commentAction");
			// Only "reply" and "report" read a comment entity, and only "comment" reads text; any
			// other action leaves both null.
			if ("reply".equals(commentAction) || "report".equals(commentAction)) {
				commentEntity = (CommentEntity) extras.getSerializable("commentEntity");
			} else if ("comment".equals(commentAction)) {
				commentText = extras.getString("commentText");
			}
		}
	}
	/**
	 * The entities travel as Serializable extras. Pass "reply" or "report" as the action so that
	 * onCreate reads the comment entity back.
	 */
	public static void startMe(Activity activity, String action, CommentEntity commentEntity, ArticleEntity articleEntity, String sectionName) {

		Intent intent = new Intent(activity, Auth.class);

		intent.putExtra("commentAction", action);		
		intent.putExtra("commentEntity", commentEntity);
		intent.putExtra("articleEntity", articleEntity);
		intent.putExtra("sectionName", sectionName);

		activity.startActivity(intent);
	}
	public static void startMe(Activity activity, String comment, ArticleEntity articleEntity, String sectionName) {

		Intent intent = new Intent(activity, Auth.class);

		intent.putExtra("commentAction", "comment");
		intent.putExtra("commentText", comment);
		intent.putExtra("articleEntity", articleEntity);
		intent.putExtra("sectionName", sectionName);

		activity.startActivity(intent);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {

		// The action bar's up button simply closes this screen.
		case android.R.id.home:
			finish();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	
	public void authUser() {
		// Log in with Facebook, then exchange the token for a RAP token
		final Auth auth = this;
		App24.getFacebook().authorize(
				this,
				new String[] { "email", "publish_stream", "user_location",
						"user_birthday", "user_education_history",
						"user_relationships", "user_religion_politics",
						"user_likes", "user_interests" },
				new Facebook.DialogListener() {
					@Override
					public void onComplete(Bundle values) {
						Logger.info("FB: Facebook auth completed successfully.");
						Logger.info("Access token received: "
								+ (App24.getFacebook().getAccessToken() != null));
						// The token exchange runs in the background off the UI thread. finish()
						// runs once getRapAuthToken returns without a FacebookError.
						new AsyncTask<Object, Void, Object>() {

							@Override
							protected Object doInBackground(Object... params) {

								try {
									CommentsEngine.getRapAuthToken(
											getResources().getString(
													R.string.FBAppId), App24
													.getFacebook()
													.getAccessToken(),
											App24.getFacebook()
													.getAccessExpires(), auth);
									finish();
								} catch (FacebookError e) {
									Logger.info("FB - Facebook error " + e);
									e.printStackTrace();
									return e;
								}
								return null;
							};

							// A failed exchange ends as a failed sign-in does, on the UI thread.
							@Override
							protected void onPostExecute(Object error) {
								if (error != null) {
									onFacebookError((FacebookError) error);
								}
							}
						}.execute();

					}

					@Override
					public void onFacebookError(FacebookError e) {
						Logger.info("FB - Facebook error " + e);
						Toast.makeText(
								App24.getAppContext(),
								"Facebook authentication failed, please try again later. ",
								Toast.LENGTH_SHORT).show();
						finish();
					}

					@Override
					public void onError(DialogError e) {
						Logger.info("FB - Dialog Error");
						Toast.makeText(
								App24.getAppContext(),
								"Facebook authentication failed, please try again later. ",
								Toast.LENGTH_SHORT).show();
						finish();
					}

					@Override
					public void onCancel() {
						Logger.info("FB - User cancelled auth");
						Toast.makeText(App24.getAppContext(),
								"Login cancelled.", Toast.LENGTH_SHORT).show();
						finish();
					}

				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the result to the SDK so the authorize flow started in authUser can complete and
		// reach the dialog listener.
		App24.getFacebook().authorizeCallback(requestCode, resultCode, data);
		Logger.info("FB: Facebook auth callback completed successfully.");
	}

	@Override
	public void onRestCallbackComplete(String rapAuthToken) {

		Logger.info("Rap TOken received: " + (rapAuthToken != null));

		// A token that is null or equal to either literal tested here is only logged, and nothing
		// is saved or forwarded.
		if (rapAuthToken != null
				&& !rapAuthToken
						.equals("00000000-0000-0000-0000-000000000000")
				&& !rapAuthToken.equals("")) {
			App24.setPref("RapUserToken", rapAuthToken);
			// "report" goes to the comments screen carrying the comment entity, and "comment"
			// carries the typed text.
			if (commentAction.equals("reply")) {
				CommentsReply.startMe(this, commentEntity, articleEntity, sectionName);
				Logger.info("forwarding to reply");
			} else if (commentAction.equals("comment")) {
				CommentsAll.startMe(this, commentText, articleEntity, sectionName);
				Logger.info("forwarding to comment");
			} else if (commentAction.equals("report")) {
				CommentsAll.startMe(this, commentEntity, articleEntity, sectionName);
				Logger.info("forwarding to report");
			}

		} else {
			Logger.info("Invalid data when retrieving RAP token. "+rapAuthToken);
		}
		// Closes the screen whether or not a token was accepted.
		finish();

	}

	@Override
	public void onRestCallbackError(String message) {

		// A failed exchange is only logged here.
		Logger.info("onRestCallback error - RAP token. "+message);

	}

	@Override
	public void onClick(View v) {
		// Hides the login form and shows progress before starting the Facebook flow.
		if (v == login_btn) {
			login_container.setVisibility(View.GONE);
			prog_frame.setVisibility(View.VISIBLE);
			getSupportActionBar().setTitle("Logging in, please wait...");
			authUser();
		}
	}
}
