/*
 * Setters collect the look of one swipe action, then criaView turns it into a centred TextView.
 * SwipeMenuListView's row calls criaView once for each item the menu creator added, and attaches
 * the click handling itself.
 */
package br.com.qualevex.amip002.util.swipeitem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One action of a swipe menu: a titled button of a given width (px), title size (sp) and colours.
 */
public class SwipeMenuItem {

    private Context context;
    private Drawable background;
    private int width;
    private String title;
    private int titleSize;
    private int titleColor;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    TextView criaView() {
        TextView view = new TextView(context);
        // The width is taken as pixels and the height fills the row; a width never set stays 0, so
        // the button gets no room.
        view.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setGravity(Gravity.CENTER);
        view.setBackground(background);
        view.setText(title);
        // A size of 0 or less, including one never set, keeps the TextView's default size;
        // setTextSize reads the value as sp.
        if (titleSize > 0) {
            view.setTextSize(titleSize);
        }
        // A colour never set is 0, which as an ARGB colour is fully transparent text.
        view.setTextColor(titleColor);
        return view;
    }
}
