package com.fendevel.smartcity311.activity;

import android.content.Intent;
import android.view.View;

import com.fendevel.smartcity311.network.result.InnerComment;

import java.util.ArrayList;

/**
 * The comments screen under the name its callers start: lists the comments of "extra.issue.id",
 * adds new ones, and returns those written here as "extra.comments", "extra.users", "extra.date"
 * (created_at in seconds) and the last one as "extra.comment"; with none written it returns no
 * Intent.
 */
public class AddCommentActivity extends CommentsActivity {

	private final ArrayList<String> comments = new ArrayList<String>();
	private final ArrayList<String> users = new ArrayList<String>();
	private final ArrayList<Integer> dates = new ArrayList<Integer>();
	private InnerComment lastComment;

	@Override
	protected void saveComment(InnerComment comment) {
		super.saveComment(comment);
		comments.add(comment.getContent());
		users.add(comment.getUser().getFirst_name() + comment.getUser().getLast_name());
		dates.add(comment.getCreated_at());
		lastComment = comment;
	}

	@Override
	public void btnBackClick(View v) {
		if (lastComment != null)
			setResult(RESULT_OK, new Intent().putStringArrayListExtra("extra.comments", comments)
					.putStringArrayListExtra("extra.users", users).putIntegerArrayListExtra("extra.date", dates)
					.putExtra("extra.comment", lastComment));
		finish();
	}
}
