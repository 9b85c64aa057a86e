package com.obreno.golfscoring.api

import android.content.Context
import android.util.Log
import com.obreno.golfscoring.controllers.ConfigurationController
import okhttp3.FormBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The app's calls to the scoring server's services.
 */
object ApiFacade {
    private const val TAG = "ApiFacade"

    /**
     * The setting for the server's address: the system property golfscoring.server (for example
     * https://127.0.0.1:8089) replaces every default address when it is set.
     */
    @JvmStatic
    fun serverAddress(defaultAddress: String): String =
        System.getProperty("golfscoring.server") ?: defaultAddress

    /**
     * Fetches the app's configuration and hands it to ConfigurationController.
     */
    @JvmStatic
    fun fetchConfiguration() {
        ServiceBuilderStore.buildService(Endpoints::class.java).connectApp()
            .enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String>) {
                    val json = response.body() ?: return
                    try {
                        ConfigurationController.start(JSONObject(json))
                    } catch (e: JSONException) {
                        Log.w(TAG, "Unreadable configuration", e)
                    }
                }

                override fun onFailure(call: Call<String>, t: Throwable) {
                    Log.w(TAG, "Configuration not fetched", t)
                }
            })
    }

    /**
     * Posts the FCM token of this device as a form, with the user and the league it belongs to.
     */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun sendFirebaseToken(context: Context, user: String?, league: String?, token: String, typelogin: String) {
        val form = FormBody.Builder()
            .add("user", user ?: "")
            .add("league", league ?: "")
            .add("token", token)
            .add("typelogin", typelogin)
            .build()
        ServiceBuilderAppx.buildService(Endpoints::class.java).sendFirebaseToken(form)
            .enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String>) {
                    Log.i(TAG, "FCM token sent: ${response.code()}")
                }

                override fun onFailure(call: Call<String>, t: Throwable) {
                    Log.w(TAG, "FCM token not sent", t)
                }
            })
    }
}
