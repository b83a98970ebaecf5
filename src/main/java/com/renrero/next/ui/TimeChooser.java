package com.renrero.next.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

/**
 * A date field and a time field: a tap on either opens the system picker. With limits on, a moment
 * earlier than now + minDelay or later than now + maxDelay (both in ms) is refused with the
 * matching error, and the fields keep the earlier choice.
 */
public class TimeChooser {

    private final TextView dateView;
    private final TextView timeView;
    private final Activity activity;
    private final boolean limited;
    private final long minDelay;
    private final long maxDelay;
    private final String minError;
    private final String maxError;
    private final Calendar date = Calendar.getInstance();
    private int initialTime;

    public TimeChooser(TextView dateView, TextView timeView, Activity activity, boolean limited,
                       long minDelay, long maxDelay, String minError, String maxError) {
        this.dateView = dateView;
        this.timeView = timeView;
        this.activity = activity;
        this.limited = limited;
        this.minDelay = minDelay;
        this.maxDelay = maxDelay;
        this.minError = minError;
        this.maxError = maxError;
        dateView.setOnClickListener(v -> new DatePickerDialog(activity, (picker, year, month, day) -> {
            Calendar c = (Calendar) date.clone();
            c.set(year, month, day);
            apply(c);
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show());
        timeView.setOnClickListener(v -> new TimePickerDialog(activity, (picker, hour, minute) -> {
            Calendar c = (Calendar) date.clone();
            c.set(Calendar.HOUR_OF_DAY, hour);
            c.set(Calendar.MINUTE, minute);
            apply(c);
        }, date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), DateFormat.is24HourFormat(activity)).show());
    }

    public Calendar getDate() {
        return date;
    }

    /**
     * Unix time in seconds; the first call also sets the time that reset returns to.
     */
    public void setTime(int unixTime) {
        if (initialTime == 0) {
            initialTime = unixTime;
        }
        date.setTimeInMillis(unixTime * 1000L);
        updateViews();
    }

    public void reset() {
        setTime(initialTime);
    }

    private void apply(Calendar c) {
        long delay = c.getTimeInMillis() - System.currentTimeMillis();
        if (limited && delay < minDelay) {
            Toast.makeText(activity, minError, Toast.LENGTH_SHORT).show();
        } else if (limited && delay > maxDelay) {
            Toast.makeText(activity, maxError, Toast.LENGTH_SHORT).show();
        } else {
            date.setTimeInMillis(c.getTimeInMillis());
            updateViews();
        }
    }

    private void updateViews() {
        dateView.setText(DateFormat.getMediumDateFormat(activity).format(date.getTime()));
        timeView.setText(DateFormat.getTimeFormat(activity).format(date.getTime()));
    }
}
