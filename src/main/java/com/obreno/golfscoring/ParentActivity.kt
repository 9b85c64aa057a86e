/*
 * While any subclass is started, it listens for NEW_MESSAGE broadcasts and shows an alert for each
 * one. Confirming the alert builds a messages URL from the "people" preferences and the device
 * language, opens it full screen and dismisses the dialog.
 */
package com.obreno.golfscoring

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.appcompat.app.AppCompatActivity
import com.obreno.golfscoring.utils.openFullScreenURL
import golf.plus.connectapp.R
import java.util.Locale

abstract class ParentActivity : AppCompatActivity() {
    private val mBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val alertDialogBuilder = AlertDialog.Builder(context)
            alertDialogBuilder.setTitle(R.string.message_alert_title)
            alertDialogBuilder.setMessage(R.string.message_alert_message)
            alertDialogBuilder.setPositiveButton(R.string.message_alert_button) { dialog, _ ->
                // Obrir chat missatges
                val sharedPref = getSharedPreferences("people", Context.MODE_PRIVATE)
                // Each missing key falls back to "-". For example, a stored league "L1" with no
                // user or code on an English device gives league=L1&user=-&code=-&lang=en.
                val url = String.format(
                    "https://api.scoring.example/capp/messages.php?league=%s&user=%s&code=%s&lang=%s",
                    sharedPref.getString("league", "-"),
                    sharedPref.getString("user", "-"),
                    sharedPref.getString("code", "-"),
                    Locale.getDefault().language
                )
                openFullScreenURL(url, context)
                dialog.dismiss()
            }
            alertDialogBuilder.show()
        }
    }

    override fun onStart() {
        super.onStart()
        // Register mBroadcastReceiver to receive new message broadcasts.
        registerReceiver(
            mBroadcastReceiver,
            IntentFilter("com.obreno.golfscoring.NEW_MESSAGE")
        )
    }

    /**
     * This undoes the registration made in onStart. Unregistering a receiver that is not
     * registered throws, so the two calls must stay paired.
     */
    override fun onStop() {
        super.onStop()
        unregisterReceiver(mBroadcastReceiver)
    }
}
