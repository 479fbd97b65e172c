/*
 * Holds the result of a single comment-type action: a success flag, an error, a message and up to
 * four InnerComment slots. The slots are named comment, note, task_comment and challan_comment,
 * and each stays null unless set.
 */
package com.fendevel.smartcity311.network.result;

public class CommentResult {
	
	private boolean success;
	private InnerComment comment;
	private InnerError error;
	private InnerComment note;
	private String message;
	private InnerComment task_comment;
	private InnerComment challan_comment;
	
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public InnerComment getComment() {
		return comment;
	}
	public void setComment(InnerComment comment) {
		this.comment = comment;
	}
	public InnerError getError() {
		return error;
	}
	public void setError(InnerError error) {
		this.error = error;
	}
	public InnerComment getNote() {
		return note;
	}
	public void setNote(InnerComment note) {
		this.note = note;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public InnerComment getTaskComment() {
		return task_comment;
	}
	/**
	 * The parameter is named order but is stored as task_comment.
	 */
	public void setTaskComment(InnerComment order) {
		this.task_comment = order;
	}
	/**
	 * There is no setter, and nothing in this class assigns challan_comment, so this returns null
	 * unless the field is filled some other way.
	 */
	public InnerComment getChallanComment() {
		return challan_comment;
	}
	
	
}
