/*
 * Shows a list of strings in a PopupWindow beside an anchor view and reports a pick to an
 * OnItemSelectedListener. The window, its ListView and PopupMenuAdapter are built once on the
 * first show call, with style choosing background and divider, and reused afterwards. Each show
 * derives offsets from the anchor's visible rectangle and the window's visible display frame,
 * stepping the popup left and up until it fits, and records the position passed in. A click
 * reports that position and dismisses the window.
 */
package com.gallevio.baselib.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.gallevio.baselib.R;
import com.gallevio.baselib.common.DateUtils;

/**
 * item popup menu dialog user should implement OnItemSelectedListener for
 * callback when user select item in menu
 */
public final class ItemPopupMenu implements OnItemClickListener
{
	private String[] items = null;
	private PopupMenuAdapter adapter = null;
	private Context context = null;
	private OnItemSelectedListener listener;
	/**
	 * Set by each show call; -1 until then.
	 */
	private int selectedPosition = -1;
	PopupWindow popupWindow = null;
	private OnDismissListener dismissListener;
	private int popupWidth;
	/**
	 * Estimated popup height, computed once when the window is built and used for placement.
	 */
	private int popupHeight ;
	private int style = 0;
	private int textColor = 0; 
	
	private int direction = 0;   // 1:show menu up anchor
	
	private ItemPopupMenu(Context context, String[] MenuArray, int style, int menuDirection) {
		this.context = context;
		// A null or empty array throws, so items always holds at least one entry.
		if (MenuArray != null && MenuArray.length > 0) {
			this.items = MenuArray;
		} else {
			throw new IllegalArgumentException("MenuArray must more than 0");
		}
		this.style = style;
		direction = 0;
	}
	
	
	public ItemPopupMenu(Context context, String[] MenuArray) {
		this(context, MenuArray, 0);
	}

	private ItemPopupMenu(Context context, String[] MenuArray, int style) {
		this(context, MenuArray, 0, 0);
	}


	public final void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}
	
	
	public final void show(View anchor,final int selectedPosition, int x, int y) {
		Resources resource = context.getResources();
		// The width is read on every call but applied only when the window is first created.
		int width = resource.getDimensionPixelSize(R.dimen.popupmenu_width);		
		// Items, style, text color and dismiss listener are read only inside this block, so
		// changes after the first show leave the window as it was.
		if (popupWindow == null) {
		    popupWidth = width ;
			ListView listview = new ListView(context);
			LayoutParams lp =  new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);			
			listview.setLayoutParams(lp);
			listview.setVerticalScrollBarEnabled(false); 
			listview.setFastScrollEnabled(false); 
			listview.setCacheColorHint(0);
			
			popupWindow = new PopupWindow(listview, popupWidth, LayoutParams.WRAP_CONTENT, true);
			DateUtils.preparePopupWindow(popupWindow);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setClippingEnabled(false);
			if (dismissListener != null) {
				popupWindow.setOnDismissListener(dismissListener);
			}
			
			if (style == 0) {
				popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_popmenu_white));
				listview.setDivider(context.getResources().getDrawable(R.color.divider_glay));
			} else {
				popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_popmenu_black));
				listview.setDivider(context.getResources().getDrawable(R.color.listview_divider_color));
			}
			if (adapter == null) {
				adapter = new PopupMenuAdapter(context, style);
			}
			if(textColor != 0) adapter.setTextColor(textColor);
			
			for (String item : items) {
				adapter.addItem(item);
			}
			listview.setDividerHeight(2);
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(this);
			// Measured with unspecified size (mode 0) to get a height for the estimate below.
			listview.measure(MeasureSpec.makeMeasureSpec(0, 0),
					MeasureSpec.makeMeasureSpec(0, 0));
			// Estimate is item count times divider plus measured list height: 3 items, 2 px
			// dividers and a measured 40 px give 3 × 42 = 126 px.
			popupHeight =  (adapter.getCount()) * (listview.getDividerHeight() + listview.getMeasuredHeight());
            popupWindow = popupWindow ;			
		}   

		if (anchor != null) {
			int xOffset = x;		
			int yOffset = 0;
			int anchorWidth = anchor.getWidth();
			int anchorHeight = anchor.getHeight();
			Rect v1 = new Rect();
            Rect v2 = new Rect();
            anchor.getGlobalVisibleRect(v1);
            anchor.getWindowVisibleDisplayFrame(v2);
            int left = v1.left;
            int bottom = v1.bottom;
            // n8 is the anchor's visible height; when part is clipped, bottom moves to where the
            // whole anchor ends, so a 60 px anchor with 40 px visible shifts bottom by 20.
            int n8 = v1.bottom - v1.top;
            // n9 is where the popup's right edge falls with the current xOffset.
            int n9 = left + xOffset + popupWidth;
            // An anchor whose top is within twice the popup height of the screen top places the
            // popup below it.
            if(v1.top < popupHeight*2){
                direction = 0;
            }
            if (direction == 0 && n8 < anchorHeight) {
                bottom += anchorHeight - n8;
            } 
           // Moves the popup left in steps of a quarter of the anchor width until its right edge
           // fits the visible display frame. An anchor under 4 px gives no step and is left as is.
           while (anchorWidth >= 4 && n9 > v2.right) {
                    // A 100 px wide anchor gives 25 px steps, so a 30 px overflow takes two steps
                    // and xOffset drops by 50.
                    xOffset -= anchorWidth / 4;
                    n9 -= anchorWidth / 4;
          }
             
		         if (direction == 1) {
	         		// Copied into a final local so the layout listener can read it.
	         		final int offsetX = xOffset;
                    final View v3 = popupWindow.getContentView();
                    if (v3 != null) {
                        v3.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            public void onGlobalLayout() 
                            {
                            	
                                // Runs after the content is laid out, lifting the popup above the
                                // anchor by the anchor height plus 1.25 times the content height,
                                // then removes itself so later layouts leave the position alone.
                                final int n = -(anchorHeight + (int)(v3.getHeight() * 1.25f));
                                popupWindow.update(anchor, offsetX, n, popupWindow.getWidth(), popupWindow.getHeight());
                                final ViewTreeObserver viewTreeObserver = v3.getViewTreeObserver();
                                viewTreeObserver.removeGlobalOnLayoutListener(this);
                            }
                        });
                    }
                }else{ 
					// Moves the popup up in steps of a quarter of the anchor height until its
					// bottom fits the visible display frame (no step under 4 px, as above).
					while (anchorHeight >= 4 && bottom + yOffset + popupHeight > v2.bottom) {
					    // A 48 px high anchor lifts the popup 12 px per step.
					    yOffset -= anchorHeight / 4;
			        }
		        }
				popupWindow.showAsDropDown(anchor, xOffset, yOffset);			    
		}

		// Stored even when no anchor was given and nothing was shown.
		this.selectedPosition = selectedPosition;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (listener != null) {
			// The listener receives the position given to the last show call, and the window is
			// dismissed after the callback.
			listener.onItemSelected(selectedPosition);
		}
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

}
