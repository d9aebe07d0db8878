/*
 * A ViewPager that keeps up to two pages on each side of the current one, whether it is built in
 * code or from XML.
 */
package com.rennodex.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class VfocusMeViewPager extends ViewPager {
	
	
	public VfocusMeViewPager(Context context) {
		super(context) ;
		setOffscreenPageLimit(2);
	}
	
	public VfocusMeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs) ;
		setOffscreenPageLimit(2);
	}
}
