package app.bridge

import android.Manifest
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import app.billing.BillingManager
import app.compose.Dimens
import app.compose.titledSection
import app.ime.LanguageEngine
import app.keyboard.util.AppUtils
import app.network.ApiException
import app.translate.ui.getErrorMessage
import app.ui.AppText
import app.ui2.PermissionFlow
import app.ui3.DisabledState
import app.ui3.EnabledNotSelectedState
import app.ui3.PackPreparingState
import app.ui3.ReadyState
import app.ui3.SettingsPageContent
import app.ui3.UiState
import app.ui3.launch
import cn.alsano.ime.R
import cn.alsano.ime.core.account.AutoBackupWorker
import java.util.concurrent.TimeUnit

object AppUiHelpers {
    /** [bytes] as a short size for a backup row: bytes below 1 KB, else KB or MB with one decimal. */
    fun formatFileSize(bytes: Long): String = when {
        bytes < 1024 -> "$bytes B"
        bytes < 1024 * 1024 -> String.format(java.util.Locale.ROOT, "%.1f KB", bytes / 1024.0)
        else -> String.format(java.util.Locale.ROOT, "%.1f MB", bytes / (1024.0 * 1024.0))
    }

    /** Schedules the daily cloud backup (unique work `ime_auto_backup`) when [enabled], else cancels it. */
    fun scheduleAutoBackup(context: Context, enabled: Boolean) {
        val workManager = WorkManager.getInstance(context)
        if (!enabled) {
            workManager.cancelUniqueWork("ime_auto_backup")
            return
        }
        val request = PeriodicWorkRequestBuilder<AutoBackupWorker>(24L, TimeUnit.HOURS)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .build()
        workManager.enqueueUniquePeriodicWork("ime_auto_backup", ExistingPeriodicWorkPolicy.KEEP, request)
    }

    /**
     * Loads the voice-minute packs into [packs], as the membership page does; a server error goes to
     * [message] as its text instead.
     */
    suspend fun loadAllPacks(graph: LanguageEngine, packs: MutableState<Any?>, context: Context, message: MutableState<Any?>) {
        try {
            packs.value = BillingManager(graph.apiClient).fetchVoiceCatalog()
        } catch (e: ApiException) {
            message.value = getErrorMessage(context, e)
        }
    }

    @JvmStatic
    fun setIndex(state: MutableIntState, index: Int) {
        state.intValue = index
    }

    /**
     * The prompt of [flow] while it is shown: why the page needs the permission, or after a
     * refusal how to grant it. Continue asks the system; cancel closes it.
     */
    @JvmStatic
    @Composable
    fun PermissionDialog(flow: PermissionFlow, modifier: Modifier? = null) {
        val (title, message, deniedMessage) = when (flow.permission) {
            Manifest.permission.READ_CONTACTS -> Triple(
                R.string.permission_contacts_prompt,
                R.string.permission_contacts_prompt_text,
                R.string.permission_contacts_denied,
            )
            Manifest.permission.RECORD_AUDIO -> Triple(
                R.string.voice_mic_permission_title,
                R.string.permission_mic_prompt_text,
                R.string.voice_mic_permission_hint,
            )
            Manifest.permission.CAMERA -> Triple(
                R.string.photo_grant_camera,
                R.string.photo_camera_permission_hint,
                R.string.photo_camera_denied,
            )
            else -> error("未登记文案的权限: ${flow.permission}")
        }
        AlertDialog(
            onDismissRequest = flow::dismiss,
            modifier = modifier ?: Modifier,
            title = { Text(stringResource(title)) },
            text = { Text(stringResource(if (flow.denied.value) deniedMessage else message)) },
            confirmButton = { TextButton(onClick = flow::launch) { Text(stringResource(R.string.permission_continue)) } },
            dismissButton = { TextButton(onClick = flow::dismiss) { Text(stringResource(R.string.cancel)) } },
        )
    }

    /**
     * The first run: the steps that enable and select the keyboard, each showing whether it is
     * done. Once both are, [onDone] accepts the privacy terms and leaves setup.
     */
    @JvmStatic
    @Composable
    fun SetupScreen(graph: LanguageEngine, state: UiState, onDone: () -> Unit) {
        val context = LocalContext.current
        val step = AppUtils.stateIndex(state)
        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .verticalScroll(rememberScrollState())
                .padding(Dimens.screenPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.itemSpacing),
        ) {
            Spacer(Modifier.height(Dimens.headerPadding))
            AppText(stringResource(R.string.setup_title), style = MaterialTheme.typography.headlineMedium)
            AppText(
                stringResource(R.string.setup_summary),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            StepIndicator(step, Modifier.fillMaxWidth())
            // Steps already done show their state; the current one has the button that takes it.
            SetupStep(
                title = stringResource(R.string.setup_enable_title),
                status = stringResource(if (step > 0) R.string.setup_enable_done else R.string.setup_enable_todo),
                action = if (step == 0) stringResource(R.string.setup_enable_action) else null,
                onAction = { state.launch(context) {} },
            )
            SetupStep(
                title = stringResource(R.string.setup_select_title),
                status = stringResource(if (step > 1) R.string.setup_select_done else R.string.setup_select_todo),
                action = if (step == 1) stringResource(R.string.setup_select_action) else null,
                onAction = { state.launch(context) {} },
            )
            Button(
                onClick = {
                    graph.settings.privacyAccepted = true
                    onDone()
                },
                enabled = step > 1,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(stringResource(R.string.setup_start))
            }
            AppText(
                stringResource(R.string.setup_privacy_note),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }

    @Composable
    private fun SetupStep(title: String, status: String, action: String?, onAction: () -> Unit) {
        titledSection(title) {
            Column(
                Modifier.padding(horizontal = Dimens.horizontalPadding, vertical = Dimens.verticalPadding),
                verticalArrangement = Arrangement.spacedBy(Dimens.sectionSpacing),
            ) {
                AppText(status, style = MaterialTheme.typography.bodyMedium)
                if (action != null) {
                    OutlinedButton(onClick = onAction) { Text(action) }
                }
            }
        }
    }

    /** Three bars for enabling, selecting and the language pack; the first [step] of them are done. */
    @JvmStatic
    @Composable
    fun StepIndicator(step: Int, modifier: Modifier) {
        val description = stringResource(R.string.setup_step_progress, step, 3)
        Row(
            modifier = modifier.semantics { contentDescription = description },
            horizontalArrangement = Arrangement.spacedBy(Dimens.sectionSpacing),
        ) {
            repeat(3) { index ->
                Box(
                    Modifier
                        .weight(1f)
                        .height(4.dp)
                        .background(
                            if (index < step) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant,
                            CircleShape,
                        )
                )
            }
        }
    }

    /** The home page's setup card: what the keyboard still needs, and the button that does it. */
    @JvmStatic
    @Composable
    fun ActivationPanel(state: UiState, onClick: () -> Unit) {
        val (title, summary, action) = when (state) {
            is DisabledState -> Triple(R.string.activation_disabled_title, R.string.activation_disabled_summary, R.string.setup_enable_action)
            is EnabledNotSelectedState -> Triple(R.string.activation_not_selected_title, R.string.activation_not_selected_summary, R.string.setup_select_action)
            is PackPreparingState -> Triple(R.string.activation_preparing_title, R.string.activation_preparing_summary, R.string.keyboards_title)
            is ReadyState -> Triple(R.string.activation_ready_title, R.string.activation_ready_summary, R.string.keyboards_title)
        }
        Column(verticalArrangement = Arrangement.spacedBy(Dimens.sectionSpacing)) {
            AppText(stringResource(title), style = MaterialTheme.typography.titleMedium)
            AppText(
                stringResource(summary),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            Button(onClick = onClick) { Text(stringResource(action)) }
        }
    }

    /** The cloud backup page (ActionKind.CLOUD_BACKUP). */
    @JvmStatic
    @Composable
    fun BackupSettingsScreen(graph: LanguageEngine, onAccount: () -> Unit) {
        app.ui3.BackupPage(graph, onAccount)
    }

    /**
     * The voice input page (ActionKind.VOICE): the language dictated in (none: the keyboard's),
     * with the Tibetan dialect, and how dictated text is written: punctuation, trimming, digits
     * and AI polish. The voice minutes balance of this page comes with the membership pages.
     */
    @JvmStatic
    @Composable
    fun VoiceBalanceScreen(graph: LanguageEngine, onMember: () -> Unit) {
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
            item { titledSection(stringResource(R.string.voice_section_language)) { SettingsPageContent(graph, settingsState, 11) } }
            item { titledSection(stringResource(R.string.voice_section_text)) { SettingsPageContent(graph, settingsState, 12) } }
        }
    }

    /** The name of a language [code]: a keyboard language, or a translation language (en, ru, kk). */
    fun languageName(context: Context, code: String): String {
        app.ime.Language.findLanguageByCode(code)?.let { return context.getString(it.labelRes()) }
        return when (code) {
            "en" -> context.getString(R.string.language_name_en)
            "ru" -> context.getString(R.string.language_name_ru)
            "kk" -> context.getString(R.string.language_name_kk)
            else -> app.ai.LanguageRegistry.findLanguage(code)?.label ?: code
        }
    }

    /** The name of [code] with its Tibetan [dialect] for Tibetan; "" (follow the keyboard) reads as automatic. */
    fun dialectLabel(context: Context, code: String, dialect: app.ime.TibetanDialect?): String {
        if (code.isEmpty()) return context.getString(2131428075)
        val name = languageName(context, code)
        if (code != app.ime.Language.BO.code || dialect == null) return name
        val dialectName = when (dialect) {
            app.ime.TibetanDialect.WZ -> R.string.dialect_wz
            app.ime.TibetanDialect.AD -> R.string.dialect_ad
            app.ime.TibetanDialect.KB -> R.string.dialect_kb
        }
        return context.getString(R.string.language_with_dialect, name, context.getString(dialectName))
    }

    /** A typeface that has the glyphs of [text] (Mongolian, Tibetan, Arabic script), else the default. */
    fun typefaceFor(context: Context, text: String): android.graphics.Typeface =
        ime.bar.FontFallback.resolveFallbackTypeface(context, text, android.graphics.Typeface.DEFAULT) ?: android.graphics.Typeface.DEFAULT
}
