/*
 * Coordinates horizontal drags between this pager, nested TouchInterceptor children and its own
 * parent. Each down event resets the per-gesture state. While intercepting, it asks the active
 * child whether it wants the move and leaves the gesture to the child if so. In onTouchEvent it
 * detects an inner pager at its edge being dragged back the other way and then consumes moves. On
 * release it either cancels paging or reports an over-scroll past the first or last page. It also
 * implements TouchInterceptor so an outer ViewPagerEx2 can query it the same way.
 */
package com.tencent.qqhouse.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.tencent.qqhouse.listener.TouchInterceptor;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

import java.util.ArrayList;

public class ViewPagerEx2 extends ViewPagerEx implements TouchInterceptor {

    public ViewPagerEx2(Context context) {
        super(context);
    }

    public ViewPagerEx2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private final int defaultSlop = 6;
    /**
     * Pixels a finger must travel before the pager reacts. onTouchEvent drops it to 0 after the
     * first move past it, and an up event restores the default.
     */
    private int slop = defaultSlop;

    private float downX = 0;
    private float downY = 0;
    /**
     * Reference x for drag direction. Unlike downX, it is moved to the current finger position by
     * updateStartX whenever the active child is at its edge.
     */
    private float startX = 0;
    private int currentPage = 0;

    private boolean multiTouchStarted = false;
    private boolean childIntercepted = false;
    private boolean overScrolling = false;
    private boolean edgeReached = false;
    private boolean edgeChecked = false;
    private boolean discardAllEvents = false;
    private boolean allowParentTouch;

    private int indexInParent = -1;
    /**
     * Stays 0 until the first edge drag, then becomes 1 for rightward or 2 for leftward.
     * Over-scrolling starts when a later edge drag goes the other way.
     */
    private int scrollDirection = 0;

    private TouchInterceptor currentView = null;
    /**
     * Registered children, searched in order by findActiveChild when no current view is set.
     */
    public ArrayList<TouchInterceptor> childViews = new ArrayList<>();

    private OverScrollListener overScrollListener = null;

    public void setOverScrollListener(OverScrollListener overScrollListener) {
        this.overScrollListener = overScrollListener;
    }

    /**
     * currentView wins when it is set. Otherwise the first registered child whose index is -1 or
     * equals the page captured at the last down event is used. Returns null when nothing matches.
     */
    private TouchInterceptor findActiveChild() {
        TouchInterceptor activeView = currentView;
        if (null == activeView) {
            for (int i = 0; i < childViews.size(); i++) {
                TouchInterceptor child = childViews.get(i);
                int childIndex = child.getIndexInParent();
                if (childIndex == -1 || childIndex == currentPage) {
                    activeView = child;
                    break;
                }
            }
        }

        return activeView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Once a second finger lands, or a child has claimed the gesture, interception stays off
        // until the next down event clears the flags.
        if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            multiTouchStarted = true;
        }

        if (multiTouchStarted || childIntercepted) {
            return false;
        }

        // The parent may intercept only when dragging left on the last page with allowParentTouch
        // set; every other case keeps the parent out.
        if (ev.getX() < startX) {
            if (getCurrentItem() == getAdapter().getCount() - 1) {
                getParent().requestDisallowInterceptTouchEvent(!allowParentTouch);
            } else {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        } else {
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            final float x = ev.getX();

            // Moves within slop return false, so the pager neither intercepts nor pages. Beyond
            // slop, a rightward drag consults onInterceptMove and a leftward one onInterceptDown.
            // The child is asked first and keeps the gesture if it accepts; otherwise this pager
            // is asked.
            if (Math.abs(x - startX) > slop) {
                TouchInterceptor activeView = findActiveChild();

                if (null != activeView) {
                    if (x - startX > slop) {
                        if (activeView.onInterceptMove(ev)) {
                            childIntercepted = true;
                            return false;
                        }
                        if (onInterceptMove(ev)) {
                            return true;
                        }
                    } else if (x - startX < -slop) {
                        if (activeView.onInterceptDown(ev)) {
                            childIntercepted = true;
                            return false;
                        }
                        if (onInterceptDown(ev)) {
                            return true;
                        }
                    }
                }
            } else {
                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // The flags are reset before the event reaches the intercept and touch handlers, which
        // read them for the rest of the gesture. Any running scroll animation is also stopped.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            scroller.abortAnimation();
            scrollDirection = 0;
            multiTouchStarted = false;
            childIntercepted = false;
            overScrolling = false;
            edgeReached = false;
            edgeChecked = false;
            currentPage = getCurrentItem();
            downX = ev.getX();
            downY = ev.getY();
            startX = downX;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        boolean handled = true;
        final int action = ev.getAction();

        if (action == MotionEvent.ACTION_UP) {
            slop = defaultSlop;
        }

        TouchInterceptor activeView = findActiveChild();

        if (action == MotionEvent.ACTION_MOVE) {

            final float x = ev.getX();

            if (Math.abs(x - startX) > slop) {

                // Every later move in this gesture now counts, until the up event restores the
                // default slop.
                slop = 0;

                if (null != activeView && !overScrolling) {

                    // over-scrolling starts only once the drag turns against its first direction
                    if (x - startX > slop) {
                        // Example: the inner pager is at its edge and the first edge drag is
                        // rightward, so scrollDirection becomes 1 and overScrolling stays false.
                        // If the finger then moves left by more than defaultSlop, the other branch
                        // sees direction 1, not 2, and sets overScrolling true.
                        if (x - startX > defaultSlop && isEdgeReached(activeView)) {
                            if (scrollDirection == 0) {
                                scrollDirection = 1;
                            }
                            overScrolling = (scrollDirection != 1);
                        }
                    } else if (x - startX < -slop) {
                        if (x - startX < -defaultSlop && isEdgeReached(activeView)) {
                            if (scrollDirection == 0) {
                                scrollDirection = 2;
                            }
                            overScrolling = (scrollDirection != 2);
                        }
                    }
                }

                // While a child holds the gesture or over-scrolling is on, moves are consumed
                // without paging. startX keeps following the finger while the child is at its
                // edge.
                if (childIntercepted || overScrolling) {
                    updateStartX(ev);
                    return true;
                }
            } else {
                // return false, avoid scrolling
                return false;
            }
        }

        try {
            if (action == MotionEvent.ACTION_UP) {
                // A release from a normal drag checks for an over-scroll swipe. A release during
                // over-scrolling gives the superclass a synthetic cancel in place of the up, and
                // the obtained event is recycled afterwards.
                if (!(childIntercepted || overScrolling)) {
                    notifyOverScroll(ev);
                } else if (overScrolling) {
                    long uptimeMillis = SystemClock.uptimeMillis();
                    MotionEvent cancelEvent = MotionEvent.obtain(
                            uptimeMillis,
                            uptimeMillis,
                            MotionEvent.ACTION_CANCEL, 0, 0, 0);
                    handled = super.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                    return handled;
                }
            }

            // With discardAllEvents set, events are not passed to the superclass but are still
            // reported as handled.
            if (!discardAllEvents) {
                updateStartX(ev);
                handled = super.onTouchEvent(ev);
            }
        } catch (Exception e) {

        }

        return handled;
    }

    /**
     * Only a top-level pager (index -1) reports over-scroll. A swipe counts when it moves more
     * than 100 dp horizontally and farther horizontally than vertically. Example: where 100 dp is
     * 200 px, dx of -300 px with dy of 40 px on the last page reports a right over-scroll, unless
     * the active child accepts through onInterceptDown.
     */
    private void notifyOverScroll(MotionEvent ev) {

        if (indexInParent == -1) {
            float x = ev.getX();
            float y = ev.getY();
            final boolean swipeX = Math.abs(x - downX) > DeviceInfoUtils.dp2px(100) && Math.abs(x - downX) > Math.abs(y - downY);
            if (x > downX && swipeX) {
                if (currentPage == 0) {
                    TouchInterceptor activeView = findActiveChild();
                    if (null == activeView || !activeView.onInterceptMove(ev)) {
                        if (null != overScrollListener) {
                            overScrollListener.onOverScrollLeft();
                        }
                    }
                }
            } else if (x < downX && swipeX) {
                if (currentPage == getAdapter().getCount() - 1) {
                    TouchInterceptor activeView = findActiveChild();
                    if (null == activeView || !activeView.onInterceptDown(ev)) {
                        if (null != overScrollListener) {
                            overScrollListener.onOverScrollRight();
                        }
                    }
                }
            }
        }
    }

    public void setIndexInParent(int index) {
        this.indexInParent = index;
    }

    @Override
    public int getIndexInParent() {
        return this.indexInParent;
    }

    /**
     * A top-level pager (index -1) always accepts. As a child it accepts a leftward drag unless it
     * is on its last page; there it defers to its own active child.
     */
    @Override
    public boolean onInterceptDown(MotionEvent event) {
        boolean intercept = indexInParent == -1 ? true : (currentPage != getAdapter().getCount() - 1);
        if (!intercept) {
            TouchInterceptor activeView = findActiveChild();
            if (null != activeView) {
                intercept = activeView.onInterceptDown(event);
            }
        }
        return intercept;
    }

    /**
     * Mirrors onInterceptDown for rightward drags, with the first page as the edge where the
     * decision passes to the active child.
     */
    @Override
    public boolean onInterceptMove(MotionEvent event) {
        boolean intercept = indexInParent == -1 ? true : (currentPage != 0);
        if (!intercept) {
            TouchInterceptor activeView = findActiveChild();
            if (null != activeView) {
                intercept = activeView.onInterceptMove(event);
            }
        }
        return intercept;
    }

    public void setCurrentView(TouchInterceptor view) {
        this.currentView = view;
    }

    public TouchInterceptor getCurrentView() {
        return this.currentView;
    }

    /**
     * Returns the bitmap only when the registered current view is a TouchImageView; otherwise
     * null.
     */
    public Bitmap getCurrentBitmap() {
        return (null != currentView && currentView instanceof TouchImageView) ? ((TouchImageView) currentView).getImageBitmap() : null;
    }

    public void setDiscardAllMotionEvent(boolean discard) {
        this.discardAllEvents = discard;
    }

    /**
     * Computed once per gesture. It is true only when the child is an inner ViewPagerEx2 at index
     * 0 or at this pager's last index, and that inner pager shows its first item. The result is
     * cached until the next down event clears edgeChecked.
     */
    private boolean isEdgeReached(TouchInterceptor child) {

        if (!edgeChecked && child != null) {

            int indexInParent = child.getIndexInParent();

            if ((indexInParent == 0 || (indexInParent > 0 && indexInParent == getAdapter().getCount() - 1))
                    && (child instanceof ViewPagerEx2)) {
                edgeReached = ((ViewPagerEx2) child).getCurrentItem() == 0;
            }
            edgeChecked = true;
        }

        return edgeReached;
    }

    /**
     * Re-anchors the drag origin at the current finger only while the active child is at its edge.
     * After that, direction checks measure from the latest point.
     */
    private void updateStartX(MotionEvent ev) {
        if (isEdgeReached(findActiveChild())) {
            startX = ev.getX();
        }
    }

    public interface OverScrollListener {
        void onOverScrollLeft();

        void onOverScrollRight();
    }

    /**
     * When true, the parent may intercept a leftward drag on the last page.
     */
    public void setAllowParentTouch(boolean allowParentTouch) {
        this.allowParentTouch = allowParentTouch;
    }
}
