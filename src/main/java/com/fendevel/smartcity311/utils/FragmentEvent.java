package com.fendevel.smartcity311.utils;

import android.os.Bundle;

/**
 * What a list fragment tells its host activity: a filter changed (with the details in the bundle),
 * or an issue's status changed so the host must refresh.
 */
public interface FragmentEvent {

    void onFilterChanged(Bundle extra);

    void onIssueStatusChanged();
}
