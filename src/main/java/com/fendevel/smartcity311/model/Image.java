package com.fendevel.smartcity311.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A picture of a stored issue. The table is created and cleared with the issue tables.
 */
@DatabaseTable
public class Image {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String url;

    @DatabaseField(foreign = true)
    private Issue issue;

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIssue(Issue issue) {
        this.issue = issue;
    }
}
