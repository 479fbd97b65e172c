package com.fendevel.smartcity311.utils;

import androidx.fragment.app.Fragment;

import com.fendevel.smartcity311.network.result.InnerMenu;

/**
 * A tab of a tabbed list screen: the host hands each tab the app bar offset, filter and search
 * changes, and the bulk action that the user picked.
 */
public abstract class BaseFragment extends Fragment {

    public abstract void onOffsetChanged(boolean verticalOffsetZero);

    public abstract void onFilterChanged();

    public abstract void onBulkActionClicked(InnerMenu action);

    public abstract void onSearchChanged(String query);
}
