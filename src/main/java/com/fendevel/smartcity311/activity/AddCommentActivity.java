package com.fendevel.smartcity311.activity;

/**
 * The comments screen under the name its callers start: lists the comments of "extra.issue.id",
 * adds new ones, and returns them as "extra.comments" and "extra.users".
 */
public class AddCommentActivity extends CommentsActivity {
}
