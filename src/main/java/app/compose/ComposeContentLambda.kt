/*
 * Shows one of two contents, chosen by id: id 0 shows the clipboard switch-level settings text in
 * the onSurfaceVariant colour, and any other id shows a primary-tinted keyboard icon centred in a
 * 26 dp box.
 */
package app.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ui.AppText
import cn.alsano.ime.R

// 0：说明文字；其他：居中的键盘图标
@Composable
fun ComposeContentLambda(id: Int) {
    // Only 0 selects the text, so negative ids also show the icon.
    when (id) {
        0 -> AppText(
            stringResource(R.string.settings_switch_level_clipboard),
            modifier = Modifier.padding(labelPadding),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        else -> Box(Modifier.size(26.dp), contentAlignment = Alignment.Center) {
            // The 15 dp icon leaves 5.5 dp on each side inside the 26 dp box, and its null
            // contentDescription makes accessibility services treat it as decorative.
            Icon(
                imageVector = getOutlinedKeyboardIcon(),
                contentDescription = null,
                modifier = Modifier.size(15.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
        }
    }
}
