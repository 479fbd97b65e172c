/*
 * Stores phase details in an ORMLite table: text fields for an id, name, description and photo
 * URL, plus two byte-array columns. The parsed InnerPhase and the report form definition list are
 * plain fields that ORMLite never stores; the table keeps phaseBytes and reportFromDefBytes
 * instead. The class itself never converts between the two forms, so each must be set on its own.
 */
package com.fendevel.smartcity311.model;

import com.fendevel.smartcity311.network.result.InnerPhase;
import com.fendevel.smartcity311.network.result.InnerReportFormDef;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

@DatabaseTable
public class PhaseDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * ORMLite assigns this when the row is created, and it is 0 on a new object.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String yojana_id;

    @DatabaseField
    private String yojana_name;

    @DatabaseField
    private String yojana_description;

    @DatabaseField
    private String yojana_photo_url;

    /**
     * Stored as raw bytes in a BYTE_ARRAY column, and setPhase does not touch it.
     */
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] phaseBytes;

    /**
     * This field is unannotated, so it is lost when a row is reloaded and only the bytes field
     * above survives in the table. Java serialization of this object needs the InnerPhase held
     * here to be serializable.
     */
    private InnerPhase phase;

    private List<InnerReportFormDef> report_form_defination;

    /**
     * Holds the stored form of the report form definitions, and setReportFormDefination leaves it
     * unchanged.
     */
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] reportFromDefBytes;

    public InnerPhase getPhase() {
        return phase;
    }

    public void setPhase(InnerPhase phase) {
        this.phase = phase;
    }

    public String getYojanaId() {
        return yojana_id;
    }

    public void setYojanaId(String yojana_id) {
        this.yojana_id = yojana_id;
    }

    public String getYojanaName() {
        return yojana_name;
    }

    public void setYojanaName(String yojana_name) {
        this.yojana_name = yojana_name;
    }

    public String getYojanaPhotoUrl() {
        return yojana_photo_url;
    }

    public void setYojanaPhotoUrl(String yojana_photo_url) {
        this.yojana_photo_url = yojana_photo_url;
    }

    public List<InnerReportFormDef> getReportFormDefination() {
        return report_form_defination;
    }

    public void setReportFormDefination(List<InnerReportFormDef> report_form_defination) {
        this.report_form_defination = report_form_defination;
    }

    public byte[] getPhaseBytes() {
        return phaseBytes;
    }

    public void setPhaseBytes(byte[] phaseBytes) {
        this.phaseBytes = phaseBytes;
    }

    public byte[] getReportFromDefBytes() {
        return reportFromDefBytes;
    }

    public void setReportFromDefBytes(byte[] reportFromDefBytes) {
        this.reportFromDefBytes = reportFromDefBytes;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getYojanaDescription() {
        return yojana_description;
    }

    public void setYojanaDescription(String yojana_description) {
        this.yojana_description = yojana_description;
    }
}
