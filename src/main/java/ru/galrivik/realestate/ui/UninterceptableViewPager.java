/*
 * ViewPager meant to sit inside a given ScrollView and keep horizontal swipes for itself. Each
 * touch first stops the ScrollView from intercepting. The pager then sums absolute x and y travel
 * since the down event. Once vertical travel exceeds horizontal travel, it lets the ScrollView
 * intercept again.
 */
package ru.galrivik.realestate.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class UninterceptableViewPager extends ViewPager{

    /**
     * Running per-axis totals of absolute travel since ACTION_DOWN, plus the previous pointer
     * position they are measured from.
     */
    private float xDistance, yDistance, lastX, lastY;
    ScrollView scrollView;

    /**
     * scrollView is used on every touch event, so it must not be null.
     */
    public UninterceptableViewPager(Context context, AttributeSet attrs, ScrollView scrollView){
        super(context, attrs);
        this.scrollView = scrollView;
    }

    public UninterceptableViewPager(Context context, ScrollView scrollView){
        super(context);
        this.scrollView = scrollView;
    }

    @Override
    public boolean onTouchEvent( MotionEvent ev )
    {
        // stop the ScrollView from intercepting touch events
        scrollView.requestDisallowInterceptTouchEvent( true );

        switch ( ev.getAction() )
        {
            case MotionEvent.ACTION_DOWN:
            {
                // Reset for each gesture so that an earlier swipe's travel cannot bias the axis
                // test.
                xDistance = yDistance = 0f;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                final float curX = ev.getX();
                final float curY = ev.getY();
                // Moves of (3,5) then (4,1) give x 7 and y 6, so the ScrollView stays blocked
                // because vertical travel is not larger.
                xDistance += Math.abs( curX - lastX );
                yDistance += Math.abs( curY - lastY );
                lastX = curX;
                lastY = curY;
                // now only allow the ScrollView to intercept touch events for
                // vertical scrolling
                if ( xDistance < yDistance )
                    scrollView.requestDisallowInterceptTouchEvent( false );
                break;
            }
        }

        return super.onTouchEvent( ev );
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event){
        return super.onInterceptTouchEvent(event);
    }
}
