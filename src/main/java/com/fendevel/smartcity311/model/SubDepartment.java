/*
 * Holds a sub-department as an ORMLite row with a filter flag, and exposes its server id, parent
 * department id and name, with toString giving the name (null until set or loaded).
 */
package com.fendevel.smartcity311.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A sub-department. parent_id holds the server id of its Department.
 */
@DatabaseTable
public class SubDepartment implements Serializable {

    /**
     * localId is the key ORMLite assigns on insert, and getId never returns it.
     */
    @DatabaseField(generatedId = true)
    private int localId;

    @DatabaseField
    private String _id;

    @DatabaseField
    private String name;

    @DatabaseField
    private String parent_id;

    /**
     * New instances start with true; setFiltered or a row read from the table overrides it.
     */
    @DatabaseField
    private boolean filtered = true;

    /**
     * Returns the server id, not the generated one.
     */
    public String getId() {
        return _id;
    }

    public String getDepartmentId() {
        return parent_id;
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
