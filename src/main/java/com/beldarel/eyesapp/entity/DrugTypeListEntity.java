package com.beldarel.eyesapp.entity;

import java.util.ArrayList;
import java.util.List;

public class DrugTypeListEntity extends DataEntity {
	/**
	 * Public list that starts empty, so it is non-null unless reassigned.
	 */
	public List<DrugTypeEntity> newsList = new ArrayList<DrugTypeEntity>();
}
