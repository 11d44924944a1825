/*
 * Two different jobs share one function object, chosen by an integer mode that each secondary
 * constructor fixes. Modes 0 and 1 take a list scope and append account or settings rows to it.
 * Mode 2 takes a string and tries to commit it to an input connection. The eight private fields
 * are shared slots whose runtime type changes with the mode, so each branch casts them back to
 * what its own constructor stored. A mismatch between a constructor and its branch's casts fails
 * with ClassCastException only when invoke runs. Modes 0 and 1 return Unit; mode 2 returns a
 * Boolean.
 */
package app.ui3

import android.content.Context
import android.os.SystemClock
import android.view.inputmethod.InputConnection
import app.billing.BillingManager
import app.common.TextConversions
import app.ime.InputService
import app.ime.state.EditorKey
import app.ime.state.TextSnapshot
import app.keyboard.InputMode
import app.keyboard.KeyboardPreferences
import app.keyboard.KeyboardSettings
import app.keyboard.Transliterator
import app.keys.KeySelector
import app.lists.IndexedContentType
import app.lists.IndexedKey
import app.model.AccountInfo
import app.navigation.Navigator
import app.prefs.PrefCategory
import app.sync.SyncStatus
import kotlin.jvm.internal.Ref

/**
 * Builds the account and settings lists, or commits text to the editor, depending on [mode].
 */
class ContentListBuilder private constructor(
    private val mode: Int,
    private val subject: Any,
    private val owner: Any,
    private val handler: Any,
    private val dependency: Any,
    private val option: Any,
    private val state: Any,
    private val secondaryState: Any,
) : (Any?) -> Any {

    /**
     * Mode 1, the settings list: subject holds the UI state, dependency the billing manager and
     * option the preferences. state holds the holder passed to the billing row, and secondaryState
     * the holder read for a SyncStatus.
     */
    constructor(
        subject: UiState,
        owner: KeyboardSettings,
        handler: Function1<*, *>,
        dependency: BillingManager,
        option: KeyboardPreferences,
        state: K.c0_2,
        secondaryState: K.c0_2,
    ) : this(1, subject, owner, handler, dependency, option, state, secondaryState)

    /**
     * Mode 0, the account list: subject holds the navigator, dependency the Context and option the
     * sign-in callback. state holds the holder read for an AccountInfo, and secondaryState the
     * holder passed to SignInItem.
     */
    constructor(
        owner: KeyboardSettings,
        state: K.c0_2,
        subject: Navigator,
        dependency: Context,
        option: Function0<*>,
        secondaryState: K.c0_2,
        handler: Function1<*, *>,
    ) : this(0, subject, owner, handler, dependency, option, state, secondaryState)

    /**
     * Mode 2, the text commit: owner holds the once-only flag and state the input service.
     * secondaryState holds the connection to compare with the current one, and subject and
     * dependency the editor key and snapshot to match. option holds the input mode and handler the
     * transliterator.
     */
    constructor(
        owner: Ref.BooleanRef,
        state: InputService,
        secondaryState: InputConnection,
        subject: EditorKey,
        dependency: TextSnapshot,
        option: InputMode,
        handler: Transliterator,
    ) : this(2, subject, owner, handler, dependency, option, state, secondaryState)

    override fun invoke(argument: Any?): Any {
        when (mode) {
            0 -> {
                val scope = argument as s.f_2
                val settings = owner as KeyboardSettings
                // The header row is added only while the license reports active. After that, a
                // missing account produces the sign-in item plus footer, and a present one
                // produces three account rows with no footer.
                if (settings.license.isActive()) {
                    s.f_2.a(scope, null, AccountSingletons.header, 3)
                }
                // The cast to AccountInfo? lets a null value through without failing, and null is
                // what selects the signed-out layout.
                val account = (state as K.c0_2).getValue() as AccountInfo?
                val navigator = subject as Navigator
                val context = dependency as Context
                if (account == null) {
                    val onSignIn = option as Function0<*>
                    val signInState = secondaryState as K.c0_2
                    val signInItem = SignInItem(signInState, onSignIn, settings, context, navigator)
                    s.f_2.a(scope, null, S.a_2(-1821688611, signInItem, true), 3)
                    s.f_2.a(scope, null, AccountSingletons.footer, 3)
                } else {
                    // In the signed-in layout the header, settings entry and action rows are
                    // appended in that order.
                    val headerItem = AccountHeaderItem(account, navigator, settings, context, 0)
                    s.f_2.a(scope, null, S.a_2(2064461670, headerItem, true), 3)
                    val onChange = handler as Function1<*, *>
                    val entryItem = SettingsEntryItem(account, 0, onChange)
                    s.f_2.a(scope, null, S.a_2(70144605, entryItem, true), 3)
                    val actionItem = ActionItem(navigator, settings, context, 0)
                    s.f_2.a(scope, null, S.a_2(79915166, actionItem, true), 3)
                }
                return Unit
            }
            1 -> {
                val scope = argument as s.f_2
                // Mode 1 appends in a fixed order: header, settings entry, the optional state row,
                // billing row, the catalog sections, the footer and then three footer items.
                s.f_2.a(scope, null, SettingsSingletons.header, 3)
                val settings = owner as KeyboardSettings
                val onNavigate = handler as Function1<*, *>
                val settingsItem = SettingsEntryItem(settings, 1, onNavigate)
                s.f_2.a(scope, null, S.a_2(-1020146225, settingsItem, true), 3)
                val uiState = subject as UiState
                // Only DisabledState and EnabledNotSelectedState get the extra state row; every
                // other UiState skips it.
                if (uiState is DisabledState || uiState is EnabledNotSelectedState) {
                    val stateItem = SettingsEntryItem(uiState, 2, onNavigate)
                    s.f_2.a(scope, null, S.a_2(128973811, stateItem, true), 3)
                }
                val accountState = state as K.c0_2
                val billing = dependency as BillingManager
                val preferences = option as KeyboardPreferences
                val billingItem = ActionItem(billing, preferences, accountState, 4)
                s.f_2.a(scope, null, S.a_2(1123337936, billingItem, true), 3)
                // A null status leaves hideSync false, so every SYNC item stays. A status with all
                // four flags false hides them, while a single true flag keeps them.
                val syncStatus = (secondaryState as K.c0_2).getValue() as SyncStatus?
                // Sync rows are hidden when a sync status is present but none of its options is set
                val hideSync = syncStatus != null && !syncStatus.hasSettings && !syncStatus.hasHistory &&
                    !syncStatus.hasDictionary && !syncStatus.hasClipboard
                // A section whose items are all filtered out gets neither a label nor rows, so it
                // leaves nothing in the list.
                for (section in SettingsCatalog.sections) {
                    val visibleItems = ArrayList<Any?>()
                    for (item in section.items) {
                        if (hideSync && item.category == PrefCategory.SYNC) {
                            continue
                        }
                        visibleItems.add(item)
                    }
                    if (visibleItems.isNotEmpty()) {
                        // The label key is "label-" followed by the section id; for example, an id
                        // of general gives "label-general".
                        val labelKey = "label-" + section.id
                        val labelItem = SectionLabel(1, section)
                        s.f_2.a(scope, labelKey, S.a_2(-159153862, labelItem, true), 2)
                        // Visible items are grouped in pairs. Five items give the rows [1,2],
                        // [3,4] and [5], so size is 3 and the last row may hold only one item.
                        val rows = visibleItems.chunked(2)
                        val keySelector = KeySelector(5)
                        val size = rows.size
                        // The key, the content type and SettingsRowPair are all built over the
                        // same rows list. The row count taken from that list is passed along with
                        // the interval.
                        val rowKey = IndexedKey(keySelector, 14, rows)
                        val rowType = IndexedContentType(3, rows)
                        val rowPair = SettingsRowPair(rows, onNavigate)
                        val rowContent = S.a_2(-632812321, rowPair, true)
                        val interval = K1.m_2(rowKey, rowType, rowContent)
                        scope.a.a(size, interval)
                    }
                }
                // The footer and the three FooterItem rows come after every section, and all three
                // items share the same onNavigate callback.
                s.f_2.a(scope, null, SettingsSingletons.footer, 3)
                val firstFooter = FooterItem(0, onNavigate)
                s.f_2.a(scope, null, S.a_2(1115338962, firstFooter, true), 3)
                val secondFooter = FooterItem(1, onNavigate)
                s.f_2.a(scope, null, S.a_2(-1036144173, secondFooter, true), 3)
                val thirdFooter = FooterItem(2, onNavigate)
                s.f_2.a(scope, null, S.a_2(1107339988, thirdFooter, true), 3)
                return Unit
            }
            else -> {
                val text = argument as String
                val committed = owner as Ref.BooleanRef
                val commitText: Boolean
                // The text is committed only when four checks pass: the flag is still unset, the
                // service's current connection is the same object as the stored one, the current
                // editor key equals the stored key, and a fresh snapshot equals the stored
                // snapshot. If any check fails, false is returned and the editor is left
                // untouched.
                if (!committed.element) {
                    val inputService = state as InputService
                    val currentConnection = inputService.inputMethodService.currentInputConnection
                    val connection = secondaryState as InputConnection
                    if (currentConnection === connection) {
                        val editorInfo = inputService.inputMethodService.currentInputEditorInfo
                        // Without current editor info the key is null, which can never equal the
                        // non-null stored subject, so the commit is refused.
                        val editorKey = if (editorInfo != null) InputService.editorKey(editorInfo) else null
                        if (editorKey == (subject as EditorKey) &&
                            InputService.currentSnapshot(inputService, connection) == (dependency as TextSnapshot)
                        ) {
                            // The flag is set before commitText runs. Even if the connection
                            // rejects the text, every later call on this object returns false, so
                            // the text is never committed twice.
                            committed.element = true
                            // The commit time comes from uptimeMillis, which does not advance
                            // during deep sleep, and it is recorded before the commit call itself.
                            inputService.lastCommitTime = SystemClock.uptimeMillis()
                            // Only InputMode.MVF sends the text through TextConversions.convert
                            // with the transliterator; every other mode commits it unchanged. A
                            // cursor position of 1 puts the cursor just after the inserted text,
                            // and the returned Boolean is whatever the connection reports.
                            commitText = connection.commitText(
                                if ((option as InputMode) == InputMode.MVF) {
                                    TextConversions.convert(handler as Transliterator, text)
                                } else {
                                    text
                                },
                                1,
                            )
                        } else {
                            commitText = false
                        }
                    } else {
                        commitText = false
                    }
                } else {
                    commitText = false
                }
                return commitText
            }
        }
    }
}
