/*
 * Logs the integer "KEY_CODE" extra of each received broadcast under TAG.
 */
package br.cdn.tv.br.stbnative.channel

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class ChannelPlayerBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // An absent extra yields 0; a null intent yields null, which is logged as "null".
        val extra = intent?.getIntExtra("KEY_CODE", 0)
        Log.i(TAG, extra.toString())
    }

    companion object {
        const val TAG = "ChannelPlayerBroadcastReceiver"
    }
}
