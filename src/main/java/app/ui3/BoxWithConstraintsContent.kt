/*
 * Places two composable slots either stacked in a column or side by side in a row, based on the
 * width of the enclosing BoxWithConstraints and a ratio the caller passes in; both layouts call
 * compactContent before expandedContent.
 */
package app.ui3

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun BoxWithConstraintsScope.BoxWithConstraintsContent(
    ratio: Float,
    compactContent: @Composable () -> Unit,
    expandedContent: @Composable () -> Unit
) {

        // maxWidth.value is the width in dp. For example, 280 gives a column at any ratio, 400
        // with ratio 1.2 gives a row, and 400 with ratio 1.6 gives a column because the ratio
        // bound is inclusive.
        if (maxWidth.value < 300f || ratio >= 1.6f) {
            // ❗ 窗口太窄或比例过大 → 上下排列
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                compactContent()
                expandedContent()
            }

        } else {
            // ✔ 正常 → 横向排列
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top
            ) {
                compactContent()
                expandedContent()
            }
        }
    }
