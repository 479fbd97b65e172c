/*
 * Shows a horizontal strip of photo thumbnails plus an add-photo view, all held in
 * llAddImageContainer. Image paths are kept in images in the order they were added. Each child's
 * tag holds its own index, and scanIndexsAndFixIt rewrites the tags after every change. Taps on
 * the children come back through AddPhotoView.Actions and are passed to the outer Actions
 * listener. A delete removes both the child and its image entry, either at once or after a yes/no
 * dialog. addImageInFront decides whether new images go before the add-photo view or after it.
 */
package com.fendevel.smartcity311.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.utils.LogTag;

import java.util.ArrayList;

public class HDynamicImageViews extends HorizontalScrollView implements AddPhotoView.Actions {
	private Context mContext;
	private AttributeSet attrs;
	private LinearLayout llAddImageContainer;
	private AddPhotoView apvAddPhoto;
	private Actions actions;
	private ArrayList<String> images;
	private boolean addImageInFront = false;
	private boolean deleteconfirmation = false;
	private String deleteconfirmtext;
	private int maxImagesCount = 6;
	private boolean singlephotoview = true;
	private boolean showAddImageView = true;


	/**
	 * Attributes are not applied here.
	 */
	public HDynamicImageViews(Context context) {
		super(context);
		this.mContext = context;
		// In the layout editor only the layout is inflated for preview; the list and listeners are
		// not set up.
		if (!isInEditMode())
			init();
		else
			LayoutInflater.from(mContext).inflate(R.layout.view_hdynamicimageviews, this);
	}

	public HDynamicImageViews(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.attrs = attrs;
		if (this.attrs != null) {
			// Attributes are read before init, so init already knows showAddImageView when it
			// decides whether to hide the add-photo view.
			initAttribs();
		}

		if (!isInEditMode())
			init();
	}

	public HDynamicImageViews(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		this.attrs = attrs;
		if (this.attrs != null) {
			initAttribs();
		}

		if (!isInEditMode())
			init();
	}

	@Override
	public void onPhotoAddAction() {
		if (actions != null)
			actions.onPhotoAddAction();
	}

	@Override
	public void onDeleteAction(View view) {
		// The tag is the child's index in the container as a string, kept current by
		// scanIndexsAndFixIt.
		final int position = Integer.parseInt(view.getTag().toString());
		if (!deleteconfirmation) {
			// Without confirmation, the listener is called while the child and image are still in
			// place. The confirmed path calls it only after removal.
			if (actions != null)
				actions.onDeleteAction(position);
			llAddImageContainer.removeViewAt(position);
			if (addImageInFront) {
				// imageIndex reads images.size() before this remove, so it still maps the removed
				// child to the right entry.
				images.remove(imageIndex(position));
				// The add-photo view is the last child in front mode and the first otherwise; here
				// it is set to the visibility that showAddImageView asks for.
				llAddImageContainer.getChildAt(llAddImageContainer.getChildCount() - 1).setVisibility(showAddImageView ? VISIBLE : GONE);
			} else {
				images.remove(imageIndex(position));
				llAddImageContainer.getChildAt(0).setVisibility(showAddImageView ? VISIBLE : GONE);
			}
			// Removing a child shifts every later child down by one, so the tags are rewritten to
			// match.
			scanIndexsAndFixIt();
		} else {
			final YesNoDialog yesNoDialog = new YesNoDialog(mContext);
			yesNoDialog.setTitle(mContext.getString(R.string.app_name));
			yesNoDialog.setMessage(deleteconfirmtext);
			yesNoDialog.setLeftText(R.string.no);
			yesNoDialog.setRightText(R.string.yes);

			// Only the right (yes) button deletes; the left button just closes the dialog.
			yesNoDialog.setRightButtonListener(new OnClickListener() {
				@Override
				public void onClick(View view) {

					llAddImageContainer.removeViewAt(position);
					images.remove(imageIndex(position));
					if (showAddImageView) {

						if (addImageInFront) {
							llAddImageContainer.getChildAt(llAddImageContainer.getChildCount() - 1).setVisibility(VISIBLE);
						} else {
							llAddImageContainer.getChildAt(0).setVisibility(VISIBLE);
						}
					}
					if (actions != null)
						actions.onDeleteAction(position);
					scanIndexsAndFixIt();
					yesNoDialog.dismiss();
				}
			});
			yesNoDialog.setLeftButtonListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					yesNoDialog.dismiss();
				}
			});
			yesNoDialog.show();
		}
	}

	/**
	 * images is in add order, so in front mode child i shows images[size - 1 - i], else (the
	 * add-photo view first) images[i - 1].
	 */
	private int imageIndex(int child) {
		return addImageInFront ? images.size() - 1 - child : child - 1;
	}

	@Override
	public void onPhotoViewAction(View view) {
		if (actions != null && singlephotoview) {
			// Single-photo mode passes the tapped image's path; otherwise the tap is reported
			// without saying which image.
			actions.onPhotoViewAction(images.get(imageIndex(Integer.parseInt(view.getTag().toString()))));
		} else if (actions != null) {
			actions.onMultiPhotoViewAction();
		}
	}

	private void initAttribs() {
		TypedArray attributesa = mContext.getTheme().obtainStyledAttributes(attrs, R.styleable.HDynamicImageViews, 0, 0);


		try {
			// Styleable indexes: 0 add in front, 1 confirm delete, 2 confirm text, 3 show add
			// view, 4 single photo view. A missing boolean takes the default given here, and
			// missing text becomes null.
			addImageInFront = attributesa.getBoolean(0, false);
			deleteconfirmation = attributesa.getBoolean(1, false);
			deleteconfirmtext = attributesa.getString(2);
			singlephotoview = attributesa.getBoolean(4, true);
			showAddImageView = attributesa.getBoolean(3, true);
		} finally {
			attributesa.recycle();
		}
	}

	private void init() {
		// The capacity is only a sizing hint; the addNewImage check is what limits the count.
		images = new ArrayList<>(maxImagesCount);
		LayoutInflater.from(mContext).inflate(R.layout.view_hdynamicimageviews, this);
		llAddImageContainer = (LinearLayout) findViewById(R.id.llAddImageContainer);
		apvAddPhoto = (AddPhotoView) findViewById(R.id.apvAddPhoto);

		// The add-photo view starts as child 0. In front mode, later inserts push it to the end
		// and the rescan retags it.
		apvAddPhoto.setTag("0");
		apvAddPhoto.setActions(this);
		if (!showAddImageView)
			apvAddPhoto.setVisibility(GONE);

	}

	public Actions getActions() {
		return actions;
	}

	public void setActions(Actions actions) {
		this.actions = actions;
	}

	public ArrayList<String> getImages() {
		return images;
	}

	public void setImages(ArrayList<String> images) {
		this.images = images;
	}

	public int getMaxImagesCount() {
		return maxImagesCount;
	}

	public void setMaxImagesCount(int maxImagesCount) {
		this.maxImagesCount = maxImagesCount;
	}

	public void addNewImage(String file) {
		LogTag.d("addNewImage ");
		LogTag.d("ImagePath:" + file);
		// The container also holds the add-photo view. An add happens only while there are at most
		// maxImagesCount children, so at most maxImagesCount images fit. Extra calls only retag the
		// children.
		if (llAddImageContainer.getChildCount() <= maxImagesCount) {
			AddPhotoView apvImageView = new AddPhotoView(mContext);
			apvImageView.setDirectRemoveView(false);
			apvImageView.setActions(this);
			// In front mode the new view goes in at index 0 with tag "0". Otherwise it is
			// appended, and its tag, the child count before the add, equals its new index.
			if (addImageInFront)
				apvImageView.setTag("0");
			else
				apvImageView.setTag("" + llAddImageContainer.getChildCount());

			if (addImageInFront) {
				llAddImageContainer.addView(apvImageView, 0);
			} else {
				llAddImageContainer.addView(apvImageView);
			}
			apvImageView.onPhotoSet(file);
			images.add(file);
		}
		// After an insert at the front, every older child has moved up one, so all tags are
		// rewritten.
		scanIndexsAndFixIt();
		if (llAddImageContainer.getChildCount() != maxImagesCount + 1) {

		}
	}

	public void scanIndexsAndFixIt() {
		for (int i = 0; i < llAddImageContainer.getChildCount(); i++) {
			llAddImageContainer.getChildAt(i).setTag("" + (i));
		}
	}

	public void clearAll() {
		// The first image child is at 0 in front mode and at 1 otherwise, since the add-photo view
		// sits at the other end. Removal repeats at that spot until only the add-photo view is
		// left; for example, add,a,b,c loses index 1 three times.
		int i = addImageInFront ? 0 : 1;
		while (llAddImageContainer.getChildCount() != 1) {
			if (addImageInFront) {
				if (i != llAddImageContainer.getChildCount() - 1) {
					llAddImageContainer.removeViewAt(i);
				}
			} else {
				if (i != 0) {
					llAddImageContainer.removeViewAt(i);
				}
			}
		}
		scanIndexsAndFixIt();
		// The path list is emptied so it matches the container, which now holds only the add-photo
		// view.
		images.clear();
	}


	/**
	 * The delete position is the container's child index, not an index into images.
	 */
	public interface Actions {
		void onPhotoAddAction();

		void onDeleteAction(int position);

		void onPhotoViewAction(String image);

		void onMultiPhotoViewAction();
	}
}
