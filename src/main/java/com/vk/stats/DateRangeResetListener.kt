/*
 * Dialog button handler that puts the fragment's current startDate and endDate back into the
 * calendar and closes the dialog, dropping any range picked but not confirmed.
 */
package com.vk.stats

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import com.squareup.timessquare.CalendarPickerView
import com.renrero.next.R

// Puts the picker back to the current period when the dialog is cancelled
internal class DateRangeResetListener
(fragment: StatsFragment) : DialogInterface.OnClickListener {
  private val fragment: StatsFragment

  init
  {
    this.fragment = fragment
  }

  override fun onClick(dialogInterface: DialogInterface?, which: Int) {
    // Needs a dialog containing a CalendarPickerView with id calendar_view, otherwise the cast
    // throws.
    val datePickerDialog = dialogInterface as Dialog
    val view = datePickerDialog.findViewById<View>(R.id.calendar_view) as CalendarPickerView
    view.selectDate(fragment.startDate)
    view.selectDate(fragment.endDate)
    datePickerDialog.dismiss()
  }
}
