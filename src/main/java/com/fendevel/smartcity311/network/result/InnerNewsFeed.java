/*
 * Holds one activity feed entry: source and parent ids, an activity type, an int creation time, a
 * read flag, a nested title and content pair, and the posting user. isSelected has no matching
 * data field and is changed only through setSelected. InnerData is a non-static inner class, so
 * every instance is bound to an enclosing InnerNewsFeed.
 */
package com.fendevel.smartcity311.network.result;

public class InnerNewsFeed {
	private String  _id;
	private String  source_id;
	private String  parent_id;
	private String  parent_type;
	private String  activity_type;
	/**
	 * Stored as an int; InnerProjectTrackingReport treats its field of the same name as seconds
	 * and multiplies it by 1000 before building a Date.
	 */
	private int     created_at;
	private boolean isSelected;
    private boolean is_read;
	private InnerData data;
	private InnerUser user_info;
	
	public String getId() {
		return _id;
	}
	public void setId(String id) {
		this._id = id;
	}
	public int getCreatedAt() {
		return created_at;
	}
	public void setCreatedAt(int created_at) {
		this.created_at = created_at;
	}
	public String getActivityType() {
		return activity_type;
	}
	public void setActivityType(String activity_type) {
		this.activity_type = activity_type;
	}
	public InnerUser getUser() {
		return user_info;
	}
	public void setUser(InnerUser user) {
		this.user_info = user;
	}
	/**
	 * The name starts with a capital I, unlike isSelected, so callers must use this exact
	 * spelling.
	 */
	public boolean IsRead() {
		return is_read;
	}
	public void setIsRead(boolean is_read) {
		this.is_read = is_read;
	}
	public String getParentId() {
		return parent_id;
	}
	public void setParentId(String parent_id) {
		this.parent_id = parent_id;
	}
	public String getParentType() {
		return parent_type;
	}
	public void setParentType(String parent_type) {
		this.parent_type = parent_type;
	}
	public String getSourceId() {
		return source_id;
	}
	public void setSourceId(String source_id) {
		this.source_id = source_id;
	}
	public InnerData getData() {
		return data;
	}
	public void setData(InnerData data) {
		this.data = data;
	}
	public boolean isSelected() {
		return isSelected;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	/**
	 * Because the class is not static, creating one needs an outer instance, as in feed.new
	 * InnerData().
	 */
	public class InnerData {
		private String	title;
		private String  content;
		
		public String getContent() {
			return content;
		}
		
		public void setContent(String content) {
			this.content = content;
		}
		
		public String getTitle() {
			return title;
		}
		
		public void setTitle(String title) {
			this.title = title;
		}
	}
}
