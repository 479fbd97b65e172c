/*
 * Lets the user draw over a photo and returns the result as a JPEG. onCreate takes the image path
 * from the "extra.path" extra. initControls decodes that image into the shared Constant.bitmap,
 * sizes the photo view and its container to a square as wide as the screen, and starts straight in
 * draw mode on FingerView. Pen size, color and erase mode are kept partly in fields here and
 * partly in static Constant fields, and each pen change updates both FingerView and the
 * CustomImageView size preview so they match. Save renders the container's whole view tree, photo
 * plus strokes, into a bitmap, writes it to the cache folder and finishes with RESULT_OK.
 */
package com.fendevel.smartcity311.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.utils.Constant;
import com.fendevel.smartcity311.utils.CustomImageView;
import com.fendevel.smartcity311.utils.FingerView;
import com.fendevel.smartcity311.utils.PhotoSortrView;
import com.polites.android.GestureImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectExtra;

import yuku.ambilwarna.AmbilWarnaDialog;

public class EditPicActivity extends RoboActivity implements View.OnClickListener{

	/**
	 * Filled by RoboGuice from the launching intent's extra. onCreate also reads the same key
	 * itself, so the field holds the path whenever that extra is present.
	 */
	@InjectExtra(value = "extra.path")
	private String imagePath;

	private static final int SELECT_PICTURE = 1;
	private static final int CAMERA_REQUEST = 1888; 

	private GestureImageView gestureImageview;
	LinearLayout frame_draw;

	/**
	 * The current custom pen color, kept as the decimal string of an ARGB int. It is parsed back
	 * with Integer.parseInt to set the picker's starting color.
	 */
	String sTextColor = "-16777216";
	boolean isBubbleadded = false;

	Button btn_save,btn_undo;
	FrameLayout frame, container;
	Bitmap screenBitmap = null;
	boolean isHome = true,isApplydone = false,isFinishAdjustmentEnable = false;

	/**
	 * Static and public. They are set in initControls from the default display's size and density.
	 */
	public static int deviceheight, devicewidth;
	public static float scale;

	/*** View's ***/
	Button btn_gallary,btn_camera;
	Context mContext;
	
	/*** Draw Related Variables ***/
	Button btn_draw_color,btn_draw_black,btn_draw_white,btn_draw_eraser;
	String sActiveFrame = "draw";
	boolean isEraser = false;
	
	SeekBar seekBar_draw;
	CustomImageView iv_draw_size;

	FingerView fingerView;
	boolean isContainerwidthAvlbl = false;
	boolean isImageWidthAvlblDraw = false;
	
	/*** Variables for Photo Sorter **/
	PhotoSortrView mPhotoSortrView = null;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_photo);
		mContext = this;
		
		if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("extra.path"))
			imagePath = getIntent().getExtras().getString("extra.path");
		
		initControls();
	}
	
	private void initControls(){
		
		Environment.getExternalStorageDirectory();
		File file = new File(Uri.parse(imagePath).getPath());
		BitmapFactory.Options options = new BitmapFactory.Options();
		Constant.bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

		btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);
		
		btn_undo = (Button) findViewById(R.id.btn_undo);
		btn_undo.setOnClickListener(this);
		btn_undo.setVisibility(View.VISIBLE);

		frame = (FrameLayout) findViewById(R.id.frame);
		container = (FrameLayout) findViewById(R.id.container);

		gestureImageview = (GestureImageView) findViewById(R.id.iv_bgImg);

		getApplicationContext().getSharedPreferences("photo_fusion", 0);


		frame_draw = (LinearLayout) findViewById(R.id.frame_draw);


		fingerView = (FingerView) findViewById(R.id.fingerView);
		fingerView.setVisibility(View.GONE);

		//Draw Related Button
		btn_draw_color=(Button) findViewById(R.id.btn_draw_color);
		btn_draw_color.setBackgroundResource(R.drawable.color_inact);
		btn_draw_color.setOnClickListener(this);

		btn_draw_black=(Button) findViewById(R.id.btn_draw_black);
		btn_draw_black.setBackgroundResource(R.drawable.black_inact);
		btn_draw_black.setOnClickListener(this);

		btn_draw_white=(Button) findViewById(R.id.btn_draw_white);
		btn_draw_white.setBackgroundResource(R.drawable.white);
		btn_draw_white.setOnClickListener(this);

		btn_draw_eraser=(Button) findViewById(R.id.btn_draw_eraser);
		btn_draw_eraser.setOnClickListener(this);

		iv_draw_size = (CustomImageView) findViewById(R.id.btn_draw_size);
		// Views have no measured width during onCreate, so the base pen size is read from the
		// preview's measured width on the first pre-draw where it is positive. The flag then stops
		// later frames from overwriting drawX, which the seek bar uses as its base.
		ViewTreeObserver.OnPreDrawListener mOnPreDrawListener_landmark = new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if(!isImageWidthAvlblDraw){
					Constant.drawscaleimage = iv_draw_size.getMeasuredWidth();
					Constant.drawX = Constant.drawscaleimage; 
					fingerView.setStrokewidth(Constant.drawscaleimage);
					if(Constant.drawscaleimage > 0){
						isImageWidthAvlblDraw = true;   
					}
				}
				return true;
			}
		};

		iv_draw_size.getViewTreeObserver().addOnPreDrawListener(mOnPreDrawListener_landmark);

		seekBar_draw = (SeekBar) findViewById(R.id.seekBar_draw);
		// The range is 0 to 45, starting at 10. drawX and drawscaleimage start at 100 until the
		// pre-draw listener replaces them with the measured preview width.
		seekBar_draw.setMax(45);
		seekBar_draw.setProgress(10);
		Constant.drawX = 100;
		Constant.drawscaleimage = 100;
		fingerView.setStrokewidth(Constant.drawscaleimage);
		seekBar_draw.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				Constant.drawscaleimage = Constant.drawX;
				// The base width is multiplied by progress before dividing by 60. With drawX at
				// 100, progress 30 gives 100*30/60 = 50, plus 10 = 60. Progress 45 gives 75 + 10 =
				// 85, and progress 0 gives the minimum of 10.
				Constant.drawscaleimage = Constant.drawscaleimage * progress/60 + 10;
				fingerView.setStrokewidth(Constant.drawscaleimage);

				if (Constant.drawscaleimage == 0)
					Constant.drawscaleimage = 5;

				iv_draw_size.invalidate();
			}
		});
		
		Constant.scale = getApplicationContext().getResources().getDisplayMetrics().density; // display density factor

		Display display = getWindowManager().getDefaultDisplay();

		// Display.getSize needs API 13, so older devices fall back to the deprecated getWidth and
		// getHeight.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			devicewidth = size.x;
			deviceheight = size.y;
		} else {
			devicewidth = display.getWidth();
			deviceheight = display.getHeight();
		}
		scale = getApplicationContext().getResources().getDisplayMetrics().density;

		frame_draw.setVisibility(View.VISIBLE);

		// The photo view and its container are both made square, screen width on each side. FIT_XY
		// stretches the photo to fill that square whatever its aspect ratio, and the saved image
		// takes the container's size.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(devicewidth, devicewidth);
		gestureImageview.setLayoutParams(params);
		gestureImageview.setScaleType(ImageView.ScaleType.FIT_XY);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(devicewidth, devicewidth);
		container.setLayoutParams(params1);

		ViewTreeObserver vto = container.getViewTreeObserver();
		// The bitmap is set only once the container has a positive width and the decode returned a
		// bitmap. Returning true lets every frame draw, and the flag keeps later frames from
		// setting the bitmap again.
		ViewTreeObserver.OnPreDrawListener OnPreDrawListener_container = new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if(!isContainerwidthAvlbl && container.getWidth() > 0 && Constant.bitmap != null){
					gestureImageview.setImageBitmap(Constant.bitmap);
					isContainerwidthAvlbl = true;
				}
				return true;
			}
		};
		vto.addOnPreDrawListener(OnPreDrawListener_container);

		btn_undo.setVisibility(View.VISIBLE);

		isApplydone = false;
		// From here to the end is the same draw-mode setup as onClick's fallback branch: white
		// pen, eraser off, all three color buttons enabled, drawing on and crop movement off in
		// Constant.
		Constant.isMoveEnable = true;

		isHome = false;

		sActiveFrame = "draw";
		fingerView.setVisibility(View.VISIBLE);
		fingerView.init(container.getWidth(), container.getHeight());
		mPhotoSortrView = null;
		frame_draw.setVisibility(View.VISIBLE);

		Constant.isMoveCropEnable = false;
		Constant.isDrawEnable = true;

		btn_draw_eraser.setBackgroundResource(R.drawable.eraser);
		isEraser = false;
		fingerView.setEraseMode(false);
		iv_draw_size.setColor("-1");
		iv_draw_size.invalidate();
		btn_draw_color.setBackgroundResource(R.drawable.color_inact);
		btn_draw_white.setBackgroundResource(R.drawable.white);
		btn_draw_black.setBackgroundResource(R.drawable.black_inact);
		btn_draw_color.setEnabled(true);
		btn_draw_white.setEnabled(true);
		btn_draw_black.setEnabled(true);
	}


	/**
	 * Renders the container (photo plus drawing) into one ARGB_8888 bitmap, writes it as a JPEG at
	 * quality 100 to a file in the cache folder and returns that file's path. On OutOfMemoryError or
	 * IOException no result is set and the activity stays open.
	 */
	private void createSavedBitmap(String filepath, String name){
		try{
			if(screenBitmap!=null){
				screenBitmap.recycle();
				screenBitmap = null;
			}
			// Any earlier render is recycled first, so two full-size ARGB bitmaps are not held at
			// once. Drawing the container paints the photo together with the finger strokes
			// layered inside it.
			screenBitmap = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(screenBitmap);
			container.draw(c);

			Intent returnIntent = new Intent();
			// The incoming extras are sent back with extra.fromEdit set to true, so the caller
			// receives its own extras plus the edited image's path.
			Bundle bundle = getIntent().getExtras();

			// The file name is fixed, so each save replaces the previous edited file in the cache
			// folder.
			File editedFile = new File(getCacheDir(), "edited_pic.jpg");
			FileOutputStream outStream = new FileOutputStream(editedFile);
			screenBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.close();
			
			returnIntent.putExtra("image", editedFile.getAbsolutePath());
			bundle.putBoolean("extra.fromEdit", true);
			returnIntent.putExtras(bundle);
			setResult(RESULT_OK,returnIntent);
			finish();
		}catch(OutOfMemoryError e){
			e.printStackTrace();
			System.gc();
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	public void btnBackClicked(View v){
		finish();
	}

	/**
	 * Returns the pen to its defaults: eraser off, white color and base stroke width drawX. It
	 * then hides FingerView and clears its strokes.
	 */
	void resetFingerview(){
		btn_draw_eraser.setBackgroundResource(R.drawable.eraser);
		isEraser = false;

		Constant.drawscaleimage = Constant.drawX;
		fingerView.setColor("-1");
		fingerView.setStrokewidth(Constant.drawscaleimage);
		seekBar_draw.setProgress(100);
		fingerView.setEraseMode(false);
		fingerView.setVisibility(View.GONE);
		fingerView.setVisibility(View.GONE);
		fingerView.clearDrawing();
	}

	void resetAddPhoto(){
		// Switches the shared Constant flags from drawing to moving and cropping.
		Constant.isMoveEnable = true;
		Constant.isMoveCropEnable = true;
		Constant.isDrawEnable = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the rendered bitmap's pixel memory when the activity is destroyed.
		if(screenBitmap!=null){
			screenBitmap.recycle();
			screenBitmap = null;
		}
	}

	Uri mCapturedImageURI = null;
	/**
	 * Clicks are matched by view identity in branch order. A view that matches none of the named
	 * buttons falls through to the last two branches, which depend on isFinishAdjustmentEnable.
	 */
	@Override
	public void onClick(View v) {
	   if(btn_undo.equals(v)){
			// Undo first drops any views placed in frame and the photo sorter reference. It then
			// asks FingerView to undo, but only while the active frame is "draw".
			frame.removeAllViews();
			mPhotoSortrView = null;
				if(sActiveFrame.equals("draw"))
					fingerView.undoFunction();
		}else if(btn_save.equals(v)){
			if(!isFinishAdjustmentEnable){
					createSavedBitmap(imagePath,null);
			}else{
				getApplicationContext().getSharedPreferences("photo_fusion", 0);
			}
		}else if(btn_draw_eraser.equals(v)){
			// Turning the eraser off restores a white pen and re-enables the color buttons.
			// Turning it on disables the three color buttons, so the color cannot change while
			// erasing.
			if(isEraser){
				btn_draw_eraser.setBackgroundResource(R.drawable.eraser);
				isEraser = false;
				fingerView.setEraseMode(false);
				fingerView.setColor("-1");
				iv_draw_size.setColor("-1");
				iv_draw_size.invalidate();
				btn_draw_color.setBackgroundResource(R.drawable.color_inact);
				btn_draw_white.setBackgroundResource(R.drawable.white);
				btn_draw_black.setBackgroundResource(R.drawable.black_inact);
				btn_draw_color.setEnabled(true);
				btn_draw_white.setEnabled(true);
				btn_draw_black.setEnabled(true);
			}else{
				btn_draw_eraser.setBackgroundResource(R.drawable.eraser_act);
				isEraser = true;
				fingerView.setEraseMode(true);
				btn_draw_color.setBackgroundResource(R.drawable.color_inact);
				btn_draw_white.setBackgroundResource(R.drawable.white_inact);
				btn_draw_black.setBackgroundResource(R.drawable.black_inact);
				btn_draw_color.setEnabled(false);
				btn_draw_white.setEnabled(false);
				btn_draw_black.setEnabled(false);
			}
		} else if (btn_draw_white.equals(v)) {
			fingerView.setColor("-1");
			iv_draw_size.setColor("-1");
			iv_draw_size.invalidate();

			btn_draw_color.setBackgroundResource(R.drawable.color_inact);
			btn_draw_white.setBackgroundResource(R.drawable.white);
			btn_draw_black.setBackgroundResource(R.drawable.black_inact);
		} else if (btn_draw_black.equals(v)) {
			// As ARGB ints, -16777216 is 0xFF000000 (opaque black) and -1 is 0xFFFFFFFF (opaque
			// white), matching the black and white buttons.
			fingerView.setColor("-16777216");
			iv_draw_size.setColor("-16777216");
			iv_draw_size.invalidate();
			btn_draw_color.setBackgroundResource(R.drawable.color_inact);
			btn_draw_white.setBackgroundResource(R.drawable.white_inact);
			btn_draw_black.setBackgroundResource(R.drawable.black);
		}
		else if (btn_draw_color.equals(v)) {
			
			// The picker opens on the last chosen custom color. onOk stores the new choice as a
			// string and applies it to both the pen and the preview, while cancel changes nothing.
			AmbilWarnaDialog dialog = new AmbilWarnaDialog(mContext, Integer.parseInt(sTextColor), new AmbilWarnaDialog.OnAmbilWarnaListener() {

	            @Override
	            public void onOk(AmbilWarnaDialog dialog, int color) {
	            	sTextColor = color+"";
					fingerView.setColor(sTextColor+"");
					iv_draw_size.setColor(sTextColor + "");
					iv_draw_size.invalidate();
					
					btn_draw_white.setBackgroundResource(R.drawable.white_inact);
					btn_draw_black.setBackgroundResource(R.drawable.black_inact);
					mPhotoSortrView = null;
	            }

				@Override
				public void onCancel(AmbilWarnaDialog dialog) {
					
				}
	        });
	        dialog.show();
		} else if (btn_camera != null && btn_camera.equals(v)) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, "temp.jpg");
		    // An empty MediaStore row is inserted to get a content URI, which is passed as
		    // EXTRA_OUTPUT so the camera app writes the full-size image there. The URI is also
		    // kept in mCapturedImageURI and Constant.lastContentUri.
		    mCapturedImageURI = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			Log.e("URI PASS>>>>>>>",""+mCapturedImageURI);
			Constant.lastContentUri = mCapturedImageURI;
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
			startActivityForResult(intent, CAMERA_REQUEST);
		} else if (btn_gallary != null && btn_gallary.equals(v)) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// The chooser lets the user pick any app that can return an image, and the result
			// comes back with request code SELECT_PICTURE.
			startActivityForResult(Intent.createChooser(intent,"Select Picture"), SELECT_PICTURE);
		} else if(!isFinishAdjustmentEnable) {
			btn_undo.setVisibility(View.VISIBLE);

			isApplydone = false;
			Constant.isMoveEnable = true;

			isHome = false;

			sActiveFrame = "draw";
			fingerView.setVisibility(View.VISIBLE);
			fingerView.init(container.getWidth(), container.getHeight());
			mPhotoSortrView = null;
			frame_draw.setVisibility(View.VISIBLE);

			Constant.isMoveCropEnable = false;
			Constant.isDrawEnable = true;

			btn_draw_eraser.setBackgroundResource(R.drawable.eraser);
			isEraser = false;
			fingerView.setEraseMode(false);
			iv_draw_size.setColor("-1");
			iv_draw_size.invalidate();
			btn_draw_color.setBackgroundResource(R.drawable.color_inact);
			btn_draw_white.setBackgroundResource(R.drawable.white);
			btn_draw_black.setBackgroundResource(R.drawable.black_inact);
			btn_draw_color.setEnabled(true);
			btn_draw_white.setEnabled(true);
			btn_draw_black.setEnabled(true);
		}else {
			getApplicationContext().getSharedPreferences("photo_fusion", 0);
		}
	}
}
