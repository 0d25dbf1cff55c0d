/*
 * Stand-in for the ZXing scanner's options (com.journeyapps:zxing-android-embedded, Google Maven's
 * deps only). The camera is a device: the scan screen is started with these options as extras.
 */
package com.journeyapps.barcodescanner

class ScanOptions {
    val moreExtras = HashMap<String, Any>()

    fun setPrompt(prompt: String) = apply { moreExtras["PROMPT_MESSAGE"] = prompt }
    fun setBeepEnabled(enabled: Boolean) = apply { moreExtras["BEEP_ENABLED"] = enabled }
    fun setOrientationLocked(locked: Boolean) = apply { moreExtras["SCAN_ORIENTATION_LOCKED"] = locked }
}
