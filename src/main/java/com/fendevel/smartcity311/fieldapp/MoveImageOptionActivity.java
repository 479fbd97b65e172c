/*
 * Shows an image with a set of selectable chips and lets the user pick one. onCreate reads the
 * image path, the chip arrays and the preselected index from the extras, and finishes at once if
 * there are no extras. It then posts initControals so that rlFillChips has its real width.
 * initControals loads the image, inflates one chip per response code, highlights the preselected
 * chip and wraps the chips into rows. selectedNode is the state shared by this setup and the chip
 * click listeners, which move the blue highlight.
 */
package com.fendevel.smartcity311.fieldapp;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.ArrayList;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class MoveImageOptionActivity extends RoboActivity {

	/**
	 * Chip labels, read by the same index as selectionResponseCode, so this array must be at least
	 * as long as that one.
	 */
	String[] selectionText;
	/**
	 * Its length sets how many chips are built.
	 */
	String[] selectionResponseCode;
	@InjectView(R.id.rlFillChips)
	private RelativeLayout rlFillChips;
	/**
	 * Index of the highlighted chip. It stays 0 when the extra is missing, so the first chip
	 * starts blue.
	 */
	int selectedNode;
	/**
	 * firstReferenceView is the first chip of the current row and anchors the next row (BELOW).
	 * lastReferenceView is the newest chip and anchors the next chip on the same row (RIGHT_OF).
	 */
	View firstReferenceView, lastReferenceView;
	String imagePath;
	@InjectView(R.id.llAddImage)
	private LinearLayout llAddImage;
	@InjectView(R.id.ivDocumentPic)
	private ImageView ivDocumentPic;
	/**
	 * Holds the chips in index order, so views.get(selectedNode) finds the currently highlighted
	 * chip.
	 */
	ArrayList<View> views = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moveimageoption);
		Bundle aBundle = getIntent().getExtras();
		if (aBundle == null) {
			finish();
			return;
		}
		if (aBundle != null) {
			if (aBundle.containsKey("selectionResponseCode")) {
				selectionResponseCode = aBundle
						.getStringArray("selectionResponseCode");
			}
			if (aBundle.containsKey("selectionText")) {
				selectionText = aBundle.getStringArray("selectionText");
			}
			if (aBundle.containsKey("selectedNode")) {
				selectedNode = aBundle.getInt("selectedNode");
			}
			if (aBundle.containsKey("imagePath")) {
				imagePath = aBundle.getString("imagePath");
			}
		}

		// The chips are placed by the width of rlFillChips, which is known only after layout.
		rlFillChips.post(new Runnable() {
			@Override
			public void run() {
				initControals();
			}
		});

	}

	private void initControals() {
		// The path is parsed as a URI for display and also kept on the view as its tag.
		ivDocumentPic.setImageURI(Uri.parse(imagePath));
		ivDocumentPic.setTag(imagePath);
		llAddImage.setVisibility(View.GONE);
		// Sum of the measured widths of the chips on the current row.
		int rowWidth = 0;
		for (int i = 0; i < selectionResponseCode.length; i++) {
			LayoutInflater aInflater = (LayoutInflater) getBaseContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = aInflater.inflate(R.layout.item_contactchip, null);
			// Chips get ids 1, 2, … so the RelativeLayout rules can refer to each chip by a
			// distinct positive id.
			view.setId(i + 1);
			TypefaceTextView aTypefaceTextView = (TypefaceTextView) view
					.findViewById(R.id.tvChipText);
			aTypefaceTextView.setText(selectionText[i]);
			LinearLayout aLinearLayout = (LinearLayout) view
					.findViewById(R.id.llMainContainer);
			if (i == selectedNode) {
				aLinearLayout.setBackgroundResource(R.drawable.oval_blue);
			}
			// The chip index is kept as the tag so the shared click logic can recover which chip
			// was tapped.
			aLinearLayout.setTag(i);
			views.add(view);
			// Not laid out yet, so the chip's width comes from measuring it.
			view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

			aLinearLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Example: with selectedNode 0, tapping chip 2 turns chip 0 gray, turns chip 2
					// blue and sets selectedNode to 2.
					int tag = Integer.parseInt("" + v.getTag());
					views.get(selectedNode).findViewById(R.id.llMainContainer)
							.setBackgroundResource(R.drawable.oval_gray);
					v.setBackgroundResource(R.drawable.oval_blue);
					selectedNode = tag;
				}
			});

			if (firstReferenceView == null) {
				firstReferenceView = view;
			}
			if (lastReferenceView == null) {
				lastReferenceView = view;
			}
			// The first chip keeps its default params and sits at the container's top-left,
			// starting row one.
			if (rlFillChips.getChildCount() == 0) {
				rlFillChips.addView(view);
				lastReferenceView = view;
				firstReferenceView = view;
				rowWidth = view.getMeasuredWidth();
			} else {
				// Place the chip after the last one if it fits on the row, otherwise start a new row
				if ((rowWidth + view.getMeasuredWidth()) <= rlFillChips
						.getWidth()) {
					RelativeLayout.LayoutParams aLayoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					aLayoutParams.addRule(RelativeLayout.RIGHT_OF,
							lastReferenceView.getId());
					aLayoutParams.addRule(RelativeLayout.END_OF,
							lastReferenceView.getId());
					aLayoutParams.addRule(RelativeLayout.ALIGN_TOP,
							lastReferenceView.getId());
					view.setLayoutParams(aLayoutParams);
					rlFillChips.addView(view);

					lastReferenceView = view;
					rowWidth += view.getMeasuredWidth();
				} else {
					// Example: with a container 600 wide and chips 250, 250 and 150 wide, the
					// third chip gives 650 > 600. It starts a new row and rowWidth resets to 150.
					RelativeLayout.LayoutParams aLayoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					// The new row goes under the previous row's first chip and aligns to the
					// parent's start edge.
					aLayoutParams.addRule(RelativeLayout.BELOW,
							firstReferenceView.getId());
					aLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
					view.setLayoutParams(aLayoutParams);
					rlFillChips.addView(view);
					lastReferenceView = view;
					firstReferenceView = view;
					rowWidth = view.getMeasuredWidth();
				}

			}

		}

	}

	private void onSaveClick() {

	}
}
