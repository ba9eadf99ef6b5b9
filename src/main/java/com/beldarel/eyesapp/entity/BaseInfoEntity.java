/*
 * Wraps one record's basic information as a nested BaseInfo together with a list of review
 * SrcEntity items. getReview replaces an unset list with an empty one, while getNewsList returns
 * the stored BaseInfo as is, possibly null. BaseInfo holds only strings: ids, title, real name,
 * field, row number and patient details such as sex, birthday, main complaint, current disease and
 * discussion.
 */
package com.beldarel.eyesapp.entity;

import java.util.ArrayList;
import java.util.List;

public class BaseInfoEntity extends DataEntity {
	private BaseInfo newsList;
	private List<SrcEntity> review;

	public BaseInfo getNewsList() {
		return newsList;
	}

	public void setNewsList(BaseInfo newsList) {
		this.newsList = newsList;
	}

	public List<SrcEntity> getReview() {
		// The fallback list is not stored, so items added to it are lost; use setReview to keep
		// them.
		return review == null ? new ArrayList<SrcEntity>() : review;
	}

	public void setReview(List<SrcEntity> review) {
		this.review = review;
	}

	/**
	 * BaseInfo is an inner, non-static class, so every instance belongs to an enclosing
	 * BaseInfoEntity and can only be built through one.
	 */
	public class BaseInfo {
		private String at_uid;
		private String id;
		private String title;
		private String realname;
		private String field;
		private String row_number;

		public String getRealname() {
			return realname;
		}

		public void setRealname(String realname) {
			this.realname = realname;
		}

		public String getRow_number() {
			return row_number;
		}

		public void setRow_number(String row_number) {
			this.row_number = row_number;
		}

		public String getAt_uid() {
			return at_uid;
		}

		public void setAt_uid(String at_uid) {
			this.at_uid = at_uid;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getField() {
			return field;
		}

		public void setField(String field) {
			this.field = field;
		}

		/**
		 * These fields belong to the same holder as those above; birthday is a plain String and no
		 * date parsing happens here.
		 */
		private String sex;
		private String birthday;
		private String main;
		private String now_disease;
		private String discuss;

		public String getSex() {
			return sex;
		}

		public void setSex(String sex) {
			this.sex = sex;
		}

		public String getBirthday() {
			return birthday;
		}

		public void setBirthday(String birthday) {
			this.birthday = birthday;
		}

		public String getMain() {
			return main;
		}

		public void setMain(String main) {
			this.main = main;
		}

		public String getNow_disease() {
			return now_disease;
		}

		public void setNow_disease(String now_disease) {
			this.now_disease = now_disease;
		}

		public String getDiscuss() {
			return discuss;
		}

		public void setDiscuss(String discuss) {
			this.discuss = discuss;
		}

	}
}
