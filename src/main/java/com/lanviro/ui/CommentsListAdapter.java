/*
 * Adapter that turns a flat list of comments into rows: an entry whose parent id is null or empty
 * uses the parent layout, any other uses the child layout. Each inflated view is tagged with its
 * layout id so a recycled view of the wrong kind is replaced rather than reused. Every bound row
 * gets a fresh CommentClickListener holding that row's comment, which routes reply and report taps
 * to the login screen when no user token is stored, or else to the reply screen or the activity's
 * report dialog. addComment lets the owning screen insert a just-posted comment without reloading.
 */
package com.lanviro.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanviro.R;
import com.lanviro.app.App24;
import com.lanviro.models.CommentEntity;
import com.lanviro.utils.DateFormatting;
import com.lanviro.utils.Logger;

import java.util.List;

public class CommentsListAdapter extends BaseAdapter {

	Comments activity;
	List<CommentEntity> commentEntities;
	private LayoutInflater inflater;
	/**
	 * Article comment status; 4 hides reply buttons on parent rows.
	 */
	String commentMode;
	/**
	 * True on the reply screen, where parent rows also show no reply button.
	 */
	private boolean replyAdapter;


	public CommentsListAdapter(Comments activity, List<CommentEntity> commentEntities,
			String commentMode) {

		init(activity, commentEntities, commentMode, false);
	}
	
	public CommentsListAdapter(Comments activity, List<CommentEntity> commentEntities,
			String commentMode, boolean replyAdapter) {

		init(activity, commentEntities, commentMode, replyAdapter);
	}
	
	/**
	 * Shared by both constructors; the inflater comes from the owning activity.
	 */
	public void init(Comments activity, List<CommentEntity> commentEntities,
			String commentMode, boolean replyAdapter) {

		this.activity = activity;
		this.commentEntities = commentEntities;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.commentMode = commentMode;
		this.replyAdapter = replyAdapter;
	}

	@Override
	public int getCount() {

		// The list must be non-null here; getItem and getItemId range-check against this count.
		return commentEntities.size();
	}

	/**
	 * Rows are not selectable; taps are handled only by the report and reply icons inside them.
	 */
	@Override
	public boolean isEnabled(int position) {

		// List items are not selectable
		return false;
	}

	@Override
	public Object getItem(int position) {

		if (commentEntities != null && position >= 0 && position < getCount()) {

			return commentEntities.get(position);
		}

		return null;
	}

	@Override
	public long getItemId(int position) {

		if (commentEntities != null && position >= 0 && position < getCount()) {

			// The entity's hashCode serves as the id; out-of-range positions give 0.
			return commentEntities.get(position).hashCode();
		}

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CommentEntity commentEntity = commentEntities.get(position);

		int layout_id = R.layout.comment_child_item;

		// Both null and empty parent ids mark a top-level comment.
		if (commentEntity.getParentId() == null || commentEntity.getParentId().equals("")) {

			layout_id = R.layout.comment_parent_item;
		}


		// New views are tagged with the layout they came from so the recycling check below can
		// compare it.
		if (convertView == null) {

			convertView = inflater.inflate(layout_id, parent, false);
			convertView.setTag(layout_id);
		}
		Integer tag = (Integer) convertView.getTag();

		int check = 0;

		if (tag != null) {

			check = tag.intValue();
		}

		// A recycled view of the other layout type cannot be reused
		if (layout_id != check) {

			// Example: a child view recycled into a parent position carries tag
			// comment_child_item, which differs from comment_parent_item, so a parent view is
			// inflated in its place.
			convertView = inflater.inflate(layout_id, parent, false);
			convertView.setTag(layout_id);
		}

		TextView name = (TextView) convertView.findViewById(R.id.comment_name);
		
		TextView body = (TextView) convertView.findViewById(R.id.comment_body);
		
		TextView date = (TextView) convertView.findViewById(R.id.comment_date);
		
		ImageView image = (ImageView) convertView.findViewById(R.id.comment_image);
		
		ProgressBar comment_progbar = (ProgressBar) convertView.findViewById(R.id.comment_progbar);

		// A new listener per bind, so a recycled view never acts on the comment it showed before.
		CommentClickListener commentClickListener = new CommentClickListener(commentEntity, activity);

	
		ImageView report = (ImageView) convertView.findViewById(R.id.comment_report); 
		report.setOnClickListener(commentClickListener);





		if (layout_id == R.layout.comment_parent_item) {

			ImageView reply = (ImageView) convertView.findViewById(R.id.comment_reply);

			// Reply is hidden when the article is closed (4) or on the reply screen; otherwise it
			// shares the report listener, which tells the two apart by view id.
			if (commentMode.equals("4") || replyAdapter == true) {

				reply.setVisibility(View.GONE);
			}
			else {

				reply.setVisibility(View.VISIBLE);
				reply.setOnClickListener(commentClickListener);
			}
			
			
			View line = convertView.findViewById(R.id.comment_topline);
			// The top rule separates a parent from the row above it, so the first row has none.
			if (position == 0) {

				// We don't ever show a horizontal rule at the top of the list
				line.setVisibility(View.GONE);

			} else {
				// All other use cases, show the rule
				line.setVisibility(View.VISIBLE);
			}

		}

		name.setText(commentEntity.getAuthor());

		body.setText(commentEntity.getBody());

		date.setText(DateFormatting.getInstance(
				).formatDateString(commentEntity.getCreationDate()));


		// handle placeholder image
		if (commentEntity.getProfilePic().equals("placeholder")) {

			image.setImageDrawable(activity.getResources().getDrawable(R.drawable.profile_placeholder));

			comment_progbar.setVisibility(View.GONE);
		}
		else {

			// Otherwise the cache manager loads the picture into the image, given the row spinner
			// and the placeholder drawable.
			DrawableCacheManager.getInstance().loadDrawable(
					commentEntity.getProfilePic(), image, comment_progbar, activity.getResources().getDrawable(R.drawable.profile_placeholder));
		}

		return convertView;

	}
	
	/**
	 * Inserts a just-posted comment: one without a parent id is appended; for a reply, the parent
	 * is located, then entries after it are scanned for the next one with a null or empty parent id
	 * and the reply is inserted at that index, after the parent's last reply. Example: with [P1, C1, C2, P2]
	 * and a reply to P1, P2 is found at j = 3 and the reply goes in at index 3. If the parent isn't in the
	 * list, nothing is added.
	 */
	public void addComment(CommentEntity newComment) {
		
		Logger.info("attempting to inject comment");
		if (newComment.getParentId() != null && !newComment.getParentId().equals("")) {
			
			for (int i = 0; i < commentEntities.size(); i++) {
				
				CommentEntity commentEntity = commentEntities.get(i);
				
				if (commentEntity.getId().equals(newComment.getParentId())) {
					
					//Check if this is the last comment in the list
					if (i + 1 == commentEntities.size()) {
						
						// A parent at the last index has nothing after it, so the reply is simply
						// appended.
						commentEntities.add(newComment);
						Logger.info("Comment added at the end");
						return;
					} else {
						
						//Iterate over to see where we can inject this
						for (int j = i + 1; j < commentEntities.size();j++) {
							
							// A null or empty parent id marks the next top-level entry, as in getView.
							if (commentEntities.get(j).getParentId() == null || commentEntities.get(j).getParentId().equals("")) {
								
								//This is the next parent comment
								commentEntities.add(j, newComment);
								Logger.info("Comment added at " + j);
								return;
							}
						}
						//If the new comment wasn't added, just add it to the end because we didn't find the next parent
						commentEntities.add(newComment);
						Logger.info("Comment added at the end");
						return;
					}
				}
				
			}
		} else {
			
			commentEntities.add(newComment);
			Logger.info("Comment added at the end");
		}
	}
	
	/**
	 * Per-row click handler that remembers the row's comment and the owning screen, so the reply
	 * and report icons act on that comment.
	 */
	class CommentClickListener implements View.OnClickListener {

		private CommentEntity commentEntity;
		private Comments activity;


		public CommentClickListener(CommentEntity commentEntity, Comments activity) {

			this.commentEntity = commentEntity;
			this.activity = activity;

		}

		@Override
		public void onClick(View v) {

			// One listener serves both icons, so the view id decides the action.
			if (v.getId() == R.id.comment_reply) {

				// Rechecks the closed status from the activity's article before any reply.
				if ("4".equals(activity.getArticleEntity().getCommentStatus())) {

					// Comments are closed for this article
					Toast toast = Toast.makeText(activity.getApplicationContext(), "Commenting on this article is now closed", Toast.LENGTH_SHORT);
					toast.show();
				} else {

					//Start reply activity if logged in
					if (App24.getPref("RapUserToken") == null) {

						// Without a stored token the login screen gets the reply action plus the
						// comment, article and section needed to resume it.
						Auth.startMe(activity, "reply", commentEntity, activity.getArticleEntity(), activity.getSectionName());
					}
					else {
						
						CommentsReply.startMe(activity, commentEntity, activity.getArticleEntity(), activity.getSectionName());
					}
				}
			} else if (v.getId() == R.id.comment_report) {

				//Allow user to report this comment if logged in
				if (App24.getPref("RapUserToken") == null) {

					// Same login hand-off as for replies, with the report action.
					Auth.startMe(activity, "report", commentEntity, activity.getArticleEntity(), activity.getSectionName());
				}
				else {

					// Logged in, the activity's confirmation dialog sends the report.
					activity.startReportDialog(commentEntity);
				}

			}
		}
	}
}
