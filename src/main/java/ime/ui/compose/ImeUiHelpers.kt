/*
 * Draws the app's settings pages with Jetpack Compose and adds a few plain helpers for text and
 * money amounts. The assist input and UI language pages collect settingsFlow as state, seeded with
 * settings.snapshot(). Their changes go through SettingsPrefSetter handlers or are written
 * straight to the preferences. The membership page keeps its data in remembered states, and one
 * LaunchedEffect reloads plans, voice packs, orders and quota whenever the account, its plan or
 * refreshCount changes; the lifecycle observer and the retry button bump refreshCount, and it is
 * handed to the payment code and CheckOrderAction. Paying creates an order inside
 * WechatPayCoroutine, which is given pendingOrderId, and a second effect fetches that order for
 * PaymentSection.
 */
package ime.ui.compose

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.icons.materialIcon
import androidx.compose.material.icons.materialPath
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import app.offline.LifecycleDispatcher
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.account.Account
import app.account.PayOrder
import app.account.Quota
import app.account.VoiceDurationCatalog
import app.billing.BillingManager
import app.billing.Plan
import app.billing.PlanCatalog
import app.billing.PlanFeatures
import app.compose.Dimens
import app.compose.fontFamilyFor
import app.compose.radioItem
import app.compose.settingItem
import app.compose.switchSetting
import app.compose.titledSection
import app.compose.toggleSetting
import app.compose.ui.previewText
import app.icons.SettingsIcons
import app.icons.placeholderIcon
import app.ime.ImeSettingsSnapshot
import app.ime.Language
import app.ime.LanguageEngine
import app.ime.LocaleUtils
import app.network.ApiException
import app.translate.ui.featureNameRes
import app.translate.ui.getErrorMessage
import app.translate.ui.planLabel
import app.ui.AppText
import app.ui3.CheckOrderAction
import app.ui3.PrimaryButton
import app.ui3.SettingsPageContent
import app.ui3.SettingsPrefSetter
import app.ui3.WechatPayCoroutine
import app.ui3.quoteSheetContent
import cn.alsano.ime.R
import kotlinx.coroutines.launch

/**
 * Pages of the settings app. The rest of this class (the window insets helper) is still in
 * src/pending/ime/ui/compose/ImeUiHelpers.kt.
 */
abstract class ImeUiHelpers {
    companion object {
        /** The count held by [state]. */
        @JvmStatic
        fun unboxInt(state: androidx.compose.runtime.MutableState<Int>): Int = state.value

        /**
         * Recognised text made plain: NFC, line ends as \n, no spaces at line ends, at most one
         * blank line in a row, trimmed. Traditional Mongolian ([mongolian]) keeps its narrow
         * no-break spaces (U+202F, before suffixes); elsewhere they become plain spaces.
         */
        @JvmStatic
        fun normalizeText(text: String, mongolian: Boolean): String {
            // NFC runs first so composed and decomposed forms of the same letter end up equal;
            // "\r\n" is replaced before a lone '\r', because the other order would turn every
            // Windows line end into two newlines and add a blank line.
            var result = java.text.Normalizer.normalize(text, java.text.Normalizer.Form.NFC).replace("\r\n", "\n").replace('\r', '\n')
            // This runs before the per-line trim, so outside Mongolian a trailing U+202F becomes a
            // plain space and is trimmed with the others.
            if (!mongolian) result = result.replace('\u202F', ' ')
            // Example: "a \r\n\r\n\r\n\r\nb " becomes "a \n\n\n\nb " after the replacements,
            // "a\n\n\n\nb" once each line is right-trimmed, and "a\n\nb" when runs of three or
            // more newlines collapse to two; the final trim drops blank lines and spaces at both
            // ends.
            return result.lines().joinToString("\n") { it.trimEnd() }.replace(Regex("\n{3,}"), "\n\n").trim()
        }

        /** The membership page (ActionKind.MEMBER); signing in opens the account page through [onAccount]. */
        @JvmStatic
        @Composable
        fun ComposeDictionaryPanel(graph: LanguageEngine, onAccount: () -> Unit) {
            // onAccount becomes UserCenterScreen's onBack, which that page calls both for its
            // sign-in button and when a signed-out user tries to pay.
            UserCenterScreen(graph, onAccount)
        }

        /**
         * The assist input page (ActionKind.ASSIST_INPUT): symbols and punctuation as they are
         * typed, English typing with its correction and verification codes, and offline mode.
         */
        @JvmStatic
        @Composable
        fun ComposeGraphContent(graph: LanguageEngine) {
            val settings = graph.settings
            // Starts from settings.snapshot(), so the first frame has values before the flow emits.
            val settingsFlow = remember(settings) { settings.settingsFlow() }
            val settingsState = settingsFlow.collectAsState(settings.snapshot())
            val padding = Dimens.screenPadding
            LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(padding, padding, padding, padding),
                verticalArrangement = Arrangement.spacedBy(Dimens.itemSpacing),
            ) {
                // The symbols section and the offline section are both drawn by
                // SettingsPageContent; the two calls differ only in the last argument, 0 here and
                // 1 below.
                item { titledSection(stringResource(R.string.assist_section_symbols)) { SettingsPageContent(graph, settingsState, 0) } }
                // latinRows reads the same settingsState, so all three sections recompose from the
                // one collected flow.
                item { titledSection(stringResource(R.string.assist_section_latin)) { latinRows(graph, settingsState) } }
                item { titledSection(stringResource(R.string.assist_section_offline)) { SettingsPageContent(graph, settingsState, 1) } }
            }
        }

        /**
         * The UI language page (ActionKind.UI_LANGUAGE): "follow the system" and each language
         * the app is written in. A new choice is stored and the activity recreated, so
         * MainActivity.attachBaseContext wraps it in the chosen language.
         */
        @JvmStatic
        @Composable
        fun ComposeSubtitleRow(graph: LanguageEngine) {
            val context = LocalContext.current
            val settings = graph.settings
            val settingsFlow = remember(settings) { settings.settingsFlow() }
            // Only uiLanguage is used, but any emitted settings change recomposes the page and
            // rebuilds the click handlers keyed on selectedValue.
            val selectedValue = settingsFlow.collectAsState(settings.snapshot()).value.uiLanguage
            val padding = Dimens.screenPadding
            LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(padding, padding, padding, padding),
                verticalArrangement = Arrangement.spacedBy(Dimens.itemSpacing),
            ) {
                item {
                    titledSection(stringResource(R.string.ui_language_section)) {
                        // Rows follow the order of LocaleUtils.supportedLanguages; a code equal to
                        // "system" gets the special row in ModeOptionItem.
                        for (code in LocaleUtils.supportedLanguages) {
                            // Each row's action captures its own code with the current selection;
                            // choosing the current language again changes nothing.
                            val onClick = remember(code, selectedValue, graph, context) {
                                {
                                    if (code != selectedValue) {
                                        // commit() writes synchronously, unlike apply(), so the
                                        // new value is already stored when recreate() runs and the
                                        // recreated activity reads it in attachBaseContext.
                                        graph.settings.prefs.edit().putString("ui_language", code).commit()
                                        // When the context chain holds no Activity the choice is
                                        // still stored, but nothing is recreated.
                                        context.findActivity()?.recreate()
                                    }
                                }
                            }
                            ModeOptionItem(code, code == selectedValue, onClick)
                        }
                    }
                }
            }
        }

        /** One UI language choice: "system" by its label, any other code by its own name. */
        @JvmStatic
        @Composable
        fun ModeOptionItem(mode: String, selected: Boolean, onClick: () -> Unit) {
            // "system" uses the shared radioItem row with a fixed resource label; every other code
            // needs the custom row below because its label is drawn in that language's own font.
            if (mode == "system") {
                radioItem(stringResource(2131428072), selected, onClick = onClick)
                return
            }
            // The whole row is the click target and is announced as one radio button; the
            // RadioButton inside gets onClick = null so it takes no clicks of its own and adds no
            // second click action.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = Dimens.itemMinHeight)
                    .selectable(selected = selected, role = Role.RadioButton, onClick = onClick)
                    .padding(horizontal = Dimens.horizontalPadding, vertical = Dimens.verticalPadding),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weight gives the label all free width and pushes the radio button to the
                // row's end.
                Box(Modifier.weight(1f)) { LanguageLabel(mode, selected) }
                RadioButton(selected = selected, onClick = null)
            }
        }

        /**
         * A language's name in its own script and font, in the primary color when [selected];
         * a code that is no keyboard language gets no font of its own.
         */
        @JvmStatic
        @Composable
        fun LanguageLabel(code: String, selected: Boolean) {
            val context = LocalContext.current
            val color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
            val language = Language.findLanguageByCode(code)
            Text(
                getLanguageDisplayName(code),
                color = color,
                style = MaterialTheme.typography.bodyLarge.copy(
                    fontFamily = if (language != null) fontFamilyFor(context, language) else null,
                ),
            )
        }

        /**
         * Any code not listed comes back unchanged, so for example "fr" is shown as "fr".
         */
        @JvmStatic
        fun getLanguageDisplayName(code: String): String = when (code) {
            "kk_arab" -> "\u0642\u0627\u0632\u0627\u0642\u0634\u0627"
            "bo" -> "\u0f56\u0f7c\u0f51\u0f0b\u0f61\u0f72\u0f42"
            "en" -> "English"
            "ug" -> "\u0626\u06c7\u064a\u063a\u06c7\u0631\u0686\u06d5"
            "zh" -> "\u4e2d\u6587"
            "mvf" -> "\u182e\u1823\u1829\u182d\u1823\u182f"
            "mn_cyrl" -> "\u041c\u043e\u043d\u0433\u043e\u043b"
            else -> code
        }

        /** English typing: spacing, period, enter and capitals, then correction and codes. */
        @Composable
        private fun latinRows(graph: LanguageEngine, settingsState: State<ImeSettingsSnapshot>) {
            // settingsState is read once per recomposition, so every row below shows values from
            // the same snapshot.
            val settings = settingsState.value
            // Each toggle gets its handler from setter with its own kind number; the numbers 1 to
            // 4, 12 and 13 are passed to SettingsPrefSetter unchanged.
            toggleSetting(stringResource(R.string.assist_auto_space), settings.autoSpaceMixed, onChange = setter(graph, 1))
            toggleSetting(stringResource(R.string.assist_double_space_period), settings.doubleSpacePeriod, onChange = setter(graph, 2))
            toggleSetting(stringResource(R.string.assist_enter_sends), settings.enterSends, onChange = setter(graph, 3))
            toggleSetting(stringResource(R.string.assist_auto_capitalize), settings.autoCapitalize, onChange = setter(graph, 4))
            switchSetting(
                title = stringResource(2131428026),
                checked = settings.latinAutoCorrect,
                icon = SettingsIcons.latinCorrection,
                onChange = setter(graph, 12),
            ) {
                // With correction on, the preview shows the corrected sentence with the raw input
                // as original; with it off, only the raw input, so the switch's effect is visible.
                previewText(
                    if (settings.latinAutoCorrect) "I don't think so" else "i dont think so",
                    original = if (settings.latinAutoCorrect) "i dont think so" else null,
                )
            }
            switchSetting(
                title = stringResource(2131428046),
                checked = settings.otpFill,
                icon = pinIcon,
                onChange = setter(graph, 13),
            ) {
                // With the suggestion on, a sample code shows as the bar would offer it.
                if (settings.otpFill) {
                    previewText("482913", original = stringResource(2131427895))
                } else {
                    previewText(stringResource(2131427895))
                }
            }
        }

        /**
         * remember is keyed on graph only, not on kind; this works because every call site of
         * setter keeps its own remembered slot and passes a fixed kind, so each toggle keeps one
         * handler across recompositions instead of getting a new lambda each time.
         */
        @Composable
        private fun setter(graph: LanguageEngine, kind: Int): (Boolean) -> Unit =
            remember(graph) {
                val setter = SettingsPrefSetter(graph, kind)
                // Wrapping the SettingsPrefSetter in a plain lambda gives the toggles the
                // (Boolean) -> Unit type they take.
                val onChange: (Boolean) -> Unit = { value -> setter(value) }
                onChange
            }

        /**
         * Walks down through baseContext while the context is a ContextWrapper and returns the
         * first Activity met; wrappers around the Activity, such as a themed context, are looked
         * through, and a chain ending in a non-wrapper context gives null.
         */
        private fun Context.findActivity(): Activity? {
            var context: Context? = this
            while (context is ContextWrapper) {
                if (context is Activity) return context
                context = context.baseContext
            }
            return null
        }

        /**
         * lazy builds the vector on first use; later uses get the same instance.
         */
        private val pinIcon: ImageVector by lazy {
            materialIcon("Outlined.Pin", autoMirror = false) {
                // The outer rounded rectangle spans 2 to 22 across; the second subpath, 4 to 20,
                // winds the other way, so under the default nonzero fill only a 2-unit border is
                // filled.
                materialPath {
                    moveTo(20.0f, 4.0f)
                    horizontalLineTo(4.0f)
                    curveTo(2.9f, 4.0f, 2.0f, 4.9f, 2.0f, 6.0f)
                    verticalLineToRelative(12.0f)
                    curveToRelative(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
                    horizontalLineToRelative(16.0f)
                    curveToRelative(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
                    verticalLineTo(6.0f)
                    curveTo(22.0f, 4.9f, 21.1f, 4.0f, 20.0f, 4.0f)
                    close()
                    moveTo(20.0f, 18.0f)
                    horizontalLineTo(4.0f)
                    verticalLineTo(6.0f)
                    horizontalLineToRelative(16.0f)
                    verticalLineTo(18.0f)
                    close()
                }
                // The next three paths are solid shapes drawn inside that frame.
                materialPath {
                    moveTo(6.49f, 10.5f)
                    lineToRelative(0.0f, 4.5f)
                    lineToRelative(1.15f, 0.0f)
                    lineToRelative(0.0f, -6.0f)
                    lineToRelative(-0.87f, 0.0f)
                    lineToRelative(-1.76f, 1.27f)
                    lineToRelative(0.58f, 0.89f)
                    close()
                }
                materialPath {
                    moveTo(11.47f, 10.05f)
                    curveToRelative(0.5f, 0.0f, 0.81f, 0.32f, 0.81f, 0.72f)
                    curveToRelative(0.0f, 0.37f, -0.14f, 0.64f, -0.54f, 1.06f)
                    curveToRelative(-0.36f, 0.38f, -1.06f, 1.08f, -2.13f, 2.15f)
                    verticalLineTo(15.0f)
                    horizontalLineToRelative(3.89f)
                    verticalLineToRelative(-0.99f)
                    horizontalLineToRelative(-2.37f)
                    lineToRelative(-0.03f, -0.05f)
                    curveToRelative(0.68f, -0.68f, 1.15f, -1.14f, 1.4f, -1.39f)
                    curveToRelative(0.61f, -0.6f, 0.92f, -1.22f, 0.92f, -1.86f)
                    curveToRelative(0.0f, -0.24f, -0.05f, -1.04f, -0.91f, -1.48f)
                    curveTo(12.04f, 9.0f, 11.25f, 8.87f, 10.56f, 9.2f)
                    curveToRelative(-0.82f, 0.39f, -0.99f, 1.13f, -1.0f, 1.15f)
                    lineToRelative(1.01f, 0.42f)
                    curveTo(10.67f, 10.44f, 10.95f, 10.05f, 11.47f, 10.05f)
                    close()
                }
                materialPath {
                    moveTo(16.99f, 13.94f)
                    curveToRelative(-0.83f, 0.0f, -0.99f, -0.76f, -1.02f, -0.86f)
                    lineToRelative(-1.03f, 0.41f)
                    curveToRelative(0.45f, 1.59f, 2.01f, 1.51f, 2.05f, 1.51f)
                    curveToRelative(1.2f, 0.0f, 1.68f, -0.72f, 1.76f, -0.85f)
                    curveToRelative(0.32f, -0.49f, 0.36f, -1.24f, -0.01f, -1.76f)
                    curveToRelative(-0.17f, -0.24f, -0.4f, -0.41f, -0.68f, -0.52f)
                    verticalLineTo(11.8f)
                    curveToRelative(0.2f, -0.1f, 0.37f, -0.26f, 0.52f, -0.48f)
                    curveToRelative(0.26f, -0.41f, 0.31f, -1.07f, -0.02f, -1.57f)
                    curveTo(18.48f, 9.64f, 18.03f, 9.0f, 16.94f, 9.0f)
                    curveToRelative(-1.26f, 0.0f, -1.74f, 0.9f, -1.85f, 1.24f)
                    lineToRelative(0.99f, 0.41f)
                    curveToRelative(0.11f, -0.32f, 0.35f, -0.64f, 0.85f, -0.64f)
                    curveToRelative(0.44f, 0.0f, 0.75f, 0.26f, 0.75f, 0.65f)
                    curveToRelative(0.0f, 0.58f, -0.55f, 0.72f, -0.88f, 0.72f)
                    horizontalLineToRelative(-0.46f)
                    verticalLineToRelative(1.0f)
                    horizontalLineToRelative(0.5f)
                    curveToRelative(0.56f, 0.0f, 1.04f, 0.24f, 1.04f, 0.79f)
                    curveTo(17.88f, 13.66f, 17.4f, 13.94f, 16.99f, 13.94f)
                    close()
                }
            }
        }

        /**
         * The membership page: the account's plan, the plans on sale by month or year, voice time,
         * the order being paid and the account's orders. Plans and voice packs load signed out too;
         * buying needs an account ([onBack] opens the account page). The page reloads when the
         * account or its plan changes and each time the app comes back to the front, as after the
         * payment page.
         */
        @JvmStatic
        @Composable
        fun UserCenterScreen(graph: LanguageEngine, onBack: () -> Unit) {
            val context = LocalContext.current
            val scope = rememberCoroutineScope()
            val account by graph.accountStore.account.collectAsState()
            val billing = remember(graph) { BillingManager(graph.apiClient) }
            // These states have no keys, so they survive account changes; the reload effect below
            // overwrites them.
            val plans = remember { mutableStateOf<PlanCatalog?>(null) }
            val voice = remember { mutableStateOf<VoiceDurationCatalog?>(null) }
            val orders = remember { mutableStateOf<List<PayOrder>>(emptyList()) }
            val loading = remember { mutableStateOf(true) }
            val message = remember { mutableStateOf<String?>(null) }
            // quota is keyed on account?.id, so it starts again at null when another account signs
            // in or the user signs out, and one account's quota is never shown for another.
            val quota = remember(account?.id) { mutableStateOf<Quota?>(null) }
            // rememberSaveable keeps the chosen period, like pendingOrderId below, across
            // configuration changes and a restored process.
            val period = rememberSaveable { mutableStateOf("month") }
            val refreshCount = remember { mutableStateOf(0) }
            // The order being paid (0 when none), as last seen, and its check and payment in progress.
            val pendingOrderId = rememberSaveable(account?.id) { mutableStateOf(0L) }
            // pendingOrder is keyed on the account too, so switching account drops the order on
            // screen.
            val pendingOrder = remember(account?.id) { mutableStateOf<PayOrder?>(null) }
            val checking = remember { mutableStateOf(false) }
            val paying = remember { mutableStateOf(false) }
            val payError = remember { mutableStateOf("") }
            val payResult = remember { mutableStateOf("") }

            val lifecycleOwner = LocalLifecycleOwner.current
            // Keyed on lifecycleOwner, so the observer moves to a new owner and is removed when
            // the page leaves composition.
            DisposableEffect(lifecycleOwner) {
                // Counts one more on each resume, which reloads the plans below.
                val observer = LifecycleDispatcher(1, refreshCount)
                lifecycleOwner.lifecycle.addObserver(observer)
                onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
            }
            // A change to any key cancels the running load and starts a new one. The fetches run
            // in order and one ApiException stops the rest: if fetchVoiceCatalog fails, plans
            // already hold the new catalog while voice, orders and quota keep their old values and
            // the message card appears.
            LaunchedEffect(account?.id, account?.planCode, refreshCount.value) {
                loading.value = true
                message.value = null
                try {
                    plans.value = billing.fetchPlans()
                    voice.value = billing.fetchVoiceCatalog()
                    if (account != null) {
                        orders.value = billing.fetchOrders()
                        quota.value = graph.packDownloader.fetchQuota()
                    } else {
                        // Signed out, only orders needs clearing here; quota was already recreated
                        // at null under the new account?.id key.
                        orders.value = emptyList()
                    }
                } catch (e: ApiException) {
                    message.value = getErrorMessage(context, e)
                } finally {
                    // In finally, so loading also ends when a fetch throws.
                    loading.value = false
                }
            }
            LaunchedEffect(pendingOrderId.value) {
                val id = pendingOrderId.value
                // Id 0 means no order; a failed fetch also gives null, and the payment section
                // stays hidden either way.
                pendingOrder.value = if (id == 0L) null else runCatching { billing.fetchOrder(id) }.getOrNull()
            }

            // Pays for an order made by [create]: WeChat goes through its app when installed, else its
            // H5 page; Alipay through its page.
            val pay = { method: String, create: suspend (String) -> PayOrder ->
                val current = account
                if (current == null) {
                    // Signed out, the tap opens the account page instead of paying.
                    onBack()
                } else if (!paying.value) {
                    paying.value = true
                    scope.launch {
                        // For "alipay" the order is always created with "alipay"; for WeChat the
                        // method m chosen inside WechatPayCoroutine is passed on. Example:
                        // PlanSection's Alipay button calls pay("alipay"), which creates the order
                        // with "alipay" whatever m is.
                        WechatPayCoroutine(
                            method == "wechat", method, context, current, graph,
                            { m -> create(if (method == "alipay") "alipay" else m) },
                            paying, pendingOrderId, payError, payResult, refreshCount,
                        )(this)
                    }
                }
            }
            // CheckOrderAction works on the same pending order id, pending order, result and
            // refreshCount states as the payment code above.
            val checkOrder = CheckOrderAction(pendingOrderId, checking, pendingOrder, payResult, refreshCount, graph, context, scope)

            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(Dimens.screenPadding),
                verticalArrangement = Arrangement.spacedBy(Dimens.itemSpacing),
            ) {
                val current = account
                if (current == null) {
                    // Signed out, the first card offers sign-in through onBack in place of the
                    // account summary.
                    item { MessageCard(stringResource(R.string.member_sign_in_first), stringResource(R.string.member_go_sign_in), onBack) }
                } else {
                    item { AccountInfoSection(current) }
                }
                // Retry bumps refreshCount, which restarts the load effect with the same account
                // keys.
                message.value?.let { text -> item { MessageCard(text, stringResource(R.string.retry)) { refreshCount.value += 1 } } }
                // The loading line shows only until the first catalog arrives; later reloads keep
                // the old plans on screen without it.
                if (loading.value && plans.value == null) {
                    item { AppText(stringResource(R.string.loading), color = MaterialTheme.colorScheme.onSurfaceVariant) }
                }
                val order = pendingOrder.value
                // Both checks are needed: the id can be set before its order has been fetched, and
                // a failed fetch leaves pendingOrder null.
                if (pendingOrderId.value != 0L && order != null) {
                    item {
                        PaymentSection(order, payResult.value, checking.value, { openPayPage(context, order) }, checkOrder)
                    }
                }
                plans.value?.let { catalog ->
                    item {
                        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.sectionSpacing)) {
                            // The chips only change period; prices redraw from the same catalog,
                            // and an order takes period.value as it is when its button is tapped.
                            for ((key, label) in listOf("month" to 2131427760, "year" to 2131427768)) {
                                FilterChip(
                                    selected = period.value == key,
                                    onClick = { period.value = key },
                                    label = { Text(stringResource(label)) },
                                )
                            }
                        }
                    }
                    for (plan in catalog.plans) {
                        // The key keeps each plan's item across reloads and period switches; plan
                        // codes must be unique, since LazyColumn rejects duplicate keys.
                        item(key = "plan-" + plan.code) {
                            // A recommended plan gets the badge and outline, the account's own
                            // plan only the outline; signed out, current is null and no plan
                            // counts as current.
                            PlanSection(
                                plan, period.value, plan.recommended, current?.planCode == plan.code, catalog.methods, paying.value,
                            ) { method -> pay(method) { m -> billing.createPlanOrder(plan, period.value, m) } }
                        }
                    }
                }
                item {
                    titledSection(stringResource(R.string.member_voice_title)) {
                        Column(
                            Modifier.padding(Dimens.horizontalPadding, Dimens.verticalPadding),
                            verticalArrangement = Arrangement.spacedBy(Dimens.sectionSpacing),
                        ) {
                            // The voice section also shows when signed out; buying a pack goes
                            // through the same pay path, which opens the account page when nobody
                            // is signed in, and the sheet is enabled only while no payment runs.
                            quoteSheetContent(quota.value?.cyrillicVoice, voice.value, null, {}, { pack, method ->
                                pay(method) { m -> billing.createVoiceOrder(pack, m) }
                            }, !paying.value)
                        }
                    }
                }
                // Signed out, the load has cleared orders, so this section disappears.
                if (orders.value.isNotEmpty()) {
                    item {
                        titledSection(stringResource(R.string.member_orders_title)) {
                            for (o in orders.value) {
                                // Each order shows its trade number, its amount through
                                // formatCents and its status label.
                                settingItem(
                                    title = stringResource(R.string.member_order_number, o.tradeNo),
                                    subtitle = stringResource(2131427764, formatCents(o.amountCents)) + " · " + orderStatusLabel(o.status),
                                )
                            }
                        }
                    }
                }
            }
        }

        private fun openPayPage(context: Context, order: PayOrder) {
            val url = order.payUrl
            // A null or blank payUrl shows a toast with a fixed message instead of opening
            // anything.
            if (url.isNullOrBlank()) showToast(context, context.getString(2131427907)) else app.keyboard.util.AppUtils.openUrl(context, url)
        }

        /**
         * Only the three listed statuses have their own labels; any other string, the empty one
         * included, is shown as pending.
         */
        @Composable
        private fun orderStatusLabel(status: String): String = stringResource(
            when (status) {
                "SUCCESS" -> R.string.order_status_paid
                "FAILED" -> R.string.order_status_failed
                "EXPIRED" -> R.string.order_status_expired
                else -> R.string.order_status_pending
            },
        )

        /** A note with an optional action button, e.g. to sign in or to retry. */
        @JvmStatic
        @Composable
        fun MessageCard(message: String, actionLabel: String? = null, onAction: (() -> Unit)? = null) {
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer),
            ) {
                Column(Modifier.padding(Dimens.horizontalPadding, Dimens.verticalPadding), verticalArrangement = Arrangement.spacedBy(Dimens.sectionSpacing)) {
                    AppText(message, style = MaterialTheme.typography.bodyMedium)
                    // The button appears only when both a label and an action are given; a label
                    // alone shows just the text.
                    if (actionLabel != null && onAction != null) {
                        OutlinedButton(onClick = onAction) { Text(actionLabel) }
                    }
                }
            }
        }

        /**
         * One plan's card: its name, the price for [period] ("month", else year), what it includes,
         * and a button per payment method ("wechat", "alipay"); with no method a note says none is
         * available. The card is outlined when it is [highlighted] or the account's current plan.
         */
        @JvmStatic
        @Composable
        fun PlanSection(
            pricing: Plan,
            period: String,
            highlighted: Boolean,
            selected: Boolean,
            options: List<String>,
            busy: Boolean,
            onSelect: (String) -> Unit,
        ) {
            // Any period other than "month" takes the yearly price, so "year" and an unknown value
            // both show yearCents.
            val amount = if (period == "month") pricing.monthCents else pricing.yearCents
            // The suffix after the price reuses the resource ids of the period chips on the
            // membership page.
            val title = stringResource(if (period == "month") 2131427760 else 2131427768)
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow),
                border = if (highlighted || selected) BorderStroke(2.dp, MaterialTheme.colorScheme.primary) else null,
            ) {
                Column(Modifier.padding(Dimens.horizontalPadding, Dimens.verticalPadding), verticalArrangement = Arrangement.spacedBy(Dimens.sectionSpacing)) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.sectionSpacing)) {
                        AppText(pricing.title, modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                        // Only highlighted adds the badge; the account's current plan gets just
                        // the outline.
                        if (highlighted) {
                            AppText(stringResource(2131427755), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium)
                        }
                    }
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                        AppText(stringResource(2131427764, formatCents(amount)), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.titleMedium)
                        AppText("/$title", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    }
                    // Rows follow PlanFeatures.keys: a key the plan lacks is skipped, and a plan
                    // feature under a key not in PlanFeatures.keys is never shown.
                    for (key in PlanFeatures.keys) {
                        val feature = pricing.features[key] ?: continue
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.sectionSpacing)) {
                            Icon(placeholderIcon("Feature"), contentDescription = null, modifier = Modifier.size(Dimens.iconSize), tint = MaterialTheme.colorScheme.primary)
                            AppText(stringResource(featureNameRes(key)), modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                            // An included feature shows one fixed text; otherwise feature.limit is
                            // formatted into a second resource.
                            AppText(
                                if (feature.included) stringResource(2131427979) else stringResource(2131427978, feature.limit),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                    // Buttons come in a fixed order, WeChat then Alipay, whatever order options
                    // has, and any other method name gets no button.
                    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.sectionSpacing)) {
                        // A price of 0 leaves the buttons shown but disabled.
                        if ("wechat" in options) {
                            PrimaryButton(stringResource(2131427913), { onSelect("wechat") }, Modifier.weight(1f), enabled = !busy && amount > 0)
                        }
                        if ("alipay" in options) {
                            OutlinedButton(onClick = { onSelect("alipay") }, modifier = Modifier.weight(1f), enabled = !busy && amount > 0) {
                                Text(stringResource(2131427902))
                            }
                        }
                    }
                    // The note shows only for an empty list; a list holding only unknown methods
                    // shows neither buttons nor the note.
                    if (options.isEmpty()) {
                        AppText(stringResource(2131427912), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }

        /** The account's plan and when it ends. */
        @JvmStatic
        @Composable
        fun AccountInfoSection(accountInfo: Account) {
            titledSection(stringResource(2131427766)) {
                // A blank nickname falls back to the masked phone number, and with no planExpiry
                // the subtitle is just the plan label.
                settingItem(
                    title = accountInfo.nickname.ifBlank { accountInfo.phoneMasked },
                    icon = placeholderIcon("Account"),
                    subtitle = planLabel(accountInfo) + (accountInfo.planExpiry?.let { " · " + stringResource(R.string.member_until, it) } ?: ""),
                )
            }
        }

        /**
         * The order being paid: its number, amount and status, with the payment page to open again
         * and a check of its status; [processing] while a check runs. [result] is the last check's note.
         */
        @JvmStatic
        @Composable
        fun PaymentSection(plan: PayOrder, result: String, processing: Boolean, onPay: () -> Unit, onResult: () -> Unit) {
            titledSection(stringResource(2131428253)) {
                settingItem(
                    title = stringResource(R.string.member_order_number, plan.tradeNo),
                    subtitle = stringResource(2131427764, formatCents(plan.amountCents)) + " · " + orderStatusLabel(plan.status),
                )
                Column(Modifier.padding(Dimens.horizontalPadding, Dimens.verticalPadding), verticalArrangement = Arrangement.spacedBy(Dimens.sectionSpacing)) {
                    // A blank result draws nothing, so an empty string clears the note.
                    if (result.isNotBlank()) {
                        AppText(result, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.sectionSpacing)) {
                        OutlinedButton(onClick = onPay, modifier = Modifier.weight(1f)) { Text(stringResource(R.string.member_open_pay_page)) }
                        // Only the check button is disabled while a check runs; the payment page
                        // can always be opened again.
                        PrimaryButton(stringResource(R.string.member_check_order), onResult, Modifier.weight(1f), enabled = !processing)
                    }
                }
            }
        }

        @JvmStatic
        fun showToast(ctx: Context, msg: String?) {
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
        }

        // Formats an amount in cents, dropping the fraction when it is whole.
        @JvmStatic
        fun formatCents(cents: Int): String {
            // Examples: 2000 gives "20", 1990 gives "19.90" and 5 gives "0.05".
            return if (cents % 100 == 0) {
                (cents / 100).toString()
            } else {
                String.format("%.2f", cents / 100.0)
            }
        }
    }
}
