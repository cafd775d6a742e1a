/*
 * Drives vertical dragging of the top or bottom drawer of a VerticalDrawerLayout through a
 * ViewDragHelper, one callback per edge gravity. An edge touch schedules a delayed peek that
 * slides the idle drawer partly into view; an edge drag or direct capture takes the drawer, and
 * each capture closes the drawer on the other edge. Position changes become an open offset stored
 * on the layout, and release settles the drawer fully open or fully closed. setDragHelper must be
 * called before these callbacks run, since they use the helper.
 */
package com.gallevio.baselib.view;

import android.support.v4.widget.ViewDragHelper;
import android.view.Gravity;
import android.view.View;

final class DrawerDragCallback extends ViewDragHelper.Callback{

    final VerticalDrawerLayout drawerLayout;
    /**
     * The peek and close logic treat Gravity.TOP as the top edge and any other value as the bottom
     * edge.
     */
    final int gravity;
    ViewDragHelper dragHelper;
	
	public DrawerDragCallback(VerticalDrawerLayout view , int gravityFlags){
		drawerLayout = view;
		gravity = gravityFlags;
	}
	
	
	public final void setDragHelper(ViewDragHelper viewDragHelper)
	{
		this.dragHelper = viewDragHelper;
		
	}
	
	
	/**
	 * Removes a peek posted by onEdgeTouched that has not run yet.
	 */
	public final void cancelPeek()
	{
		drawerLayout.removeCallbacks(this.peekRunnable);
	}


	 private final Runnable peekRunnable = new Runnable() {
	        @Override
	        public void run() {
	            peekDrawer();
	        }
	    };
	    
	    // Slides the drawer of this edge partly into view when it is idle and unlocked.
	    private void peekDrawer() {
	    	  final int childCount = dragHelper.getEdgeSize();
	          final int minTop;
	          final int maxTop;
	          // The peek position leaves exactly the helper's edge size in view: a top drawer 300
	          // px high with an edge size of 20 gets maxTop -280, so 20 px show; a bottom drawer
	          // gets layout height minus 20.
	          final boolean leftEdge = gravity == Gravity.TOP;
	          final View toCapture;
	          if (leftEdge) {
	              minTop = childCount;
	              toCapture = drawerLayout.findDrawerWithGravity(Gravity.TOP);
	              
	              maxTop = (toCapture != null ? -toCapture.getHeight() : 0) + minTop;
	          } else {
	              toCapture = drawerLayout.findDrawerWithGravity(Gravity.BOTTOM);
	              
	              maxTop = drawerLayout.getHeight() - childCount;
	          }

	         
	        // Peeks only when the drawer exists, is still more hidden than the peek position and
	        // its lock mode is 0.
	        boolean stop =  toCapture != null
	                && (leftEdge &&  toCapture.getTop() < maxTop
	                || !leftEdge &&  toCapture.getTop() > maxTop)
	                &&  drawerLayout.getDrawerLockMode(toCapture) == 0;
	        	
	        
	          if(stop){

	              final VerticalDrawerLayout.LayoutParams lp = (VerticalDrawerLayout.LayoutParams)  toCapture.getLayoutParams();
	              dragHelper.smoothSlideViewTo( toCapture,  toCapture.getLeft(), maxTop);
	              // Marks the drawer as peeking; onViewCaptured clears the flag once a real drag
	              // takes it.
	              lp.isPeeking = true;
	              drawerLayout.invalidate();

	              this.peekOtherDrawer();
	              drawerLayout.cancelChildViewTouch();
	          }
	    }
	    
		
	
	@Override
	public boolean tryCaptureView(View child, int pointerId) {
		 // Only an unlocked drawer view on this callback's edge can be captured.
		 return VerticalDrawerLayout.isDrawerView(child) && drawerLayout.checkDrawerGravity(child, gravity)
	        && drawerLayout.getDrawerLockMode(child) == 0; 
	}
	
	@Override
	public void onViewDragStateChanged(int state) {
	    drawerLayout.updateDrawerState(state, this.dragHelper.getCapturedView());
	}

		
	@Override
	public void onViewPositionChanged(View capturedChild, int left, int top,
			int dx, int dy) {
		final int childHeight = capturedChild.getHeight();
	    float offset;
	   
	    if (drawerLayout.checkDrawerGravity(capturedChild, Gravity.TOP)) {
	    	
	        // Offset runs from 0 hidden to 1 fully shown: a top drawer 300 px high at top -150
	        // gives (300 - 150) / 300 = 0.5; a bottom drawer uses its distance from the layout's
	        // bottom instead.
	        offset = (float) (childHeight + top) / childHeight;
	    } else {
	        offset = (float) (drawerLayout.getHeight() - top) / childHeight;
	    }

	    drawerLayout.setDrawerViewOffset(capturedChild, offset);
	    // A drawer at offset 0 is made invisible so it neither draws nor takes touches.
	    capturedChild.setVisibility(offset == 0 ? View.INVISIBLE : View.VISIBLE);
	    drawerLayout.invalidate();
	
	}
	
	
	@Override
	public void onViewCaptured(View capturedChild, int activePointerId) {
        ((VerticalDrawerLayout.LayoutParams) capturedChild.getLayoutParams()).isPeeking = false;
        this.peekOtherDrawer();
	}

	
	/**
	 * Closes the drawer on the opposite edge so the two drawers are not both pulled out at once.
	 */
	final void peekOtherDrawer()
	{
		 final int otherGrav = gravity == Gravity.TOP ?	Gravity.BOTTOM :  Gravity.TOP;
	     final View toClose = drawerLayout.findDrawerWithGravity(otherGrav);
	     if (toClose != null) {
	    	 drawerLayout.closeDrawer(toClose);
	     }
	}
	
	@Override
	public void onViewReleased(View releasedChild, float xvel, float yvel) {
		final float offset = VerticalDrawerLayout.getDrawerViewOffset(releasedChild);
		final int childHeight = releasedChild.getHeight();

		    int top;
		    if (drawerLayout.checkDrawerGravity(releasedChild, Gravity.TOP)) {
		        // A downward fling opens a top drawer and an upward one closes it; with no
		        // vertical velocity it opens only past half its height. The bottom drawer mirrors
		        // this with the velocity sign flipped.
		        top = yvel > 0 || yvel == 0 && offset > .5f ? 0 : -childHeight;
		    } else {
		        final int height = drawerLayout.getHeight();
		        top = yvel < 0 || yvel == 0 && offset > .5f ?height - childHeight : height;
		    }

		    dragHelper.settleCapturedViewAt(releasedChild.getLeft(), top);
		    drawerLayout.invalidate();
	}




	@Override
	public int getViewVerticalDragRange(View child) {
		return child.getHeight();
	}

	@Override
	public int clampViewPositionHorizontal(View child, int left, int dx) {
		// Drawers move only vertically, so the left edge stays where it is.
		return child.getLeft();
	}

    @Override
    public int clampViewPositionVertical(View child, int top, int dy) {
        if (drawerLayout.checkDrawerGravity(child,  Gravity.TOP)) {
            // Keeps a top drawer between fully hidden (-height) and fully open (0), and a bottom
            // drawer between layout height minus its height and layout height.
            return Math.max(-child.getHeight(), Math.min(top, 0));
        } else {
            final int height = drawerLayout.getHeight();
            return Math.max(height - child.getHeight(), Math.min(top, height));
        }
    }

    @Override
    public void onEdgeTouched(int edgeFlags, int pointerId) {
        // Delays the peek 160 ms so a quick edge drag can capture the drawer first; cancelPeek
        // drops the pending run.
        drawerLayout.postDelayed(peekRunnable, 160L);
    }

    @Override
	public void onEdgeDragStarted(int edgeFlags, int pointerId) {
        final View toCapture;
        // The top edge flag picks the top drawer; any other edge picks the bottom one.
        if((edgeFlags & ViewDragHelper.EDGE_TOP) == ViewDragHelper.EDGE_TOP)
        	toCapture = drawerLayout.findDrawerWithGravity(Gravity.TOP);
        else
        	toCapture = drawerLayout.findDrawerWithGravity(Gravity.BOTTOM);
        if (toCapture != null &&  drawerLayout.getDrawerLockMode(toCapture) == 0) {
        	dragHelper.captureChildView(toCapture, pointerId);
        }
	}


	@Override
	public boolean onEdgeLock(int edgeFlags) {
		// Returning false means a touched edge is never locked out.
		return false;
	}
	
	
}
