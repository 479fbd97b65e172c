/*
 * Saves lease data through WebService in one of two ways, chosen by the type field. Type "pillar"
 * with at least one pillar sends the pillar list, the lease id and the area to addEditPillar.
 * Every other case sends the lease, its other photos and the type to createLease. All inputs come
 * from the setters before the run, the string arguments are ignored, and the SimpleResult is kept
 * for getResult.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.model.Pillar;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.InnerLease;
import com.fendevel.smartcity311.network.result.InnerOtherImage;
import com.fendevel.smartcity311.network.result.SimpleResult;

import java.util.List;

public class CreateLeaseTask  extends NetworkTask {
    private SimpleResult result;
    private String leasePhoto;
    private List<InnerOtherImage> otherPhotos;
    private InnerLease innerLease;
    /**
     * Starts as an empty string rather than null, so the equals check in doInBackground works when
     * setType is never called. An empty type takes the createLease path.
     */
    private String type = "";
    //Pillar Data
    private List<Pillar> pillars;
    /**
     * Sent only with the pillar call, alongside innerLease's id.
     */
    private double area;

    public CreateLeaseTask(Context context, NetworkTaskListener networkTaskListener) {
        super(context, context.getResources().getString(R.string.msg_please_wait), networkTaskListener);
    }

    @Override
    protected Boolean doInBackground(String... arg0) {
        try {
            WebService webService = new WebService();
            // Pillar mode needs a non-empty list. Type "pillar" with an empty list falls through
            // to createLease with type "pillar". A null list in pillar mode throws inside the try,
            // is logged, and the task returns false.
            if(type.equals("pillar") && pillars.size()>0){
                // innerLease must be set here as well: a null lease throws on getId, and the task
                // returns false.
                result = webService.addEditPillar(pillars, innerLease.getId(), area);
            }else{
                result = webService.createLease(innerLease, otherPhotos, type);
            }
            return result != null && result.isSuccess();
        }
        catch (NetworkException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
    public SimpleResult getResult() {
        return result;
    }

    public List<InnerOtherImage> getOtherPhotos() {
        return otherPhotos;
    }

    public void setOtherPhotos(List<InnerOtherImage> otherPhotos) {
        this.otherPhotos = otherPhotos;
    }

    public String getLeasePhoto() {
        return leasePhoto;
    }
    public void setLeasePhoto(String leasePhoto) {
        this.leasePhoto = leasePhoto;
    }
    public InnerLease getInnerLease() {
        return innerLease;
    }
    public void setInnerLease(InnerLease innerLease) {
        this.innerLease = innerLease;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }

    public List<Pillar> getPillars() {
        return pillars;
    }

    public void setPillars(List<Pillar> pillars) {
        this.pillars = pillars;
    }

    public double getArea() {
        return area;
    }

    public void setArea(double area) {
        this.area = area;
    }
}
