/*
 * Holds a user role as an ORMLite row: a generated row id, the role code, a name returned by
 * toString, and a filter flag.
 */
package com.fendevel.smartcity311.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A user role (its code is the role number Prefs.getUserRole holds).
 */
@DatabaseTable
public class UserRole implements Serializable {

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * code is a plain column, not the key, so duplicate codes are not rejected by this mapping.
     */
    @DatabaseField
    private int code;

    @DatabaseField
    private String name;

    /**
     * New instances start with true until setFiltered or a loaded row changes it.
     */
    @DatabaseField
    private boolean filtered = true;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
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
