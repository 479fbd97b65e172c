/*
 * Holds one comment: its text, an int creation value, two user objects and up to five image
 * objects, each with a plain getter and setter. The fields carry no annotations, so a field-based
 * JSON mapper such as Gson matches keys to the field names as written, e.g. photo2_url, whatever
 * the accessors are called.
 */
package com.fendevel.smartcity311.network.result;

import java.io.Serializable;

public class InnerComment implements Serializable {

    private String _id;
    private String content;
    private int created_at;
    private InnerUser user;
    /**
     * user and user_info are separate fields of the same type, read by getUser and getUserInfo.
     * Nothing here falls back from one to the other when either is null.
     */
    private InnerUser user_info;
    private InnerImage photo_url;
    private InnerImage photo2_url;
    private InnerImage photo3_url;
    private InnerImage photo4_url;
    private InnerImage photo5_url;

    public String getId() { return _id; }
    /**
     * set_idd assigns the same _id field that getId returns.
     */
    public void set_idd(String id) { this._id = id;}

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }

    public int getCreated_at() { return created_at; }
    public void setCreated_at(int created_at) { this.created_at = created_at; }

    public InnerUser getUser() { return user; }
    public void setUser(InnerUser user) { this.user = user; }

    public InnerImage getPhotoUrl() { return photo_url; }
    public void setPhotoUrl(InnerImage photo_url) { this.photo_url = photo_url; }

    public InnerImage getPhotoUrl2() { return photo2_url; }
    public void setPhotoUrl2(InnerImage photo2_url) { this.photo2_url = photo2_url; }

    public InnerImage getPhotoUrl3() { return photo3_url; }
    public void setPhotoUrl3(InnerImage photo3_url) { this.photo3_url = photo3_url; }

    public InnerImage getPhotoUrl4() { return photo4_url; }
    public void setPhotoUrl4(InnerImage photo4_url) { this.photo4_url = photo4_url; }

    public InnerImage getPhotoUrl5() { return photo5_url; }
    public void setPhotoUrl5(InnerImage photo5_url) { this.photo5_url = photo5_url; }

    public InnerUser getUserInfo() { return user_info; }
    public void setUserInfo(InnerUser user_info) { this.user_info = user_info; }
}
