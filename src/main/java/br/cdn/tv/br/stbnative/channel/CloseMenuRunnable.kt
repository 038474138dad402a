/*
 * Closes the player's menu when run from a Handler. It first removes its own pending posts from
 * that handler, then stops the fragment's menu. It closes the navigation drawer through the
 * hosting MainActivity and dismisses whichever dialogs are open.
 */
package br.cdn.tv.br.stbnative.channel

import android.app.AlertDialog
import android.os.Handler
import br.cdn.tv.br.stbnative.MainActivity
import com.google.android.material.internal.ContextUtils

class CloseMenuRunnable(
    val handler: Handler,
    val fragment: PlayerFragment
) : Runnable {
    override fun run() {
        handler.removeCallbacks(this)
        fragment.stopMenu()
        val mainActivity: MainActivity? = ContextUtils
            .getActivity(fragment.context) as MainActivity?
        if (mainActivity != null) {
            mainActivity.closeNavigationDrawer(fragment.menu!!.menuView)
        }
        if (fragment.showDialog != null) {
            fragment.showDialog!!.dismiss()
        }

        if (fragment.userDialog != null) {
            fragment.userDialog!!.dismiss()
        }

    }
}
