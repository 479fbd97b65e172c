/*
 * Stored as an OrmLite table and shown as its name wherever toString is used; the
 * database-generated id has no getter, so callers work with code and name.
 */
package com.fendevel.smartcity311.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A purpose the officer picks when marking attendance. Passed between screens as a Serializable.
 */
@DatabaseTable
public class AttendancePurpose implements Serializable {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int code;

    @DatabaseField
    private String name;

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

    @Override
    public String toString() {
        return name;
    }
}
