package com.ixsavel.radio.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A layout whose second child (the panel) slides up over the first (the main content). Collapsed,
 * only the top {@link #getPanelHeight()} pixels of the panel show below the main content; dragging
 * or tapping that bar expands the panel. A panel height of 0 hides the panel.
 * The slide offset given to the listeners is 1 when collapsed and 0 when expanded.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * Listens to the sliding of the panel.
     */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);
    }

    private final ViewDragHelper mDragHelper;
    private final List<PanelSlideListener> mPanelSlideListeners = new CopyOnWriteArrayList<>();
    private int mPanelHeight;
    private int mSlideRange;
    private float mSlideOffset = 1f;
    private boolean mExpanded;
    private boolean mSlidingEnabled = true;
    private boolean mDragAllowed;
    private float mInitialMotionX;
    private float mInitialMotionY;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, 0.5f, new DragHelperCallback());
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        mPanelSlideListeners.add(listener);
    }

    public void removePanelSlideListener(PanelSlideListener listener) {
        mPanelSlideListeners.remove(listener);
    }

    public int getPanelHeight() {
        return mPanelHeight;
    }

    public void setPanelHeight(int height) {
        mPanelHeight = height;
        requestLayout();
    }

    public void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    /**
     * Slides the panel down to its collapsed position.
     */
    public boolean collapsePane() {
        return smoothSlideTo(1f);
    }

    private boolean expandPane() {
        return smoothSlideTo(0f);
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int computePanelTop(float slideOffset) {
        return getMeasuredHeight() - getPaddingBottom() - mPanelHeight - (int) (mSlideRange * (1f - slideOffset));
    }

    private boolean smoothSlideTo(float slideOffset) {
        View panel = getPanel();
        if (panel == null) {
            return false;
        }
        if (mDragHelper.smoothSlideViewTo(panel, panel.getLeft(), computePanelTop(slideOffset))) {
            startSettling();
            return true;
        }
        return false;
    }

    private boolean isBarUnder(float x, float y) {
        View panel = getPanel();
        return panel != null && x >= panel.getLeft() && x < panel.getRight()
                && y >= panel.getTop() && y < panel.getTop() + mPanelHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childWidth = width - getPaddingLeft() - getPaddingRight();
        int childHeight = height - getPaddingTop() - getPaddingBottom();
        int childWidthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);

        if (getChildCount() > 0) {
            getChildAt(0).measure(childWidthSpec,
                    MeasureSpec.makeMeasureSpec(Math.max(0, childHeight - mPanelHeight), MeasureSpec.EXACTLY));
        }
        View panel = getPanel();
        if (panel != null) {
            int panelHeightSpec;
            LayoutParams lp = panel.getLayoutParams();
            if (lp.height == LayoutParams.WRAP_CONTENT) {
                panelHeightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.AT_MOST);
            } else if (lp.height == LayoutParams.MATCH_PARENT) {
                panelHeightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
            } else {
                panelHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            }
            panel.measure(childWidthSpec, panelHeightSpec);
            mSlideRange = Math.max(0, panel.getMeasuredHeight() - mPanelHeight);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() > 0) {
            View main = getChildAt(0);
            main.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + main.getMeasuredWidth(),
                    getPaddingTop() + main.getMeasuredHeight());
        }
        View panel = getPanel();
        if (panel != null) {
            int top = computePanelTop(mSlideOffset);
            panel.layout(getPaddingLeft(), top, getPaddingLeft() + panel.getMeasuredWidth(),
                    top + panel.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSlidingEnabled || mPanelHeight == 0) {
            mDragHelper.cancel();
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mInitialMotionX = ev.getX();
            mInitialMotionY = ev.getY();
            mDragAllowed = isBarUnder(mInitialMotionX, mInitialMotionY);
        }
        if (!mDragAllowed) {
            mDragHelper.cancel();
            return false;
        }
        // a tap on the bar outside its buttons toggles the panel, also where a child takes the touches
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && !hasClickListenerUnder(getPanel(), ev.getX(), ev.getY())) {
            toggleOnTap(ev);
        }
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSlidingEnabled || mPanelHeight == 0) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mInitialMotionX = ev.getX();
            mInitialMotionY = ev.getY();
            mDragAllowed = isBarUnder(mInitialMotionX, mInitialMotionY);
        }
        if (!mDragAllowed) {
            return false;
        }
        mDragHelper.processTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            toggleOnTap(ev);
        }
        return true;
    }

    /**
     * A tap on the bar expands the collapsed panel and collapses the expanded one.
     */
    private void toggleOnTap(MotionEvent ev) {
        float dx = ev.getX() - mInitialMotionX;
        float dy = ev.getY() - mInitialMotionY;
        int slop = mDragHelper.getTouchSlop();
        if (dx * dx + dy * dy < slop * slop && isBarUnder(ev.getX(), ev.getY())) {
            playSoundEffect(SoundEffectConstants.CLICK);
            if (mExpanded) {
                collapsePane();
            } else {
                expandPane();
            }
        }
    }

    private static boolean hasClickListenerUnder(View view, float x, float y) {
        if (view == null || view.getVisibility() != VISIBLE
                || x < view.getLeft() || x >= view.getRight() || y < view.getTop() || y >= view.getBottom()) {
            return false;
        }
        if (view.hasOnClickListeners()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            float childX = x - view.getLeft() + view.getScrollX();
            float childY = y - view.getTop() + view.getScrollY();
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasClickListenerUnder(group.getChildAt(i), childX, childY)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Moves the panel on to where it settles, one animation frame at a time.
     */
    private final Runnable mSettleRunnable = new Runnable() {
        @Override
        public void run() {
            if (mDragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(SlidingUpPanelLayout.this, this);
            }
        }
    };

    private void startSettling() {
        removeCallbacks(mSettleRunnable);
        ViewCompat.postOnAnimation(this, mSettleRunnable);
    }

    private class DragHelperCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return mDragAllowed && child == getPanel();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            int collapsedTop = computePanelTop(1f);
            mSlideOffset = mSlideRange == 0 ? 1f : 1f - (float) (collapsedTop - top) / mSlideRange;
            for (PanelSlideListener listener : mPanelSlideListeners) {
                listener.onPanelSlide(changedView, mSlideOffset);
            }
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            boolean collapse = yvel > 0 || (yvel == 0 && mSlideOffset > 0.5f);
            mDragHelper.settleCapturedViewAt(releasedChild.getLeft(), computePanelTop(collapse ? 1f : 0f));
            startSettling();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            View panel = getPanel();
            if (state != ViewDragHelper.STATE_IDLE || panel == null) {
                return;
            }
            if (mSlideOffset == 0f) {
                mExpanded = true;
                for (PanelSlideListener listener : mPanelSlideListeners) {
                    listener.onPanelExpanded(panel);
                }
            } else if (mSlideOffset == 1f) {
                mExpanded = false;
                for (PanelSlideListener listener : mPanelSlideListeners) {
                    listener.onPanelCollapsed(panel);
                }
            }
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return mSlideRange;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            int collapsedTop = computePanelTop(1f);
            return Math.min(Math.max(top, collapsedTop - mSlideRange), collapsedTop);
        }
    }
}
