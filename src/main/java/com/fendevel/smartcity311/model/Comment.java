/*
 * Holds one comment as an OrmLite row tied to its Issue; the id is generated by the database on
 * insert and has only a getter, so it stays 0 in a new object until the row is created.
 */
package com.fendevel.smartcity311.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A comment kept with a stored Issue; Issue.getComments lists them through the foreign issue
 * column.
 */
@DatabaseTable
public class Comment {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String author;

    @DatabaseField
    private String comment;

    @DatabaseField(dataType = DataType.DATE)
    private Date date;

    /**
     * With foreign set, only the issue's id goes into this row, so a Comment read back holds an
     * Issue with just its id filled in.
     */
    @DatabaseField(foreign = true)
    private Issue issue;

    public int getId() {
        return id;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Issue getIssue() {
        return issue;
    }

    public void setIssue(Issue issue) {
        this.issue = issue;
    }
}
