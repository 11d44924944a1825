/*
 * Routes one settings action to the language engine, picked by the kind fixed at construction.
 * Most kinds cast the single argument to the type that kind expects and write it into
 * owner.settings, either through a property or straight into the shared preferences. Kinds 27 and
 * 28 read values back, and any unlisted kind merges a list of synced phrases into the phrase
 * store. An argument of the wrong type makes its cast throw ClassCastException.
 */
package app.ui3

import app.ime.TibetanDialect
import app.ime.LanguageEngine
import app.ime.OneHandMode
import app.ime.SpaceSelectMode
import app.ime.VoicePunctStyle
import app.ime.UserPhraseUtils
import app.sync.SyncedPhrase
import cn.alsano.ime.core.UserPhrase

/**
 * Each instance performs a single action because kind never changes; invoke returns Unit except
 * for kinds 27 and 28 and the merge branch.
 */
class SettingsCallback(@JvmField val owner: LanguageEngine, @JvmField val kind: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
                0 -> {
                    owner.settings.saveKeyboardRowBaseDp(p1 as Int)
                }
                1 -> {
                    owner.settings.numberRowEnabled = p1 as Boolean
                }
                2 -> {
                    owner.settings.emojiKey = p1 as Boolean
                }
                3 -> {
                    owner.settings.saveOneHandMode(p1 as OneHandMode)
                }
                4 -> {
                    owner.settings.translitHint = p1 as Boolean
                }
                5 -> {
                    owner.settings.phraseRecentFirst = p1 as Boolean
                }
                6 -> {
                    // Only the phrase's id is used for the removal; the rest of the UserPhrase is
                    // not consulted.
                    owner.imeCore.removePhrase((p1 as UserPhrase).id)
                }
                7 -> {
                    owner.settings.phraseInComplete = p1 as Boolean
                }
                8 -> {
                    owner.settings.morphRecall = p1 as Boolean
                }
                9 -> {
                    owner.settings.abbrevInput = p1 as Boolean
                }
                10 -> {
                    owner.settings.numAssoc = p1 as Boolean
                }
                11 -> {
                    owner.settings.phraseAssoc = p1 as Boolean
                }
                12 -> {
                    owner.settings.predictAfterCommit = p1 as Boolean
                }
                13 -> {
                    owner.settings.predictAfterBackspace = p1 as Boolean
                }
                14 -> {
                    owner.settings.predictAfterCursorMove = p1 as Boolean
                }
                15 -> {
                    // Stored as the enum constant's name, so renaming a SpaceSelectMode constant
                    // changes what is written for this key.
                    owner.settings.prefs.edit().putString("space_select_mode", (p1 as SpaceSelectMode).name).apply()
                }
                16 -> {
                    owner.settings.typoCorrection = p1 as Boolean
                }
                17 -> {
                    owner.settings.translitFuzzy = p1 as Boolean
                }
                18 -> {
                    owner.settings.correctionMark = p1 as Boolean
                }
                19 -> {
                    owner.settings.learningEnabled = p1 as Boolean
                }
                20 -> {
                    owner.settings.syncLexicon = p1 as Boolean
                }
                21 -> {
                    owner.settings.syncPhrases = p1 as Boolean
                }
                22 -> {
                    // Unlike the enum-name keys, the dialect is stored by its code property.
                    owner.settings.prefs.edit().putString("tibetan_dialect", (p1 as TibetanDialect).code).apply()
                }
                23 -> {
                    // Stored by enum name, the same way as space_select_mode.
                    owner.settings.prefs.edit().putString("voice_punct_style", (p1 as VoicePunctStyle).name).apply()
                }
                24 -> {
                    owner.settings.voiceTrimTrailingPunct = p1 as Boolean
                }
                25 -> {
                    owner.settings.voiceArabicDigits = p1 as Boolean
                }
                26 -> {
                    owner.settings.voiceAiPolish = p1 as Boolean
                }
                27 -> {
                    p1 as String
                    // The string only has to pass the cast; its content does not change the
                    // returned learning flag.
                    return owner.settings.learningEnabled
                }
                28 -> {
                    return owner.dictLoader.getReadyDictionary(p1 as String)
                }
                else -> {
                    // Merges synced phrases into the local list and returns how many entries changed.
                    val phrases = p1 as List<SyncedPhrase>
                    val store = owner.imeCore
                    // Works on a local copy of the snapshot; the store sees nothing until the
                    // single update below.
                    var current = store.snapshot.value
                    var imported = 0
                    if (phrases.isNotEmpty()) {
                        for (remote in phrases) {
                            // Ids are trimmed before matching, so " a " and "a" refer to the same
                            // phrase; a blank id is skipped without being counted.
                            val phraseId = remote.id.trim()
                            if (phraseId.isEmpty()) continue
                            if (remote.deleted) {
                                val filtered = current.filterNot { it.id == phraseId }
                                // A deletion counts only if a local phrase with that id existed;
                                // deleting an unknown id changes nothing.
                                if (filtered.size != current.size) imported++
                                current = filtered
                                continue
                            }

                            // Entries for which createPhrase returns null are skipped without
                            // being counted.
                            val incoming = UserPhraseUtils.createPhrase(
                                id = phraseId,
                                text = remote.text,
                                shortcut = remote.shortcut,
                                sortOrder = remote.sortOrder
                            )?.copy(pinned = remote.pinned) ?: continue
                            val existing = current.firstOrNull { it.id == phraseId }
                            // lastUsedAt is left out of the comparison, so a remote copy that
                            // differs only in usage time is not counted as an import.
                            if (existing != null && existing.copy(lastUsedAt = 0L) == incoming) continue
                            // Keeps the local lastUsedAt, or 0 for a new phrase, so a sync never
                            // overwrites local usage time.
                            val metadataOnly = incoming.copy(lastUsedAt = existing?.lastUsedAt ?: 0L)
                            // The replaced or new phrase is appended, so changed entries move to
                            // the end of the list.
                            current = current.filterNot { it.id == phraseId } + metadataOnly
                            imported++
                        }
                        current = UserPhraseUtils.distinctById(current)

                    }
                    // Example: a remote list of [a deleted and present locally, b identical to
                    // local, c new] gives imported = 2 and one update; an all-unchanged list
                    // writes nothing and returns 0.
                    if (imported > 0)
                        store.update(current)

                    return imported
                }
        }
        return Unit
    }
}
