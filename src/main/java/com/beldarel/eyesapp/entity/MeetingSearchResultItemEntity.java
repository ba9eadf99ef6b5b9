/*
 * Has no fields or methods of its own, so an instance holds no data.
 */
package com.beldarel.eyesapp.entity;

public class MeetingSearchResultItemEntity {
}
