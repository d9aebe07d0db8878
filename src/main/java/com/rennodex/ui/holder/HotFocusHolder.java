/*
 * Holds no state or members, and the private constructor means no other class can create one.
 */
package com.rennodex.ui.holder;

public class HotFocusHolder {
	private HotFocusHolder(){}
}
