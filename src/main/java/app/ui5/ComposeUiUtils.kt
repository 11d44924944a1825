/*
 * Gathers Compose-side helpers in one object; the members marked JvmStatic can be called from Java
 * as static methods. The key effects page collects settings into one state. It passes that state
 * to SettingsPageContent for its sound and long-press sections, while its vibration row writes
 * through PreferenceChangeHandler. The sync entry delegates to SyncPage, which calls reloadDevices
 * here to run DeviceListLoader. The icons are built lazily on first use and then kept for the
 * object's lifetime.
 */
package app.ui5

import android.content.ComponentName
import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.view.inputmethod.InputMethodSubtype
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.materialIcon
import app.icons.placeholderIcon
import androidx.compose.material.icons.materialPath
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.sync.SyncDevice
import app.ui3.DeviceListLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import app.compose.BackupSpacing
import app.compose.Dimens
import app.compose.choiceRow
import app.compose.settingItem
import app.compose.titledSection
import app.ime.HapticStrength
import app.ime.Language
import app.ime.LanguageEngine
import app.ui3.PreferenceChangeHandler
import app.ui3.SettingsPageContent
import cn.alsano.ime.R

object ComposeUiUtils {
    /**
     * Registers the keyboard subtype of [language] (extra value `lang=<code>`) for the input
     * method [ime], so the system's switcher shows it.
     */
    fun registerInputSubtype(context: Context, ime: ComponentName, language: Language) {
        // Mode "keyboard" with auxiliary off makes this a regular keyboard subtype; the extra
        // value carries language.code, so each language gives its own subtype.
        val subtype = InputMethodSubtype.InputMethodSubtypeBuilder()
            .setSubtypeLocale(localeOf(language))
            .setSubtypeMode("keyboard")
            .setSubtypeExtraValue("lang=${language.code}")
            .setIsAuxiliary(false)
            .build()
        // The input method is named by its flattenToShortString form. When the service is missing,
        // the safe call skips registration without error.
        context.getSystemService(InputMethodManager::class.java)
            ?.setAdditionalInputMethodSubtypes(ime.flattenToShortString(), arrayOf(subtype))
    }

    /**
     * An exhaustive when over the enum, so a new Language entry does not compile until it gets a
     * locale here. MVF and MN_CYRL share the mn language and differ only by region (CN and MN).
     */
    private fun localeOf(language: Language): String = when (language) {
        Language.ZH -> "zh_CN"
        Language.MVF -> "mn_CN"
        Language.LATIN -> "en_US"
        Language.BO -> "bo_CN"
        Language.UG -> "ug_CN"
        Language.KK_ARAB -> "kk_CN"
        Language.MN_CYRL -> "mn_MN"
    }

    /** Loads the device list again (see [DeviceListLoader]). */
    fun reloadDevices(
        scope: CoroutineScope,
        error: MutableState<String?>,
        repository: LanguageEngine,
        devices: MutableState<List<SyncDevice>>,
        loaded: MutableState<Boolean>,
        context: Context,
    ) {
        // Returns at once. The loader runs in the given scope, is cancelled together with whatever
        // owns that scope, and receives its own coroutine scope as argument.
        scope.launch { DeviceListLoader(error, repository, devices, loaded, context)(this) }
    }

    /**
     * A short buzz of the chosen [strength], so the user feels the choice; OFF gives none. The
     * keyboard's own key feedback reads the setting itself.
     */
    fun vibrate(context: Context, strength: HapticStrength) {
        // Pairs of duration in milliseconds and amplitude in 1 to 255 for createOneShot; for
        // example MEDIUM gives a 20 ms buzz at 140, about 55% of STRONG's 255.
        val (millis, amplitude) = when (strength) {
            // This return leaves vibrate itself, before any system service is fetched.
            HapticStrength.OFF -> return
            HapticStrength.LIGHT -> 10L to 60
            HapticStrength.MEDIUM -> 20L to 140
            HapticStrength.STRONG -> 30L to 255
        }
        // A missing vibrator service, or hardware without a vibrator, ends the call with no
        // effect.
        val vibrator = context.getSystemService(Vibrator::class.java) ?: return
        if (vibrator.hasVibrator()) vibrator.vibrate(VibrationEffect.createOneShot(millis, amplitude))
    }

    /**
     * The key effects page (ActionKind.KEY_EFFECTS): vibration strength, key sound with its
     * volume, and long-press speed.
     */
    @JvmStatic
    @Composable
    fun setupGraph(graph: LanguageEngine) {
        val context = LocalContext.current
        val settings = graph.settings
        // Starts from settings.snapshot(), so the first frame has values before the flow emits.
        val settingsFlow = remember(settings) { settings.settingsFlow() }
        // Passed on to SettingsPageContent below, so all three sections read the same collected
        // values.
        val settingsState = settingsFlow.collectAsState(settings.snapshot())
        val padding = Dimens.screenPadding
        LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(padding, padding, padding, padding),
            verticalArrangement = Arrangement.spacedBy(Dimens.itemSpacing),
        ) {
            item {
                titledSection(stringResource(2131427649)) {
                    Column(Modifier.padding(bottom = BackupSpacing.sectionPadding)) {
                        settingItem(stringResource(2131428073), icon = vibrationIcon)
                        // Options in strength order, with the stored strength as the current one.
                        val onChange = remember(graph, context) {
                            // Built once per graph and context so choiceRow gets the same lambda
                            // on every recomposition; the lambda narrows the handler to
                            // HapticStrength.
                            val handler = PreferenceChangeHandler(graph, context, 0)
                            val onChange: (HapticStrength) -> Unit = { handler(it) }
                            onChange
                        }
                        // selected comes from the collected settings, not from local state, so the
                        // highlighted choice moves only after the stored setting emits.
                        choiceRow(
                            items = listOf(
                                HapticStrength.OFF to stringResource(2131428019),
                                HapticStrength.LIGHT to stringResource(2131428017),
                                HapticStrength.MEDIUM to stringResource(2131428018),
                                HapticStrength.STRONG to stringResource(2131428020),
                            ),
                            selected = settingsState.value.hapticStrength,
                            modifier = Modifier.padding(horizontal = BackupSpacing.contentPadding),
                            onChange = onChange,
                        )
                    }
                }
            }
            // The sound and long-press sections share settingsState with the vibration row and
            // differ only in the last argument (3 here, 4 below).
            item { titledSection(stringResource(R.string.key_effects_section_sound)) { SettingsPageContent(graph, settingsState, 3) } }
            item { titledSection(stringResource(R.string.key_effects_section_long_press)) { SettingsPageContent(graph, settingsState, 4) } }
        }
    }

    /** The microphone of the voice permission prompt (placeholder art). */
    @JvmStatic
    fun getMicIcon(): ImageVector = micArt

    /**
     * Created on the first getMicIcon call; by lazy then returns the same vector on every later
     * call.
     */
    private val micArt: ImageVector by lazy { placeholderIcon("Outlined.Mic") }

    private val vibrationIcon: ImageVector by lazy {
        // materialIcon draws on its standard 24 by 24 viewport, so all coordinates below fall
        // between 0 and 24.
        materialIcon("Outlined.Vibration", autoMirror = false) {
            materialPath {
                // Outer left bar: x 0 to 2, y 9 to 15.
                moveTo(0.0f, 15.0f)
                horizontalLineToRelative(2.0f)
                lineTo(2.0f, 9.0f)
                lineTo(0.0f, 9.0f)
                verticalLineToRelative(6.0f)
                close()
                // Inner left bar, taller: x 3 to 5, y 7 to 17.
                moveTo(3.0f, 17.0f)
                horizontalLineToRelative(2.0f)
                lineTo(5.0f, 7.0f)
                lineTo(3.0f, 7.0f)
                verticalLineToRelative(10.0f)
                close()
                // Outer right bar, mirroring the left one: x 22 to 24, y 9 to 15.
                moveTo(22.0f, 9.0f)
                verticalLineToRelative(6.0f)
                horizontalLineToRelative(2.0f)
                lineTo(24.0f, 9.0f)
                horizontalLineToRelative(-2.0f)
                close()
                // Inner right bar: x 19 to 21, y 7 to 17.
                moveTo(19.0f, 17.0f)
                horizontalLineToRelative(2.0f)
                lineTo(21.0f, 7.0f)
                horizontalLineToRelative(-2.0f)
                verticalLineToRelative(10.0f)
                close()
                // Body: x 6 to 18, y 3 to 21, corners rounded with radius 1.5, traced
                // anticlockwise as seen on screen.
                moveTo(16.5f, 3.0f)
                horizontalLineToRelative(-9.0f)
                curveTo(6.67f, 3.0f, 6.0f, 3.67f, 6.0f, 4.5f)
                verticalLineToRelative(15.0f)
                curveToRelative(0.0f, 0.83f, 0.67f, 1.5f, 1.5f, 1.5f)
                horizontalLineToRelative(9.0f)
                curveToRelative(0.83f, 0.0f, 1.5f, -0.67f, 1.5f, -1.5f)
                verticalLineToRelative(-15.0f)
                curveToRelative(0.0f, -0.83f, -0.67f, -1.5f, -1.5f, -1.5f)
                close()
                // Inner rectangle x 8 to 16, y 5 to 19, traced the opposite way round. Under
                // materialPath's default nonzero fill it is left empty, so the body shows as a
                // 2-unit frame.
                moveTo(16.0f, 19.0f)
                lineTo(8.0f, 19.0f)
                lineTo(8.0f, 5.0f)
                horizontalLineToRelative(8.0f)
                verticalLineToRelative(14.0f)
                close()
            }
        }
    }

    /** The cloud sync page (ActionKind.SYNC). */
    @JvmStatic
    @Composable
    fun setupLoginGraph(graph: LanguageEngine, onAccount: () -> Unit) {
        // Only delegates; the page's state and effects live in SyncPage.
        app.ui3.SyncPage(graph, onAccount)
    }

    /** One block of text at least [minWidth] wide, cut with an ellipsis after [maxLines] lines. */
    @JvmStatic
    @Composable
    fun renderText(
        text: String,
        modifier: Modifier = Modifier,
        color: Color = Color.Unspecified,
        style: TextStyle = LocalTextStyle.current,
        minWidth: Dp = Dp.Unspecified,
        maxLines: Int = Int.MAX_VALUE,
    ) {
        // With the defaults, Dp.Unspecified sets no minimum width and Int.MAX_VALUE sets no
        // practical line limit.
        Text(
            text = text,
            modifier = modifier.widthIn(min = minWidth),
            color = color,
            style = style,
            maxLines = maxLines,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
