package com.beldarel.eyesapp.entity;

import java.util.ArrayList;
import java.util.List;

public class MeetingSearchResultEntity extends DataEntity {
	/**
	 * Public result list, initialized empty.
	 */
	public List<MeetingSearchResultItemEntity> list = new ArrayList<MeetingSearchResultItemEntity>();
}
