/*
 * Builds an alert with a title, a message and an OK button whose null listener just dismisses it;
 * as a DialogFragment it is rebuilt after recreation.
 */
package com.brimetor.ecosystem

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Tells the user that there is no internet connection.
 */
class InternetAlertDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.no_internet_title)
            .setMessage(R.string.no_internet_message)
            .setPositiveButton(android.R.string.ok, null)
            .create()
}
