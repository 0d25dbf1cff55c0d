/*
 * Stand-in for androidx.core.content.FileProvider (Google Maven only): getUriForFile gives the
 * content URI under which the provider with that authority serves a file of the app's cache.
 */
package androidx.core.content

import android.content.Context
import android.net.Uri
import java.io.File

object FileProvider {
    fun getUriForFile(context: Context, authority: String, file: File): Uri =
        Uri.Builder().scheme("content").authority(authority).appendPath("cache").appendPath(file.name).build()
}
