/*
 * Stand-in for the ZXing scanner's contract: starts the scan screen (action
 * com.google.zxing.client.android.SCAN) and reads the text it hands back in SCAN_RESULT.
 */
package com.journeyapps.barcodescanner

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

class ScanContract : ActivityResultContract<ScanOptions, ScanIntentResult>() {
    override fun createIntent(context: Context, input: ScanOptions): Intent {
        val intent = Intent("com.google.zxing.client.android.SCAN")
        input.moreExtras.forEach { (key, value) ->
            when (value) {
                is String -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
            }
        }
        return intent
    }

    override fun parseResult(resultCode: Int, intent: Intent?): ScanIntentResult =
        ScanIntentResult(if (resultCode == android.app.Activity.RESULT_OK) intent?.getStringExtra("SCAN_RESULT") else null)
}

class ScanIntentResult(val contents: String?)
