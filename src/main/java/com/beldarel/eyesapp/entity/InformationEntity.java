/*
 * Holds the recommend, interest, recommended-people and banner lists, plus a classroom URL and a
 * classroom image string. Unlike the other list holders, the lists start as empty ArrayLists
 * instead of being replaced in the getters, so a getter returns null only after a setter was given
 * null.
 */
package com.beldarel.eyesapp.entity;

import java.util.ArrayList;
import java.util.List;

public class InformationEntity extends DataEntity {
	private List<XWSDEntity> recommend = new ArrayList<XWSDEntity>();
	private List<XWSDEntity> interest = new ArrayList<XWSDEntity>();
	/**
	 * Exposed through getMaybeknow and setMaybeknow, not through accessors named after the field.
	 */
	private List<PersonalDataEntity> recommendMan = new ArrayList<PersonalDataEntity>();
	private List<BannerEntity> banner = new ArrayList<BannerEntity>();
	/**
	 * Both classroom strings have no initial value and read as null until set.
	 */
	private String classroom_url;
	private String classroom_image;

	public List<XWSDEntity> getRecommend() {
		return recommend;
	}

	public void setRecommend(List<XWSDEntity> recommend) {
		this.recommend = recommend;
	}

	public List<XWSDEntity> getInterest() {
		return interest;
	}

	public void setInterest(List<XWSDEntity> interest) {
		this.interest = interest;
	}

	public List<BannerEntity> getBanner() {
		return banner;
	}

	public void setBanner(List<BannerEntity> banner) {
		this.banner = banner;
	}

	public List<PersonalDataEntity> getMaybeknow() {
		return recommendMan;
	}

	public void setMaybeknow(List<PersonalDataEntity> recommendMan) {
		this.recommendMan = recommendMan;
	}

	public String getClassroom_url() {
		return classroom_url;
	}

	public void setClassroom_url(String classroom_url) {
		this.classroom_url = classroom_url;
	}

	public String getClassroom_image() {
		return classroom_image;
	}

	public void setClassroom_image(String classroom_image) {
		this.classroom_image = classroom_image;
	}
}
