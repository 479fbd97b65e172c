/*
 * Stores a record through ORMLite under a generated id, with an id string and a checking date. The
 * PhaseDetail object itself is not a column; only phaseDetailBytes is saved. Neither
 * setPhaseDetail nor setPhaseDetailBytes updates the other, so callers must convert between them
 * before saving and after loading.
 */
package com.fendevel.smartcity311.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class Yojana implements Serializable {

    /**
     * Fixing the serial version keeps Java serialization from deriving an id from the class shape,
     * so older serialized forms still match after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Attribute for saving phaseDetail which class cannot be saved to Table
     */
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] phaseDetailBytes;

    @DatabaseField
    private String yojana_id;

    @DatabaseField
    private String checking_date;

    /**
     * Unannotated, so it is null after an ORMLite load until it is filled from phaseDetailBytes.
     */
    private PhaseDetail phaseDetail;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public byte[] getPhaseDetailBytes() {
        return phaseDetailBytes;
    }

    public void setPhaseDetailBytes(byte[] phaseDetailBytes) {
        this.phaseDetailBytes = phaseDetailBytes;
    }

    public String getYojanaId() {
        return yojana_id;
    }

    public void setYojanaId(String yojana_id) {
        this.yojana_id = yojana_id;
    }

    public PhaseDetail getPhaseDetail() {
        return phaseDetail;
    }

    public void setPhaseDetail(PhaseDetail phaseDetail) {
        this.phaseDetail = phaseDetail;
    }

    public String getCheckingDate() {
        return checking_date;
    }

    public void setCheckingDate(String checking_date) {
        this.checking_date = checking_date;
    }
}
