/*
 * Shows a yes/cancel alert offering an app update and reports a yes to the parent fragment, which
 * must implement UpdateButtonCallback. Two token strings are read from the arguments when the
 * fragment is created.
 */
package br.cdn.tv.br.stbnative.update.dialog

import android.app.AlertDialog
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import br.cdn.tv.br.stbnative.R

class UpdateDialogFragment : DialogFragment() {
    private var token: String? = ""
    private var rtoken: String? = ""

    companion object {
        const val TAG = "UpdateDialogFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Each value is null when there is no arguments bundle or the key is missing.
        this.token = arguments?.getString("token")
        this.rtoken = arguments?.getString("rtoken")
        super.onCreate(savedInstanceState)
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        return activity?.let {
            // Requires an attached activity. On yes, a non-null saved state is first sent to the
            // parent as a fragment result under an empty key. The parent is then cast to
            // UpdateButtonCallback, and that cast throws if there is no parent or it does not
            // implement the interface. Cancel only logs, and either button closes the dialog.
            AlertDialog.Builder(it)
                .setMessage(
                    getString(R.string.new_version_available_update_app)
                )
                .setPositiveButton(
                    "Sim"
                ) { _, _ ->
                    savedInstanceState?.let { bundle ->
                        parentFragment?.let { parent ->
                            parent.setFragmentResult(
                                "",
                                bundle
                            )
                        }
                    }
                    (parentFragment as UpdateButtonCallback).onPositiveButtonClick()
                }
                .setNegativeButton(
                    getString(R.string.cancel)

                ) { _, _ ->
                    Log.i("a", "a")
                }
                .create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }

}
