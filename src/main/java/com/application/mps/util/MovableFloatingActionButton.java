/*
 * Floating action button the user can drag around inside its parent view. onTouch handles each
 * gesture: ACTION_DOWN records the finger offset, and ACTION_MOVE follows the finger clamped to
 * the parent. ACTION_UP either counts as a click, when the finger moved under 10 px on both axes,
 * or docks the button against the nearest parent edge through backToSide. Each touch also restores
 * the normal icon and tint and restarts a 3-second handler timer that then swaps in the faded icon
 * and tint.
 */
package com.application.mps.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.application.mps.R;

public class MovableFloatingActionButton extends FloatingActionButton implements View.OnTouchListener {
    private static final int DURATION = 300;
    private float dX;
    private float dY;
    private float downRawX;
    private float downRawY;
    private static final float CLICK_DRAG_TOLERANCE = 10;
    /**
     * Static, so it is shared by every instance and holds the size from whichever instance ran
     * init last; backToSide and resetPosition use it in place of the view's measured size.
     */
    private static int MFAB_SIZE;
    /**
     * Set by onTouch to the touched view and read by the handler when the timer fires.
     */
    private MovableFloatingActionButton mFab;
    private static final int SET_MFAB_ALPHA = 0;
    private static final int MFAB_DELAY_TIME = 3000;

    public MovableFloatingActionButton(Context context) {
        super(context);
        init();
    }

    public MovableFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MovableFloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        MFAB_SIZE = getCustomSize();
        setOnTouchListener(this);
    }

    //將右下角歸還至預設位置
    public void resetPosition() {
        // Needs the parent already laid out, since its width and height give the corner position:
        // a 1080 x 1920 parent with MFAB_SIZE 150 puts the button at (930, 1770).
        View root = (View) getParent();
        int parentWidth = root.getWidth();
        int parentHeight = root.getHeight();
        animate().x(parentWidth - MFAB_SIZE).y(parentHeight - MFAB_SIZE)
                .setDuration(0).start();
    }

    //將拖拉的view靠邊停泊
    @SuppressLint("NewApi")
    private void backToSide(View view, MotionEvent event) {
        View root = (View) view.getParent();
        int parentWidth = root.getWidth();
        int parentHeight = root.getHeight();
        float toX = 0, toY = 0;
        // The release point in the parent's own coordinates, as its size is.
        int[] rootLocation = new int[2];
        root.getLocationOnScreen(rootLocation);
        float myX = event.getRawX() - rootLocation[0];
        float myY = event.getRawY() - rootLocation[1];
        float rightSpace = parentWidth - myX;
        float bottomSpace = parentHeight - myY;

        // Picks the edge nearest the release point by comparing the left (myX), top (myY), right
        // and bottom distances; ties go to left, then top, then right, then bottom. For a 1000 x
        // 2000 parent, MFAB_SIZE 100 and a release at (900, 1000), the distances are 900, 1000,
        // 100 and 1000, so it docks right at x 900, y 1000 - 50 = 950.
        if (myX <= myY && myX <= rightSpace && myX <= bottomSpace) {
            toX = 0;
            // MFAB_SIZE / 2 is integer division and centres the button on the release point; the
            // clamps keep it fully inside the parent.
            toY = myY - MFAB_SIZE / 2;
            if (toY < 0) {
                toY = 0;
            } else if (toY + MFAB_SIZE > parentHeight) {
                toY = parentHeight - MFAB_SIZE;
            }
        } else if (myY <= rightSpace && myY <= bottomSpace) {
            toX = myX - MFAB_SIZE / 2;
            toY = 0;
            if (toX < 0) {
                toX = 0;
            } else if (toX + MFAB_SIZE > parentWidth) {
                toX = parentWidth - MFAB_SIZE;
            }
        } else if (rightSpace <= bottomSpace) {
            toX = parentWidth - MFAB_SIZE;
            toY = myY - MFAB_SIZE / 2;
            if (toX < 0) {
                toX = 0;
            } else if (toX + MFAB_SIZE > parentWidth) {
                toX = parentWidth - MFAB_SIZE;
            }
            if (toY < 0) {
                toY = 0;
            } else if (toY + MFAB_SIZE > parentHeight) {
                toY = parentHeight - MFAB_SIZE;
            }
        } else {
            toX = myX - MFAB_SIZE / 2;
            toY = parentHeight - MFAB_SIZE;

            if (toX < 0) {
                toX = 0;
            } else if (toX + MFAB_SIZE > parentWidth) {
                toX = parentWidth - MFAB_SIZE;
            }
            if (toY < 0) {
                toY = 0;
            } else if (toY + MFAB_SIZE > parentHeight) {
                toY = parentHeight - MFAB_SIZE;
            }
        }
        view.animate().x(toX).y(toY).setDuration(DURATION).start();
    }

    /**
     * Uses the looper of the thread that constructs the button; the message is only sent from
     * onTouch after mFab is assigned.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SET_MFAB_ALPHA) {
                mFab.setImageResource(R.mipmap.icon_home_fab_a);
                mFab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.mfab_alpha_bg_color)));
            }
        }
    };

    @SuppressLint("NewApi")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        mFab = (MovableFloatingActionButton) view;
        mFab.setImageResource(R.mipmap.icon_home_fab);
        mFab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.mfab_bg_color)));
        // Removing first keeps a single pending fade, so the icon fades 3000 ms after the last
        // touch event of any kind.
        mHandler.removeMessages(SET_MFAB_ALPHA);
        mHandler.sendEmptyMessageDelayed(SET_MFAB_ALPHA, MFAB_DELAY_TIME);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // Offset from the finger to the view's top-left corner, added back in ACTION_MOVE
                // so the button keeps its grab point instead of jumping to the finger.
                dX = view.getX() - downRawX;
                dY = view.getY() - downRawY;
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                int viewWidth = view.getWidth();
                int viewHeight = view.getHeight();
                View root = (View) view.getParent();
                int parentWidth = root.getWidth();
                int parentHeight = root.getHeight();

                float newX = event.getRawX() + dX;
                newX = Math.max(0, newX); // Don't allow the FAB past the left hand side of the parent
                newX = Math.min(parentWidth - viewWidth, newX); // Don't allow the FAB past the right hand side of the parent
                float newY = event.getRawY() + dY;
                newY = Math.max(0, newY); // Don't allow the FAB past the top of the parent
                newY = Math.min(parentHeight - viewHeight, newY); // Don't allow the FAB past the bottom of the parent
                view.animate()
                        .x(newX)
                        .y(newY)
                        .setDuration(0)
                        .start();
                return true;
            }
            case MotionEvent.ACTION_UP: {
                float upRawX = event.getRawX();
                float upRawY = event.getRawY();

                float upDXEvent = upRawX - downRawX;
                float upDYEvent = upRawY - downRawY;
                // Compared against the ACTION_DOWN point, not the last move, so a drag that
                // returns near its start also counts as a click.
                if (Math.abs(upDXEvent) < CLICK_DRAG_TOLERANCE && Math.abs(upDYEvent) < CLICK_DRAG_TOLERANCE) {
                    return performClick();
                } else {
                    backToSide(view, event);
                    return true;
                }

            }
        }

        // Other actions, such as ACTION_CANCEL, go to the view's own touch handling without
        // docking.
        return super.onTouchEvent(event);
    }
}
