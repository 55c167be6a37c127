package br.com.qualevex.amip002.util.swipeitem;

/**
 * Fills the menu that a swiped row of a SwipeMenuListView shows.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
