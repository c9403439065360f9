package net.zenlevo.tuition24.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that the board scrolls: scrollToItem puts the top of the given row offset pixels
 * below the top of the list, so the image column follows the drawing.
 */
public class MyListView extends ListView {

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void scrollToItem(int position, int offset) {
        setSelectionFromTop(position, offset);
    }
}
