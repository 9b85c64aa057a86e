package com.obreno.golfscoring

import android.content.Intent
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Tells the started ParentActivity screens that a message has arrived, so they show the prompt.
 */
class MessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        sendBroadcast(Intent("com.obreno.golfscoring.NEW_MESSAGE"))
    }
}
