/*
 * Keeps case and operation filter selections in static fields, so every caller shares one set of
 * values for the life of the process, and every accessor is static. Java serialization skips
 * static fields, so serializing an instance carries none of these values.
 */
package com.beldarel.eyesapp.entity;

import java.io.Serializable;

public class SelectEntity implements Serializable {
	/**
	 * Starts at -1, while field_operation and category_operation start at 0 and field_cases starts
	 * as null.
	 */
	private static int category_cases = -1;// 看病例筛选类型
	private static String field_cases;// 看病例筛选专业类型
	private static int field_operation;// 看手术筛选专业类型
	private static int category_operation;// 看手术筛选类型

	public static int getCategory_cases() {
		return category_cases;
	}

	public static void setCategory_cases(int category_cases) {
		SelectEntity.category_cases = category_cases;
	}

	public static String getField_cases() {
		return field_cases;
	}

	public static void setField_cases(String field_cases) {
		SelectEntity.field_cases = field_cases;
	}

	public static int getField_operation() {
		return field_operation;
	}

	public static void setField_operation(int field_operation) {
		SelectEntity.field_operation = field_operation;
	}

	public static int getCategory_operation() {
		return category_operation;
	}

	public static void setCategory_operation(int category_operation) {
		SelectEntity.category_operation = category_operation;
	}
}
