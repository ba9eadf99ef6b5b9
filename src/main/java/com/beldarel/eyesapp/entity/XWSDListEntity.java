package com.beldarel.eyesapp.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a public XWSDEntity list; the getter returns a new, unstored empty list when it is null.
 */
public class XWSDListEntity extends DataEntity {

	public List<XWSDEntity> newsList;

	public List<XWSDEntity> getNewsList() {
		return newsList == null ? new ArrayList<XWSDEntity>() : newsList;
	}

	public void setNewsList(List<XWSDEntity> newsList) {
		this.newsList = newsList;
	}
}
