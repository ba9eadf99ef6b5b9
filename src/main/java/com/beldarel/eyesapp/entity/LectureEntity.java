/*
 * Holds an XWSDEntity list and a banner list; both getters return a new empty list when their
 * field is null.
 */
package com.beldarel.eyesapp.entity;

import java.util.ArrayList;
import java.util.List;

public class LectureEntity extends DataEntity {
	/**
	 * newsList is public and banner package-private, so direct reads can still see null.
	 */
	public List<XWSDEntity> newsList;
	List<BannerEntity> banner;

	public List<XWSDEntity> getNewsList() {
		return newsList == null ? new ArrayList<XWSDEntity>() : newsList;
	}

	public void setNewsList(List<XWSDEntity> newsList) {
		this.newsList = newsList;
	}

	public List<BannerEntity> getBanner() {
		return banner == null ? new ArrayList<BannerEntity>() : banner;
	}

	public void setBanner(List<BannerEntity> banner) {
		this.banner = banner;
	}

}
