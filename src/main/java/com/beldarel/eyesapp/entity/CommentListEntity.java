package com.beldarel.eyesapp.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a list of CommentEntity items; getNewsList returns a new, unstored empty list when none
 * was set.
 */
public class CommentListEntity extends DataEntity {
	private List<CommentEntity> newsList;

	public List<CommentEntity> getNewsList() {
		return newsList == null ? new ArrayList<CommentEntity>() : newsList;
	}

	public void setNewsList(List<CommentEntity> newsList) {
		this.newsList = newsList;
	}

}
