/*
 * Checks and requests the camera permission that the scanner needs. Call allPermissionsGranted
 * first, and request the permission only when it returns false.
 */
package com.obreno.golfscoring.md

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * The runtime permissions that the QR scanner needs: the camera.
 */
object Utils {
    /**
     * The activity's onRequestPermissionsResult receives this request code back with the answer.
     */
    private const val PERMISSION_REQUESTS = 1
    private val REQUIRED_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)

    @JvmStatic
    fun allPermissionsGranted(context: Context): Boolean = REQUIRED_PERMISSIONS.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    @JvmStatic
    fun requestRuntimePermissions(activity: Activity) {
        ActivityCompat.requestPermissions(activity, REQUIRED_PERMISSIONS, PERMISSION_REQUESTS)
    }
}
