package com.belvator.mobile.ui.editMyProfile;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.belvator.mobile.R;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment{

    private final static String TAG = "DatePickerFragment";

    public DatePickerFragment() {
    }

    /**
     * The item travels in the arguments under "editItem", so it survives fragment re-creation;
     * onCreateDialog reads it back under the same key.
     */
    public static DialogFragment newInstance(EditItem editItem) {
        Bundle args = new Bundle();
        args.putParcelable("editItem", editItem);

        DialogFragment fragment = new DatePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        EditItem editItem = getArguments().getParcelable("editItem");

        // Default to today's date eighteen years ago unless a birthday is already set
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR) - 18;
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // A year above 0 marks a stored birthday. EditItem months are 1-based while
        // DatePickerDialog uses 0-based Calendar months, so a stored month of 3 opens as 2.
        if (editItem.getYear() > 0) {
            year = editItem.getYear();
            month = editItem.getMonth() - 1;
            day = editItem.getDay();
        }

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog.OnDateSetListener listener = (DatePickerDialog.OnDateSetListener) getTargetFragment();
        // The target fragment, not the activity, gets the chosen date, so it must implement
        // OnDateSetListener or the cast above throws.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), listener, year, month, day);
        dialog.setTitle(R.string.select_birthday);

        DatePicker picker = dialog.getDatePicker();
        picker.setMaxDate(getMaxDate());

        return dialog;
    }

    /**
     * Returns the current instant moved back eighteen years, on the same month and day (February
     * 29 becomes February 28 in a common year).
     */
    public long getMaxDate() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.YEAR, -18);
        return cal.getTimeInMillis();
    }

}
