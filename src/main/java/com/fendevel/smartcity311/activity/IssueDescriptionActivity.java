/*
 * Shows a two-step screen for filing an issue or field report. Step one lists categories and
 * subcategories from the local database in an expandable list, with a Favorites tab (mode 1) and
 * an All tab (mode 0). Each tab keeps its own selection fields, and sortingMode picks which set is
 * checked and forwarded. The first Done press checks that a category is chosen and swaps the list
 * for a description field and, optionally, a manual address field. The second Done press builds an
 * Intent for ReportSubmitDetailActivity or IssueDetailActivity, depending on isReport.
 */
package com.fendevel.smartcity311.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.flurry.android.FlurryAgent;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.adapter.SingleRequestTypeAdapter;
import com.fendevel.smartcity311.adapter.SingleRequestTypeAdapter.IRemoveFavoriteCategoryAdapter;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.ReportSubmitDetailActivity;
import com.fendevel.smartcity311.model.ModuleAction;
import com.fendevel.smartcity311.model.RequestType;
import com.fendevel.smartcity311.model.SubRequestType;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.utils.Prefs;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class IssueDescriptionActivity extends RoboActivity {

	/**
	 * Extra keys read in onCreate and written again in proceedToIssueDetail, so the next screen
	 * gets the same category, subcategory, image path and location.
	 */
	public static final String EXTRA_SUB_CATEGORY = "extra.sub.category";
	public static final String EXTRA_CATEGORY = "extra.category";
	public static final String EXTRA_LOCATION = "extra.location";
	public static final String EXTRA_IMAGE_PATH = "extra.path";

	public static String EXTRA_IS_NEW_PROJECT = "extra.is.project";
	public static String EXTRA_IS_PROJECT_EXPORT = "extra.is.project.export";
	public static String EXTRA_IS_PROJECT_TRACKING = "extra.is.project.tracking";

	public static final int CONTENT_TITLE = 0;
	public static final int CONTENT_DESCRIPTION = 1;

	@InjectView(R.id.tfTitle)
	private TextView tfTitle;

	@InjectView(R.id.ivBack)
	private ImageButton ibBack;

	@InjectView(R.id.flNext)
	private FrameLayout flNext;

	@InjectView(R.id.llIssueSorting)
	private LinearLayout llIssueSorting;

	@InjectView(R.id.ivClose)
	private ImageView ivClose;

	@InjectView(R.id.tvSortFav)
	private TextView tvSortFav;

	@InjectView(R.id.llSortFav)
	private LinearLayout llSortFav;
	@InjectView(R.id.llNoFavorite)
	private LinearLayout llNoFavorite;
	@InjectView(R.id.llSearch)
	private LinearLayout llSearch;

	@InjectView(R.id.llSortAll)
	private LinearLayout llSortAll;

	@InjectView(R.id.tvSortAll)
	private TextView tvSortAll;

	@InjectView(R.id.lvRequestTypes)
	private ExpandableListView lvRequestTypes;

	@InjectView(R.id.edTitle)
	private EditText edTitle;
	
	@InjectView(R.id.edDescription)
	private EditText edDescription;

	@InjectView(R.id.edManualAddress)
	private EditText edManualAddress;

	@InjectView(R.id.editSearch)
	private EditText editSearch;

	/**
	 * Unused here; logging goes through LogTag instead.
	 */
	private String TAG = "log_tag";

	private String subCategoryName;
	private String categoryName;
	private String favCategoryName;
	private String favSubCategoryName;
	private String imagePath;

	/**
	 * Allows one automatic switch from an empty Favorites tab to the All tab; initList clears it
	 * so the switch cannot repeat.
	 */
	private boolean isFirstTime;

	private List<RequestType> requestTypeList;

	/**
	 * Keyed by String.valueOf(categoryId). Insertion order matches requestTypeList, because a
	 * LinkedHashMap is used.
	 */
	private Map<String, List<SubRequestType>> subcategoryCollections;

	/**
	 * Selection for the All tab. A value of 0 means nothing is chosen, and btnDoneClick rejects
	 * that.
	 */
	private int category;
	private int subCategory;
	/**
	 * Selection for the Favorites tab, kept apart from category/subCategory so switching tabs does
	 * not overwrite the other tab's choice.
	 */
	private int favCategory;
	private int favSubCategory;
	/**
	 * Also decides which selection set btnDoneClick checks and proceedToIssueDetail sends.
	 */
	private int sortingMode = 1;// 0==>all. 1==>tab is favorites

	/**
	 * Distinct ids of categories that own at least one favourite subcategory, rebuilt on each
	 * createCollection(1).
	 */
	private List<Integer> favRequestsId;
	private List<RequestType> favRequests;
	private Location location;
	private SingleRequestTypeAdapter expListAdapter;

	/**
	 * Read from the launch extras and forwarded under the destination activity's own key.
	 */
	private String EXTRA_IS_VIDEO_POST = "extra.is.video.post";
	private boolean isVideoPost = false;
	
	private String EXTRA_IS_REPORT = "extra.is.report";
	private boolean isReport = false;
	
	/**
	 * Read with FieldAppHomeScreenActivity's key; it is forwarded only on the report path.
	 */
	private boolean isForQuick = false;
	/**
	 * Set by checkManualAddress. While it is null, the address field stays hidden and no address
	 * extra is sent.
	 */
	private ModuleAction manualAddressAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_issue_description);

		Bundle bundle = getIntent().getExtras();
		// Without extras, every field keeps its default: category 0, no location, isReport false.
		if (bundle != null) {
			if (bundle.containsKey(EXTRA_LOCATION))
				location = bundle.getParcelable(EXTRA_LOCATION);
			if (bundle.containsKey(EXTRA_IS_REPORT))
				isReport = bundle.getBoolean(EXTRA_IS_REPORT);
			if (bundle.containsKey(EXTRA_IS_VIDEO_POST))
				isVideoPost = bundle.getBoolean(EXTRA_IS_VIDEO_POST);
			
			if (bundle.containsKey(FieldAppHomeScreenActivity.EXTRA_IS_QUICK))
				isForQuick = bundle.getBoolean(FieldAppHomeScreenActivity.EXTRA_IS_QUICK);

			// Bundle.getInt returns 0 for a missing key, which this screen treats as "no category
			// selected".
			category = bundle.getInt(EXTRA_CATEGORY);
			subCategory = bundle.getInt(EXTRA_SUB_CATEGORY);
			imagePath = bundle.getString(EXTRA_IMAGE_PATH);
		}
		
		// Keeps the keyboard closed at start, even though the title and search fields can take
		// focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The manual-address lookup only has to finish before the first Done press, because
		// setManualAddressVisiblity reads its result only then.
		InitControls();
		checkManualAddress();
	}

	/**
	 * Clear-button handler. setText("") fires the TextWatcher, and then every group is expanded so
	 * the whole unfiltered list is visible.
	 */
	public void onEditTextClear(View v) {
		editSearch.setText("");
		expListAdapter.filterData("");
		for (int i = 0; i < expListAdapter.getGroupCount(); i++) {
			lvRequestTypes.expandGroup(i);
		}
	}

	/**
	 * View-signature wrapper so the layout's onClick can reach the no-argument btnDoneClick.
	 */
	public void btnDoneClick(View v) {
		btnDoneClick();
	}

	@SuppressLint("NewApi")
	private void InitControls() {

		// INVISIBLE rather than GONE keeps the clear icon's space in the search row.
		// afterTextChanged toggles it between these two states.
		ivClose.setVisibility(View.INVISIBLE);
		editSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filters on each keystroke, then expands every remaining group so matching
				// subcategories show without extra taps.
				expListAdapter.filterData(editSearch.getText().toString());

				for (int i = 0; i < expListAdapter.getGroupCount(); i++) {
					lvRequestTypes.expandGroup(i);
				}

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString())) {
					// The GONE check means an icon that was set GONE stays hidden when the text is
					// emptied.
					if (ivClose != null && ivClose.getVisibility() != View.GONE) {
						ivClose.setVisibility(View.INVISIBLE);
					}
				} else {
					if (ivClose != null) {
						ivClose.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		editSearch.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;

				// Only the keyboard's search action is handled. An empty query returns false, so
				// the system's default handling still applies.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					editSearch.clearFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					if (TextUtils.isEmpty(editSearch.getText())) {
						handled = false;
					} else {
						expListAdapter.filterData(editSearch.getText().toString());

						for (int i = 0; i < expListAdapter.getGroupCount(); i++) {
							lvRequestTypes.expandGroup(i);
						}
						handled = true;
					}

				}
				return handled;
			}
		});

		// Starting state is step one: the category list and tabs show, and the description and
		// address fields are hidden.
		edDescription.setVisibility(View.GONE);
		edManualAddress.setVisibility(View.GONE);
		lvRequestTypes.setVisibility(View.VISIBLE);
		llIssueSorting.setVisibility(View.VISIBLE);
		tfTitle.setText(getString(R.string.select_category));

		// Sends a Flurry event when the title field loses focus. The event name depends on whether
		// this is a report or an issue.
		edTitle.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (!hasFocus) {
					if (isReport)
						FlurryAgent.logEvent("Submit Report - Title Entered");
					else
						FlurryAgent.logEvent("Submit Issue - Title Entered");
				}
			}
		});

		edDescription.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (!hasFocus) {
					if (isReport)
						FlurryAgent.logEvent("Submit Report - Description Entered");
					else
						FlurryAgent.logEvent("Submit Issue - Description Entered");
				}
			}
		});

		Prefs prefs = UMApp.getApp().getPrefs();
		// Restores the title that saveTitle stores on each accepted Done press, so it survives
		// leaving and reopening the screen.
		edTitle.setText(prefs.getSavedTitle());

		// Set before the first initList so an empty Favorites tab can fall back to All once.
		isFirstTime = true;
		setSortingHeader(1);
		try {
			// Any SQLException is logged and rethrown unchecked, which ends the activity with a
			// crash rather than leaving an empty screen.
			initList(1);
		} catch (SQLException e) {
			LogTag.e(e.getMessage());
			throw new RuntimeException(e);
		}
	}

	/**
	 * Looks for a module action whose code is "fieldreport" (case-insensitive), then for its field
	 * "manual_address". The break leaves only the inner loop, so if several fieldreport actions
	 * match, the last one wins.
	 */
	private void checkManualAddress() {
		Prefs prefs = UMApp.getApp().getPrefs();
		List<ModuleAction> moduleActions = prefs.getModuleWiseAction();

		if (moduleActions != null) {

			for (ModuleAction action : moduleActions) {
				if (action.getCode() != null && action.getCode().equalsIgnoreCase("fieldreport")) {

					List<ModuleAction> fieldActionList = action.getFields();
					for (ModuleAction fieldAction : fieldActionList) {
						if (fieldAction.getCode() != null && fieldAction.getCode().equalsIgnoreCase("manual_address")) {
							manualAddressAction = fieldAction;
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Called only when moving to step two. With no matching action, the address field stays GONE.
	 */
	private void setManualAddressVisiblity() {

		if (manualAddressAction != null) {
			edManualAddress.setVisibility(manualAddressAction.is_visible() ? View.VISIBLE : View.GONE);
		}

	}

	/**
	 * Rebuilds the data and a new adapter on every call. Example: the Favorites tab starts empty,
	 * so isFirstTime sends it to setSortingHeader(0) and initList(0). After that nested call
	 * returns, this call still has sortType 1, but expListAdapter now holds the All data, so the
	 * empty view hides when All has groups.
	 */
	private void initList(int sortType) throws SQLException {
		sortingMode = sortType;
		createCollection(sortingMode);

		expListAdapter = new SingleRequestTypeAdapter(this, requestTypeList, subcategoryCollections, sortingMode == 1);
		lvRequestTypes.setAdapter(expListAdapter);
		expListAdapter.setAllSelected(false);
		if (sortingMode == 1) {
			// Highlights the subcategory already stored for the active tab, for example one passed
			// in through EXTRA_SUB_CATEGORY.
			expListAdapter.setSelectedSubcategory(favSubCategory);
		} else {
			expListAdapter.setSelectedSubcategory(subCategory);
		}

		lvRequestTypes.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View view, final int groupPosition, long id) {

				// Only groups with no children count as a selection. They set the All-tab fields
				// with subCategory 0. Returning false lets the list expand and collapse as usual.
				if (expListAdapter.getChildrenCount(groupPosition) == 0) {

					category = ((RequestType) expListAdapter.getGroup(groupPosition)).getCategoryId();
					categoryName = ((RequestType) expListAdapter.getGroup(groupPosition)).getName();
					subCategory = 0;
					subCategoryName = null;
					expListAdapter.toogle(groupPosition);
				}
				return false;
			}
		});

		// Writes the tapped group and child into the active tab's selection set, then swaps the
		// id-based preselection from initList for -1.
		lvRequestTypes.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

				RequestType reqType = (RequestType) expListAdapter.getGroup(groupPosition);
				SubRequestType subRequest = (SubRequestType) expListAdapter.getChild(groupPosition, childPosition);

				expListAdapter.toogle(groupPosition, childPosition);
				if (sortingMode == 1) {
					favCategory = reqType.getCategoryId();
					favCategoryName = reqType.getName();
					favSubCategory = subRequest.getSubCategoryId();
					favSubCategoryName = subRequest.getName();
				} else {
					category = reqType.getCategoryId();
					categoryName = reqType.getName();
					subCategory = subRequest.getSubCategoryId();
					subCategoryName = subRequest.getName();
				}

				expListAdapter.setSelectedSubcategory(-1);

				return false;
			}
		});

		// Expands every group unless shouldInCollapseMode asks for the collapsed layout.
		if (!shouldInCollapseMode()) {
			for (int i = 0; i < requestTypeList.size(); i++) {
				lvRequestTypes.expandGroup(i);
			}
		}

		// When a favourite is removed, this clears the All-tab selection and shows the empty view
		// if no group is left.
		expListAdapter.setRemoveFavoriteListner(new IRemoveFavoriteCategoryAdapter() {

			@Override
			public void onCategoryRemoved() {

				category = 0;
				subCategory = 0;
				if (expListAdapter != null) {
					int groups = expListAdapter.getGroupCount();
					ShowEmptyView(groups == 0);
				}
			}
		});

		// The isFirstTime test stops the fallback from looping: the nested call sees it already
		// false.
		if (requestTypeList.size() == 0 && isFirstTime) {
			isFirstTime = false;
			setSortingHeader(0);
			try {
				initList(0);
			} catch (SQLException e) {
				LogTag.e(e.getMessage());
				throw new RuntimeException(e);
			}
		}
		isFirstTime = false;

		// Only the Favorites tab can show the "no favorites" view. The All tab always shows the
		// list.
		if (expListAdapter != null && sortType == 1) {
			ShowEmptyView(expListAdapter.getGroupCount() == 0);
		} else {
			lvRequestTypes.setVisibility(View.VISIBLE);
			llNoFavorite.setVisibility(View.GONE);
		}

		// Applies the current search text to the new adapter, so switching tabs keeps the filter.
		if (!editSearch.getText().toString().equals("")) {
			expListAdapter.filterData(editSearch.getText().toString());
		}

	}

	private void ShowEmptyView(boolean isShow) {
		lvRequestTypes.setVisibility(isShow ? View.GONE : View.VISIBLE);
		llNoFavorite.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * Fills requestTypeList and subcategoryCollections for the given tab (1 = favourites, anything
	 * else = all). Rows qualify when min_version_300 <= app version <= max_version_300.
	 */
	private void createCollection(int group) throws SQLException {

		int currentVersionCode = UMApp.getAppVersion(this);

		// The LIKE pattern wraps the role in commas. For role 3 it is "%,3,%", which matches
		// ",1,3," but not ",13,", so user_role_str is matched as a comma-delimited list.
		requestTypeList = UMApp.getApp().getDbHelper().getDao(RequestType.class).queryBuilder().where()
				.le("min_version_300", currentVersionCode).and().ge("max_version_300", currentVersionCode).and().like("user_role_str", "%," + UMApp.getApp().getPrefs().getUserRole() + ",%").query();

		subcategoryCollections = new LinkedHashMap<String, List<SubRequestType>>();
		favRequestsId = new ArrayList<Integer>();
		favRequests = new ArrayList<RequestType>();
		List<SubRequestType> child;

		if (group == 1) {
			// Collects each category id once, from favourite subcategories only.
			for (SubRequestType reqSub : UMApp.getApp().getDbHelper().getDao(SubRequestType.class).queryBuilder().where().le("min_version_300", currentVersionCode).and().eq("favourite", true).and().ge("max_version_300", currentVersionCode).query()) {
				if (!favRequestsId.contains(reqSub.getCategoryId()))
					favRequestsId.add(reqSub.getCategoryId());
			}

			// Keeps the categories in the order of the first query, dropping any without a
			// favourite subcategory.
			for (RequestType reqType : requestTypeList) {
				if (favRequestsId.contains(reqType.getCategoryId())) {
					favRequests.add(reqType);
				}
			}

			requestTypeList.clear();
			requestTypeList.addAll(favRequests);
		}

		// Runs one child query per category. In favourites mode the children are also limited to
		// favourite rows.
		for (int i = 0; i < requestTypeList.size(); i++) {
			if (group == 1) {
				child = UMApp.getApp().getDbHelper().getDao(SubRequestType.class).queryBuilder().where().le("min_version_300", currentVersionCode).and().eq("favourite", true).and().ge("max_version_300", currentVersionCode).and().eq("parent_cat_id", requestTypeList.get(i).getCategoryId()).query();
			} else {
				child = UMApp.getApp().getDbHelper().getDao(SubRequestType.class).queryBuilder().where().le("min_version_300", currentVersionCode).and().ge("max_version_300", currentVersionCode).and().eq("parent_cat_id", requestTypeList.get(i).getCategoryId()).query();
			}

			subcategoryCollections.put(String.valueOf(requestTypeList.get(i).getCategoryId()), child);
		}
	}

	/**
	 * Tab click handler from the layout. It rebuilds the list, but the stored selections in both
	 * sets are kept.
	 */
	public void onCategorySortClicked(View view) {
		
		if (view.getId() == R.id.llSortAll) {
			setSortingHeader(0);
			try {
				initList(0);
			} catch (SQLException e) {
				LogTag.e(e.getMessage());
				throw new RuntimeException(e);
			}
		} else if (view.getId() == R.id.llSortFav) {
			setSortingHeader(1);
			try {
				initList(1);
			} catch (SQLException e) {
				LogTag.e(e.getMessage());
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * 0 styles All as the active tab and 1 styles Favorites; any other value leaves the header
	 * unchanged.
	 */
	private void setSortingHeader(int sortType) {
		switch (sortType) {
		case 0:
			tvSortAll.setTextColor(Color.parseColor("#0079ff"));
			tvSortFav.setTextColor(Color.parseColor("#555555"));
			llSortAll.setBackgroundResource(R.drawable.tab_selected_customblue);
			llSortFav.setBackgroundResource(R.drawable.tab_unselected_customblue);
			break;
		case 1:
			tvSortAll.setTextColor(Color.parseColor("#555555"));
			tvSortFav.setTextColor(Color.parseColor("#0079ff"));
			llSortAll.setBackgroundResource(R.drawable.tab_unselected_customblue);
			llSortFav.setBackgroundResource(R.drawable.tab_selected_customblue);
			break;
		}
	}

	@Override
	public void onBackPressed() {

		// During step two, Back returns to the category list and hides the keyboard instead of
		// leaving the screen.
		if (edDescription.getVisibility() == View.VISIBLE) {
			edDescription.setVisibility(View.GONE);
			edManualAddress.setVisibility(View.GONE);
			lvRequestTypes.setVisibility(View.VISIBLE);
			llIssueSorting.setVisibility(View.VISIBLE);
			llSearch.setVisibility(View.VISIBLE);
			flNext.setVisibility(View.VISIBLE);
			tfTitle.setText(getString(R.string.select_category));

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edDescription.getWindowToken(), 0);

		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Same step-two rollback as onBackPressed. From step one it finishes the activity.
	 */
	public void btnCancelClick(View view) {
		if (edDescription.getVisibility() == View.VISIBLE) {
			edDescription.setVisibility(View.GONE);
			edManualAddress.setVisibility(View.GONE);
			lvRequestTypes.setVisibility(View.VISIBLE);
			flNext.setVisibility(View.VISIBLE);
			llIssueSorting.setVisibility(View.VISIBLE);
			llSearch.setVisibility(View.VISIBLE);
			tfTitle.setText(getString(R.string.select_category));

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edDescription.getWindowToken(), 0);
		} else {
			finish();
		}

	}

	/**
	 * Two-stage handler. The first valid press shows step two, and a press while the description
	 * is visible opens the detail screen. The title is saved before the category check, so it is
	 * kept even when that check fails. Example: choosing a child of category 12 on Favorites sets
	 * favCategory to 12 and passes. On All with nothing chosen, category stays 0 and the alert
	 * shows.
	 */
	public void btnDoneClick() {

		String errorMessage = checkFields();

		if (!TextUtils.isEmpty(errorMessage)) {
			AlertDialog alertDialog = new AlertDialog(this);
			alertDialog.setMessage(errorMessage);
			alertDialog.show();
		} else {
			saveTitle();

			if (sortingMode == 1) {
				if (favCategory == 0) {
					AlertDialog alertDialog = new AlertDialog(this);
					alertDialog.setMessage("You must select a valid Category to post issue.");
					alertDialog.show();
					return;
				}
			} else {
				if (category == 0) {
					AlertDialog alertDialog = new AlertDialog(this);
					alertDialog.setMessage("You must select a valid Category to post issue.");
					alertDialog.show();
					return;
				}
			}

			// The tabs are hidden in step two, so sortingMode cannot change between the two
			// presses.
			if (edDescription.getVisibility() != View.VISIBLE) {
				edDescription.setVisibility(View.VISIBLE);
				setManualAddressVisiblity();
				lvRequestTypes.setVisibility(View.GONE);
				llIssueSorting.setVisibility(View.GONE);
				llSearch.setVisibility(View.GONE);
				flNext.setVisibility(View.GONE);
				tfTitle.setText(getString(R.string.report_details));

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(edDescription, InputMethodManager.SHOW_IMPLICIT);
			} else {
				proceedToIssueDetail();
			}
		}
	}

	private void saveTitle() {
		Prefs prefs = UMApp.getApp().getPrefs();
		prefs.setSavedTitle(edTitle.getText().toString());
	}

	/**
	 * The report path sends category names, the quick flag and, when that field is enabled, the
	 * manual address. The issue path sends only the ids. Location is attached only when one was
	 * received. This activity stays open, so returning lands back on step two.
	 */
	private void proceedToIssueDetail() {

		if (isReport) {
			Intent intent = new Intent(this, ReportSubmitDetailActivity.class);
			intent.putExtra(EXTRA_IMAGE_PATH, imagePath);
			intent.putExtra(ReportSubmitDetailActivity.EXTRA_IS_VIDEO_POST, isVideoPost);
			
			if(manualAddressAction!=null && manualAddressAction.is_visible())
				intent.putExtra(ReportSubmitDetailActivity.EXTRA_IS_MANNUAL_ADDRESS, edManualAddress.getText().toString());
			
			if(sortingMode == 1) {
				intent.putExtra(EXTRA_CATEGORY, favCategory);
				intent.putExtra("extra.category.name", favCategoryName);
				
				intent.putExtra(EXTRA_SUB_CATEGORY, favSubCategory);
				intent.putExtra("extra.sub.category.name", favSubCategoryName);
			} else {
				intent.putExtra(EXTRA_CATEGORY, category);
				intent.putExtra("extra.category.name", categoryName);
				
				intent.putExtra(EXTRA_SUB_CATEGORY, subCategory);
				intent.putExtra("extra.sub.category.name", subCategoryName);
			}
			
			intent.putExtra(FieldAppHomeScreenActivity.EXTRA_IS_QUICK, isForQuick);
			intent.putExtra("extra.issue.description",
					edDescription.getText().toString());
			if (location != null) {
				intent.putExtra(EXTRA_LOCATION, location);
			}
			startActivity(intent);
		} else {
			
			Intent intent = new Intent(this, IssueDetailActivity.class);
			intent.putExtra(EXTRA_IMAGE_PATH, imagePath);
			intent.putExtra(IssueDetailActivity.EXTRA_IS_VIDEO_POST, isVideoPost);
			intent.putExtra(EXTRA_CATEGORY, sortingMode == 1 ? favCategory : category);
			intent.putExtra(EXTRA_SUB_CATEGORY, sortingMode == 1 ? favSubCategory : subCategory);
			intent.putExtra("extra.issue.description", edDescription.getText().toString());
			if (location != null) {
				intent.putExtra(EXTRA_LOCATION, location);
			}
			startActivity(intent);
		}
	}

	/**
	 * A single hard-coded app id from preferences collapses the groups. A null id or any other
	 * value keeps them expanded.
	 */
	public boolean shouldInCollapseMode() {
		if (UMApp.getApp().getPrefs().getAppId() != null) {
			String appId = UMApp.getApp().getPrefs().getAppId();
			// this app id shows the categories collapsed
			switch (appId) {
			case "567b757e5659a66e5705b427":
				return true;

			}
		}
		return false;
	}

	private String checkFields() {
		return "";
	}
}
