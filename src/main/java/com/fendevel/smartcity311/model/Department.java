package com.fendevel.smartcity311.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * A department; its sub-departments point at its server id through their parent_id column.
 */
@DatabaseTable
public class Department implements Serializable {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String _id;

    @DatabaseField
    private String name;

    /**
     * New departments start as included in the filter.
     */
    @DatabaseField
    private boolean filtered = true;

    /**
     * Sent with the department by the server; stored in their own table, not in this one.
     */
    private List<SubDepartment> subdepartments;

    public String getDepartmentId() {
        return _id;
    }

    /**
     * Sets the server id, not the generated int id.
     */
    public void setId(String departmentId) {
        this._id = departmentId;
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

    public List<SubDepartment> getSubdepartments() {
        return subdepartments;
    }

    @Override
    public String toString() {
        return name;
    }
}
