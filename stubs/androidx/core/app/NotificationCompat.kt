/* Stand-in for androidx.core.app.NotificationCompat.Builder: the called setters, on the platform's Notification.Builder. */
package androidx.core.app

import android.app.Notification
import android.content.Context

class NotificationCompat {
    /**
     * Only these setters exist here; the library's Builder offers many more.
     */
    class Builder(context: Context, channelId: String) {
        private val builder = Notification.Builder(context, channelId)

        fun setContentTitle(title: CharSequence) = apply { builder.setContentTitle(title) }
        fun setContentText(text: CharSequence) = apply { builder.setContentText(text) }
        fun setSmallIcon(icon: Int) = apply { builder.setSmallIcon(icon) }
        fun setOngoing(ongoing: Boolean) = apply { builder.setOngoing(ongoing) }
        fun setWhen(time: Long) = apply { builder.setWhen(time) }
        fun build(): Notification = builder.build()
    }
}
