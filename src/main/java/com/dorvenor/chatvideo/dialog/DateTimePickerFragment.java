/*
 * Shows a date dialog first; its callback stores the chosen day in the shared calendar field and
 * opens a time dialog. The time callback sets hour and minute, zeroes seconds and milliseconds,
 * and passes that same calendar to the listener. The listener must be set before the time step
 * ends, or the choice is dropped.
 */
package com.dorvenor.chatvideo.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Picks a date, then a time of that day, and hands both to the listener as one Calendar in the
 * device's time zone. Cancelling either step delivers nothing.
 */
public class DateTimePickerFragment extends DialogFragment {

    public interface DateTimePickerListener {
        void onDateTimeSelected(Calendar calendar);
    }

    private DateTimePickerListener dateTimePickerListener;
    /**
     * Starts at the moment the fragment is created, so both dialogs open on today and the current
     * time. It is shared by both steps and handed out as is, so the listener receives this very
     * object.
     */
    private final Calendar calendar = Calendar.getInstance();

    public void setDateTimePickerListener(DateTimePickerListener listener) {
        this.dateTimePickerListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(requireContext(), (view, year, month, dayOfMonth) -> {
            // Month is zero-based, as the DatePicker gives it; hour and minute still hold the
            // creation time until the time step overwrites them.
            calendar.set(year, month, dayOfMonth);
            showTimePicker();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // A silence ends in the future.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        return datePickerDialog;
    }

    private void showTimePicker() {
        new TimePickerDialog(requireContext(), (view, hourOfDay, minute) -> {
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            // Picking 14:30 yields exactly 14:30:00.000, with no leftover seconds or milliseconds
            // from when the fragment was created.
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            if (dateTimePickerListener != null) {
                dateTimePickerListener.onDateTimeSelected(calendar);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(requireContext())).show();
    }
}
