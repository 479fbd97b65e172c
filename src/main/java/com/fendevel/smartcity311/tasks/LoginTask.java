/*
 * Signs a user in on a worker thread. Only when the answer is a success carrying a user does it
 * copy that user, the menu, the module actions and the feature flags into the app's Prefs and
 * return true. The thirteen positional strings of execute go through param, so missing trailing
 * ones become null. The Prefs writes finish in doInBackground, before NetworkTask calls the
 * listener, so the listener can read them straight away.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.InnerUser;
import com.fendevel.smartcity311.network.result.LoginResult;
import com.fendevel.smartcity311.utils.Prefs;

/**
 * Signs in. execute(email, password, gcmId, appVersion, apiVersion, osVersion, deviceModel,
 * categoryUpgrade, zoneUpgrade, departmentUpgrade, mineralUpgrade, designationUpgrade,
 * attendancePurposeUpgrade). On success the session, the user's profile, role and app, the menu
 * list, the module actions and the feature flags are stored in Prefs; the lists behind the
 * upgrade counters are fetched later by the home screen's upgrade check.
 */
public class LoginTask extends NetworkTask {

    private LoginResult result;

    public LoginTask(Context context, NetworkTaskListener listener) {
        super(context, "", listener);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // Each position maps to one login argument in the order the class comment gives. For
            // example, execute(email, password) sends null for the other eleven.
            result = new WebService().login(param(params, 0), param(params, 1), param(params, 2), param(params, 3),
                    param(params, 4), param(params, 5), param(params, 6), param(params, 7), param(params, 8),
                    param(params, 9), param(params, 10), param(params, 11), param(params, 12));
            // Checking getUser here lets the block below call the user's getters without null
            // checks. A success answer with no user counts as failure and writes nothing to Prefs.
            if (result == null || !result.isSuccess() || result.getUser() == null)
                return false;

            InnerUser user = result.getUser();
            Prefs prefs = UMApp.getApp().getPrefs();
            prefs.setSessionId(user.getAuth_token());
            prefs.setUserID(user.getId());
            prefs.setUserRole(user.getUserRole());
            prefs.setAppId(user.getAppMasterId());
            prefs.setAppName(user.getAppName());
            prefs.setUserEmail(user.getEmail());
            // The same email is stored both as the current user's email and as the last email.
            prefs.setLastEmail(user.getEmail());
            prefs.setUserFirstname(user.getFirst_name());
            prefs.setUserLastname(user.getLast_name());
            // The avatar is optional; without it the stored avatar keeps its earlier value.
            if (user.getAvatar_url() != null)
                prefs.setUserAvatar(user.getAvatar_url().getOriginal());
            prefs.setUserMobileNumber(user.getMobileNumber());
            prefs.setUserNewMobileNumber(user.getNewMobileNumber());
            prefs.setUserMobileNumberEditedVerified(user.isPhoneEditedVerified());
            prefs.setUserMobileNumberVerified(user.isPhoneVerified());
            prefs.setUserAlternateEmail(user.getAlternateEmail());
            prefs.setUserDesignation(user.getDesignation());
            prefs.setUserZone(user.getZoneName());
            prefs.setUserWard(user.getWardName());
            prefs.setUserInfo(user);
            prefs.setMenuList(result.getMenuList());
            prefs.setModuleWiseAction(result.getModuleWiseAction());
            prefs.setGpsAttendanceEnable(result.isGpsAttendanceEnable());
            prefs.setRoadCheckingEnable(result.isRoadCheckingEnable());
            prefs.setProjectMontitoringEnable(result.isProjectMonitoring());
            prefs.setVideo_for_citizen_issue(result.isVideoForCitizenIssue());
            prefs.setVideo_for_field_report(result.isVideoForFieldReport());
            prefs.setVideo_for_rcf(result.isVideoForRcf());
            // setLogged(true) comes last, so it runs only after every earlier write has gone
            // through. An exception in any write above skips it and returns false, but the writes
            // already made stay in Prefs.
            prefs.setLogged(true);
            return true;
        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Gives the i-th argument, or null past the end of the array. With two params, param(params,
     * 5) is null rather than throwing ArrayIndexOutOfBoundsException.
     */
    private static String param(String[] params, int i) {
        return i < params.length ? params[i] : null;
    }

    public LoginResult getResult() {
        return result;
    }
}
