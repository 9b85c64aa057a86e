/*
 * A single Retrofit factory for the API host. The base URL from ApiFacade.serverAddress gets the
 * trailing slash that Retrofit requires, and the scalars converter returns plain string bodies.
 */
package com.obreno.golfscoring.api

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

object ServiceBuilderAppx {

    private val client = OkHttpClient.Builder()
        .build()

    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(ApiFacade.serverAddress("https://api.scoring.example") + "/")
        .addConverterFactory(ScalarsConverterFactory.create())
        .client(client)
        .build()

    fun <T> buildService(service: Class<T>): T {
        return retrofit.create(service)
    }
}
