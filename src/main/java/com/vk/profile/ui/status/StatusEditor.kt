package com.vk.profile.ui.status

import android.content.Context
import android.widget.EditText
import android.widget.Toast
import com.vk.profile.presenter.BaseProfilePresenter
import com.renrero.next.R
import com.renrero.next.VkAlertDialog
import com.renrero.next.api.ApiRequest

/**
 * Edits the status of the page a presenter shows (the user's own, or a community's the user runs):
 * saved with status.set, then the page loads again to show it.
 */
object StatusEditor {

    fun show(context: Context, presenter: BaseProfilePresenter<*>, status: String?) {
        val input = EditText(context)
        input.setText(status)
        VkAlertDialog.Builder(context)
                .setTitle(R.string.change_status)
                .setView(input)
                .setPositiveButton(R.string.save) { _, _ ->
                    val request = ApiRequest("status.set")
                    request.putParam("text", input.text.toString())
                    if (presenter.ownerId < 0) request.putParam("group_id", -presenter.ownerId)
                    request.observeOnMainThread().subscribe({ presenter.reloadProfile() }, {
                        Toast.makeText(context, it.localizedMessage ?: it.toString(), Toast.LENGTH_SHORT).show()
                    })
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
    }
}
