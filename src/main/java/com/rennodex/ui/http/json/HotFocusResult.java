/*
 * Middle holder in the hot-focus chain. HotFocusJSONObject carries this result, which carries the
 * HotFocusList in its hotFocus field.
 */
package com.rennodex.ui.http.json;

import java.io.Serializable;

/**
 * 获取热点列表请求的结果
 *
 */
public class HotFocusResult implements Serializable {

	private HotFocusList hotFocus;

	public HotFocusList getHotFocus() {
		return hotFocus;
	}

	public void setHotFocus(HotFocusList hotFocus) {
		this.hotFocus = hotFocus;
	}

}
