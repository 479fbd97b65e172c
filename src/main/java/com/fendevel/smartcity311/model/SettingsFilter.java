/*
 * Stores three display flags for comments, ratings and follows in one ORMLite row keyed by id; all
 * start on, and reset turns them back on.
 */
package com.fendevel.smartcity311.model;

import com.j256.ormlite.field.DatabaseField;

public class SettingsFilter {

    @DatabaseField
    private boolean displayComment = true;
    @DatabaseField
    private boolean displayRating = true;
    @DatabaseField
    private boolean displayFollow = true;
    private boolean changed;

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean isDisplayComment() {
        return displayComment;
    }

    public void setDisplayComment(boolean displayComment) {
        this.displayComment = displayComment;
    }

    public boolean isDisplayRating() {
        return displayRating;
    }

    public void setDisplayRating(boolean displayRating) {
        this.displayRating = displayRating;
    }

    public boolean isDisplayFollow() {
        return displayFollow;
    }

    public void setDisplayFollow(boolean displayFollow) {
        this.displayFollow = displayFollow;
    }

    @DatabaseField(id = true)
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Only the three display flags are restored; id and changed keep their current values.
     */
    public void reset() {
        displayComment = true;
        displayRating = true;
        displayFollow = true;
    }
}
