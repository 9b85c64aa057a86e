/*
 * Holds feature flags read from a configuration JSON. Each flag is on unless its value is exactly
 * "no", so "maybe" counts as on. The flags stay false until start runs, and a missing key throws
 * JSONException after earlier flags are already set.
 */
package com.obreno.golfscoring.controllers

import org.json.JSONObject

object ConfigurationController {
    private val TAG = ConfigurationController::class.simpleName
    var withLoginMyPlus = false
    var withMessaging = false
    var withModifyPairings = false

    fun start(configuration: JSONObject) {
        withLoginMyPlus = configuration.getString("login_myplus") != "no"
        withMessaging = configuration.getString("messaging") != "no"
        withModifyPairings = configuration.getString("modify_pairings") != "no"
    }
}
