/*
 * Registers a new user account through the web service. It uses twenty positional string
 * parameters plus a location and a department list, which are set beforehand with setLocation and
 * setDepartments. The profile picture path, when given, is wrapped as a File and passed along with
 * the other fields. The parsed LoginResult is kept for getResult. The task reports true only when
 * that result's success flag is set.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.LoginResult;

import java.io.File;
import java.util.List;

public class RegisterTask extends NetworkTask {

    private LoginResult result;
    private LatLng location;

    private List<String> departments;

    public RegisterTask(Context context, NetworkTaskListener listener) {
        super(context, context.getResources().getString(R.string.msg_register), listener);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // params must hold at least twenty entries in this exact order, from index 0 (first name)
        // to index 19 (user type id). These reads sit outside the try, so a shorter array throws
        // instead of returning false.
        String first_name = params[0];
        String last_name = params[1];
        String email_id = params[2];
        String password = params[3];
        String profile_pic = params[4];
        String mobile_no = params[5];
        String social_type = params[6];
        String fb_id = params[7];
        String google_id = params[8];
        String twitter_name = params[9];
        String token = params[10];
        String os_version = params[11];
        String app_version = params[12];
        String app_name = params[13];
        String device_info = params[14];
        String device_token = params[15];
        String address = params[16];
        String provider_birthdate = params[17];
        String gender = params[18];
        String userTypeId = params[19];

        try {
            File profile_picFile = null;
            // A null path sends no picture file.
            if(profile_pic != null)
                profile_picFile = new File(profile_pic);
            // location and departments are passed as they stand, so either one is null unless its
            // setter ran before execution.
            result = new WebService().register(first_name,last_name,email_id,password,profile_picFile,mobile_no, social_type,fb_id,
                    google_id,twitter_name,token,os_version,app_version,app_name,device_info,location,
                    device_token,address,provider_birthdate,gender,userTypeId,departments);

            return result.isSuccess();
        } catch (NetworkException e) {
            // Any exception is printed and ends in false. This includes the NullPointerException
            // from a null result at the success check.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public LoginResult getResult() {
        return result;
    }

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public void setDepartments(List<String> departments) {
        this.departments = departments;
    }
}
