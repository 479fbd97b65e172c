package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.LoginResult;

import java.io.File;
import java.util.List;

/**
 * Saves the user's profile. execute(firstName, lastName, avatarPath, password, mobile,
 * alternateEmail, designation, zoneId, zoneName, wardId, wardName); a null avatar path keeps the
 * photo, an empty password the password. The caller stores the returned profile.
 */
public class EditProfileTask extends NetworkTask {

    private LoginResult result;
    private List<String> departments;

    public EditProfileTask(Context context, NetworkTaskListener listener) {
        super(context, "", listener);
    }

    public void setDepartments(List<String> departments) {
        this.departments = departments;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            File avatar = params[2] != null ? new File(params[2]) : null;
            result = new WebService().editProfile(params[0], params[1], avatar, params[3], params[4], params[5],
                    params[6], params[7], params[8], params[9], params[10], departments);
            return result != null && result.isSuccess();
        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public LoginResult getResult() {
        return result;
    }
}
