package com.beldarel.eyesapp.widgets.swipemenulistview;

/**
 * Fills the menu of one row; called once for each row view the list creates.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
