/*
 * Submits a field report, optionally with a video file, to the web service and keeps the
 * SimpleResult. The constructor fixes the location, the category and sub-category, the geocoder
 * results, the address, the RoadCheckingForm and the device details. Setters add the video-post
 * flag, a date and a work-order path. doInBackground takes three positional strings (video path,
 * video duration and report description), turns a non-null path into a File and passes everything
 * to one createReport call.
 */
package com.fendevel.smartcity311.fieldapp.tasks;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.model.RoadCheckingForm;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.Geocoder;
import com.fendevel.smartcity311.network.result.SimpleResult;
import com.fendevel.smartcity311.tasks.NetworkTask;

import java.io.File;

public class CreateReportTask extends NetworkTask {

	private SimpleResult result;
	private LatLng location;
	private int category;
	private int subCategory;
	private Geocoder.GeocoderResults geoResults;
	private String address;
	private RoadCheckingForm roadCheckingForm;
	private boolean isVideoPost = false;
	private String appVersion;
	private String OSVersion;
	private String devicemModel;
	private String date;
	private String mannualAddress;
	private String selfiePath;
	private String workOrderPath;

	/*
	 * Constructor of the class to set data
	 */
	public CreateReportTask(Context context, 
			NetworkTaskListener networkTaskListener, 
			LatLng location, 
			int category, 
			int subCategory,
			Geocoder.GeocoderResults geoResults,
			String address,
			RoadCheckingForm roadCheckingForm,
			String appVersion,
			String OSVersion,
			String devicemModel){

		super(context,context.getResources().getString(R.string.msg_please_wait),networkTaskListener);
		this.location = location;
		this.category = category;
		this.subCategory = subCategory;
		this.geoResults = geoResults;
		this.address = address;
		this.roadCheckingForm = roadCheckingForm;
		this.appVersion = appVersion;
		this.OSVersion = OSVersion;
		this.devicemModel = devicemModel;
	}

	@Override
	protected Boolean doInBackground(String... arg0) {
		// Stays null when no video path is given, so createReport then receives a null File.
		File file = null;

		// The arguments must hold at least three entries, any of which may be null. With fewer, an
		// ArrayIndexOutOfBoundsException is thrown here, before the try, so neither catch handles
		// it.
		String videoCompressedUrl = arg0[0];
		String vidDuration = arg0[1];
		String reportIDdescription = arg0[2];

		try{
			if (videoCompressedUrl != null) {
				file = new File(videoCompressedUrl);
			}

			WebService webService = new WebService();

			// The path string goes both as a File and as the raw videoCompressedUrl argument; date
			// and workOrderPath are null unless their setters ran first.
			result = webService.createReport(file,  vidDuration, reportIDdescription, category, subCategory, location,	geoResults, address, roadCheckingForm,isVideoPost,appVersion,OSVersion,devicemModel,date, videoCompressedUrl, workOrderPath);

			// Checks for a null reply explicitly and returns false instead of dereferencing it.
			return result == null ? false : result.isSuccess();
		}catch (NetworkException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return false;
	}

	public SimpleResult getResult() {
		return result;
	}

	public boolean isVideoPost() {
		return isVideoPost;
	}

	public void setVideoPost(boolean isVideoPost) {
		this.isVideoPost = isVideoPost;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMannualAddress() {
		return mannualAddress;
	}

	public void setMannualAddress(String mannualAddress) {
		this.mannualAddress = mannualAddress;
	}

	public String getSelfiePath() {
		return selfiePath;
	}

	public void setSelfiePath(String selfiePath) {
		this.selfiePath = selfiePath;
	}

	public void setWorkOrderPath(String workOrderPath) {
		this.workOrderPath = workOrderPath;
	}

}
