/*
 * Edits the user's first name, surname, email, mobile number and date of birth. The fields are
 * pre-filled from GameCacheStore and sent with ServiceProvider.updateAccountDetails. The fragment
 * is the listener for that call. On success it shows an alert whose button or cancel pops the
 * fragment, and on error it shows either a network error or the service error. Focusing the date
 * field opens a DatePickerDialog, and dates are written as dd/MM/yyyy when the field is
 * pre-filled, validated, parsed and compared. Back navigation is held while any field differs from
 * its cached value, and a prompt pops the fragment if the user confirms.
 */
package co.uk.brironor.mobileapp.ui.profile;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.service.ServiceListener;
import co.uk.brironor.mobileapp.service.ServiceMethod;
import co.uk.brironor.mobileapp.service.ServiceProvider;
import co.uk.brironor.mobileapp.service.ServiceResponse;
import co.uk.brironor.mobileapp.ui.custom.CustomFragment;
import co.uk.brironor.mobileapp.ui.custom.alert.GameAlert;
import co.uk.brironor.mobileapp.ui.custom.alert.GameAlertListener;
import co.uk.brironor.mobileapp.util.GameCacheStore;
import co.uk.brironor.mobileapp.util.Util;
import co.uk.brironor.mobileapp.util.error.ErrorManager;
import co.uk.brironor.mobileapp.util.error.GameError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AccountDetailsFragment extends CustomFragment implements ServiceListener, View.OnFocusChangeListener {

    private EditText txtFirstName, txtSurname, txtEmail, txtMobile, txtDOB;
    private Button btnUpdate;

    /**
     * Non-null only while a picker is open. Setting a date or dismissing the dialog clears it, so
     * at most one dialog is open at a time.
     */
    private DatePickerDialog datePicker;

    private int prevLetters = 0;
    /**
     * One pattern is used for filling, parsing and comparing the date field, so the change check
     * in hasUnsavedChanges matches the text the picker writes.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

    public AccountDetailsFragment() {
        super("PROFILE", "ACCOUNT_DETAILS", "PROFILE");
    }

    /**
     * Lifecycle methods
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_account_details, container, false);
        configureUI(savedInstanceState);
        return rootView;
    }

    /**
     * UI
     */
    private void configureUI(Bundle savedInstanceState) {

        txtFirstName = rootView.findViewById(R.id.txtFirstName);
        txtSurname = rootView.findViewById(R.id.txtSurname);
        txtEmail = rootView.findViewById(R.id.txtEmail);
        txtMobile = rootView.findViewById(R.id.txtMobile);
        txtDOB = rootView.findViewById(R.id.txtDOB);
        btnUpdate = rootView.findViewById(R.id.btnUpdate);

        txtFirstName.setHintTextColor(Util.getColor(getContext(), R.color.textHintColor));
        txtSurname.setHintTextColor(Util.getColor(getContext(), R.color.textHintColor));
        txtEmail.setHintTextColor(Util.getColor(getContext(), R.color.textHintColor));
        txtMobile.setHintTextColor(Util.getColor(getContext(), R.color.textHintColor));
        txtDOB.setHintTextColor(Util.getColor(getContext(), R.color.textHintColor));

        // Only the date field uses this listener, because it picks its value from a dialog instead
        // of from typing.
        txtDOB.setOnFocusChangeListener(this);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update();
            }
        });

        // Prep the user details
        String firstName = GameCacheStore.getFirstName(getContext());
        String surname = GameCacheStore.getSurname(getContext());
        String email = GameCacheStore.getEmail(getContext());
        String mobile = GameCacheStore.getMobileNumber(getContext());
        Date dob = GameCacheStore.getUserDOB(getContext());

        // Empty cached values leave the field blank, so its hint shows.
        if (!Util.isNullOrEmpty(firstName)) txtFirstName.setText(firstName);
        if (!Util.isNullOrEmpty(surname)) txtSurname.setText(surname);
        if (!Util.isNullOrEmpty(email)) txtEmail.setText(email);
        if (!Util.isNullOrEmpty(mobile)) txtMobile.setText(mobile);
        // Any cached date is shown, one before 1970 too.
        if (dob != null) {
            String date = Util.dateToString(dob, "dd/MM/yyyy");
            txtDOB.setText(date);
            prevLetters = date.length();
        }

        txtDOB.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // When the date field gains focus the picker opens; any other focus change dismisses an
        // open picker.
        if (v == txtDOB && hasFocus) {
            showDateDialog();
        }
        else if (datePicker != null) {
            datePicker.dismiss();
        }
    }

    private void showDateDialog() {
        if (datePicker == null) {
            // Default to 1 January 1990
            Calendar c = Calendar.getInstance();
            // Calendar months start at zero, so 0 is January. This default is kept when the field
            // text cannot be parsed.
            c.set(1990, 0, 1);

            // Set to stored date
            String storedDate = txtDOB.getText().toString();
            if (storedDate != null) {
                try {
                    // An empty or unparsable field throws ParseException, which is ignored, so the
                    // picker opens on the default date.
                    c.setTimeInMillis(formatter.parse(storedDate).getTime());
                }
                catch (ParseException e) {}
            }

            datePicker = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // The current instant supplies the time of day; only year, month and day are
                    // replaced, and the formatter drops the time anyway.
                    Calendar selectedTime = Calendar.getInstance();
                    selectedTime.set(Calendar.YEAR, year);
                    selectedTime.set(Calendar.MONTH, monthOfYear);
                    selectedTime.set(Calendar.DATE, dayOfMonth);

                    Date date = new Date(selectedTime.getTimeInMillis());
                    txtDOB.setText(formatter.format(date));

                    // Cleared so that the next focus builds a new dialog from the field's updated
                    // text.
                    datePicker = null;
                }
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            datePicker.setTitle("Date of Birth");
            datePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    datePicker = null;
                }
            });
            datePicker.show();
        }
    }

    private void update() {

        // isValid shows its own popup on failure, so nothing else happens here in that case.
        if (isValid()) {

            // Only update when the network is available
            if (Util.isNetworkAvailable(getContext(), true)) {

                final String firstName = txtFirstName.getText().toString().trim();
                final String surname = txtSurname.getText().toString().trim();
                final String mobile = txtMobile.getText().toString().trim();
                final String email = txtEmail.getText().toString().trim();
                // The date is parsed with the same pattern that isValid has just checked.
                final Date dob = Util.stringToDate(txtDOB.getText().toString().trim(), "dd/MM/yyyy");

                // The progress indicator is hidden in both service callbacks.
                Util.showProgressHUD(getContext());
                ServiceProvider.updateAccountDetails(getContext(), this, firstName, surname, mobile, email, dob);
            }
        }
    }

    private boolean isValid() {

        // An empty message means valid. The checks run in order and the first one that fails sets
        // the message.
        String msg = "";

        String firstName = txtFirstName.getText().toString().trim();
        String surname = txtSurname.getText().toString().trim();
        String email = txtEmail.getText().toString().trim();
        String dob = txtDOB.getText().toString().trim();

        if (Util.isNullOrEmpty(firstName)) {
            msg = getString(R.string.account_details_invalid_first_name);
        }
        else if (Util.isNullOrEmpty(surname)) {
            msg = getString(R.string.account_details_invalid_surname);
        }
        else if (!Util.isValidEmail(email)) {
            msg = getString(R.string.account_details_invalid_email);
        }
        else if (Util.isNullOrEmpty(dob)) {
            msg = getString(R.string.account_details_empty_dob);
        }

        // DOB Check
        try {
            // Date must lie between 01/01/1880 and today
            if (msg.equals("") && !Util.isDateValid(txtDOB.getText().toString(), "dd/MM/yyyy", formatter.parse("01/01/1880"), new Date())) {
                msg = getString(R.string.account_details_invalid_dob);
            }
        }
        catch (ParseException e) {}

        // Valid only when no check produced a message.
        if (msg.equals("")) return true;

        // Show
        Util.showPopupMessage(getContext(), getString(R.string.account_details_invalid_title), msg, getString(R.string.ok));

        return false;
    }

    /**
     * Service Methods
     */
    @Override
    public void serviceResponseSuccess(ServiceResponse response) {

        // Responses for other service methods are ignored.
        if (response.getRequest().getMethod() == ServiceMethod.UPDATE_ACCOUNT_DETAILS) {
            // The indicator is hidden before the context check, so it also goes away when the
            // fragment is no longer attached.
            Util.hideProgressHUD();
            if (getContext() == null) return;

            GameAlert alert = new GameAlert();
            alert.setTitle(getString(R.string.account_details_updated_title));
            alert.setMessage(getString(R.string.account_details_updated_msg));
            alert.setButtonLabels(new String[] {getString(R.string.ok)});

            alert.setGameAlertListener(new GameAlertListener() {
                @Override
                public void shareClicked() {
                }

                @Override
                public void cancelled() {
                    // Cancelling the alert also leaves the screen, just as the OK button does.
                    fragmentListener.popBackStack(AccountDetailsFragment.this);
                }

                @Override
                public void buttonClicked(int index, String label) {
                    fragmentListener.popBackStack(AccountDetailsFragment.this);
                }
            });

            alert.show(getContext());
        }
    }

    @Override
    public void serviceResponseError(ServiceResponse response) {

        if (response.getRequest().getMethod() == ServiceMethod.UPDATE_ACCOUNT_DETAILS) {
            Util.hideProgressHUD();
            if (getContext() == null) return;

            // Display network error
            if (ErrorManager.displayIfNetworkError(getContext(), response.getError())) {
                return;
            }

            ErrorManager.logError(response.getError(), "Update account details failed", null);
            ErrorManager.displayError(getContext(), GameError.ERR_SERVICE_UPDATE_ACCOUNT_DETAILS);
        }
     }

    /**
     * Unsaved Changes
     */
    @Override
    public boolean allowBackNavigation() {

        // Returning false keeps this fragment open, and the popup's answer decides whether it is
        // popped.
        if (hasUnsavedChanges()) {
            showUnsavedChanges();
            return false;
        }

        return true;
    }

    private void showUnsavedChanges() {

        Util.showPopupMessage(getContext(), "Unsaved Changes", "You have not saved your changes.  Do you wish to discard them?", "Yes", "No", null, true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button, labelled "Yes", pops the fragment; "No" leaves the
                // user editing.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    fragmentListener.popBackStack(AccountDetailsFragment.this);
                }
            }
        });
    }

    public boolean hasUnsavedChanges() {
        boolean isChanged = false;

        // The checks stop at the first field that differs, and the date is compared only when all
        // four text fields match.
        if (hasTextChanged(GameCacheStore.getFirstName(getContext()), txtFirstName) ||
                hasTextChanged(GameCacheStore.getSurname(getContext()), txtSurname) ||
                hasTextChanged(GameCacheStore.getEmail(getContext()), txtEmail) ||
                hasTextChanged(GameCacheStore.getMobileNumber(getContext()), txtMobile)) {

            isChanged = true;
        }

        if (!isChanged) {
            Date dob = GameCacheStore.getUserDOB(getContext());
            // A missing cached date counts as an empty string, so a blank date field is not a
            // change.
            String formattedDate = (dob == null ? "" : formatter.format(dob));
            isChanged = hasTextChanged(formattedDate, txtDOB);
        }

        return isChanged;
    }

    private boolean hasTextChanged(String original, EditText newText) {
        // Field text is compared untrimmed. For example, original null with field "" gives false,
        // original null with "abc" gives true, and original "abc" with "abc " gives true.
        return ((original == null || original.length() == 0) && newText.getText().toString().length() != 0) ||
                (original != null && !original.equals(newText.getText().toString()));
    }
}
