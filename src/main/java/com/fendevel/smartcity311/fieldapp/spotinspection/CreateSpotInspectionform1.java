/*
 * Shows the first page of a spot-inspection form and keeps it in step with one
 * Leasetechnicalreports object passed in through the fragment arguments. onCreate reads that
 * object, onCreateView binds the views, and then fillSpinners and initControls fill the form from
 * any saved values. Picking a lease application and capturing the area photo each start a separate
 * activity, and onActivityResult writes what comes back into the report and the views. The host
 * calls onSubmitClick and then reads isOnSubmitSuccess. Before a pause, the host can set
 * fromHomeBtnPress so that onPause saves the filled fields as a draft.
 */
package com.fendevel.smartcity311.fieldapp.spotinspection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.CamActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.LocationDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.model.Leasetechnicalreports;
import com.fendevel.smartcity311.network.result.InnerImage;
import com.fendevel.smartcity311.network.result.Spotapplication;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.utils.LocationMgr;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CreateSpotInspectionform1 extends Fragment implements View.OnClickListener {
    private int page;
    private String title;
    /**
     * The one model that every step here reads and writes; initControls dereferences it, so it
     * must be set before onCreateView runs.
     */
    private Leasetechnicalreports leasetechnicalreport;
    private EditText editAccesibilityArea;

    private TextView tvTopographySpinner;

    private LinearLayout llLeaseType,llMinorContainer,llSurvayNoContainer,llLeaseContainer;

    private YesNoDialog noLocationDlg;

    private TextView tvAreaPhoto;

    private TextView tvAccesibilityArea;

    private TextView tvSolvencyCertificate;

    private ScrollView scrollview;

    /**
     * Position 0 is a placeholder that submit rejects; a spinner position maps straight to an
     * index here, and the label at that index is what gets stored in the report.
     */
    private String[] mineType = { "Select Type", "Minor", "Major" };
    private TextView tfLeaseType,tfSurvayNo;

    /**
     * Local path of the captured area photo; null or empty means no photo, which onSubmitClick
     * rejects, and the remove button resets it to "".
     */
    private String boardPhotoImagePath;

    private TextView tvLeaseIdError,tvBoardPicError,tvLeaseId;

    private  LinearLayout llLeaseIdContainer,llBoardItem,llBoardPhotosContainer;

    /**
     * Request codes keep the results of the activities started here apart in onActivityResult.
     */
    private final  int RC_GET_PHOTO = 87;

    private  Spinner spLeaseType,Topographyspinner;

    private final  int RC_GET_SOLVENCY_PHOTO = 88;

    private final  int RC_GET_LEASE_APPLICATION = 89;

    /**
     * Outcome of the last onSubmitClick: false after the first failed check, true only when every
     * check passes.
     */
    private boolean onSubmitSuccess;

    private boolean  checkForEmpty=true;
    /**
     * Set by the host through its setter; it counts for one pause only, because onPause always
     * resets it to false.
     */
    private boolean  fromHomeBtnPress=false;
    /**
     * True while an activity started from this fragment is open, so the pause caused by that
     * activity covering this one does not save a draft; onActivityResult clears it.
     */
    private boolean  startActivityForResult=false;

    public CreateSpotInspectionform1() {

    }

    /**
     * Values go into the arguments Bundle so they survive the fragment being recreated; the report
     * must be Serializable, and the keys must match those read in onCreate.
     */
    public static CreateSpotInspectionform1 newInstance(int page, String title, Leasetechnicalreports leasetechnicalreport) {
        CreateSpotInspectionform1 fragment = new CreateSpotInspectionform1();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        args.putSerializable("data", leasetechnicalreport);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults and the report stays null.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            page = getArguments().getInt("someInt", 0);
            title = getArguments().getString("someTitle");
            leasetechnicalreport = (Leasetechnicalreports) bundle.getSerializable("data");
        }
    }

    /**
     * Uses the same placeholder-at-0 convention as mineType; the stored value is the label itself,
     * so a saved draft is restored only if its text matches one of these entries exactly.
     */
    String[] topography = {"Select Topography","Hilly", "Undulating", "Rugged", "Plain",};


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to its
        // container.
        View view = inflater.inflate(R.layout.activity_createspot_inspection1, container, false);

        editAccesibilityArea=(EditText)view.findViewById(R.id.editAccesibilityArea);

        tvTopographySpinner=(TextView)view.findViewById(R.id.tvTopographySpinner);

        tvAreaPhoto=(TextView)view.findViewById(R.id.tvAreaPhoto);
        scrollview=(ScrollView)view.findViewById(R.id.scrollview);

        Topographyspinner=(Spinner)view.findViewById(R.id.Topographyspinner);

        tvBoardPicError=(TextView)view.findViewById(R.id.tvBoardPicError);

        tvLeaseId=(TextView)view.findViewById(R.id.tvLeaseId);
        tvLeaseIdError=(TextView)view.findViewById(R.id.tvLeaseIdError);

        llBoardItem=(LinearLayout)view.findViewById(R.id.llBoardItem);
        llBoardPhotosContainer=(LinearLayout)view.findViewById(R.id.llBoardPhotosContainer);

        llLeaseIdContainer=(LinearLayout)view.findViewById(R.id.llLeaseIdContainer);

        spLeaseType=(Spinner)view.findViewById(R.id.spLeaseType);

        tfLeaseType=(TextView)view.findViewById(R.id.tfLeaseType);

        llLeaseType=(LinearLayout)view.findViewById(R.id.llLeaseType);

        llMinorContainer=(LinearLayout)view.findViewById(R.id.llMinorContainer);
        tvAccesibilityArea=(TextView)view.findViewById(R.id.tvAccesibilityArea);

        llSurvayNoContainer=(LinearLayout)view.findViewById(R.id.llSurvayNoContainer);

        llLeaseContainer=(LinearLayout)view.findViewById(R.id.llLeaseContainer);

        tfSurvayNo=(TextView)view.findViewById(R.id.tfSurvayNo);

        // fillSpinners must run first, because initControls calls setSelection and that only works
        // once the spinners have adapters.
        fillSpinners();  // Filling Spinners With Data
        initControls();
        return  view;
    }


    private void fillSpinners() {       // Filling Spinners Method

        List<String> topographyTypes = new ArrayList<String>();    // To Fill Topography Spinner
        for (int typeIndex = 0; typeIndex < topography.length; typeIndex++) {
            topographyTypes.add(topography[typeIndex]);
        }
        // Each label is drawn into R.id.tv_item, which is the view the selection listeners below
        // look up and cast to TypefaceTextView.
        ArrayAdapter<String> selectCodeAdapter = new ArrayAdapter<String>(
                getActivity(),
                R.layout.item_spinner_dropdown, R.id.tv_item, topographyTypes);
        selectCodeAdapter
                .setDropDownViewResource(R.layout.item_spinner);
        Topographyspinner.setAdapter(selectCodeAdapter);


        List<String> mineTypes = new ArrayList<String>();    // To Fill Lease Type Spinner
        for (int typeIndex = 0; typeIndex < mineType.length; typeIndex++) {
            mineTypes.add(mineType[typeIndex]);
        }
        ArrayAdapter<String> selectCodeAdapter2 = new ArrayAdapter<String>(
                getActivity(),
                R.layout.item_spinner_dropdown, R.id.tv_item, mineTypes);
        selectCodeAdapter2
                .setDropDownViewResource(R.layout.item_spinner);
        spLeaseType.setAdapter(selectCodeAdapter2);


        spLeaseType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {   // For Selecting The Spinner


            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long idItem) {
                // Position 1 is "Minor", so only that choice shows the minor-lease section; the
                // placeholder and "Major" both hide it.
                if (position == 1) {
                    llMinorContainer.setVisibility(View.VISIBLE);
                }
                else {
                    llMinorContainer.setVisibility(View.GONE);
                }
                // The selected row view can be null, so the color change is skipped then;
                // otherwise the placeholder shows in black and a real choice in blue_text.
                if (arg1 != null) {
                    TypefaceTextView textView = (TypefaceTextView) arg1.findViewById(R.id.tv_item);
                    if (position == 0) {
                        textView.setTextColor(Color.parseColor("#000000"));
                    } else {
                        textView.setTextColor(getResources().getColor(R.color.blue_text));
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });


        // Gives the topography spinner the same black and blue coloring; this choice shows or
        // hides no section.
        Topographyspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {   // For Selecting The Spinner
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long idItem) {
                if (arg1 != null) {
                    TypefaceTextView textView = (TypefaceTextView) arg1.findViewById(R.id.tv_item);
                    if (position == 0) {
                        textView.setTextColor(Color.parseColor("#000000"));
                    } else {
                        textView.setTextColor(getResources().getColor(R.color.blue_text));
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });



    }

    /**
     * Wires the two clickable tiles and copies any values already in the report, such as a resumed
     * draft, back into the views.
     */
    private void initControls() {
        llBoardItem.setOnClickListener(this);
        llLeaseIdContainer.setOnClickListener(this);


        // A saved draft photo is shown as a thumbnail and the capture tile is hidden, so the page
        // holds at most one area photo.
        if(!leasetechnicalreport.getDraft_photo_area_url().isEmpty())
        {
            addItem(llBoardPhotosContainer,leasetechnicalreport.getDraft_photo_area_url(), 1);
            llBoardItem.setVisibility(View.GONE);
        }


        if(!leasetechnicalreport.getTopography_of_area().isEmpty())
        {
            // Finds the saved label's index by linear search; if nothing matches, the spinner
            // stays on the placeholder and submit will ask for a choice again.
            for(int i=0;i<topography.length;i++)
            {
                if(topography[i].equals(leasetechnicalreport.getTopography_of_area()))
                {
                    Topographyspinner.setSelection(i);
                    break;
                }
            }
        }
        if(!leasetechnicalreport.getLease_type().isEmpty())
        {
            for(int i=0;i<mineType.length;i++)
            {
                if(mineType[i].equals(leasetechnicalreport.getLease_type()))
                {
                    spLeaseType.setSelection(i);
                    break;
                }
            }
        }


        // Seeding the path from the draft lets submit validation pass without capturing the photo
        // again.
        if (leasetechnicalreport.getDraft_photo_area_url() != null) {
            boardPhotoImagePath=leasetechnicalreport.getDraft_photo_area_url();
        }


        if (leasetechnicalreport.getApplication_name() != null) {
            if(!leasetechnicalreport.getApplication_name().isEmpty())
                tvLeaseId.setText("Lease Applicant Name:  "+leasetechnicalreport.getApplication_name());

        }

        if (!leasetechnicalreport.getAccess_to_area().isEmpty()) {
            editAccesibilityArea.setText(leasetechnicalreport.getAccess_to_area());
        }


        if (leasetechnicalreport.getSurvayNo() != null) {
            if(!leasetechnicalreport.getSurvayNo().isEmpty())
                tfSurvayNo.setText("Survey #:"+leasetechnicalreport.getSurvayNo());

        }


        // The lease-application picker needs the network, so its section is hidden while offline;
        // onSubmitClick checks this again.
        if(!EnvironmentUtils.isNetworkConnected())
        {
            llLeaseContainer.setVisibility(View.GONE);
        }
        else
        {
            llLeaseContainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, which colors that label
     * red, scrolls to it and leaves onSubmitSuccess false. The order is lease application, area
     * photo, lease type, then topography. Lease type and access text are written into the report
     * before the topography check, so a failed topography check still leaves them updated.
     */
    public void onSubmitClick(View v) {

        if(!EnvironmentUtils.isNetworkConnected())
        {
            llLeaseContainer.setVisibility(View.GONE);
        }
        else
        {
            llLeaseContainer.setVisibility(View.VISIBLE);
        }

        AlertDialog alert = new AlertDialog(getActivity());

            // A missing application id fails only while online; offline the form may go ahead
            // without one.
            if (leasetechnicalreport!=null && (leasetechnicalreport.getApplication_id() == null || leasetechnicalreport.getApplication_id().isEmpty()) && EnvironmentUtils.isNetworkConnected()) {
                tvLeaseId.setTextColor(getResources().getColor(R.color.delete_color));
                scrollview.scrollTo((int) tvLeaseId.getX(), (int) tvLeaseId.getY());
                alert.setMessage("You need to select lease application!");
                alert.show();
                onSubmitSuccess=false;
                return;
            }

            if (boardPhotoImagePath==null || boardPhotoImagePath.isEmpty()) {
                tvAreaPhoto.setTextColor(getResources().getColor(R.color.delete_color));
                scrollview.scrollTo((int) tvAreaPhoto.getX(), (int) tvAreaPhoto.getY());
                alert.setMessage("You need to capture area photo.");
                alert.show();
                onSubmitSuccess=false;
                return;
            }



        // Unlike the other checks, this failure shows no alert, only the red label and the scroll.
        // The label's Y is relative to its parent, so the parent's top is added to reach a scroll
        // offset.
        if (spLeaseType.getSelectedItemPosition() == 0)
        {
            tfLeaseType.setTextColor(UMApp.getApp().getResources().getColor(R.color.delete_color));
            scrollview.scrollTo((int) tfLeaseType.getX(), (int) (llLeaseType.getTop()+tfLeaseType.getY() ));
            onSubmitSuccess=false;
            return;
        }
        else
        {
            tfLeaseType.setTextColor(UMApp.getApp().getResources().getColor(R.color.black));
            leasetechnicalreport.setLease_type(mineType[spLeaseType.getSelectedItemPosition()]);
            leasetechnicalreport.setAccess_to_area(editAccesibilityArea.getText().toString());
        }


        if (Topographyspinner.getSelectedItemPosition() == 0)
        {
            alert.setMessage("You need to select Topography!");
            alert.show();
            onSubmitSuccess=false;
            return;
        }
        else
        {
            leasetechnicalreport.setTopography_of_area(topography[Topographyspinner.getSelectedItemPosition()]);
        }

            // Reached only after all four checks pass.
            onSubmitSuccess=true;

    }

    /**
     * The photo tile goes to LocationDialog unless GPS is available and the mock-location setting
     * reads "0"; otherwise it opens CamActivity and asks it for the photo's location. The lease
     * tile goes to the application picker.
     */
    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.llBoardItem) {
            startActivityForResult = true;
            // The setting string is compared with "0"; any other value, null included, sends the
            // user to the location dialog first.
            if (!LocationMgr.getInstance().isGpsServicesAvailable() || !(0 + "").equals(Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION)))
            {                               //Condition Check for Location Service And Mock Location
                startActivityForResult(new Intent(getActivity(), LocationDialog.class), RC_BOARDITEMCLICK);

            }
            else {
                Intent intent = new Intent(getActivity(), CamActivity.class);
                intent.putExtra("type", "getImage");
                intent.putExtra(CamActivity.EXTRA_ISMINEGUARD_ROADCHECKING, true);
                intent.putExtra(CamActivity.EXTRA_REQUIRE_LOCATION, true);
                startActivityForResult(intent, RC_GET_PHOTO);
                startActivityForResult = true;
            }


        }
        else if (v.getId() == R.id.llLeaseIdContainer) {
            onLeaseSelectClick(v);
        }
    }

    public int RC_GPS=40;       //Request Code
    private  int RC_BOARDITEMCLICK=99;   //Request Code for the location dialog

    /**
     * Clears the pending-activity flag first. An OK from the location dialog starts the camera at
     * once and sets the flag again; the later branches do not match RC_BOARDITEMCLICK, so they
     * change nothing. A cancel ends here, and a result without data is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        startActivityForResult=false;
        if (requestCode == RC_BOARDITEMCLICK && resultCode == Activity.RESULT_OK) //Came from Location Dialog  For Gps Enable
        {
            Intent intent=new Intent(getActivity(), CamActivity.class);
            intent.putExtra("type", "getImage");
            intent.putExtra(CamActivity.EXTRA_ISMINEGUARD_ROADCHECKING, true);
            intent.putExtra(CamActivity.EXTRA_REQUIRE_LOCATION,true);
            startActivityForResult(intent, RC_GET_PHOTO);
            startActivityForResult=true;
        }
        else if (requestCode == RC_BOARDITEMCLICK && resultCode == Activity.RESULT_CANCELED){       //Location Dialog was cancelled
            return;
        }

        if (data == null) {     //Check For Null data
            return;
        }

        // A "data" extra carries the chosen Spotapplication, whose id, applicant name and survey
        // number go into both the report and the labels. A true "unselected" extra clears all
        // three and hides the survey row.
        if (requestCode == RC_GET_LEASE_APPLICATION) {              //Result of the Lease Application selection
            if (data.getExtras().containsKey("data"))
            {
                Spotapplication model = (Spotapplication) data.getExtras().getSerializable(
                        "data");
                leasetechnicalreport.setApplication_id(model.get_id());
                tvLeaseId.setText("Lease Applicant Name: "+model.getName_of_applicant());
                tvLeaseId.setTextColor(getResources().getColor(R.color.black));
                leasetechnicalreport.setApplication_name(model.getName_of_applicant());
                tfSurvayNo.setText("Survey #:"+model.getSurvey_number());
                leasetechnicalreport.setSurvayNo(model.getSurvey_number());
                llSurvayNoContainer.setVisibility(View.VISIBLE);

            }
            else if (data.getExtras().containsKey("unselected") && data.getExtras().getBoolean("unselected")) {
                leasetechnicalreport.setApplication_id(null);
                leasetechnicalreport.setApplication_name(null);
                leasetechnicalreport.setSurvayNo(null);
                tvLeaseId.setText("Lease Applicant Name: ");
                tfSurvayNo.setText("Survey #:");
                llSurvayNoContainer.setVisibility(View.GONE);

            }
        }

        // The path from "extra.path" is kept even without a location, which lets the submit photo
        // check pass. The report's coordinates and photo fields, and the thumbnail, change only
        // when a "location" extra is present.
        if (requestCode == RC_GET_PHOTO) {      //Result of the Area Photo capture
            if (data.getExtras().containsKey("extra.path")) {
                boardPhotoImagePath = data.getExtras().getString("extra.path");
            }

            if (data.getExtras().containsKey("location")) {
                Location location = data.getExtras().getParcelable("location");
                leasetechnicalreport.setLatitude(location.getLatitude());
                leasetechnicalreport.setLongitude(location.getLongitude());
                // The report holds the photo twice: as an InnerImage whose original is the local
                // path, and as the plain draft path that initControls restores.
                InnerImage innerImage=new InnerImage();
                innerImage.setOriginal(boardPhotoImagePath);

                leasetechnicalreport.setPhoto_area_url(innerImage);
                leasetechnicalreport.setDraft_photo_area_url(boardPhotoImagePath);
                addItem(llBoardPhotosContainer,boardPhotoImagePath, 1);
                llBoardItem.setVisibility(View.GONE);
            }

            tvAreaPhoto.setTextColor(getResources().getColor(R.color.black));
        }

    }

    /* Method for Adding And Removal of item inside the given container
    * imageUrl : image shown in the imageview
    * id : tag of the added item
    * */
    private void addItem(LinearLayout containerId, String imageUrl, int id) {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.item_lease_picture, null);

        {
            final LinearLayout llCancleImage = (LinearLayout) layout.findViewById(R.id.llCancleImage);
            // This tag is only provisional; scanIndex overwrites it after the insert. Example:
            // with one child the tag is "0", and after insertion at index 1 it becomes "1".
            llCancleImage.setTag("" + (containerId.getChildCount() - 1));
            llCancleImage.setVisibility(View.VISIBLE);
            layout.setTag(id);

            llCancleImage.setOnClickListener(new View.OnClickListener() {   // To Cancle the photo

                @Override
                public void onClick(View v) {
                    // Climbs four parents from the remove button to reach the container, so this
                    // depends on how deeply the button sits inside item_lease_picture.
                    LinearLayout containerId = (LinearLayout) v.getParent()
                            .getParent().getParent().getParent();
                    // The tag holds the item's current child index, which scanIndex keeps up to
                    // date after every add and remove.
                    int index = Integer.parseInt(v.getTag().toString());

                    // Removing the area photo resets the path and the report's photo fields,
                    // deletes the draft image file if it exists, and shows the capture tile again
                    // so a new photo can be taken.
                    if (containerId.getId() == R.id.llBoardPhotosContainer) {
                        boardPhotoImagePath = "";
                        leasetechnicalreport.setPhoto_area_url(null);
                        File file=new File(leasetechnicalreport.getDraft_photo_area_url());
                        if(file.exists()){
                            file.delete();
                        }
                        leasetechnicalreport.setDraft_photo_area_url("");
                        llBoardItem.setVisibility(View.VISIBLE);
                    }
                    // Renumbers after removal so the items that shift down keep tags matching
                    // their new positions.
                    containerId.removeViewAt(index);
                    scanIndex(containerId);
                }
            });

            ImageView ivDocumentPic = (ImageView) layout.findViewById(R.id.ivDocumentPic);
            if (imageUrl != null) {
                ivDocumentPic.setImageURI(Uri.parse(imageUrl));
                ivDocumentPic.setTag(imageUrl);
            }


            ivDocumentPic.setTag(imageUrl);
            LinearLayout llAddImage = (LinearLayout) layout.findViewById(R.id.llAddImage);
            llAddImage.setVisibility(View.GONE);
            // Index 1 needs the container to already hold at least one child; ViewGroup throws if
            // the index is past the child count.
            containerId.addView(layout, 1);
            scanIndex(containerId);
        }
    }

    /**
     * Sets each item's remove-button tag to its child index, starting at 1. Example: removing
     * index 1 from [first child, A, B] moves B to index 1, and its tag becomes "1".
     */
    void scanIndex(LinearLayout containerId) {
        //Items start at index 1, the first child is skipped
        for (int k = 1; k < containerId.getChildCount(); k++) {
            LinearLayout llCancleImage = (LinearLayout) containerId.getChildAt(k).findViewById(
                    R.id.llCancleImage);
            llCancleImage.setTag("" + k);
        }
    }

    /* To Click the Select Lease Application and Moving to ViewSpotApplications Class */

    public void onLeaseSelectClick(View view) {
        if (noInternet())
            return;

        Intent intent = new Intent(getActivity(), ViewSpotApplications.class);
        intent.putExtra("title", "Select Lease Application");
        intent.putExtra("type", "lookup");
        intent.putExtra("forSelection", true);
        intent.putExtra("createOptionEnabled", true);
        startActivityForResult(intent, RC_GET_LEASE_APPLICATION);
        startActivityForResult=true;
    }

    /**
     * The host reads this after calling onSubmitClick to decide whether it may leave this page.
     */
    public boolean isOnSubmitSuccess() {
        return onSubmitSuccess;
    }

    public void setOnSubmitSuccess(boolean onSubmitSuccess) {
        this.onSubmitSuccess = onSubmitSuccess;
    }

    public Leasetechnicalreports getLeasetechnicalreport() {
        return leasetechnicalreport;
    }

    public void setLeasetechnicalreport(Leasetechnicalreports leasetechnicalreport) {
        this.leasetechnicalreport = leasetechnicalreport;
    }

    protected boolean noInternet() {
        return CheckupUtils.noInternet(getActivity());
    }


    public boolean isCheckForEmpty() {
        return checkForEmpty;
    }

    public void setCheckForEmpty(boolean checkForEmpty) {
        this.checkForEmpty = checkForEmpty;
    }


    /**
     * Saves a draft only when the host has flagged a home-button exit and no child activity is
     * pending. Even then it saves only if at least one field on this page has a value. A saved
     * draft is marked with form number 1 and the current date. A database failure is reported with
     * a toast, and the flag is reset in every case.
     */
    @Override
    public void onPause() {

        if(fromHomeBtnPress  && !startActivityForResult) {
            try {
                boolean isContinue=false;

                if (spLeaseType.getSelectedItemPosition() != 0) {                 //Code for saving data in draft by if spinner selction is not 0
                    leasetechnicalreport.setLease_type(mineType[spLeaseType.getSelectedItemPosition()]);
                    isContinue=true;
                }

                // Whitespace-only text counts as empty, but when text is present the untrimmed
                // value is what gets stored.
                if(editAccesibilityArea.getText().toString().trim().length() > 0){
                    leasetechnicalreport.setAccess_to_area(editAccesibilityArea.getText().toString());
                    isContinue=true;
                }

                if (Topographyspinner.getSelectedItemPosition() != 0) {                 //Code for saving data in draft by if spinner selction is not 0
                    leasetechnicalreport.setTopography_of_area(topography[Topographyspinner.getSelectedItemPosition()]);
                    isContinue=true;
                }


                if (isContinue){
                    leasetechnicalreport.setLastIncompleteFormNo(1);    // By seting lastIncompleteFormno = 1 it means first form is saved in Draft
                    leasetechnicalreport.setCreated_at(getCurrentDate());
                    // createOrUpdate writes the whole report, so photo and lease-application
                    // fields set earlier are saved along with this page's fields.
                    UMApp.getApp().getDbHelper().createOrUpdate(leasetechnicalreport);
                    Toast.makeText(getActivity(), "Saved In Draft", Toast.LENGTH_LONG).show();
                }

            } catch (SQLException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "Draft could not be saved", Toast.LENGTH_LONG).show();
            }
        }

        this.fromHomeBtnPress=false;
        super.onPause();
    }

    /**
     * Formats the current time through UMApp's standard date helper; this becomes the draft's
     * creation date.
     */
    public String getCurrentDate() {
        Calendar c = Calendar.getInstance();
        Date formattedDate = c.getTime();
        return UMApp.getApp().getStandardDate(formattedDate, false);
    }

    public boolean isFromHomeBtnPress() {
        return fromHomeBtnPress;
    }

    /**
     * The host must call this just before the pause it wants saved, because onPause resets the
     * flag every time.
     */
    public void setFromHomeBtnPress(boolean fromHomeBtnPress) {
        this.fromHomeBtnPress = fromHomeBtnPress;
    }

}
