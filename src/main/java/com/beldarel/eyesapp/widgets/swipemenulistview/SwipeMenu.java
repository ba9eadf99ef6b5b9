package com.beldarel.eyesapp.widgets.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items shown when a row of a SwipeMenuListView is swiped open.
 */
public class SwipeMenu {
    private List<SwipeMenuItem> menuItems = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }
}
