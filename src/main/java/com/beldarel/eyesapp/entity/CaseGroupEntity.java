/*
 * Carries two lists of MeetingSearchItemEntity, type options and field options; each getter
 * returns a new empty list when its field is unset.
 */
package com.beldarel.eyesapp.entity;

import java.util.ArrayList;
import java.util.List;

public class CaseGroupEntity extends DataEntity {
	/**
	 * Package-private with no initial value, so direct reads can see null; only the getters
	 * replace null.
	 */
	List<MeetingSearchItemEntity> typeList;
	List<MeetingSearchItemEntity> fieldList;

	public List<MeetingSearchItemEntity> getTypeList() {
		return typeList == null ? new ArrayList<MeetingSearchItemEntity>()
				: typeList;
	}

	public void setTypeList(List<MeetingSearchItemEntity> typeList) {
		this.typeList = typeList;
	}

	public List<MeetingSearchItemEntity> getFieldList() {
		return fieldList == null ? new ArrayList<MeetingSearchItemEntity>()
				: fieldList;
	}

	public void setFieldList(List<MeetingSearchItemEntity> fieldList) {
		this.fieldList = fieldList;
	}

}
