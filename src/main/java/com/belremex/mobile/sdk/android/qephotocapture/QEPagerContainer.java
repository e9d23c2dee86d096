package com.belremex.mobile.sdk.android.qephotocapture;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * Container class for the carousel
 */
public class QEPagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {
    private ViewPager mPager;
    boolean mNeedsRedraw = false;
    private QECarouselFragment parent;
    private Point mCenter = new Point();
    private Point mInitialTouch = new Point();

    public QEPagerContainer(Context context) {
        super(context);
        init();
    }

    public QEPagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QEPagerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        //Disable clipping of children so non-selected pages are visible
        setClipChildren(false);
        // Together with setClipChildren(false), lets the container draw pages that fall outside
        // the pager's own bounds.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        try {
            // The first child must be a ViewPager. A different type, or no child at all, is
            // rethrown as an IllegalStateException.
            mPager = (ViewPager) this.getChildAt(0);
            mPager.setOnPageChangeListener(this);
        } catch (Exception e) {
            throw new IllegalStateException("The root child of PagerContainer must be a ViewPager");
        }

    }

    public ViewPager getViewPager() {
        return mPager;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        //We assume this is being added to a full screen view:
        //Center a MotionEvent for touches within this view
        mCenter.x = w / 2;
        mCenter.y = h / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        //Force the ViewPager to always think it received its
        //event at the center of the screen

        //Offset existing point by pager center point
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Every gesture is shifted by the offset taken at its first touch. For example, with a
            // 1080x600 view the center is (540,300). A down at (100,250) gives an offset of
            // (440,50), so the pager sees the touch at the center and later moves keep the same
            // relative motion.
            mInitialTouch.x = (int) ev.getX();
            mInitialTouch.y = (int) ev.getY();
        }
        ev.offsetLocation(mCenter.x - mInitialTouch.x, mCenter.y - mInitialTouch.y);
        return mPager.dispatchTouchEvent(ev);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // Redraws only while a scroll is in progress, so neighbouring pages drawn outside the
        // pager stay current.
        if (mNeedsRedraw) invalidate();
    }

    @Override
    public void onPageSelected(int position) {

        // setParent must be called before any page is selected. Moving back one page fires
        // onPageSelected again, so this steps back until a page is allowed.
        if (!parent.okToDisplayPage(position)) {
            mPager.setCurrentItem(position - 1); //don't allow skipping over retakes
        } else {
            //check if we have new photos and need to update  live view
            this.parent.updateCameraPreview();
            //reset the retake flags
            this.parent.resetRetakeFlags();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mNeedsRedraw = (state != ViewPager.SCROLL_STATE_IDLE);
    }

    public void setParent(QECarouselFragment parent) {

        this.parent = parent;
    }
}
