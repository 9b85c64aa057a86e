/*
 * Two POST calls whose bodies come back as raw strings. The leading slash resolves each path from
 * the host root.
 */
package com.obreno.golfscoring.api

import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface Endpoints {
    @POST("/firetoken.php")
    fun sendFirebaseToken(
        @Body tokenRequest: RequestBody
    ): Call<String>

    @POST("/appini/v5/connectapp.json")
    fun connectApp(): Call<String>
}
