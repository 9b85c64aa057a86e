/*
 * Implementers must supply a Bitmap as their only required member.
 */
package com.obreno.golfscoring.md

import android.graphics.Bitmap

interface InputInfo {
    val bitmap: Bitmap
}
