/*
 * Opens a page full screen inside the app. openFullScreenURL puts the address into the url extra,
 * and InAppBrowserActivity reads it back and loads it into a WebView.
 */
package com.obreno.golfscoring.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

const val HELP_LOGIN_URL = "https://app.scoring.example/help/login/"
const val HELP_URL = "https://app.scoring.example/help/"
const val BASE_FORGOT_PASSWORD_URL = "https://app.scoring.example/portal/forgot-password/"

private const val EXTRA_URL = "url"

/**
 * Shows the page full screen in the app's own browser screen.
 */
fun openFullScreenURL(url: String?, context: Context) {
    // A null url returns here, before any screen starts.
    val intent = Intent(context, InAppBrowserActivity::class.java).putExtra(EXTRA_URL, url ?: return)
    // Starting an activity from a context that is not an activity requires a new task.
    if (context !is Activity) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    context.startActivity(intent)
}

/**
 * A full-screen WebView that keeps the links it follows inside the app.
 */
class InAppBrowserActivity : AppCompatActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient makes followed links load in this WebView rather than in another
        // app.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra(EXTRA_URL) ?: return)
    }
}
