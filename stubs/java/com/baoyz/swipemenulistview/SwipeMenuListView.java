// Stand-in for com.baoyz.swipemenulistview.SwipeMenuListView of the SwipeMenuListView library (no
// registry serves it). A working ListView: swiping a row to the left shows the row's menu buttons (made by
// the SwipeMenuCreator) at its end; a tap on a button calls the OnMenuItemClickListener with the row's
// position and the button's index, and closes the menu unless the listener returns true. Only what the
// project calls.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private Row openRow;
    private float downX;
    private float downY;
    private Row touchedRow;
    private boolean swiped;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /** A row whose content takes the touch still swipes: a sideways move is taken from it. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            down(event);
        } else if (action == MotionEvent.ACTION_MOVE && isSwipe(event)) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    private void down(MotionEvent event) {
        swiped = false;
        downX = event.getX();
        downY = event.getY();
        int position = pointToPosition((int) downX, (int) downY);
        View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        touchedRow = child instanceof Row ? (Row) child : null;
    }

    private boolean isSwipe(MotionEvent event) {
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        return touchedRow != null && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (swiped) {
                    return true;
                }
                float dx = event.getX() - downX;
                if (isSwipe(event)) {
                    if (dx < 0) {
                        open(touchedRow);
                    } else {
                        touchedRow.setMenuShown(false);
                    }
                    touchedRow = null;
                    swiped = true;
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            default:
                if (swiped) {
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private void open(Row row) {
        if (openRow != null && openRow != row) {
            openRow.setMenuShown(false);
        }
        row.setMenuShown(true);
        openRow = row;
    }

    /** A row: the adapter's view, then the menu buttons (hidden until the row is swiped). */
    private final class Row extends LinearLayout {
        private final LinearLayout menuView;
        private SwipeMenu menu;
        private int position;
        private View content;

        Row(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            menuView = new LinearLayout(context);
            menuView.setOrientation(HORIZONTAL);
            menuView.setVisibility(GONE);
        }

        void bind(View content, int position) {
            this.position = position;
            if (this.content != content) {
                removeAllViews();
                this.content = content;
                addView(content, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
                addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
            if (menu == null) {
                menu = new SwipeMenu(getContext());
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                List<SwipeMenuItem> items = menu.getMenuItems();
                for (int i = 0; i < items.size(); i++) {
                    menuView.addView(button(items.get(i), i));
                }
            }
            setMenuShown(openRow == this);
        }

        private View button(SwipeMenuItem item, final int index) {
            ImageView button = new ImageView(getContext());
            button.setScaleType(ImageView.ScaleType.CENTER);
            if (item.getBackground() != null) {
                button.setBackground(item.getBackground());
            }
            if (item.getIcon() != 0) {
                button.setImageResource(item.getIcon());
            }
            LayoutParams params = new LayoutParams(item.getWidth() > 0 ? item.getWidth() : LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            button.setLayoutParams(params);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean keepOpen = onMenuItemClickListener != null
                            && onMenuItemClickListener.onMenuItemClick(position, menu, index);
                    if (!keepOpen) {
                        setMenuShown(false);
                    }
                }
            });
            return button;
        }

        void setMenuShown(boolean shown) {
            // In this stub, showing or hiding the buttons is a plain visibility switch with no
            // movement, unlike the SwipeMenuListView library, where the row slides sideways with
            // the finger and the menu opens and closes with an animation.
            menuView.setVisibility(shown ? VISIBLE : GONE);
            if (!shown && openRow == this) {
                openRow = null;
            }
        }
    }

    /** Hands the rows of the project's adapter on, each inside a Row with its menu. */
    private final class MenuAdapter extends BaseAdapter {
        private final ListAdapter wrapped;

        MenuAdapter(ListAdapter wrapped) {
            this.wrapped = wrapped;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            wrapped.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            wrapped.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return wrapped.getCount();
        }

        @Override
        public Object getItem(int position) {
            return wrapped.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return wrapped.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return wrapped.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return wrapped.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return wrapped.getItemViewType(position);
        }

        @Override
        public boolean isEnabled(int position) {
            return wrapped.isEnabled(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return wrapped.areAllItemsEnabled();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
            View content = wrapped.getView(position, row.content, parent);
            if (openRow == row && row.position != position) {
                row.setMenuShown(false);
            }
            row.bind(content, position);
            return row;
        }
    }
}
