// Stand-in for com.jeremyfeinstein.slidingmenu.lib.SlidingMenu of the SlidingMenu library (no registry
// serves it). A working side menu: attached to an activity it takes over the activity's content; showing
// the menu (on the left, or on the right in RIGHT mode) or the secondary menu (on the right) slides the
// content aside, leaving behindOffset of it in view; a tap on that part or showContent() slides it back
// and tells the close listeners. Only what the project calls.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    private static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;

    public static final int SLIDING_CONTENT = 1;

    public interface OnCloseListener {
        void onClose();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private static final int CONTENT = 0;
    private static final int MENU = 1;
    private static final int SECONDARY_MENU = 2;

    private final FrameLayout menuFrame;
    private final FrameLayout secondaryFrame;
    private final FrameLayout above;
    private int mode = LEFT;
    private int behindOffset;
    private int showing = CONTENT;
    private OnCloseListener onCloseListener;
    private OnClosedListener onClosedListener;

    public SlidingMenu(Context context) {
        super(context);
        menuFrame = new FrameLayout(context);
        secondaryFrame = new FrameLayout(context);
        menuFrame.setVisibility(GONE);
        secondaryFrame.setVisibility(GONE);
        above = new FrameLayout(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                return showing != CONTENT || super.onInterceptTouchEvent(event);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (showing == CONTENT) {
                    return super.onTouchEvent(event);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    showContent();
                }
                return true;
            }
        };
        addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(secondaryFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Moves the activity's content into the sliding layer and puts the menu in its place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        if (getParent() != null) {
            throw new IllegalStateException("This SlidingMenu appears to already be attached");
        }
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        while (contentParent.getChildCount() > 0) {
            View content = contentParent.getChildAt(0);
            contentParent.removeViewAt(0);
            above.addView(content);
        }
        contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        if (mode != LEFT && mode != RIGHT && mode != LEFT_RIGHT) {
            throw new IllegalStateException("SlidingMenu mode must be LEFT, RIGHT, or LEFT_RIGHT");
        }
        this.mode = mode;
        layoutMenus();
    }

    public void setMenu(View view) {
        setFrame(menuFrame, view);
    }

    public void setSecondaryMenu(View view) {
        setFrame(secondaryFrame, view);
    }

    private static void setFrame(FrameLayout frame, View view) {
        frame.removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        frame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** How much of the content stays in view while a menu shows, as a dimension resource. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getContext().getResources().getDimensionPixelSize(resId);
        layoutMenus();
    }

    private void layoutMenus() {
        LayoutParams menu = (LayoutParams) menuFrame.getLayoutParams();
        menu.gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
        menu.leftMargin = mode == RIGHT ? behindOffset : 0;
        menu.rightMargin = mode == RIGHT ? 0 : behindOffset;
        menuFrame.setLayoutParams(menu);
        LayoutParams secondary = (LayoutParams) secondaryFrame.getLayoutParams();
        secondary.gravity = Gravity.RIGHT;
        secondary.leftMargin = behindOffset;
        secondaryFrame.setLayoutParams(secondary);
        slide();
    }

    public void setOnCloseListener(OnCloseListener listener) {
        onCloseListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        onClosedListener = listener;
    }

    public void showMenu() {
        show(MENU);
    }

    public void showSecondaryMenu() {
        show(SECONDARY_MENU);
    }

    public void showContent() {
        show(CONTENT);
    }

    /** Shows the menu, or the content when a menu shows. */
    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    /** True while either menu shows. */
    public boolean isMenuShowing() {
        return showing != CONTENT;
    }

    public boolean isSecondaryMenuShowing() {
        return showing == SECONDARY_MENU;
    }

    private void show(int what) {
        int before = showing;
        showing = what;
        menuFrame.setVisibility(what == MENU ? VISIBLE : GONE);
        secondaryFrame.setVisibility(what == SECONDARY_MENU ? VISIBLE : GONE);
        slide();
        if (what == CONTENT && before != CONTENT) {
            if (onCloseListener != null) {
                onCloseListener.onClose();
            }
            if (onClosedListener != null) {
                onClosedListener.onClosed();
            }
        }
    }

    /** The content slides away from the side of the menu that shows. */
    private void slide() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int distance = Math.max(0, width - behindOffset);
        boolean menuOnRight = showing == SECONDARY_MENU || (showing == MENU && mode == RIGHT);
        above.setTranslationX(showing == CONTENT ? 0 : (menuOnRight ? -distance : distance));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        slide();
    }
}
