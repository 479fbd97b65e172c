package com.fendevel.smartcity311.network.result;

import com.fendevel.smartcity311.model.LeaseInspection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * An image as the server sends it (original, medium and thumb URLs), or a local photo whose path
 * is in original. Lease inspection drafts store their mining photos in this table, tied to the
 * draft by the leaseInspection column (LeaseInspection.draft_minningPhotos).
 */
@DatabaseTable
public class InnerImage implements Serializable {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String _id;

    @DatabaseField
    private String original;

    @DatabaseField
    private String medium;

    @DatabaseField
    private String thumb;

    @DatabaseField
    private String latitude;

    @DatabaseField
    private String longitude;

    @DatabaseField
    private String imageTitle;

    /**
     * transient keeps Gson and Java serialization from following the link back into the
     * inspection, which holds this image in its own list.
     */
    @DatabaseField(foreign = true)
    private transient LeaseInspection leaseInspection;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getMedium() {
        return medium;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getImageTitle() {
        return imageTitle;
    }

    public void setImageTitle(String imageTitle) {
        this.imageTitle = imageTitle;
    }

    public LeaseInspection getLeaseInspection() {
        return leaseInspection;
    }

    public void setLeaseInspection(LeaseInspection leaseInspection) {
        this.leaseInspection = leaseInspection;
    }
}
