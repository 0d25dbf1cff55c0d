/*
 * Renders a phone field label with title inserted into each language variant; only the English
 * text mentions E.164.
 */
package vn.ap.simport.node

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun PhoneNumberLabel(
    lang: String,
    title: String,
) {
    Text(
        text = tr(
            lang,
            "Số điện thoại của $title",
            "$title Phone Number (E.164)",
            "$title 手机号码",
        ),
    )
}
