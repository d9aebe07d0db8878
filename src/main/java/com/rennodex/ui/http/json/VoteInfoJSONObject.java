/*
 * Extends the package's JSONObject base with a VoteInfoResult, which holds one VoteItem.
 */
package com.rennodex.ui.http.json;

public class VoteInfoJSONObject extends JSONObject {

	private VoteInfoResult result;

	public VoteInfoResult getResult() {
		return result;
	}

	public void setResult(VoteInfoResult result) {
		this.result = result;
	}

}
