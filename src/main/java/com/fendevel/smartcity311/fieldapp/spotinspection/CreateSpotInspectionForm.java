/*
 * Drives a six-page wizard that fills in one Leasetechnicalreports record, either a fresh one or a
 * draft passed in the launching intent. Each page is a fragment that validates and updates the
 * record through onSubmitClick, isOnSubmitSuccess and getLeasetechnicalreport. The activity then
 * saves the record with createOrUpdate, hands it to the neighbouring fragment and moves the
 * ViewPager. A row of header circles tracks the position as the pager scrolls. On the last page
 * the record is either stored as a draft when offline or uploaded by CreateLeaseTechnicalReports,
 * whose result decides which dialog, redirect or cleanup follows. Every handler reaches the
 * fragments through static fields that the nested adapter fills, so a handler works only once the
 * adapter has built or restored the page it touches.
 */
package com.fendevel.smartcity311.fieldapp.spotinspection;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flurry.android.FlurryAgent;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.StartActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.SpotInspectionMenuActivity;
import com.fendevel.smartcity311.fieldapp.roadcheckin.tasks.CreateLeaseTechnicalReports;
import com.fendevel.smartcity311.model.Leasetechnicalreports;
import com.fendevel.smartcity311.network.result.LeasetechnicalreportsResult;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.EnvironmentUtils;

import java.io.File;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class CreateSpotInspectionForm extends RoboFragmentActivity
{
	/**
	 * Injected by RoboGuice and then reassigned to the same R.id.pager view in initControls, so
	 * both paths yield the same ViewPager.
	 */
	@InjectView(R.id.pager)
	private ViewPager pager;
	/**
	 * Held in a field because the completion listener built in submitCreateApplication reads
	 * getResult() back from this task instance.
	 */
	private CreateLeaseTechnicalReports createLeaseTechnicalReports;
	private SpotInspectionPageAdapter mPagerAdapter;
	/**
	 * Header step indicator: llFirst to llSix are the six circles and tvFirst to tvSix their
	 * labels. Separator N sits between circle N and circle N+1 and turns blue once the pager has
	 * reached circle N+1.
	 */
	private LinearLayout llSix, llFifth, llFourth, llThird, llSecond, llFirst, llFifthSeperator, llFourthSeperator, llThirdSeperator, llSecondSeperator, llFirstSeperator;
	private FrameLayout title;
	private ImageButton ivBack;
	private TextView tvSix, tvFifth, tvFourth, tvThird, tvSecond, tvFirst, textSubmit, tfTitle, btnNext, btnPrev, tvCancel;

    /**
     * Passed to TextView.setTextSize(float), which treats the number as scaled pixels (sp). Only
     * the current step's label uses the larger size.
     */
    final int selectedTextSize = 16;
    final int normalTextSize = 14;
    /**
     * Starts true when a "data" extra is present, unless "is_from_draft_list" overrides it. After
     * a save or a successful upload it decides whether the spot-inspection menu is started before
     * finishing. For uploads it also decides whether created_at is sent as the report date.
     */
    private boolean isFromDraft = false;
	
	/**
	 * Set inside SpotInspectionPageAdapter when a page is built or restored. Every navigation,
	 * save and pause handler below reaches the forms through these fields.
	 */
	private static CreateSpotInspectionform1 createSpotInspectionform1;
	private static CreateSpotInspectionform2 createSpotInspectionform2;
	private static CreateSpotInspectionform3 createSpotInspectionform3;
	private static CreateSpotInspectionform4 createSpotInspectionform4;
	private static CreateSpotInspectionform5 createSpotInspectionform5;
	private static CreateSpotInspectionform6 createSpotInspectionform6;
	/**
	 * The one record being edited. It is replaced by whatever the most recently submitted form
	 * returns, so it always carries that page's edits.
	 */
	private Leasetechnicalreports	leasetechnicalreports;

    /**
     * Upload progress dialog, created anew on every submitCreateApplication call and dismissed in
     * the task listener.
     */
    private ProgressDialog pd;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_createspot_inspection);

        // "is_from_draft_list" is read after "data", so it wins. For example, a "data" extra
        // together with is_from_draft_list=false leaves isFromDraft false while still editing the
        // passed record.
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            if(extras.containsKey("data"))
            {
                leasetechnicalreports 					= (Leasetechnicalreports)extras.getSerializable("data");
                isFromDraft = true;
            }

            if (extras.containsKey("is_from_draft_list"))
                isFromDraft = extras.getBoolean("is_from_draft_list");
        }



		// Must run after the extras are read, because initControls creates a blank record only
		// when none was delivered.
		initControls();
		
	}
	
	/**
	 * Binds the views, makes sure a record exists, then installs the adapter and the header
	 * listener. Finally it jumps to the page saved in the record.
	 */
	private void initControls()
	{
		pager					= (ViewPager)findViewById(R.id.pager);
		llSix					= (LinearLayout)findViewById(R.id.llSix);
        tvSix					= (TextView)findViewById(R.id.tvSix);
        llFifthSeperator		= (LinearLayout)findViewById(R.id.llFifthSeperator);
        llFifth					= (LinearLayout)findViewById(R.id.llFifth);
        tvFifth					= (TextView)findViewById(R.id.tvFifth);
		llFourthSeperator		= (LinearLayout)findViewById(R.id.llFourthSeperator);
		llFourth				= (LinearLayout)findViewById(R.id.llFourth);
        tvFourth				= (TextView)findViewById(R.id.tvFourth);
		llThirdSeperator		= (LinearLayout)findViewById(R.id.llThirdSeperator);
		llThird					= (LinearLayout)findViewById(R.id.llThird);
        tvThird					= (TextView)findViewById(R.id.tvThird);
		llSecondSeperator		= (LinearLayout)findViewById(R.id.llSecondSeperator);
		llSecond				= (LinearLayout)findViewById(R.id.llSecond);
        tvSecond				= (TextView)findViewById(R.id.tvSecond);
		llFirstSeperator		= (LinearLayout)findViewById(R.id.llFirstSeperator);
		llFirst					= (LinearLayout)findViewById(R.id.llFirst);
		tvFirst					= (TextView)findViewById(R.id.tvFirst);
		title					= (FrameLayout)findViewById(R.id.title);
		textSubmit				= (TextView)findViewById(R.id.textSubmit);
		ivBack					= (ImageButton)findViewById(R.id.ivBack);
		tfTitle					= (TextView)findViewById(R.id.tfTitle);
		btnNext					= (TextView)findViewById(R.id.btnNext);
		btnPrev					= (TextView)findViewById(R.id.btnPrev);
		tvCancel				= (TextView)findViewById(R.id.tvCancel);

		// A new record is owned by the user currently logged in, taken from the app preferences.
		if (leasetechnicalreports == null)
		{
            leasetechnicalreports 					= new Leasetechnicalreports();
            leasetechnicalreports.setUserId(UMApp.getApp().getPrefs().getUserID());
        }
		
		// The adapter receives the record before setAdapter, because setAdapter triggers getItem
		// and each fragment is created with this record.
		mPagerAdapter 			= new SpotInspectionPageAdapter(getSupportFragmentManager());
		mPagerAdapter.setLeasetechnicalreports(leasetechnicalreports);
        pager.setAdapter(mPagerAdapter);
        // The Previous button stays hidden on every page. Backward moves go through onBackPressed
        // and btnBackClick instead.
        btnPrev.setVisibility(View.GONE);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// arg0 is the index of the leftmost visible page, so during a swipe from index 2 to
			// index 3 it stays 2 until the scroll settles. Every circle at or below arg0 is blue,
			// and only the circle equal to arg0 gets the bold, larger label.
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
				// will change the header view accordingly...

				llSix.setBackgroundResource(arg0 >= 5 ? R.drawable.lease_circle_blue : R.drawable.lease_circle);
                // Trace for arg0 = 5: all six circles and all five separators turn blue, and only
                // tvSix is bold at 16. For arg0 = 0, only llFirst is blue and every separator is
                // grey.
                llFifthSeperator.setBackgroundColor(arg0 >= 5 ? getResources().getColor(R.color.blue_text) : getResources().getColor(R.color.gray_61));
                tvSix.setTextSize(arg0 == 5 ? selectedTextSize : normalTextSize);
                // The new typeface is derived from tvFirst's current typeface for every label, so
                // all labels share one font family and only the weight changes.
                tvSix.setTypeface(Typeface.create(tvFirst.getTypeface(), arg0 == 5 ? Typeface.BOLD : Typeface.NORMAL));

                llFifth.setBackgroundResource(arg0 >= 4 ? R.drawable.lease_circle_blue : R.drawable.lease_circle);
                llFourthSeperator.setBackgroundColor(arg0 >= 4 ? getResources().getColor(R.color.blue_text) : getResources().getColor(R.color.gray_61));
                tvFifth.setTextSize(arg0 == 4 ? selectedTextSize : normalTextSize);
                tvFifth.setTypeface(Typeface.create(tvFirst.getTypeface(), arg0 == 4 ? Typeface.BOLD : Typeface.NORMAL));

				llFourth.setBackgroundResource(arg0 >= 3 ? R.drawable.lease_circle_blue : R.drawable.lease_circle);
				llThirdSeperator.setBackgroundColor(arg0 >= 3 ? getResources().getColor(R.color.blue_text) : getResources().getColor(R.color.gray_61));
				tvFourth.setTextSize(arg0 == 3 ? selectedTextSize : normalTextSize);
                tvFourth.setTypeface(Typeface.create(tvFirst.getTypeface(), arg0 == 3 ? Typeface.BOLD : Typeface.NORMAL));

				llThird.setBackgroundResource(arg0 >= 2 ? R.drawable.lease_circle_blue : R.drawable.lease_circle);
				llSecondSeperator.setBackgroundColor(arg0 >= 2 ? getResources().getColor(R.color.blue_text) : getResources().getColor(R.color.gray_61));
				tvThird.setTextSize(arg0 == 2 ? selectedTextSize : normalTextSize);
                tvThird.setTypeface(Typeface.create(tvFirst.getTypeface(), arg0 == 2 ? Typeface.BOLD : Typeface.NORMAL));

				llSecond.setBackgroundResource(arg0 >= 1 ? R.drawable.lease_circle_blue : R.drawable.lease_circle);
				llFirstSeperator.setBackgroundColor(arg0 >= 1 ? getResources().getColor(R.color.blue_text) : getResources().getColor(R.color.gray_61));
				tvSecond.setTextSize(arg0 == 1 ? selectedTextSize : normalTextSize);
                tvSecond.setTypeface(Typeface.create(tvFirst.getTypeface(), arg0 == 1 ? Typeface.BOLD : Typeface.NORMAL));

				// arg0 is never negative, so the first circle is blue on every page.
				llFirst.setBackgroundResource(arg0 >= 0 ? R.drawable.lease_circle_blue : R.drawable.lease_circle);
				tvFirst.setTextSize(arg0 == 0 ? selectedTextSize : normalTextSize);
				tvFirst.setTypeface(Typeface.create(tvFirst.getTypeface(), arg0 == 0 ? Typeface.BOLD : Typeface.NORMAL));

                // Cancel is offered from the second page onward. On the first page, back already
                // finishes the activity.
                if(arg0 > 0)
                    tvCancel.setVisibility(View.VISIBLE);
                else
                    tvCancel.setVisibility(View.GONE);

                // On the last page the forward button reads Submit, and onNextClick's case 5 then
                // performs the upload instead of moving on.
                if(arg0 == 5)
                {
                    btnNext.setText("Submit");
                }
                else
                {
                    btnNext.setText("Save & Next");
                }

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {}

			// Left empty: the header is updated entirely from onPageScrolled, which also fires
			// when the page is set in code.
			@Override
			public void onPageSelected(int arg0) {

			}
		});

        // The stored form number is 1-based and the pager index 0-based. A draft saved with 4
        // reopens on index 3.
        pager.setCurrentItem(leasetechnicalreports.getLastIncompleteFormNo() - 1);

	}

	/**
	 * Lets the title-bar back button behave exactly like the system back key.
	 */
	public void btnBackClick(View v)
	{
		onBackPressed();

	}

    @Override
    public void onBackPressed() {
        // On the first page back leaves without saving. On any other page it goes through
        // onPrevClick, which validates the current page before stepping back.
        if (pager.getCurrentItem() == 0)
            finish();
        else
            onPrevClick(null);
    }

    /**
     * Submits the current page's form and moves back one page only when that submit succeeds, so
     * invalid input blocks backward moves too. The updated record is handed to the previous
     * fragment in memory only, with no database write. v is null when called from onBackPressed
     * and is passed through as is. Index 0 has no case, so nothing happens there.
     */
    public void onPrevClick(View v)
	{
		int postition = pager.getCurrentItem();
		switch (postition)
		{
			case 1:
				
				createSpotInspectionform2.onSubmitClick(v);
				if (createSpotInspectionform2.isOnSubmitSuccess())
				{
					leasetechnicalreports		= createSpotInspectionform2.getLeasetechnicalreport();
					createSpotInspectionform1.setLeasetechnicalreport(leasetechnicalreports);
					pager.setCurrentItem(0);
				}

				break;
				
			case 2:
				createSpotInspectionform3.onSubmitClick(v);
				if (createSpotInspectionform3.isOnSubmitSuccess())
				{
					leasetechnicalreports		= createSpotInspectionform3.getLeasetechnicalreport();
					createSpotInspectionform2.setLeasetechnicalreport(leasetechnicalreports);
					pager.setCurrentItem(1);
				}

				break;
				
			case 3:

				createSpotInspectionform4.onSubmitClick(v);
				if (createSpotInspectionform4.isOnSubmitSuccess())
				{
					leasetechnicalreports		= createSpotInspectionform4.getLeasetechnicalreport();
					createSpotInspectionform3.setLeasetechnicalreport(leasetechnicalreports);
					pager.setCurrentItem(2);
				}

				break;
			
			case 4:

				createSpotInspectionform5.onSubmitClick(v);
				if (createSpotInspectionform5.isOnSubmitSuccess())
				{
					leasetechnicalreports		= createSpotInspectionform5.getLeasetechnicalreport();
					createSpotInspectionform4.setLeasetechnicalreport(leasetechnicalreports);
					pager.setCurrentItem(3);
				}

				break;
			
			case 5:
				
				createSpotInspectionform6.onSubmitClick(v);
				if (createSpotInspectionform6.isOnSubmitSuccess())
				{
					leasetechnicalreports		= createSpotInspectionform6.getLeasetechnicalreport();
					createSpotInspectionform5.setLeasetechnicalreport(leasetechnicalreports);
					pager.setCurrentItem(4);
				}

				break;
				
		}
	}

	/**
	 * Saves a draft from whatever page is showing. setCheckForEmpty(false) is applied before
	 * onSubmitClick so the form submits in that mode. The save still aborts when isOnSubmitSuccess
	 * reports failure.
	 */
	public void onSaveClick(View v)
	{
        try
        {

            switch (pager.getCurrentItem())
            {
                case 0:
                    createSpotInspectionform1.setCheckForEmpty(false);
                    createSpotInspectionform1.onSubmitClick(v);
                    // The record is taken from the form before the success test, so even an
                    // aborted save replaces the activity's record with the form's copy.
                    leasetechnicalreports = createSpotInspectionform1.getLeasetechnicalreport();
                    if (!createSpotInspectionform1.isOnSubmitSuccess())
                        return;
                    break;

                case 1:
                    createSpotInspectionform2.setCheckForEmpty(false);
                    createSpotInspectionform2.onSubmitClick(v);
                    leasetechnicalreports = createSpotInspectionform2.getLeasetechnicalreport();
                    if (!createSpotInspectionform2.isOnSubmitSuccess())
                        return;


                    break;

                case 2:
                    createSpotInspectionform3.setCheckForEmpty(false);
                    createSpotInspectionform3.onSubmitClick(v);
                    leasetechnicalreports = createSpotInspectionform3.getLeasetechnicalreport();
                    if (!createSpotInspectionform3.isOnSubmitSuccess())
                        return;

                    break;

                case 3:
                    createSpotInspectionform4.setCheckForEmpty(false);
                    createSpotInspectionform4.onSubmitClick(v);

                    leasetechnicalreports = createSpotInspectionform4.getLeasetechnicalreport();
                    if (!createSpotInspectionform4.isOnSubmitSuccess())
                        return;

                    break;

                case 4:
                    createSpotInspectionform5.setCheckForEmpty(false);
                    createSpotInspectionform5.onSubmitClick(v);
                    leasetechnicalreports = createSpotInspectionform5.getLeasetechnicalreport();
                    if (!createSpotInspectionform5.isOnSubmitSuccess())
                        return;

                    break;

                case 5:
                    createSpotInspectionform6.setCheckForEmpty(false);
                    createSpotInspectionform6.onSubmitClick(v);
                    leasetechnicalreports = createSpotInspectionform6.getLeasetechnicalreport();
                    if (!createSpotInspectionform6.isOnSubmitSuccess())
                        return;

                    break;

            }

            // Chooses the page a resumed draft opens on. An application id that is present but
            // empty resets the stored number to 1. Anything else, including a null id, stores the
            // current index plus one. For example, index 3 with a filled id stores 4, which
            // reopens index 3.
            if (leasetechnicalreports.getApplication_id() != null && leasetechnicalreports.getApplication_id().isEmpty())
                leasetechnicalreports.setLastIncompleteFormNo(1);
            else
                leasetechnicalreports.setLastIncompleteFormNo(pager.getCurrentItem() + 1);
            // Stamped with the current time as formatted by getStandardDate. For drafts,
            // geUTCFormattedDate later parses this string when the report is uploaded.
            leasetechnicalreports.setCreated_at(getCurrentDate());

            // An SQLException from this write jumps to the catch below, which only prints it.
            // Neither the dialog nor the toast appears in that case.
            UMApp.getApp().getDbHelper().createOrUpdate(leasetechnicalreports);

            // With a clicking view, a dialog confirms the save and closes the screen on OK. With a
            // null view, only a toast is shown and the user stays on the form.
            if(v != null)
            {
                final AlertDialog alert = new AlertDialog(this);
                alert.setTitle(getString(R.string.app_name));
                alert.setMessage("Inspection Report saved as Draft.");
                alert.setOkButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                        // Opened from the draft list, the activity just finishes and returns
                        // there. Otherwise the spot-inspection menu is brought up with CLEAR_TOP
                        // first.
                        if (isFromDraft == false)
                        {

                            Intent i = new Intent(CreateSpotInspectionForm.this, SpotInspectionMenuActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }
                        finish();
                    }
                });
                alert.show();
            }
            else
                Toast.makeText(this, "Saved In Draft", Toast.LENGTH_LONG).show();



        } catch (SQLException e)
        {
            e.printStackTrace();
        }

	}

	/**
	 * The formatting is left to UMApp.getStandardDate with its second argument false. The result
	 * is stored in created_at by every save path.
	 */
	public String getCurrentDate()
	{
		Calendar cal2 	= Calendar.getInstance();
		Date today 		= cal2.getTime();
		return UMApp.getApp().getStandardDate(today, false);
	}

	/**
	 * Parses the text in the device's default time zone and locale with the 12-hour pattern, then
	 * prints the same instant in UTC and appends a literal "+00:00". For example, 02:30 PM on a
	 * device five and a half hours ahead of UTC comes out with time 09:00:00. Text that does not
	 * match the pattern throws ParseException.
	 */
	private String geUTCFormattedDate(String date) throws ParseException
	{

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");
		Date myDate = simpleDateFormat.parse(date);

		SimpleDateFormat timeZoneFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		timeZoneFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		return timeZoneFormat.format(myDate) + "+00:00";
	}
	
	/**
	 * Used only in the last step's branch for records without an application id, as a second
	 * connectivity check after EnvironmentUtils.isNetworkConnected.
	 */
	protected boolean noInternet()
	{
		return CheckupUtils.noInternet(this);
	}
	
	/**
	 * Moves forward one page, or submits on the last page. The soft keyboard is hidden first so it
	 * does not stay over the next page. For pages 1 to 5, a successful submit stamps created_at
	 * and stores the finished page's 1-based number as the last incomplete form. The record is
	 * then written to the database and passed to the next fragment before the pager moves.
	 */
	public void onNextClick(View v)
	{
		View view = this.getCurrentFocus();
	    if (view != null) {  
	        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	    }
		
		try {
			switch (pager.getCurrentItem())
	        {
	            case 0:

					createSpotInspectionform1.onSubmitClick(v);
					if (createSpotInspectionform1.isOnSubmitSuccess())
					{
						leasetechnicalreports 		= createSpotInspectionform1.getLeasetechnicalreport();
						leasetechnicalreports.setCreated_at(getCurrentDate());
						// Stores the number of the page just completed, so a draft saved here
						// reopens on this same page (index 0) rather than the next one.
						leasetechnicalreports.setLastIncompleteFormNo(1);
						UMApp.getApp().getDbHelper().createOrUpdate(leasetechnicalreports);
						createSpotInspectionform2.setLeasetechnicalreport(leasetechnicalreports);
						// The next form receives the updated record before setVisibility is called
						// on it and before the pager scrolls to it.
						createSpotInspectionform2.setVisibility();
						pager.setCurrentItem(1);
					}

					break;

	            case 1:
					
					createSpotInspectionform2.onSubmitClick(v);
					if (createSpotInspectionform2.isOnSubmitSuccess())
					{
						leasetechnicalreports 		= createSpotInspectionform2.getLeasetechnicalreport();
						leasetechnicalreports.setCreated_at(getCurrentDate());
						leasetechnicalreports.setLastIncompleteFormNo(2);
						UMApp.getApp().getDbHelper().createOrUpdate(leasetechnicalreports);
						createSpotInspectionform3.setLeasetechnicalreport(leasetechnicalreports);
						createSpotInspectionform3.setVisibility();
						pager.setCurrentItem(2);
					}
					break;

	            case 2:
					
					createSpotInspectionform3.onSubmitClick(v);
					if (createSpotInspectionform3.isOnSubmitSuccess())
					{
						leasetechnicalreports 		= createSpotInspectionform3.getLeasetechnicalreport();
						leasetechnicalreports.setCreated_at(getCurrentDate());
						leasetechnicalreports.setLastIncompleteFormNo(3);
						UMApp.getApp().getDbHelper().createOrUpdate(leasetechnicalreports);
						createSpotInspectionform4.setLeasetechnicalreport(leasetechnicalreports);
						createSpotInspectionform4.setVisibility();
						pager.setCurrentItem(3);
					}
					break;

	            case 3:
					
					createSpotInspectionform4.onSubmitClick(v);
					if (createSpotInspectionform4.isOnSubmitSuccess())
					{
						leasetechnicalreports 		= createSpotInspectionform4.getLeasetechnicalreport();
						leasetechnicalreports.setCreated_at(getCurrentDate());
						leasetechnicalreports.setLastIncompleteFormNo(4);
						UMApp.getApp().getDbHelper().createOrUpdate(leasetechnicalreports);
						createSpotInspectionform5.setLeasetechnicalreport(leasetechnicalreports);
						createSpotInspectionform5.setVisibility();
						pager.setCurrentItem(4);
					}
					
					break;

	            case 4:
					
					createSpotInspectionform5.onSubmitClick(v);
					if (createSpotInspectionform5.isOnSubmitSuccess())
					{
						leasetechnicalreports 		= createSpotInspectionform5.getLeasetechnicalreport();
						// Same steps as the earlier cases, only with the form number set before
						// the timestamp. The order makes no difference, since both go into the
						// same write.
						leasetechnicalreports.setLastIncompleteFormNo(5);
						leasetechnicalreports.setCreated_at(getCurrentDate());
						UMApp.getApp().getDbHelper().createOrUpdate(leasetechnicalreports);
						createSpotInspectionform6.setLeasetechnicalreport(leasetechnicalreports);
						createSpotInspectionform6.setVisibility();
						pager.setCurrentItem(5);
					}
					break;
					
	            case 5:
	            	// Set before validation, so a failed submit on the last page still leaves 6 in
	            	// the in-memory record. It reaches the database only through a later save.
	            	leasetechnicalreports.setLastIncompleteFormNo(6);

                    createSpotInspectionform6.onSubmitClick(v);
                    if (createSpotInspectionform6.isOnSubmitSuccess())
                    {
                        // ----- >  Check internet connection here
                        if (!EnvironmentUtils.isNetworkConnected())
                        {
                            leasetechnicalreports.setCreated_at(getCurrentDate());
                            UMApp.getApp().getDbHelper().createOrUpdate(leasetechnicalreports);
                            final AlertDialog alert = new AlertDialog(this);
                            alert.setTitle(getString(R.string.app_name));
                            alert.setMessage("Inspection Report saved as Draft.");
                            alert.setOkButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();

                                    Intent i;
                                    // With no record the user goes to the field-app home screen,
                                    // otherwise to the spot-inspection menu. Both clear the
                                    // activities above the target.
                                    if (leasetechnicalreports == null)
                                        i = new Intent(CreateSpotInspectionForm.this, FieldAppHomeScreenActivity.class);
                                    else
                                        i = new Intent(CreateSpotInspectionForm.this, SpotInspectionMenuActivity.class);

                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                    finish();
                                }
                            });
                            alert.show();
                        }
                        else
                        {
                            // Only a record with a non-empty application id is uploaded. It is
                            // flagged as uploading and handed back to the last form before the
                            // network task starts.
                            if (leasetechnicalreports.getApplication_id() != null && !leasetechnicalreports.getApplication_id().isEmpty())
                            {
                                leasetechnicalreports.setUploadingStatus(true);
                                createSpotInspectionform6.setLeasetechnicalreport(leasetechnicalreports);
                                submitCreateApplication();
                            }
                            else
                            {
                                // No application id yet: a second connectivity check decides
                                // between saving a draft and sending the user back to the first
                                // page.
                                if (noInternet())
                                {
                                    leasetechnicalreports.setCreated_at(getCurrentDate());
                                    UMApp.getApp().getDbHelper().createOrUpdate(leasetechnicalreports);
                                    final AlertDialog alert = new AlertDialog(this);
                                    alert.setTitle(getString(R.string.app_name));
                                    alert.setMessage("Inspection Report saved as Draft.");
                                    alert.setOkButtonListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alert.dismiss();

                                            Intent i;
                                            if (leasetechnicalreports == null)
                                                i = new Intent(CreateSpotInspectionForm.this, FieldAppHomeScreenActivity.class);
                                            else
                                                i = new Intent(CreateSpotInspectionForm.this, SpotInspectionMenuActivity.class);

                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(i);
                                            finish();
                                        }
                                    });
                                    alert.show();
                                }
                                else
                                {
                                    // The pager returns to the first page, and form 1 gets the
                                    // latest record and runs its own onSubmitClick with the
                                    // original view.
                                    pager.setCurrentItem(0);
                                    createSpotInspectionform1.setLeasetechnicalreport(leasetechnicalreports);
                                    createSpotInspectionform1.onSubmitClick(v);
                                }
                            }
                        }
                    }
	            	
					break;
	        }
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/*
     * Check Section is finished or not
     */

	private int checkTheSectionFinished()
	{
		int i = 1;
		if (leasetechnicalreports.getTopography_of_area() == null || leasetechnicalreports.getDraft_photo_area_url() == null)
			return i;

		if (leasetechnicalreports.getApplication_id() == null)
			return i;

		// The major branch calls equals on the lease type directly, so this method requires a
		// non-null lease type once the first two checks pass.
		if (leasetechnicalreports.getLease_type().equals("major"))
		{

			if (leasetechnicalreports.getGeological_formation() == null || leasetechnicalreports.getMode_of_occurrence() == null || leasetechnicalreports.getMode_of_occurrence() == null ||
					leasetechnicalreports.getStrike_length_in_meter() == null || leasetechnicalreports.getAvg_thickness_observed() == null ||
					leasetechnicalreports.getChemical_analysis() == null || leasetechnicalreports.getPhysical_analysis() == null || leasetechnicalreports.getGrade_of_mineral() == null)
				return i = 2;

			else if ((leasetechnicalreports.getRequirement_rawmineral_30_years_plant_life() == null || leasetechnicalreports.getDgtd_number() == null || leasetechnicalreports.getApplicant_type() == null || leasetechnicalreports.getUnit_registration_number() == null ||
					leasetechnicalreports.getIssue_date() == null || leasetechnicalreports.getTime_limit() == null || leasetechnicalreports.getRequirement_rawmineral_annum() == null || leasetechnicalreports.getMineral_units_capacity() == null ||
					leasetechnicalreports.getHowmuch_for_fullcapacity() == null))
				return i = 3;

			else if (leasetechnicalreports.getApplicant_type() != null && leasetechnicalreports.getApplicant_type().equals("tender")
					&& leasetechnicalreports.getHowmuch_quantity_20_years_phase() == null)
				return i = 3;

			else if (leasetechnicalreports.getIs_mineral_unit_project_report() != null && leasetechnicalreports.getIs_mineral_unit_project_report().equals("true")
					&& (leasetechnicalreports.getUnit_pr_viable() == null || leasetechnicalreports.getUnit_pr_not_viable() == null ||
					leasetechnicalreports.getUnit_pr_breakeven_point() == null || leasetechnicalreports.getUnit_pr_profitability_ratio() == null))
				return i = 3;

			else if (leasetechnicalreports.getFinancialy_management() == null || leasetechnicalreports.getExperience_service() == null || leasetechnicalreports.getMethod_working() == null ||
					leasetechnicalreports.getFinancialy_management() == null || leasetechnicalreports.getFinancialy_management() == null || leasetechnicalreports.getFinancialy_management() == null ||
					leasetechnicalreports.getFinancialy_management() == null || leasetechnicalreports.getFinancialy_management() == null ||
					leasetechnicalreports.getCompact_block() == null || leasetechnicalreports.getScattered_block() == null )
				return i = 4;

			else if (leasetechnicalreports.getDraft_photo_solvency_certificate_url() != null && leasetechnicalreports.getCapacity_financial_resource() == null)
				return i = 4;

			else if (leasetechnicalreports.getRule59_premature() == null || leasetechnicalreports.getRule59_revoked_details() == null || leasetechnicalreports.getRule59_stay_order_court() == null ||
					leasetechnicalreports.getRule59_reserved_gov_notification_number() == null || leasetechnicalreports.getOverlap_hect() == null || leasetechnicalreports.getRemaining_hect_area() == null ||
					leasetechnicalreports.getFree_hold_area() == null || leasetechnicalreports.getRule59_notification_details() == null)
				return i = 4;

			else if (leasetechnicalreports.getArea_under_forest_act() == null || leasetechnicalreports.getPlantation_alternate_land() == null || leasetechnicalreports.getBreaches_agreement() == null ||
					leasetechnicalreports.getDetails_gov_dues() == null || leasetechnicalreports.getDetails_gov_dues_area() == null || leasetechnicalreports.getForest_potentiality_benefits() == null ||
					leasetechnicalreports.getDetails_prospecting_license() == null || leasetechnicalreports.getDetails_existing_applied_granted() == null ||
					leasetechnicalreports.getDetails_gov_dues_interest() == null)
				return i = 5;

			else if (leasetechnicalreports.getRecommendation_of_the_area_partial() != null && leasetechnicalreports.getRecommendation_of_the_area_total() != null &&
					leasetechnicalreports.getFallsUnder22() != null && leasetechnicalreports.getFallsUnder22() != null &&
					!leasetechnicalreports.getFallsUnder22().equals("22D(A)") && leasetechnicalreports.getRejection_reajons() != null)
				return i = 6;

			else
				return i = 6;

		}
		else
		{
			// Non-major leases: an empty thickness, or a non-null old-workings or
			// geological-nature value, returns 2. Otherwise the method falls through to 1. For
			// example, non-empty thickness with both other fields null gives 1.
			if ((leasetechnicalreports.getThickness_deposits().isEmpty()))
				return i = 2;

			else if ((leasetechnicalreports.getOld_workings() != null))
				return i = 2;

			else if ((leasetechnicalreports.getGeological_nature() != null))
				return i = 2;
		}

		return i;
	}
	
	/**
	 * Shows a non-cancellable-by-touch progress dialog and builds the upload task with a listener
	 * that handles every outcome. For drafts it attaches the converted creation date, then starts
	 * the task. On Honeycomb and later, executeOnExecutor with THREAD_POOL_EXECUTOR lets it run
	 * alongside other AsyncTasks instead of waiting in the default serial queue.
	 */
	private void submitCreateApplication()
	{
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(getString(R.string.process_leasetechnicalinspectionformsubmit));

        if(leasetechnicalreports != null)
		{
            pd.show();
            createLeaseTechnicalReports = new CreateLeaseTechnicalReports(this,
					new NetworkTask.NetworkTaskListener() {

						@Override
						public void OnTaskCompleted(boolean success,
                                                    boolean cancelled) {

                            // The progress dialog is dismissed first, whatever the outcome,
                            // including cancellation and a missing result.
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }

                            if (cancelled)
                                return;

                            LeasetechnicalreportsResult result = createLeaseTechnicalReports
                                    .getResult();

                            // A null result ends the callback silently, with no dialog.
                            if (result == null)
                                return;

                            // On success the local photo files and the stored draft row are
                            // removed, so the report no longer appears among the drafts. An
                            // SQLException during deletion is only printed, and the success dialog
                            // is still shown.
                            if (success) {

                                FlurryAgent
                                        .logEvent("Spot Inspection - Report Submitted");

                                try
                                {

                                    // delete local image files
                                    if (leasetechnicalreports
                                            .getDraft_photo_area_url() != null) {
                                        File areaPhoto = new File(
                                                leasetechnicalreports
                                                        .getDraft_photo_area_url());

                                        if (areaPhoto.exists()) {
                                            areaPhoto.delete();
                                        }
                                    }

                                    if (leasetechnicalreports
                                            .getDraft_photo_solvency_certificate_url() != null) {
                                        File solvencyPhoto = new File(
                                                leasetechnicalreports
                                                        .getDraft_photo_solvency_certificate_url());

                                        if (solvencyPhoto.exists()) {
                                            solvencyPhoto.delete();
                                        }
                                    }
                                    // delete leasetechnicalreports from DB
                                    UMApp.getApp()
                                            .getDbHelper()
                                            .deleteById(
                                                    Leasetechnicalreports.class,
                                                    leasetechnicalreports.getId());

                                } catch (SQLException e1) {
                                    e1.printStackTrace();
                                }

                                final AlertDialog alert = new AlertDialog(CreateSpotInspectionForm.this);
                                alert.setTitle(getString(R.string.app_name));
                                // The success dialog shows the server's own message from the
                                // result.
                                alert.setMessage(result.getMessage());
                                alert.setOkButtonListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alert.dismiss();

                                        if (isFromDraft == false)
                                        {

                                            Intent i = new Intent(CreateSpotInspectionForm.this, SpotInspectionMenuActivity.class);
                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(i);
                                        }
                                        finish();
                                    }
                                });
                                alert.show();



                            }
                            else if (result != null
                                    && result.getError() != null
                                    && result.getError().getCode() == 104) {
                                String url = result.getError().getMessage();

                                if (!url.startsWith("http://")
                                        && !url.startsWith("https://"))
                                    url = "http://" + url;

                                Intent webIntent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(url));
                                startActivity(webIntent);
                            } else if (result != null
                                    && result.getError() != null
                                    && result.getError().getCode() == 302) {
                                if (isFinishing())
                                    return;

                                AlertDialog dlg = new AlertDialog(
                                        CreateSpotInspectionForm.this);

                                dlg.setMessage(result.getError().getMessage());
                                dlg.setTitle(getString(R.string.app_name));
                                dlg.setOkButtonListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        UMApp.getApp().getPrefs()
                                                .setLogged(false);
                                        Intent i = new Intent(CreateSpotInspectionForm.this,
                                                StartActivity.class);
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(i);
                                        finish();
                                    }
                                });
                                dlg.show();
                            } else if (result != null
                                    && result.getError() != null
                                    && result.getError().getMessage() != null) {
                                if (isFinishing())
                                    return;

                                AlertDialog dlg = new AlertDialog(
                                        CreateSpotInspectionForm.this);

                                dlg.setMessage(result.getError().getMessage());
                                dlg.setTitle(getString(R.string.app_name));
                                dlg.show();
                            } else {
                                if (isFinishing())
                                    return;

                                AlertDialog dlg = new AlertDialog(
                                        CreateSpotInspectionForm.this);

                                dlg.setTitle(getString(R.string.app_name));
                                dlg.setMessage(R.string.error_create_report);
                                dlg.show();
                            }
                        }
                    });

			// Only drafts with a non-empty created_at get an explicit date, converted to UTC. A
			// ParseException is printed and the upload proceeds without calling setDate.
			if (isFromDraft && leasetechnicalreports.getCreated_at() != null && !leasetechnicalreports.getCreated_at().isEmpty())
			{
				try {
					createLeaseTechnicalReports.setDate(geUTCFormattedDate(leasetechnicalreports.getCreated_at()));
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}
			// The record must be set after the date step and before execute, since the task is
			// started right below.
			createLeaseTechnicalReports.setLeasetechnicalreports(leasetechnicalreports);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				createLeaseTechnicalReports.execute();
			else
				createLeaseTechnicalReports
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		}
		else
			pd.dismiss();
				
		
		
	}

    /**
     * Only the form of the page showing when the activity pauses is flagged with
     * setFromHomeBtnPress(true). This happens before super.onPause.
     */
    @Override
    protected void onPause() {

        switch (pager.getCurrentItem()) {
            case 0:
                createSpotInspectionform1.setFromHomeBtnPress(true);
                break;

            case 1:
                createSpotInspectionform2.setFromHomeBtnPress(true);

                break;

            case 2:
                createSpotInspectionform3.setFromHomeBtnPress(true);

                break;

            case 3:
                createSpotInspectionform4.setFromHomeBtnPress(true);

                break;

            case 4:
                createSpotInspectionform5.setFromHomeBtnPress(true);

                break;

            case 5:
                createSpotInspectionform6.setFromHomeBtnPress(true);

                break;

        }
        super.onPause();
    }

    /**
     * Leaves without saving, so edits made since the last createOrUpdate are dropped.
     */
    public void onCancelClick(View v)
	{
		finish();
	}

	/**
	 * Builds the six form pages and publishes each instance to the activity's static fields as it
	 * is created or restored.
	 */
	public static class SpotInspectionPageAdapter extends FragmentPagerAdapter
	{
		/**
		 * The count of six must match the six static form fields, the cases in getItem and
		 * instantiateItem, and the switch statements in onPrevClick, onNextClick, onSaveClick and
		 * onPause. It must also match the six header circles.
		 */
		private static int NUM_ITEMS = 6;
		/**
		 * Set once from initControls and given to every fragment built in getItem. It is not
		 * updated when the activity later replaces its own record with a form's copy.
		 */
		private Leasetechnicalreports leasetechnicalreports;

		public SpotInspectionPageAdapter(FragmentManager fragmentManager)
		{
			super(fragmentManager);
		}
		
		public Leasetechnicalreports getLeasetechnicalreports()
		{
			return leasetechnicalreports;
		}

		public void setLeasetechnicalreports(
				Leasetechnicalreports leasetechnicalreports)
		{
			this.leasetechnicalreports = leasetechnicalreports;
		}

		@Override
		public int getCount()
		{
			return NUM_ITEMS;
		}

		/**
		 * FragmentPagerAdapter calls this only when the FragmentManager holds no fragment for the
		 * position. After the activity is recreated, existing fragments are reused without passing
		 * through here. Each call replaces the matching static field with the new instance.
		 */
		@Override
		public Fragment getItem(int position)
		{
			switch (position)
			{
				case 0:
					createSpotInspectionform1 = CreateSpotInspectionform1.newInstance(0,"Page # 1", leasetechnicalreports);
					return createSpotInspectionform1;
					
				case 1:
					createSpotInspectionform2 = CreateSpotInspectionform2.newInstance(1,"Page # 2", leasetechnicalreports);
					return createSpotInspectionform2;
					
				case 2:
					createSpotInspectionform3 = CreateSpotInspectionform3.newInstance(2,"Page # 3", leasetechnicalreports);
					return createSpotInspectionform3;
					
				case 3:
					createSpotInspectionform4 = CreateSpotInspectionform4.newInstance(3,"Page # 4", leasetechnicalreports);
					return createSpotInspectionform4;
					
				case 4:
					createSpotInspectionform5 = CreateSpotInspectionform5.newInstance(4,"Page # 5", leasetechnicalreports);
					return createSpotInspectionform5;
					
				case 5:
					createSpotInspectionform6 = CreateSpotInspectionform6.newInstance(5,"Page # 6", leasetechnicalreports);
					return createSpotInspectionform6;
					
				default:
					return null;
			}
		}

		/**
		 * super.instantiateItem returns either a reused fragment or one from getItem. Recording it
		 * here keeps the static fields pointing at the live fragments even when getItem is skipped
		 * after recreation.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			Object item = super.instantiateItem(container, position);
			switch (position)
			{
				case 0: createSpotInspectionform1 = (CreateSpotInspectionform1) item; break;
				case 1: createSpotInspectionform2 = (CreateSpotInspectionform2) item; break;
				case 2: createSpotInspectionform3 = (CreateSpotInspectionform3) item; break;
				case 3: createSpotInspectionform4 = (CreateSpotInspectionform4) item; break;
				case 4: createSpotInspectionform5 = (CreateSpotInspectionform5) item; break;
				case 5: createSpotInspectionform6 = (CreateSpotInspectionform6) item; break;
			}
			return item;
		}

		/**
		 * Zero-based, so the first page is titled "Page 0", while getItem passes "Page # 1" to
		 * that same fragment's newInstance.
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			return "Page " + position;
		}
		
	}

}
