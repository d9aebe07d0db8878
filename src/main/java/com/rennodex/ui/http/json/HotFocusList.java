/*
 * Inner level of the hot-focus response: a total count and the HotFocusItem entries themselves.
 */
package com.rennodex.ui.http.json;

import java.io.Serializable;
import java.util.List;

/**
 * 获取到的热点列表对象
 *
 */
public class HotFocusList implements Serializable {

	/**
	 * Set apart from hotFocusList, and nothing here keeps it equal to the list's size.
	 */
	private int hotFocusTotal;

	private List<HotFocusItem> hotFocusList;

	public int getHotFocusTotal() {
		return hotFocusTotal;
	}

	public void setHotFocusTotal(int hotFocusTotal) {
		this.hotFocusTotal = hotFocusTotal;
	}

	public List<HotFocusItem> getHotFocusList() {
		return hotFocusList;
	}

	public void setHotFocusList(List<HotFocusItem> hotFocusList) {
		this.hotFocusList = hotFocusList;
	}

}
