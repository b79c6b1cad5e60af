/*
 * ViewPager that shares swipe decisions with the image in mCurrentView. While that view allows
 * paging, touches reach ViewPager as usual; otherwise they pass only when the image is at an edge
 * and the finger moves away from it. mCurrentView must be set before any touch arrives.
 */
package com.news.view.imageshow;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that only pages when the current TouchImageView allows it.
 */
public class ImageShowViewPager extends ViewPager {
    PointF last;
    public TouchImageView mCurrentView;

    public ImageShowViewPager(Context context) {
        super(context);
    }

    public ImageShowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float[] handleMotionEvent(MotionEvent event){
        float dx = 0;
        float dy = 0;
        PointF curr;
        float[] res = null;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            // ACTION_DOWN falls through to the break, so it only stores the start point and
            // returns null. ACTION_UP falls into the ACTION_MOVE branch and returns an offset too.
            case MotionEvent.ACTION_DOWN:
                last = new PointF(event.getX(0), event.getY(0));
            case MotionEvent.ACTION_POINTER_UP:
                break;

            case MotionEvent.ACTION_UP:

            case MotionEvent.ACTION_MOVE:
                curr = new PointF(event.getX(0), event.getY(0));
                // Offsets are measured from the down point, not the previous move: a down at x=300
                // and a move to x=250 give dx=-50.
                dx = curr.x - last.x;
                dy = curr.y - last.y;

                res = new float[]{dx,dy};
        }
        return res;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // On a lift the superclass sees the event first, even when the checks below return false.
        if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            super.onTouchEvent(event);
        }

        float[] res = handleMotionEvent(event);
        if (mCurrentView.pagerCanScroll() ){
            if (super.onTouchEvent(event))
                return true;
        }
        else{
            // A leftward move (dx=-50) at the right edge, or a rightward one at the left edge,
            // goes to ViewPager to turn the page. A null offset, as on ACTION_DOWN, passes
            // whenever either edge is reached.
            if (res != null && mCurrentView.onRightSide && res[0] < 0){
                return super.onTouchEvent(event);
            }else if (res != null && mCurrentView.onLeftSide && res[0]> 0){
                return super.onTouchEvent(event);
            }else if (res == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)){
                return super.onTouchEvent(event);
            }
        }

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            super.onInterceptTouchEvent(event);
        }

        float[] res = handleMotionEvent(event);
        if (mCurrentView.pagerCanScroll() ){
            if (super.onInterceptTouchEvent(event))
                return true;
        }
        else{
            if (res != null && mCurrentView.onRightSide && res[0] < 0){
                return super.onInterceptTouchEvent(event);
            }else if (res != null && mCurrentView.onLeftSide && res[0]> 0){
                return super.onInterceptTouchEvent(event);
            }else if (res == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)){
                return super.onInterceptTouchEvent(event);
            }
        }
        return false;
    }
}
