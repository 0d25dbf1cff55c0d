/*
 * Draws text as a QR code (ZXing) into an ImageBitmap of the given size, black on white; null when
 * the text cannot be encoded.
 */
package vn.ap.simport.node

import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Paint
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

internal fun buildQrImageBitmap(text: String, size: Int): ImageBitmap? = runCatching {
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
    val bitmap = ImageBitmap(matrix.width, matrix.height)
    val canvas = Canvas(bitmap)
    canvas.drawRect(0f, 0f, matrix.width.toFloat(), matrix.height.toFloat(), Paint().apply { color = Color.White })
    val black = Paint().apply { color = Color.Black }
    for (y in 0 until matrix.height) for (x in 0 until matrix.width) {
        if (matrix.get(x, y)) canvas.drawRect(x.toFloat(), y.toFloat(), x + 1f, y + 1f, black)
    }
    bitmap
}.getOrNull()
