/*
 * Holds seven int counters, each of which reads 0 until it is set. Six of them have a setter.
 * notifications has only a getter, so no method here can change it and it reads 0 unless it is
 * filled by other means.
 */
package com.fendevel.smartcity311.network.result;

public class InnerStuff {
    private int reported;
    private int closed;
    private int following;
    private int commented;
    private int rated;
    private int roadcheckinforms;
    private int notifications;

    public int getReported() {
        return reported;
    }
    public void setReported(int reported) {
        this.reported = reported;
    }
    public int getClosed() {
        return closed;
    }
    public void setClosed(int closed) {
        this.closed = closed;
    }
    public int getFollowing() {
        return following;
    }
    public void setFollowing(int following) {
        this.following = following;
    }
    public int getCommented() {
        return commented;
    }
    public void setCommented(int commented) {
        this.commented = commented;
    }
    public int getRated() {
        return rated;
    }
    public void setRated(int rated) {
        this.rated = rated;
    }
    public int getRoadcheckinforms() {
        return roadcheckinforms;
    }
    public void setRoadcheckinforms(int roadcheckinforms) {
        this.roadcheckinforms = roadcheckinforms;
    }
    /**
     * There is no matching setter, so this value cannot be assigned through this class's methods.
     */
    public int getNotifications() {
        return notifications;
    }

}
