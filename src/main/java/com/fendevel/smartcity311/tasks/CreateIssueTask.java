/*
 * Uploads a new issue through WebService.createIssue. The location, category, subcategory,
 * geocoder results, device details and one address come from the constructor, while the attachment
 * path, the description and a second address arrive as the string arguments. The outcome is kept
 * in result for getResult. The video flag must be set with setVideoPost before the run to change
 * what is sent.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.Geocoder;
import com.fendevel.smartcity311.network.result.SimpleResult;

import java.io.File;

public class CreateIssueTask extends NetworkTask{
    private LatLng location;
    private int category;
    private int subCategory;
    private Geocoder.GeocoderResults geoResults;
    private String address;
    /**
     * Defaults to false, so createIssue receives false unless setVideoPost(true) is called before
     * the task runs.
     */
    private boolean isVideoPost = false;
    private String appVersion;
    private String OSVersion;
    private String devicemModel;
    private SimpleResult result;


    public CreateIssueTask(Context context, NetworkTaskListener networkTaskListener,
                           LatLng location, int category, int subCategory,
                           Geocoder.GeocoderResults geoResults, String address, String appVersion, String OSVersion, String devicemModel)
    {
        super(context, context.getResources().getString(R.string.msg_please_wait), networkTaskListener);
        this.location = location;
        this.category = category;
        this.subCategory = subCategory;
        this.geoResults = geoResults;
        this.address = address;
        this.appVersion = appVersion;
        this.OSVersion = OSVersion;
        this.devicemModel = devicemModel;
    }

    @Override
    protected Boolean doInBackground(String... strings) {

        // Arguments are positional: index 0 is the attachment path or null, 1 is the description
        // and 2 is an address. These reads sit outside the try, so an array shorter than three
        // throws here instead of returning false.
        String description = strings[1];
        String address = strings[2];

        try {
        	File attachment;

            // A null path means createIssue gets a null File. Otherwise a File is built from the
            // path as given.
            if(strings[0] != null){
            	attachment = new File(strings[0]);
            }else{
            	attachment = null;
            }

            WebService webService = new WebService();
            // The local address (argument 2) and this.address (from the constructor) are both
            // passed, because the local variable shadows the field.
            result = webService.createIssue(attachment, description, address, category, subCategory, location,
                    geoResults, this.address, isVideoPost, appVersion, OSVersion, devicemModel);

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

    public boolean isVideoPost() {
        return isVideoPost;
    }

    public void setVideoPost(boolean isVideoPost) {
        this.isVideoPost = isVideoPost;
    }

}
