/*
 * Groups SrcEntity items into three lists, before, ing and after. Each getter returns a new empty
 * list when its field is null, so callers can iterate over it without a null check.
 */
package com.beldarel.eyesapp.entity;

import java.util.ArrayList;
import java.util.List;

public class GetPicEntity extends DataEntity {
	private List<SrcEntity> before;
	private List<SrcEntity> ing;
	private List<SrcEntity> after;

	public List<SrcEntity> getBefore() {
		// The empty fallback is not kept, so additions to it are lost; call setBefore to store a
		// list.
		return before == null ? new ArrayList<SrcEntity>() : before;
	}

	public void setBefore(List<SrcEntity> before) {
		this.before = before;
	}

	public List<SrcEntity> getIng() {
		return ing == null ? new ArrayList<SrcEntity>() : ing;
	}

	public void setIng(List<SrcEntity> ing) {
		this.ing = ing;
	}

	public List<SrcEntity> getAfter() {
		return after == null ? new ArrayList<SrcEntity>() : after;
	}

	public void setAfter(List<SrcEntity> after) {
		this.after = after;
	}

}
