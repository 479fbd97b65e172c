package com.fendevel.smartcity311.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * A date picker opening on today. The chosen date goes to the host activity, which implements
 * OnDatePass: day of month, month (zero-based) as text, and year.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface OnDatePass {
        void onDatePass(String day, String month, int year);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR),
                c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if (getActivity() instanceof OnDatePass) {
            ((OnDatePass) getActivity()).onDatePass(String.valueOf(day), String.valueOf(month), year);
        }
    }
}
