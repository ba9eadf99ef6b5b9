/*
 * Meeting list response data: the meetings and the banners.
 */
package com.beldarel.eyesapp.entity;

import java.util.ArrayList;
import java.util.List;

public class MeetingListEntity extends DataEntity {
    /**
     * The list field is public, so a direct read sees null when the list is absent, while
     * getList() gives an empty list instead.
     */
    public List<MeetingItemData> list;
    private List<BannerEntity> banner;

    public List<MeetingItemData> getList() {
        return list == null ? new ArrayList<MeetingItemData>() : list;
    }

    public List<BannerEntity> getBanner() {
        return banner == null ? new ArrayList<BannerEntity>() : banner;
    }
}
