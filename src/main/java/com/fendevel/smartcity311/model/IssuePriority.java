package com.fendevel.smartcity311.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Comparator;

/**
 * An issue priority. Its filter column is "isFiltered", which SearchFilter.loadPriority queries.
 * It is also the Comparator the priority lists sort with: by code, lowest first.
 */
@DatabaseTable
public class IssuePriority implements Serializable, Comparator<IssuePriority> {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int code;

    @DatabaseField
    private String name;

    @DatabaseField
    private boolean isFiltered = true;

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
        return isFiltered;
    }

    public void setFiltered(boolean isFiltered) {
        this.isFiltered = isFiltered;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int compare(IssuePriority lhs, IssuePriority rhs) {
        return lhs.code < rhs.code ? -1 : (lhs.code == rhs.code ? 0 : 1);
    }
}
