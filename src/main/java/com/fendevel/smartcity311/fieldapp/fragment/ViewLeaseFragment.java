/*
 * Shows leases in a pull-to-refresh list. In selection modes the user picks one row, and the Done
 * button returns it to the calling activity or opens the pillar editor. The host activity must
 * implement onHandleListEvent: onAttach casts it, and onResume and pull-to-refresh ask it to reset
 * paging and reload, while results come back through setLeaseList. setLeaseList copies the leases
 * into leaseList and stores the current time as last-updated, then refreshIssues creates the
 * adapter once or reloads it. The adapter's last-row callback advances the stored page number and
 * asks the host for the next page.
 */
package com.fendevel.smartcity311.fieldapp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.adapter.ViewLeaseAdapter;
import com.fendevel.smartcity311.fieldapp.approvedlease.CreateEditPillarActivity;
import com.fendevel.smartcity311.fieldapp.approvedlease.LeaseDetailsActivity;
import com.fendevel.smartcity311.network.result.InnerLease;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.Prefs;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ViewLeaseFragment extends Fragment {

    private PullToRefreshListView lvLease;
    private ViewGroup lNoIssues;
    /**
     * Owned by this fragment; the adapter is built on this same instance, and setLeaseList refills
     * it in place.
     */
    private List<InnerLease> leaseList = new ArrayList<InnerLease>();
    private ViewLeaseAdapter adapter;
    private boolean updated = false;


    private TypefaceTextView btnDone;
    private int pos;
    /**
     * Set in onAttach; the null checks cover calls that come before the fragment is attached.
     */
    private onHandleListEvent mCallback;

    /**
     * The three selection types make rows toggle and show Done; any other value makes a row open
     * lease details.
     */
    private String type = "";

    private boolean isStokiest = false;

    /**
     * Used in the "Please Select" alert; setIsStokiest(true) switches it to "Stockiest", and
     * nothing switches it back.
     */
    private String moduleName = "Lease";



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        View container = inflater.inflate(R.layout.fragment_view_lease, group, false);
        initControls(container);
        // Must run after initControls, because it writes to lvLease.
        setLastUpdated();
        return container;
    }

    private void initControls(final View container) {
        lvLease = (PullToRefreshListView) container.findViewById(R.id.lvLease);
        lNoIssues = (ViewGroup) container.findViewById(R.id.lNoIssues);

        btnDone = (TypefaceTextView) container.findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null selection means no row is chosen, so the alert is shown and nothing is
                // returned.
                if (adapter.getInnerLease() == null) {
                    final AlertDialog alertDialog = new AlertDialog(getActivity());
                    alertDialog.setMessage("Please Select At least One "+ moduleName);
                    alertDialog.show();
                    return;
                }

                if (type.equals(getResources().getString(R.string.createeditpiller))) {
                    Intent intent = new Intent(getActivity(), CreateEditPillarActivity.class);
                    intent.putExtra("data", adapter.getInnerLease());
                    // The title depends on whether the chosen lease already has pillars.
                    if (adapter.getInnerLease().getPillarlist() != null && adapter.getInnerLease().getPillarlist().size() > 0) {
                        intent.putExtra("title", "Update Pillar");
                    } else {
                        intent.putExtra("title", "Create Pillar");
                    }
                    // A pillar editor that asked for a lease gets it back; from the menu a new editor opens.
                    if (getActivity().getCallingActivity() != null) {
                        getActivity().setResult(Activity.RESULT_OK, intent);
                    } else {
                        startActivity(intent);
                    }
                    getActivity().finish();

                } else if (type.equals("getLease")) {
                    CheckPillarForInspection(adapter.getInnerLease());
                } else if (type.equals("lease_draft")) {
                    Intent intent = new Intent();
                    intent.putExtra("data", adapter.getInnerLease());
                    intent.putExtra("pos", pos);
                    // Result code 89 is used here instead of RESULT_OK, together with pos.
                    getActivity().setResult(89, intent);
                    getActivity().finish();

                }

            }
        });

        lvLease.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                lNoIssues.setVisibility(View.GONE);
                // With no connection the pull still has to end, so the spinner is closed through
                // setListUpdated and no reload is asked for.
                if (noInternet()) {
                    setListUpdated();
                    return;
                }
                if (mCallback != null) {
                    // The pager reset is asked for before the reload, so the reload uses the reset
                    // page.
                    mCallback.onResetPager();
                    mCallback.onUpdateLease();
                }
            }
        });

        lvLease.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Check for internet connection
                if (noInternet()) {
                    return;
                }

                if (type.equals(getResources().getString(R.string.createeditpiller)) || type.equals("getLease") || type.equals("lease_draft")) {
                    // Selection modes only toggle the tapped row's selection; Done then acts on
                    // the chosen lease.
                    adapter.Toogle(i - 1);
                } else {
                    int index = i - 1;
                    // 1 is offset for refresh view
                    InnerLease innerLease = adapter.getItem(index);
                    Intent intent = new Intent(getActivity(), LeaseDetailsActivity.class);
                    intent.putExtra("data", innerLease);
                    intent.putExtra("isStockiest", isStokiest);
                    // The header-adjusted index is sent as the lease's position.
                    intent.putExtra(LeaseDetailsActivity.EXTRA_ISSUE_POSITION, index);

                    startActivity(intent);
                }


            }
        });


    }

    /**
     * Both branches return the same RESULT_OK with the lease; with no pillars, the alert (text
     * chosen by isStokiest) only defers it until OK is pressed.
     */
    private void CheckPillarForInspection(InnerLease innerLease) {

        if (innerLease.getPillarlist() != null && innerLease.getPillarlist().size() > 0) {
            Intent intent = new Intent();
            intent.putExtra("data", innerLease);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();

        } else {
            final AlertDialog alert = new AlertDialog(getActivity());
            alert.setMessage(isStokiest ? getActivity().getString(R.string.alert_stockiest_pillar_missing) : getActivity().getString(R.string.alert_lease_pillar_missing));
            alert.setOkButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    Intent intent = new Intent();
                    intent.putExtra("data", innerLease);

                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();

                }
            });
            alert.show();
        }
    }

    private void setListUpdated() {
        // Ends the refresh animation 100 ms later on the current thread's looper rather than at
        // once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                lvLease.onRefreshComplete();
            }
        }, 100);
    }

    // Check for the internet connectivity
    protected boolean noInternet() {
        return CheckupUtils.noInternet(getActivity());
    }

    // set the LastUpdated date based on the Stored Value
    private void setLastUpdated() {
        String label = getResources().getString(R.string.last_updated);
        // Prefs keeps seconds in an int; multiplying by 1000L works in long, because int
        // arithmetic would overflow for any value above 2,147,483 seconds.
        int timestamp = UMApp.getApp().getPrefs().getLastUpdated();
        Date lastUpdated = new Date(timestamp * 1000L);

        // Formatted with the default locale's date-time style.
        String date = SimpleDateFormat.getDateTimeInstance().format(lastUpdated);

        lvLease.setLastUpdatedLabel(label + " " + date);

    }

    // Store the given date as last updated and refresh the label
    private void setLastUpdated(final Date date) {
        // Milliseconds become whole seconds, dropping the remainder and narrowing to int to match
        // Prefs.
        int timestamp = (int) (date.getTime() / 1000L);
        UMApp.getApp().getPrefs().setLastUpdated(timestamp);
        setLastUpdated();
    }

    public void setLeaseList(final List<InnerLease> leases) {
        // Leases delivered before onCreateView are not kept; the reload that onResume asks for
        // delivers them again.
        if (lvLease == null) return;

        lvLease.onRefreshComplete();
        // Update the last updated
        setLastUpdated(new Date());

        // Copies the references into the owned list, so later changes to the caller's list do not
        // reach the adapter.
        leaseList.clear();
        leaseList.addAll(leases);

        refreshIssues();
    }

    public void refreshIssues() {
        Log.v("refreshFeedbacks", "issue Size" + leaseList.size());

        lNoIssues.setVisibility(leaseList.size() == 0 ? View.VISIBLE : View.GONE);

        // The first call builds the adapter with type and isStokiest as they are at that moment;
        // later setType or setIsStokiest calls do not reach it.
        if (adapter == null) {
            adapter = new ViewLeaseAdapter(getActivity(), leaseList, type);
            adapter.setIsStokiest(isStokiest);
            adapter.setLastPageHandler(new ViewLeaseAdapter.IEndlessAdapter() {
               @Override
               public void onLastRowShown() {
                   Prefs prefs = UMApp.getApp().getPrefs();

                   int currentPage = prefs.getLastQueriedPage();
                   int pagesCount = prefs.getPagesCount();

                   // Advances only when the page count is known and more pages remain: page 2 of 3
                   // becomes 3 and triggers a reload, while page 3 of 3 does nothing.
                   if (pagesCount > 0 && currentPage < pagesCount) {
                       currentPage = currentPage + 1;
                       prefs.setLastQueriedPage(currentPage);

                       if (null != mCallback) {
                           mCallback.onUpdateLease();
                       }
                   }
               }
            });
            lvLease.setAdapter(adapter);
        } else {
            adapter.setIssues(leaseList);
            adapter.notifyDataSetChanged();
        }

        Prefs prefs = UMApp.getApp().getPrefs();
        if (prefs.isNoIssuesDisplay()) {
            prefs.setNoIssuesDisplay(true);
            lNoIssues.setVisibility(leaseList.size() == 0 ? View.VISIBLE : View.GONE);
        }

        // Resets the label that setRefreshing may have changed to "Applying Filters...".
        lvLease.setRefreshingLabel(getResources().getString(R.string.loading));

        if (type.equalsIgnoreCase("extras.createeditpiller") || type.equals("getLease") || type.equals("lease_draft")) {
            // For these types Done is hidden while there is nothing to pick.
            btnDone.setVisibility(leaseList.size() == 0 ? View.GONE : View.VISIBLE);
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception.
        try {
            // A host that lacks the interface fails here at attach time rather than at the first
            // callback.
            mCallback = (onHandleListEvent) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    /**
     * Implemented by the host activity, which receives refresh, paging and filter requests and
     * answers them through setLeaseList.
     */
    public interface onHandleListEvent {
        public void onResetPager();

        /**
         * Function to reset Filter
         *
         * @param v Same View from which Function is Called
         */
        public void onResetFilter(View v);

        /**
         * Requests an update of the lease list
         */
        public void onUpdateLease();
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Shows the filter spinner; the next refreshIssues puts the "loading" label back.
     */
    public void setRefreshing() {
        lNoIssues.setVisibility(View.GONE);
        lvLease.setRefreshingLabel("Applying Filters...");
        lvLease.setRefreshing();
    }

    /**
     * Hides the empty view and leaves clearing the filter to the host.
     */
    public void showAllIssuesClick(View v) {
        lNoIssues.setVisibility(View.GONE);
        if (mCallback != null) {
            mCallback.onResetFilter(v);
        }
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public boolean isStokiest() {
        return isStokiest;
    }

    public void setIsStokiest(boolean isStokiest) {
        this.isStokiest = isStokiest;
        if(isStokiest) {
            moduleName = "Stockiest";
        }
    }

    public void hideBtnDone() {
        btnDone.setVisibility(View.GONE);
    }

    /**
     * Needs the adapter, which exists only after the first refreshIssues.
     */
    public void checkforselectedList() {
        adapter.checkForSelectedLease();
    }

    @Override
    public void onResume() {
        super.onResume();
        lNoIssues.setVisibility(View.GONE);
        if (noInternet()) {
            setListUpdated();
            return;
        }
        if (mCallback != null) {
            mCallback.onResetPager();
            mCallback.onUpdateLease();
        }
    }
}
