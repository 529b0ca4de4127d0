/*
 * Lists the notification manager's shared display list, which can hold popups, local notifications
 * and push notifications, and opens the tapped one and marks it read. The adapter wraps that same
 * list object, and each row reads the manager's list again by position. The manager's list is
 * therefore the one source for what is drawn. A broadcast receiver is registered in onCreateView
 * and unregistered in onDestroyView, and it redraws the list, the unread label, the empty state
 * and the options menu. A long press or the edit menu item starts a multi-choice action mode whose
 * contextual items delete the checked rows. Leaving with back marks every notification read.
 */
package co.uk.brironor.mobileapp.ui.inbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.notification.LocalNotification;
import co.uk.brironor.mobileapp.model.notification.PopupModel;
import co.uk.brironor.mobileapp.model.notification.PushNotification;
import co.uk.brironor.mobileapp.notification.NotificationManager;
import co.uk.brironor.mobileapp.ui.custom.CustomFragment;
import co.uk.brironor.mobileapp.util.Constants;
import co.uk.brironor.mobileapp.util.Util;

import com.newrelic.agent.android.NewRelic;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class InboxFragment extends CustomFragment {

    /**
     * Non-null while delete selection mode is active. It decides whether a tap selects a row or
     * opens the message, and it stops a second mode from starting.
     */
    private ActionMode actionMode;
    private MessageListAdapter adapter;
    /**
     * Assigned in onCreateOptionsMenu, so it stays null until the menu exists; deleteSelectedItems
     * checks for that.
     */
    private MenuItem editMenu;

    private LinearLayout layMessages;
    private ListView lstMessages;

    private TextView lblNoMessages;
    private TextView lblUnreadCount;

    /**
     * The manager refills the adapter's list in place when a message arrives, so the list, the
     * unread label and the edit button are redrawn from it.
     */
    private final BroadcastReceiver messagesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.notifyDataSetChanged();
            refreshUnreadCount();
            setNoMessages();
            // Invalidating makes onCreateOptionsMenu run again, so the edit item's visibility
            // follows the new list size.
            getActivity().invalidateOptionsMenu();
        }
    };

    public InboxFragment() {
        super("MESSAGES", "TAG_INBOX", "MAIN", false);
    }

    /**
     * Lifecycle events
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);

        // Capture the interaction name
        NewRelic.setInteractionName(getFullPageTag());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_inbox, container, false);
        configureUI();
        // Registered after configureUI, so the adapter and labels used by onReceive already exist
        // when a broadcast arrives.
        getContext().registerReceiver(messagesReceiver, new IntentFilter(Constants.INTENT_UNREAD_MESSAGES_COUNT_UPDATED));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView; after this the views that the receiver
        // touches are released.
        getContext().unregisterReceiver(messagesReceiver);
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.inbox_menu, menu);
        editMenu = menu.findItem(R.id.inboxEdit);

        // Hide the edit button if there are no messages
        if (NotificationManager.sharedInstance(getContext()).getDisplayList().size() == 0) {
            editMenu.setVisible(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen ends selection mode, so checked rows and multiple choice do not
        // survive into the next visit.
        finishDeleteActionMode();
    }

    @Override
    public void onResumedFromBack() {
        super.onResumedFromBack();
    }

    @Override
    public void backButtonPressed() {

        // Set all notifications to read when the Inbox is exited
        NotificationManager.sharedInstance(getContext()).setAllToRead(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Configure the UI
     */
    private void configureUI() {

        // Hide the profile
        fragmentListener.showProfile(false);

        layMessages = rootView.findViewById(R.id.layMessages);

        // The unread count is shown in the layout view with id lblLastUpdated.
        lblUnreadCount = rootView.findViewById(R.id.lblLastUpdated);
        lblNoMessages = rootView.findViewById(R.id.lblNoMessages);

        lstMessages = rootView.findViewById(R.id.lstMessages);
        // ArrayAdapter keeps the list reference it is given. Changes the manager makes to its
        // display list appear here after notifyDataSetChanged.
        adapter = new MessageListAdapter(getContext(), R.layout.cell_message, NotificationManager.sharedInstance(getContext()).getDisplayList());
        lstMessages.setAdapter(adapter);

        lstMessages.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A long press starts selection mode only when no mode is active. Returning false
                // leaves the long press unconsumed once the mode is running.
                if (actionMode == null) {
                    startDeleteActionMode();
                    // The pressed row is checked by hand because choice mode has only just
                    // switched to multiple. messageSelected then sets the title to "1 selected".
                    lstMessages.setItemChecked(i, true);
                    messageSelected(i);
                    return true;
                }

                return false;
            }
        });

        lstMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // In multiple choice mode ListView toggles the row's check before calling this
                // listener, so messageSelected reads the updated checked count.
                messageSelected(i);
            }
        });

        refreshUnreadCount();
        setNoMessages();
    }

    /**
     * Refresh the unread count label
     */
    private void refreshUnreadCount() {

        // The unread count is read from a static field on NotificationManager, not from the list.
        // Zero hides the label completely.
        if (NotificationManager.unread == 0) {
            lblUnreadCount.setVisibility(View.GONE);
        }
        else {
            lblUnreadCount.setVisibility(View.VISIBLE);
            // For example, an unread value of 3 shows "3 Unread".
            lblUnreadCount.setText(NotificationManager.unread + " Unread");
        }
    }

    /**
     * Sets whether the no messages UI is visible or list
     */
    private void setNoMessages() {

        // If there are no messages then show no messages label
        if (NotificationManager.sharedInstance(getContext()).getDisplayList().size() == 0) {
            // The empty state hides the whole messages layout, including the unread label inside
            // it.
            layMessages.setVisibility(View.GONE);
            lblNoMessages.setVisibility(View.VISIBLE);
        }
        else {
            layMessages.setVisibility(View.VISIBLE);
            lblNoMessages.setVisibility(View.GONE);
        }
    }

    /**
     * Handle Option Menu
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Starts the same mode as a long press, but with no row checked, so the title reads "0
        // selected".
        if (item.getItemId() == R.id.inboxEdit) {
            startDeleteActionMode();
            return true;
        }

        return false;
    }

    /**
     * Delete action mode
     */

    private void finishDeleteActionMode() {

        // Reached from onPause, after a deletion, and from onDestroyActionMode when the user
        // closes the contextual bar.
        if (actionMode != null) {
            actionMode.finish();
            lstMessages.clearChoices();
            adapter.notifyDataSetChanged();
            lstMessages.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
            // Setting the adapter again rebuilds the rows, so no checked highlight stays once
            // choice mode is off.
            lstMessages.setAdapter(adapter);
            // Cleared last so that the next long press or edit tap can start a fresh mode.
            actionMode = null;
        }
    }

    private void startDeleteActionMode() {

        if (actionMode != null) return;
        // Multiple choice is switched on before the mode starts, so each later tap toggles a row's
        // check.
        lstMessages.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

        actionMode = getActivity().startActionMode(new ActionMode.Callback() {
            // Called when the action mode is created; startActionMode() was called
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = getActivity().getMenuInflater();
                inflater.inflate(R.menu.saved_trade_ins_delete_cab, menu);
                return true;
            }

            // Called each time the action mode is shown. Always called after onCreateActionMode, but
            // may be called multiple times if the mode is invalidated.
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false; // Return false if nothing is done
            }

            // Called when the user selects a contextual menu item
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // The clicked item is not inspected, so any item in the contextual menu deletes
                // the checked rows.
                deleteSelectedItems();
                return true;
            }

            // Called when the user exits the action mode
            @Override
            public void onDestroyActionMode(ActionMode mode) {
                finishDeleteActionMode();
            }
        });

        // messageSelected replaces this title on every tap while the mode is active.
        actionMode.setTitle("0 selected");
    }

    private void deleteSelectedItems() {

        // Objects are collected first and deleted afterwards, because deleting by position shifts
        // later rows. For example, with positions 1 and 3 checked in five rows, deleting row 1
        // first would move the old row 3 to position 2.
        List items = new ArrayList();

        // The array can hold positions that were unchecked again with a value of false, which is
        // why each value is tested.
        SparseBooleanArray checked = lstMessages.getCheckedItemPositions();

        if (checked != null) {

            for (int i=0; i<checked.size(); i++) {
                if (checked.valueAt(i) == true) {
                    int index = checked.keyAt(i);

                    // Positions at or past the current list size are skipped, which covers a list
                    // that shrank after rows were checked.
                    if (NotificationManager.sharedInstance(getContext()).getDisplayList().size() > index) {
                        items.add(NotificationManager.sharedInstance(getContext()).getDisplayList().get(index));
                    }
                }
            }
        }

        // Each notification is removed by object, so the shifting positions from earlier deletions
        // do not matter.
        for (Object inbox : items) NotificationManager.sharedInstance(getContext()).deleteNotificationFromDisplayList(getContext(), inbox);

        finishDeleteActionMode();
        adapter.notifyDataSetChanged();

        refreshUnreadCount();
        setNoMessages();

        if (editMenu != null) {
            // The edit item stays visible only while at least one message remains.
            editMenu.setVisible(NotificationManager.sharedInstance(getContext()).getDisplayList().size() != 0);
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * User selects an item on the list
     * @param index position of the selected row
     */
    private void messageSelected(int index) {

        // If delete mode, then select/deselect row
        if (actionMode != null) {
            // The title uses ListView's own checked count, which was already toggled for this tap.
            actionMode.setTitle(lstMessages.getCheckedItemCount() + " selected");
        }
        // Display the message
        else {
            NotificationManager manager = NotificationManager.sharedInstance(getContext());
            // A position past the end of the list opens nothing and leaves the unread label as it
            // is.
            if (index >= manager.getDisplayList().size()) return;
            Object inbox = manager.getDisplayList().get(index);

            // Only these three types open anything; an object of any other type only reaches the
            // unread refresh below.
            if (inbox instanceof PopupModel) {
                PopupModel popup = (PopupModel) inbox;
                fragmentListener.showPopup(popup);

                // A popup's read flag sits on its status object. Only unread items are marked and
                // redrawn, so opening a read item changes nothing.
                if (!popup.getStatus().isRead()) {
                    manager.setPopupRead(getContext(), popup);
                    adapter.notifyDataSetChanged();
                }
            }
            else if (inbox instanceof LocalNotification) {
                LocalNotification notification = (LocalNotification) inbox;
                fragmentListener.showLocalNotification(notification);

                if (!notification.isRead()) {
                    manager.setLocalNotificationRead(getContext(), notification);
                    adapter.notifyDataSetChanged();
                }
            }
            else if (inbox instanceof PushNotification) {
                PushNotification push = (PushNotification) inbox;
                fragmentListener.showPushNotification(push);

                if (!push.isRead()) {
                    manager.setPushRead(getContext(), push);
                    adapter.notifyDataSetChanged();
                }
            }

            // Runs after every open, whether the item was already read or not.
            refreshUnreadCount();
        }
    }

    /**
     * Message list adapter
     */
    private class MessageListAdapter extends ArrayAdapter<Object> {

        public MessageListAdapter(Context context, int resource, List<Object> inboxes) {
            super(context, resource, inboxes);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused and only its contents are overwritten below.
            if (convertView == null) {
                // Get a new instance of the row layout view
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.cell_message, parent, false);
            }

            // Without a context the row is returned unfilled.
            if (getContext() == null) return convertView;
            // Rows are drawn from the manager's list by position rather than through getItem.
            List<Object> notifications = NotificationManager.sharedInstance(getContext()).getDisplayList();

            // When the position is past the list's end, a recycled row keeps whatever it showed
            // before.
            if (notifications != null && notifications.size() > position) {
                Object inbox = notifications.get(position);

                ImageView imgType = convertView.findViewById(R.id.imgType);
                TextView lblTitle = convertView.findViewById(R.id.lblTitle);
                TextView lblMessage = convertView.findViewById(R.id.lblMessage);
                TextView lblDateTime = convertView.findViewById(R.id.lblDateTime);

                String title = null;
                String msg = null;
                // These defaults stay in place for any item that is none of the three known types.
                int color = R.color.textColor;
                boolean isRead = false;
                Date dateTime = null;
                int imageId = -1;

                // The read state picks both the icon and the colour. For example, a read push
                // notification gets message_read and lightTextColor, while an unread one gets
                // message and textColor.
                if (inbox instanceof LocalNotification) {
                    LocalNotification notification = (LocalNotification) inbox;
                    title = notification.getTitle();
                    msg = notification.getMessage();
                    dateTime = notification.getFireDate();
                    imageId = notification.isRead() ? R.drawable.alarm_read : R.drawable.alarm;
                    color =  notification.isRead() ? R.color.lightTextColor : R.color.textColor;
                    isRead = notification.isRead();
                }
                else if (inbox instanceof PushNotification) {
                    PushNotification push = (PushNotification) inbox;
                    title = push.getTitle();
                    msg = push.getMessage();
                    dateTime = push.getFireDate();
                    imageId = push.isRead() ? R.drawable.message_read : R.drawable.message;
                    color = push.isRead() ? R.color.lightTextColor : R.color.textColor;
                    isRead = push.isRead();
                }
                else if (inbox instanceof PopupModel) {
                    PopupModel popup = (PopupModel) inbox;
                    title = popup.getTitle();
                    msg = popup.getMessage();
                    // Popups are dated by their start date, whereas the other two types use their
                    // fire date.
                    dateTime = popup.getStartDate();
                    imageId = popup.getStatus().isRead() ? R.drawable.star_read : R.drawable.star;
                    color = popup.getStatus().isRead() ? R.color.lightTextColor : R.color.textColor;
                    isRead = popup.getStatus().isRead();
                }

                // If the title is empty, then just display the message
                if (Util.isNullOrEmpty(title)) {
                    lblTitle.setText(msg);
                    lblMessage.setVisibility(View.GONE);
                }
                else {
                    lblTitle.setText(title);
                    lblMessage.setText(msg);
                    lblMessage.setVisibility(View.VISIBLE);
                }

                lblDateTime.setText(getFormattedDate(dateTime));
                imgType.setImageResource(imageId);

                // All three labels share one colour, so a read row is dimmed as a whole.
                lblTitle.setTextColor(Util.getColor(getContext(), color));
                lblMessage.setTextColor(Util.getColor(getContext(), color));
                lblDateTime.setTextColor(Util.getColor(getContext(), color));
            }

            return convertView;
        }
    }

    /**
     * Date Formatting
     */
    private String getFormattedDate(Date dateTime) {

        // A date that falls today shows only the 24-hour time, for example "09:30".
        if (Util.isSameDay(dateTime, new Date())) return Util.dateToString(dateTime, "HH:mm");

        // Yesterday is found by going back one calendar day from the current moment, then compared
        // by day.
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTime(new Date());
        yesterday.add(Calendar.DATE, -1);

        if (Util.isSameDay(dateTime, yesterday.getTime())) return "Yesterday";

        // Anything older than yesterday shows day, month and four-digit year.
        return Util.dateToString(dateTime, "dd/MM/yyyy");
    }
}
