package com.beldarel.eyesapp.entity;

import java.util.ArrayList;
import java.util.List;

public class MeetingSearchSpecialEntity extends DataEntity {
	public List<MeetingSearchItemEntity> specialList = new ArrayList<MeetingSearchItemEntity>();
	/**
	 * Both public lists start empty, so they are non-null unless reassigned.
	 */
	public List<DateEntity> dateList = new ArrayList<DateEntity>();
}
