/*
 * Serializable wrapper around one VoteItem. The field is named voteName but holds the whole vote
 * record.
 */
package com.rennodex.ui.http.json;

import java.io.Serializable;

public class VoteInfoResult implements Serializable {

	private VoteItem voteName;

	public VoteItem getVoteName() {
		return voteName;
	}

	public void setVoteName(VoteItem voteName) {
		this.voteName = voteName;
	}

}
