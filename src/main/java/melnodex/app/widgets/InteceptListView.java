/*
 * A ListView subclass that only forwards the three standard constructors to ListView and adds no
 * behaviour, so it acts as a plain ListView.
 */
package melnodex.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class InteceptListView extends ListView {

    public InteceptListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public InteceptListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InteceptListView(Context context) {
        super(context);
    }
}
