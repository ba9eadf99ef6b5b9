/*
 * Holds a list of CollectionEntity items; getNewsList returns a new, unstored empty list when none
 * was set.
 */
package com.beldarel.eyesapp.entity;

import java.util.ArrayList;
import java.util.List;

public class CollectionListEntity extends DataEntity {
	private List<CollectionEntity> newsList;

	public List<CollectionEntity> getNewsList() {
		return newsList == null ? new ArrayList<CollectionEntity>() : newsList;
	}

	public void setNewsList(List<CollectionEntity> newsList) {
		this.newsList = newsList;
	}

}
