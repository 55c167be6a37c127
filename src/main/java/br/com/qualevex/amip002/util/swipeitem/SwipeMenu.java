package br.com.qualevex.amip002.util.swipeitem;

import java.util.ArrayList;
import java.util.List;

/**
 * The actions behind one row of a SwipeMenuListView, left to right.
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
