/*
 * Supplies the accessibility node and events for a VerticalDrawerLayout host. Node setup lets the
 * base delegate fill a temporary copy, moves selected state from it into the real node, then lists
 * only the children that VerticalDrawerLayout.includeChildForAccessibility accepts. The same test
 * drops events that excluded children send up. Window-state-change events are filled here with the
 * title of the drawer currently visible, looked up through the layout this delegate was built
 * with.
 */
package com.gallevio.baselib.view;

import android.graphics.Rect;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;

import java.util.List;

final class DrawerAccessibilityDelegate extends AccessibilityDelegateCompat{

    /**
     * The layout consulted for the visible drawer, its gravity and its title; fixed at
     * construction.
     */
    final VerticalDrawerLayout drawerLayout;
    
	DrawerAccessibilityDelegate(VerticalDrawerLayout view){
		super();
		drawerLayout = view;
	}

    /**
     * Reused for both bounds copies so node setup allocates no Rect; it holds the parent bounds
     * only until the screen bounds overwrite it.
     */
    private final Rect tempRect = new Rect();

    @Override
    public void onInitializeAccessibilityNodeInfo(View host,
            AccessibilityNodeInfoCompat info) {
        // The base class fills this separate copy rather than info itself, so only the properties
        // copied below reach info and the default child list is never added.
        final AccessibilityNodeInfoCompat superNode = AccessibilityNodeInfoCompat.obtain(info);
        super.onInitializeAccessibilityNodeInfo(host, superNode);

        info.setClassName(VerticalDrawerLayout.class.getName());
        info.setSource(host);
        final ViewParent parent = ViewCompat.getParentForAccessibility(host);
        if (parent instanceof View) {
            info.setParent((View) parent);
        }

        // Copy the state of the node filled by the superclass into our info.
        Rect superRect = tempRect;
        superNode.getBoundsInParent(superRect);
        info.setBoundsInParent(superRect);
        superNode.getBoundsInScreen(superRect);
        info.setBoundsInScreen(superRect);

        info.setVisibleToUser(superNode.isVisibleToUser());

        info.setPackageName(superNode.getPackageName());
        info.setClassName(superNode.getClassName());
        info.setContentDescription(superNode.getContentDescription());

        info.setEnabled(superNode.isEnabled());
        info.setClickable(superNode.isClickable());
        info.setFocusable(superNode.isFocusable());
        info.setFocused(superNode.isFocused());
        info.setAccessibilityFocused(superNode.isAccessibilityFocused());
        info.setSelected(superNode.isSelected());
        info.setLongClickable(superNode.isLongClickable());

        info.addAction(superNode.getActions());

        // Recycled after the last read; superNode must not be used past this point.
        superNode.recycle();

        // Descend into children and locate accessibility elements.
        final ViewGroup vg = (ViewGroup) host;
        final int childCount = vg.getChildCount();
        // Children are taken straight from the host, which the cast above requires to be a
        // ViewGroup; with three children of which one is excluded, info ends with two.
        for (int i = 0; i < childCount; i++) {
            final View child = vg.getChildAt(i);
            if (VerticalDrawerLayout.includeChildForAccessibility(child)) {
                info.addChild(child);
            }
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(host, event);

        event.setClassName(VerticalDrawerLayout.class.getName());
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        // Returning true for window state changes skips the default population for that type, so
        // the event text carries only the drawer title, and nothing when no drawer is visible or
        // it has no title.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            final List<CharSequence> eventText = event.getText();
            final View visibleDrawer = drawerLayout.findVisibleDrawer();
            if (visibleDrawer != null) {
                // The visible drawer's edge gravity selects which title is read.
                final int edgeGravity = drawerLayout.getDrawerViewGravity(visibleDrawer);
                final CharSequence title = drawerLayout.getDrawerTitle(edgeGravity);
                if (title != null) {
                    eventText.add(title);
                }
            }
            return true;
        }

        return super.dispatchPopulateAccessibilityEvent(host, event);
    }

    @Override
    public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child,
            AccessibilityEvent event) {
        // Events from excluded children are swallowed by returning false, so they never travel
        // further up.
        if (VerticalDrawerLayout.includeChildForAccessibility(child)) {
            return super.onRequestSendAccessibilityEvent(host, child, event);
        }
        return false;
    }
}
