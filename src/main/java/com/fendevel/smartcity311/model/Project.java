/*
 * Serializable holder for a project's _id and code strings plus a filtered flag; it has no
 * persistence annotations, so it lives in memory or through Java serialization.
 */
package com.fendevel.smartcity311.model;

import java.io.Serializable;

public class Project implements Serializable {

    private String _id, code;

    /**
     * Starts true, so a new project counts as filtered until setFiltered(false).
     */
    private boolean filtered = true;

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    public boolean isFiltered() {
        return filtered;
    }

    public void setFiltered(boolean filtered) {
        this.filtered = filtered;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

}
