package br.com.qualevex.amip002.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The app's list view tag (alarms, draws, the map's bottom list). Its callers use only the
 * ListView API.
 */
public class ListViewRmtc extends ListView {

    public ListViewRmtc(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
