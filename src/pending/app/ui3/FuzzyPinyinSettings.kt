package app.ui3

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import app.ime.LanguageEngine
import app.ime.view.SettingsLazyColumn
import app.ui.common.SettingsDimens
import app.ui.common.SettingsSwitchRow

object FuzzyPinyinSettings {
    // 模糊规则显示文本列表。
    val pinyinRules = listOf("zh = z", "ch = c", "sh = s", "n = l", "f = h", "r = l", "an = ang", "en = eng", "in = ing", "ian = iang", "uan = uang")

    @Composable
    fun SettingsListScreen(graph: LanguageEngine) {
        val settings = graph.settings
        // Starts from settings.current(), so the first frame has values before changes() emits.
        val settingsState = settings.changes().collectAsState(settings.current())
        val context: Context = LocalContext.current
        val padding = SettingsDimens.ContentPadding
        // Rebuilt only when the collected state, graph or context changes.
        val content = remember(settingsState, graph, context) {
            FuzzyPinyinContent(graph, context, settingsState, 2)
        }
        SettingsLazyColumn(
            Modifier.fillMaxSize(),
            null,
            PaddingValues(padding, padding, padding, padding),
            false,
            Arrangement.spacedBy(SettingsDimens.ItemSpacing),
            null,
            null,
            false,
            content,
        )
    }

    // 每条规则占掩码中的一位，开关切换对应位。
    @Composable
    fun FuzzyRuleSwitches(mask: Int, onMaskChange: (Int) -> Unit) {
        Column(Modifier.fillMaxWidth()) {
            pinyinRules.forEachIndexed { index, rule ->
                val bit = 1 shl index
                val checked = (mask and bit) != 0
                // Keyed on mask and bit, so each toggle works from the current mask rather than a
                // stale one.
                val onCheckedChange = remember(onMaskChange, mask, bit) {
                    FuzzyRuleToggle(onMaskChange, mask, bit, 0)
                }
                SettingsSwitchRow(rule, checked, onCheckedChange = onCheckedChange)
            }
        }
    }
}
