/*
 * Hosts a two-tab pager for picking officers: the first tab shows all officers and is seeded with
 * any user list passed in the launching intent, and the second shows recent officers. On creation
 * the activity prepares the app-wide search filter, then builds the views and tabs. Each page
 * switch notifies the fragment that was just selected. The submit button, the back arrow and the
 * system back key all hand off to whichever fragment is on screen. The search action here only
 * hides the keyboard and reveals the reset control.
 */
package com.fendevel.smartcity311.fieldapp.flyingsquad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.fieldapp.flyingsquad.fragment.MultipleOfficerFragment;
import com.fendevel.smartcity311.fieldapp.flyingsquad.fragment.RecentOfficersFragment;
import com.fendevel.smartcity311.fieldapp.tasks.FetchUsersByRoleTask;
import com.fendevel.smartcity311.network.result.InnerUser;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.InputWatcher;
import com.fendevel.smartcity311.view.TypefaceTextView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class SelectMultipleOfficersActivity extends AppCompatActivity {

    private static final String TAG = "log_tag";
    public static final int RC_GET_PROJECTS = 72;
    public static final int RC_GET_DESIGNATION = 92;
    public static final int RC_LAND_FILTER = 201;
    public static final int RC_GET_ZONES = 60;
    private FetchUsersByRoleTask fetchUsersByRoleTask;

    String FpSearchText = "";
    private ImageButton ivBack;
    private TextView tfDone;
    private TypefaceTextView tvReset;
    TabLayout landListTabLayout;
    ViewPager viewPager;

    private ImageView ivClose;
    String title = "";

    private EditText editSearch;
    private SlidingMenu slidingMenu;

    private RecentOfficersFragment recentOfficersFragment;
    private MultipleOfficerFragment allOfficerFragment;
    private ArrayList<InnerUser> listUsers = new ArrayList<>();

    private ProgressBar issuesProgressBar;
    private TextView tfTitle;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_multiple_officer);
        // Runs before the app's search filter is read a few lines down.
        UMApp.getApp().setSearchFilter();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("list_users")) {
                // Unchecked cast of the serialized extra. If the key is absent, listUsers keeps
                // its empty list; if the extra holds null, listUsers becomes null, which
                // setUpPagersTabs checks before use.
                listUsers = (ArrayList<InnerUser>) bundle.getSerializable("list_users");
            }
        }

        // Dates are reset only while the shared filter is not marked changed, so a filter the user
        // already edited keeps its dates.
        if (!UMApp.getApp().getSearchFilter().isChanged()) {
            UMApp.getApp().getSearchFilter().resetDates();
        }
        initControls();
        Hide_Keyboard(this);
    }

    private void initControls() {
        landListTabLayout = (TabLayout) findViewById(R.id.landListTabLayout);
        issuesProgressBar = (ProgressBar) findViewById(R.id.issuesProgressBar);
        viewPager = (ViewPager) findViewById(R.id.landListTabViewPager);
        tfDone = (TextView) findViewById(R.id.tfDone);
        editSearch = (EditText) findViewById(R.id.editEmail);
        ivBack = (ImageButton) findViewById(R.id.ivBack);
        ivClose = (ImageView) findViewById(R.id.ivClose);
        tvReset = (TypefaceTextView) findViewById(R.id.tvReset);
        editSearch.addTextChangedListener(new InputWatcher(null, ivClose));
        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled. With empty text it returns false,
                // leaving the event unconsumed; otherwise it shows the reset control and consumes
                // the event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
                    if (TextUtils.isEmpty(editSearch.getText())) return false;
                    tvReset.setVisibility(View.VISIBLE);
                    return true;
                }
                return false;
            }
        });

        if (viewPager != null) {
            setUpPagersTabs();
        }

        landListTabLayout.setupWithViewPager(viewPager);
    }

    private void setUpPagersTabs() {
        FragmentManager fm = getSupportFragmentManager();
        Adapter adapter = new Adapter(fm);
        // After recreation the pager's fragments are restored by the manager, so reuse them.
        Fragment restoredAll = fm.findFragmentByTag("android:switcher:" + viewPager.getId() + ":0");
        Fragment restoredRecent = fm.findFragmentByTag("android:switcher:" + viewPager.getId() + ":1");
        // If the lookup finds nothing, or a fragment of another type, a fresh instance is created
        // instead.
        allOfficerFragment = restoredAll instanceof MultipleOfficerFragment
                ? (MultipleOfficerFragment) restoredAll : new MultipleOfficerFragment();
        recentOfficersFragment = restoredRecent instanceof RecentOfficersFragment
                ? (RecentOfficersFragment) restoredRecent : new RecentOfficersFragment();
        // Officers are pushed only for a non-null, non-empty list; otherwise the fragment keeps
        // whatever data it already has.
        if (listUsers != null && listUsers.size() > 0) {
            allOfficerFragment.setOfficers(listUsers);
        }
        // The order of these two calls fixes the positions: 0 is all officers and 1 is recent. The
        // restore tags above, onPageSelected and btnSubmitClick all depend on this mapping.
        adapter.addFragment(allOfficerFragment, getResources().getString(R.string.all_officer));
        adapter.addFragment(recentOfficersFragment, getResources().getString(R.string.recent));
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 goes to the recent fragment, which matches the
                // two-page adapter.
                if (position == 0) {
                    allOfficerFragment.onPageChanged();
                } else {
                    recentOfficersFragment.onPageChanged();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Clears the query and drops focus. INVISIBLE hides the reset control but keeps its layout
     * space.
     */
    public void onResetSearchClick(View view) {
        editSearch.setText("");
        editSearch.clearFocus();
        tvReset.setVisibility(View.INVISIBLE);
    }

    /**
     * Routes by the visible page: 0 goes to all officers and anything else to recent. Back presses
     * call this with a null view, so both fragments' handlers receive null in that case.
     */
    public void btnSubmitClick(View v) {
        if (viewPager.getCurrentItem() == 0)
            allOfficerFragment.btnSubmitClick(v);
        else
            recentOfficersFragment.btnSubmitClick(v);
    }


    public void onEditTextClear(View view) {
        editSearch.setText("");
    }

    /**
     * Holds parallel lists in which index i of each belongs to fragment i. getItem returns these
     * prebuilt instances rather than creating new ones.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }

    /**
     * GONE removes the Done label from the layout entirely rather than leaving an empty gap.
     */
    public void onToogleDone(boolean show) {
        tfDone.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void onBackClick(View v) {
        btnSubmitClick(v);
    }

    /**
     * The back key does not finish the activity directly; it submits through the current fragment
     * with a null view, exactly like the back arrow.
     */
    @Override
    public void onBackPressed() {
        btnSubmitClick(null);
    }

    protected boolean noInternet() {
        return CheckupUtils.noInternet(this);
    }

    /**
     * Hides the keyboard for whatever view currently has focus. If nothing has focus,
     * getCurrentFocus returns null, and the resulting exception is caught and printed instead of
     * crashing onCreate.
     */
    public void Hide_Keyboard(Activity context) {
        try {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(context.getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {

            e.printStackTrace();

        }

    }
}
