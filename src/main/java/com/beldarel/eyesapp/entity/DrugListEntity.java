package com.beldarel.eyesapp.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a list of DrugListItemEntity items; getNewsList returns a new, unstored empty list when
 * none was set.
 */
public class DrugListEntity extends DataEntity {
	private List<DrugListItemEntity> newsList;

	public List<DrugListItemEntity> getNewsList() {
		return newsList == null ? new ArrayList<DrugListItemEntity>()
				: newsList;
	}

	public void setNewsList(List<DrugListItemEntity> newsList) {
		this.newsList = newsList;
	}
}
