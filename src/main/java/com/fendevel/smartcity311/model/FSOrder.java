/*
 * Holds one order as a plain Serializable object with no database mapping: a server id, dates,
 * creator, bookmark flag, viewers, two images, an order number and officer lists. Every member is
 * a field with a getter and setter that store and return the same reference, so lists handed out
 * can be changed by callers and those changes show in the order.
 */
package com.fendevel.smartcity311.model;

import com.fendevel.smartcity311.network.result.InnerImage;
import com.fendevel.smartcity311.network.result.InnerUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FSOrder implements Serializable {

    /**
     * order_date is a string and orderdate below is a Date; nothing links them, so setting one
     * leaves the other as it was.
     */
    private String _id, order_date;

    /**
     * created_at is an int, so it holds at most 2147483647; a larger value must be narrowed before
     * setCreatedAt.
     */
    private int created_at;

    private InnerUser user;

    private boolean is_bookmarked;

    private List<Viewer> viewers;

    public List<Viewer> getListViewers() {
        return viewers;
    }

    public void setListViewers(List<Viewer> viewers) {
        this.viewers = viewers;
    }

    public InnerImage getPhotoOrderUrl() {
        return photo_order_url;
    }

    public void setPhotoOrderUrl(InnerImage photo_order_url) {
        this.photo_order_url = photo_order_url;
    }

    public InnerImage getPhotoComplainUrl() {
        return photo_complain_url;
    }

    public void setPhotoComplainUrl(InnerImage photo_complain_url) {
        this.photo_complain_url = photo_complain_url;
    }

    private InnerImage photo_order_url, photo_complain_url;

    private String order_number;

    public String getOrder_number() {
        return order_number;
    }

    public void setOrder_number(String order_number) {
        this.order_number = order_number;
    }

    private Date orderdate;

    public Date getOrderdate() {
        return orderdate;
    }

    public void setOrderdate(Date orderdate) {
        this.orderdate = orderdate;
    }

    public ArrayList<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(ArrayList<String> userIds) {
        this.userIds = userIds;
    }

    public ArrayList<InnerUser> getOfficerslist() {
        return officerslist;
    }

    public void setOfficerslist(ArrayList<InnerUser> officerslist) {
        this.officerslist = officerslist;
    }

    private ArrayList<String> userIds;

    private ArrayList<InnerUser> officerslist;


    /**
     * An explicit no-argument constructor; every field starts null, false or 0.
     */
    public FSOrder() {
        super();
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    public boolean isBookmarked() {
        return is_bookmarked;
    }

    public void setBookmarked(boolean is_bookmarked) {
        this.is_bookmarked = is_bookmarked;
    }

    public int getCreatedAt() {
        return created_at;
    }

    public void setCreatedAt(int created_at) {
        this.created_at = created_at;
    }

    public InnerUser getUser() {
        return user;
    }

    public void setUser(InnerUser user) {
        this.user = user;
    }

    /**
     * Getter and setter names differ in style here: getOrderDate pairs with setOrder_date.
     */
    public String getOrderDate() {
        return order_date;
    }

    public void setOrder_date(String order_date) {
        this.order_date = order_date;
    }


}
