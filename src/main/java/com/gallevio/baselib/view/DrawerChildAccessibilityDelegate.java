/*
 * Accessibility delegate for a drawer layout's children: after the base setup, a child that
 * VerticalDrawerLayout.includeChildForAccessibility rejects has its node parent cleared, so it is
 * detached from the layout in the accessibility tree.
 */
package com.gallevio.baselib.view;

import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.View;

final class DrawerChildAccessibilityDelegate extends AccessibilityDelegateCompat{

    final VerticalDrawerLayout drawerLayout;
    
	DrawerChildAccessibilityDelegate(VerticalDrawerLayout view){
		super();
		drawerLayout = view;
	}

    @Override
    public void onInitializeAccessibilityNodeInfo(View child,
            AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(child, info);

        if (!VerticalDrawerLayout.includeChildForAccessibility(child)) {
            info.setParent(null);
        }
    }
	
}
