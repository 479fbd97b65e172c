package com.fendevel.smartcity311.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A picture of a stored issue. The table is created and cleared with the issue tables; nothing
 * reads or writes rows yet.
 */
@DatabaseTable
public class Image {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String url;
}
