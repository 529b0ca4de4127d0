/*
 * Shows one side menu row and reports taps on it. setItem stores the bound item, sets the label
 * and separator, and shows a number badge only for two screens, whose unread counts are read from
 * static NotificationManager fields at bind time. The whole row is the click target, and onClick
 * hands the most recently bound item to the listener, so a recycled holder reports what it
 * currently shows.
 */
package co.uk.brironor.mobileapp.ui.sidemenu;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.Screen;
import co.uk.brironor.mobileapp.model.sidemenu.SideMenuItem;
import co.uk.brironor.mobileapp.notification.NotificationManager;

public class SideMenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView lblLabel;
    private TextView lblNum;
    private FrameLayout layCircle;
    private ImageView imgSeperator;
    private SideMenuListener listener;
    private SideMenuItem item;

    public SideMenuViewHolder(View itemView, SideMenuListener listener) {
        super(itemView);
        this.listener = listener;
        itemView.setOnClickListener(this);
        lblLabel = itemView.findViewById(R.id.lblLabel);
        imgSeperator = itemView.findViewById(R.id.seperator);
        layCircle = itemView.findViewById(R.id.layCircle);
        lblNum = itemView.findViewById(R.id.lblNum);
    }

    public void setItem(SideMenuItem item, boolean showSeporator) {
        this.item = item;
        lblLabel.setText(item.getLabel());
        // INVISIBLE rather than GONE keeps the separator's space in the layout when it is hidden.
        this.imgSeperator.setVisibility(showSeporator ? View.VISIBLE : View.INVISIBLE);

        // Counts are read only while binding, so a changed count appears once the adapter rebinds,
        // e.g. after setGroups.
        if (item.getScreen() != null && item.getScreen() == Screen.INBOX) {
            int unreadNotifications = NotificationManager.unread;
            // A zero count hides the circle; e.g. a count of 3 shows "3" in a visible circle.
            if (unreadNotifications == 0) {
                lblNum.setText("");
                layCircle.setVisibility(View.GONE);
            } else {
                lblNum.setText("" + unreadNotifications);
                layCircle.setVisibility(View.VISIBLE);
            }
        } else if (item.getScreen() != null && item.getScreen() == Screen.FRESHDESK) {
            int unreadNotifications = NotificationManager.freshdeskUnread;
            if (unreadNotifications == 0) {
                lblNum.setText("");
                layCircle.setVisibility(View.GONE);
            } else {
                lblNum.setText("" + unreadNotifications);
                layCircle.setVisibility(View.VISIBLE);
            }
        } else {
            // Every other screen, including a null one, clears and hides the badge so a recycled
            // row doesn't keep an earlier count.
            lblNum.setText("");
            layCircle.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // item stays null until the first bind, so taps before then are ignored.
        if (listener != null && item != null) {
            listener.sideMenuSelected(item);
        }
    }
}
