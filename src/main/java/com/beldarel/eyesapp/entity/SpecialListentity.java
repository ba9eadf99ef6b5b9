/*
 * The accessors are named getList and setList but read and write newsList; an unset list comes
 * back as a new empty list.
 */
package com.beldarel.eyesapp.entity;

import java.util.ArrayList;
import java.util.List;

public class SpecialListentity extends DataEntity {
	private List<SpecialEntity> newsList;

	public List<SpecialEntity> getList() {

		return newsList == null ? new ArrayList<SpecialEntity>() : newsList;
	}

	public void setList(List<SpecialEntity> list) {
		this.newsList = list;
	}
}
