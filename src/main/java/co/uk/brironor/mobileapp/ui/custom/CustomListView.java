/*
 * A ListView with the overscroll glow turned off. Every constructor calls changeGlow after super,
 * so the setting applies whether the view is built in code or inflated from XML.
 */
package co.uk.brironor.mobileapp.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CustomListView extends ListView {

    public CustomListView(Context context) {
        super(context);
        changeGlow();
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        changeGlow();
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        changeGlow();
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        changeGlow();
    }

    private void changeGlow() {
        // Remove over scroll glow from the listview
        setOverScrollMode(OVER_SCROLL_NEVER);
    }
}
