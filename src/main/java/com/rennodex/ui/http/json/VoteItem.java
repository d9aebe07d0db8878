/*
 * Serializable vote record: the vote id and title, the two parties with their current counts, and
 * a flag for whether a vote has been cast. CHOSE_FIRST and CHOSE_SECOND number the two choices as
 * 1 and 2, and no member of this class reads them.
 */
package com.rennodex.ui.http.json;

import java.io.Serializable;

/**
 * 投票信息
 */
public class VoteItem implements Serializable {

	/** 投票主题id **/
	private int voteNameId;
	/** 是否已投票,0表示没有投票,1表示已投票 **/
	private int isVote;
	/** 投票主题 **/
	private String voteTitle;
	/** 第一党名称 **/
	private String firstParty;
	/** 第二党名称 **/
	private String secondParty;
	/** 第一党当前得票数 **/
	private int firstPartyCount;
	/** 第二党当前得票数 **/
	private int secondPartyCount;

	/** 投票选择了第一项 **/
	public final static int CHOSE_FIRST = 1;
	/** 投票选择了第二项 **/
	public final static int CHOSE_SECOND = 2;

	public int getVoteNameId() {
		return voteNameId;
	}

	public void setVoteNameId(int voteNameId) {
		this.voteNameId = voteNameId;
	}

	/**
	 * Returns the raw flag as stored, 0 or 1 per the field comment. isVote below turns it into a
	 * boolean.
	 */
	public int getIsVote() {
		return isVote;
	}

	public void setIsVote(int isVote) {
		this.isVote = isVote;
	}

	/**
	 * Any nonzero value counts as voted, so 1 gives true and 0 gives false. A value such as 2
	 * would also give true.
	 */
	public boolean isVote() {
		return isVote != 0;
	}

	public String getVoteTitle() {
		return voteTitle;
	}

	public void setVoteTitle(String voteTitle) {
		this.voteTitle = voteTitle;
	}

	public String getFirstParty() {
		return firstParty;
	}

	public void setFirstParty(String firstParty) {
		this.firstParty = firstParty;
	}

	public String getSecondParty() {
		return secondParty;
	}

	public void setSecondParty(String secondParty) {
		this.secondParty = secondParty;
	}

	/**
	 * The counts are plain ints set from outside. Nothing here adds to them when a vote is cast,
	 * and nothing checks them for negative values.
	 */
	public int getFirstPartyCount() {
		return firstPartyCount;
	}

	public void setFirstPartyCount(int firstPartyCount) {
		this.firstPartyCount = firstPartyCount;
	}

	public int getSecondPartyCount() {
		return secondPartyCount;
	}

	public void setSecondPartyCount(int secondPartyCount) {
		this.secondPartyCount = secondPartyCount;
	}

}
