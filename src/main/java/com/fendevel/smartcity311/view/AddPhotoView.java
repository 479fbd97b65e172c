/*
 * A single photo slot with two visual states: an "add" prompt when empty, and the picture with a
 * cancel button once onPhotoSet stores a path. image_path decides which callback a tap on the
 * picture frame sends to the Actions listener: add while it is null, view once it is set. The
 * cancel button either fades the picture out, deletes the file and resets the slot itself, or,
 * when directRemoveView is false, only notifies the listener. init must have run before onPhotoSet
 * or clearPhoto, since those use the views it looks up.
 */
package com.fendevel.smartcity311.view;

import android.animation.Animator;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.utils.LogTag;

import java.io.File;

public class AddPhotoView extends LinearLayout {

    /**
     * Callbacks to the host screen. The View passed is this AddPhotoView, so one listener can tell
     * several slots apart.
     */
    public interface Actions {
        void onPhotoAddAction();

        void onPhotoViewAction(View v);

        void onDeleteAction(View v);
    }

    private LinearLayout llCancleImage;
    private LinearLayout llAddImage;
    private FrameLayout flSitePicture;
    private ImageView ivDocumentPic;

    private Context mContext;
    private Actions actions;
    /**
     * When true, the cancel button deletes the file and resets the slot itself. When false, it
     * only reports the delete request.
     */
    private boolean directRemoveView = true;
    /**
     * Null means the slot is empty. Each click on flSitePicture reads it to choose between the add
     * and view callbacks.
     */
    private String image_path;

    public AddPhotoView(Context context) {
        super(context);
        this.mContext = context;
        // Skipped in the layout editor preview, so the child views are never inflated or looked up
        // there.
        if (!isInEditMode()) init();
    }

    public AddPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        if (!isInEditMode()) init();
    }

    public AddPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        if (!isInEditMode()) init();
    }


    public void init() {
        LogTag.d("addPhotoview Init");

        LayoutInflater.from(mContext).inflate(R.layout.item_add_picture, this);
        llCancleImage = (LinearLayout) findViewById(R.id.llCancleImage);
        llAddImage = (LinearLayout) findViewById(R.id.llAddImage);
        ivDocumentPic = (ImageView) findViewById(R.id.ivDocumentPic);
        flSitePicture = (FrameLayout) findViewById(R.id.flSitePicture);

        llCancleImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Self-handled removal: start the fade, delete the file, hide the cancel button,
                // notify the listener, then clear the path.
                if (directRemoveView) {

                    YoYo.with(Techniques.FadeOut).interpolate(new AccelerateDecelerateInterpolator())
                            .duration(700).withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Runs only after the 700 ms fade, so the old picture stays visible
                            // while it fades and the add prompt returns afterwards.
                            llAddImage.setVisibility(View.VISIBLE);
                            ivDocumentPic.setImageBitmap(null);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    }).playOn(ivDocumentPic);

                    File file = new File(image_path);

                    if (file.exists()) {
                        file.delete();
                    }

                    // Hidden at once rather than after the fade, so the delete cannot be tapped
                    // again mid-animation.
                    llCancleImage.setVisibility(View.GONE);
                    if (actions != null) {
                        actions.onDeleteAction(AddPhotoView.this);
                    }
                    // Cleared last, so the next tap on the frame asks for a new photo instead of
                    // viewing the deleted one.
                    image_path = null;
                } else {
                    // The file and the view are left as they are here; the host can reset the slot
                    // by calling clearPhoto.
                    if (actions != null) {
                        actions.onDeleteAction(AddPhotoView.this);
                    }
                }
            }
        });
        flSitePicture.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (image_path == null) {
                    if (actions != null) {
                        actions.onPhotoAddAction();
                    }
                } else {
                    if (actions != null) {
                        actions.onPhotoViewAction(AddPhotoView.this);
                    }
                }
            }
        });
        LogTag.d("addPhotoview Init Done");
    }

    public void onPhotoSet(String path) {
        LogTag.d("addPhotoview photoset");
        this.image_path = path;
        // The path is parsed as a URI, so a plain file path and a content URI string both reach
        // setImageURI.
        ivDocumentPic.setImageURI(Uri.parse(path));

        YoYo.with(Techniques.FadeIn).interpolate(new AccelerateDecelerateInterpolator())
                .duration(700)
                .playOn(ivDocumentPic);

        llCancleImage.setVisibility(View.VISIBLE);
        llAddImage.setVisibility(View.GONE);
    }

    /**
     * Resets the slot at once, with no fade, and leaves any file at the old path on disk.
     */
    public void clearPhoto() {
        image_path = null;
        llCancleImage.setVisibility(View.GONE);
        llAddImage.setVisibility(View.VISIBLE);
        ivDocumentPic.setImageURI(null);
    }

    public Actions getActions() {
        return actions;
    }

    public void setActions(Actions actions) {
        this.actions = actions;
    }


    public boolean isDirectRemoveView() {
        return directRemoveView;
    }

    public void setDirectRemoveView(boolean directRemoveView) {
        this.directRemoveView = directRemoveView;
    }
}
