/*
 * Holds one issue channel as an ORMLite row with a local generated id, the server id and a name.
 * The filtered flag starts true on each new object. toString returns the name, so a list of
 * channels shows names, and a null name yields null.
 */
package com.fendevel.smartcity311.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A channel an issue came in through. _id is the server id.
 */
@DatabaseTable
public class IssueChannel implements Serializable {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String _id;

    @DatabaseField
    private String name;

    @DatabaseField
    private boolean filtered = true;

    public String getServerId() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isFiltered() {
        return filtered;
    }

    public void setFiltered(boolean filtered) {
        this.filtered = filtered;
    }

    @Override
    public String toString() {
        return name;
    }
}
