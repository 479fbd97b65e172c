/*
 * Deletes either a pillar or a lease entry on the server, chosen by the type field. Type "pillar"
 * calls deletePillar with the leaseId and pillarId set beforehand. Any other type calls
 * deleteLease with the first string argument and photoId. The SimpleResult is kept for getResult.
 * One constructor takes a listener and the please-wait message; the other takes neither, so a
 * listener is added with setListener.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.SimpleResult;

public class DeleteLeaseTask  extends NetworkTask {
    private SimpleResult result;
    /**
     * Public and also settable through setPhotoId. It is read only in the non-pillar branch.
     */
    public String photoId;
    /**
     * Empty by default, so the equals check works without setType and the deleteLease branch is
     * taken.
     */
    private String type = "";
    //Pillar Data
    private String leaseId;
    private String pillarId;

    public DeleteLeaseTask(Context context) {
        super(context, "", null);
    }

    public DeleteLeaseTask(Context context, NetworkTaskListener networkTaskListener) {
        super(context, context.getResources().getString(R.string.msg_please_wait), networkTaskListener);
    }

    @Override
    protected Boolean doInBackground(String... arg0) {
        try {
            WebService webService = new WebService();
            if(type.equals("pillar")){
                // Pillar mode reads only the leaseId and pillarId fields, so the string arguments
                // may be empty here.
                result = webService.deletePillar(leaseId, pillarId);
            }else{
                // Outside pillar mode the first string argument is required. An empty array throws
                // inside the try, and the task returns false.
                result = webService.deleteLease(arg0[0],photoId);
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

    public String getPillarId() {
        return pillarId;
    }

    public void setPillarId(String pillarId) {
        this.pillarId = pillarId;
    }

    public String getType() {
        return type;
    }


    public void setType(String type) {
        this.type = type;
    }

    public String getLeaseId() {
        return leaseId;
    }

    public void setLeaseId(String leaseId) {
        this.leaseId = leaseId;
    }

    public void setResult(SimpleResult result) {
        this.result = result;
    }
    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }
    public void setListener(NetworkTaskListener l) {
        this.networkTaskListener = l;
    }
}
