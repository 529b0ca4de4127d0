/*
 * A single checklist row that inflates its own layout into itself when built and lets callers set
 * the title text.
 */
package co.uk.brironor.mobileapp.ui.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.uk.brironor.mobileapp.R;

public class ChecklistItem extends LinearLayout {

    private TextView lblTitle;

    private View rootView;

    public ChecklistItem(Context context) {
        super(context);

        // With attachToRoot true, inflate returns this view itself, so the title is found among
        // the inflated children.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.checklist_item, this, true);

        lblTitle = rootView.findViewById(R.id.lblTitle);
    }

    public void setTitle(String title) {
        lblTitle.setText(title);
    }
}
