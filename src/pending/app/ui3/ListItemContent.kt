/*
 * One of three translate-screen parts is rendered from a shared set of state holders, with the
 * mode fixed by the constructor used. Mode 0 draws the source/target translation panel, mode 1 a
 * language row, and mode 2 the screen container plus an optional confirmation dialog for a
 * selected record. Each branch reads current values and builds its callback objects only when the
 * inputs it checks report a change, keeping the earlier objects otherwise, then passes everything
 * to one TranslateScreens composable. The untyped payload, extra and detectedLanguage slots hold
 * different types per mode, so each branch casts them to what its constructor stored.
 */
package app.ui3

import android.content.Context
import android.graphics.Bitmap
import app.translate.ui.TranslateScreens

/**
 * Item content of the translate list; [mode] selects which row is rendered.
 */
class ListItemContent private constructor(
    private val mode: Int,
    private val sourceText: K.c0_2,
    private val speechController: SpeechRecognizerController,
    private val targetText: K.c0_2,
    private val sourceLanguage: K.c0_2,
    private val targetLanguage: K.c0_2,
    private val payload: Any,
    private val jobTracker: JobTracker,
    private val extra: Any,
    private val image: K.c0_2,
    private val listening: K.c0_2,
    private val translating: K.c0_2,
    private val speaking: K.c0_2,
    private val keyboardVisible: K.c0_2,
    private val pickerVisible: K.c0_2,
    private val copied: K.c0_2,
    private val favorite: K.c0_2,
    private val historyVisible: K.c0_2,
    private val errorState: K.c0_2,
    private val detectedLanguage: Any,
) : (s.c_2, K.p_2, Int) -> Unit {

    /**
     * Mode 0: payload holds the title String, extra the K.W0 progress value, and detectedLanguage
     * a state holder that is passed on to TranslateAction.
     */
    constructor(
        sourceText: K.c0_2,
        speechController: SpeechRecognizerController,
        targetText: K.c0_2,
        sourceLanguage: K.c0_2,
        targetLanguage: K.c0_2,
        payload: String,
        jobTracker: JobTracker,
        progress: K.W0,
        image: K.c0_2,
        listening: K.c0_2,
        translating: K.c0_2,
        speaking: K.c0_2,
        keyboardVisible: K.c0_2,
        pickerVisible: K.c0_2,
        copied: K.c0_2,
        favorite: K.c0_2,
        historyVisible: K.c0_2,
        errorState: K.c0_2,
        detectedLanguage: K.c0_2,
    ) : this(
        0, sourceText, speechController, targetText, sourceLanguage, targetLanguage, payload, jobTracker, progress,
        image, listening, translating, speaking, keyboardVisible, pickerVisible, copied, favorite, historyVisible,
        errorState, detectedLanguage,
    )

    /**
     * Mode 2: payload holds the TranslateStore, extra the Context, and detectedLanguage a state
     * holder that is passed on to TranslateScreenContent.
     */
    constructor(
        payload: TranslateStore,
        speechController: SpeechRecognizerController,
        jobTracker: JobTracker,
        sourceText: K.c0_2,
        targetText: K.c0_2,
        sourceLanguage: K.c0_2,
        targetLanguage: K.c0_2,
        context: Context,
        image: K.c0_2,
        listening: K.c0_2,
        translating: K.c0_2,
        speaking: K.c0_2,
        keyboardVisible: K.c0_2,
        pickerVisible: K.c0_2,
        copied: K.c0_2,
        favorite: K.c0_2,
        historyVisible: K.c0_2,
        errorState: K.c0_2,
        detectedLanguage: K.c0_2,
    ) : this(
        2, sourceText, speechController, targetText, sourceLanguage, targetLanguage, payload, jobTracker, context,
        image, listening, translating, speaking, keyboardVisible, pickerVisible, copied, favorite, historyVisible,
        errorState, detectedLanguage,
    )

    /**
     * Mode 1: payload holds the title String, extra the TranslateStore, and detectedLanguage a
     * plain String that becomes the label when the source language is auto.
     */
    constructor(
        payload: String,
        detectedLanguage: String,
        speechController: SpeechRecognizerController,
        sourceText: K.c0_2,
        jobTracker: JobTracker,
        targetText: K.c0_2,
        sourceLanguage: K.c0_2,
        targetLanguage: K.c0_2,
        store: TranslateStore,
        image: K.c0_2,
        listening: K.c0_2,
        translating: K.c0_2,
        speaking: K.c0_2,
        keyboardVisible: K.c0_2,
        pickerVisible: K.c0_2,
        copied: K.c0_2,
        favorite: K.c0_2,
        historyVisible: K.c0_2,
        errorState: K.c0_2,
    ) : this(
        1, sourceText, speechController, targetText, sourceLanguage, targetLanguage, payload, jobTracker, store,
        image, listening, translating, speaking, keyboardVisible, pickerVisible, copied, favorite, historyVisible,
        errorState, detectedLanguage,
    )

    override fun invoke(scope: s.c_2, composer: K.p_2, changed: Int) {
        when (mode) {
            0 -> {
                // This is the shared guard. Changed bits under 0x11 equal to 16 let composer.x()
                // send control to composer.L() instead of building the panel.
                if ((changed and 0x11) == 16 && composer.x()) {
                    composer.L()
                } else {
                    // The text values and progress are read before the callbacks are set up.
                    // Progress accepts any Number and becomes a Float, so an Int or a Double both
                    // work, but a null value fails the cast.
                    val source = sourceText
                    val sourceValue = source.getValue() as String?
                    val target = targetText
                    val targetValue = target.getValue() as String?
                    val progress = ((extra as K.W0).getValue() as Number).toFloat()
                    composer.Q(-1443096429)
                    val controller = speechController
                    // All three callbacks here are cached the same way. A flag combines checks on
                    // the inputs the callback captures, and a new object is made and handed to
                    // composer.a0 only when the flag is true or composer.G returns K.l_2.a.
                    // Because the checks are joined with or rather than ||, every check call runs
                    // on every pass.
                    val sourceChanged = composer.f(source) or composer.h(controller) or composer.f(target)
                    var onSourceChange = composer.G()
                    // An empty slot is detected by identity with K.l_2.a, not by equals.
                    val empty = K.l_2.a
                    if (sourceChanged || onSourceChange === empty) {
                        // The source and target handlers get the same holders but in different
                        // positions: source first and target last here, target then source below.
                        // Their constructor arguments must keep these orders.
                        onSourceChange = InputChangeHandler(
                            source, controller, image, listening, translating, speaking, keyboardVisible, target,
                        )
                        composer.a0(onSourceChange)
                    }
                    composer.p(false)
                    composer.Q(-1443088925)
                    val targetChanged = composer.f(target) or composer.f(source) or composer.h(controller)
                    var onTargetChange = composer.G()
                    if (targetChanged || onTargetChange === empty) {
                        onTargetChange = InputChangeHandler(
                            target, source, controller, image, listening, translating, speaking, keyboardVisible,
                        )
                        composer.a0(onTargetChange)
                    }
                    composer.p(false)
                    composer.Q(-1443080577)
                    // The translate action's flag covers both texts, both languages, the title,
                    // the controller and the job tracker. Captured holders outside this list, such
                    // as pickerVisible or favorite, never trigger a rebuild.
                    val languageChanged = composer.f(source) or composer.f(target) or
                        composer.f(sourceLanguage) or composer.f(targetLanguage)
                    // The cast to String holds only for modes 0 and 1; the mode 2 constructor
                    // stores a TranslateStore in payload.
                    val title = payload as String
                    val actionChanged = languageChanged or composer.f(title) or composer.h(controller) or
                        composer.h(jobTracker)
                    var onTranslate = composer.G()
                    if (actionChanged || onTranslate === empty) {
                        onTranslate = TranslateAction(
                            title, pickerVisible, source, target, sourceLanguage, targetLanguage, controller, image,
                            listening, translating, speaking, keyboardVisible, copied, jobTracker, favorite,
                            historyVisible, errorState, detectedLanguage as K.c0_2,
                        )
                        composer.a0(onTranslate)
                    }
                    composer.p(false)
                    TranslateScreens.TranslationPanel(
                        sourceValue,
                        targetValue,
                        progress,
                        onSourceChange as InputChangeHandler,
                        onTargetChange as InputChangeHandler,
                        onTranslate as TranslateAction,
                        composer,
                        0,
                    )
                }
            }
            1 -> {
                if ((changed and 0x11) == 16 && composer.x()) {
                    composer.L()
                } else {
                    val language = sourceLanguage
                    // When the source language is "auto", the label is the detected language
                    // string, so "auto" with detected "en" shows "en". Any other value, null
                    // included, is shown as it is.
                    val languageLabel = if ((language.getValue() as String?) == "auto") {
                        detectedLanguage as String
                    } else {
                        language.getValue() as String?
                    }
                    // A null bitmap is passed through unchanged to LanguageRow.
                    val bitmap = image.getValue() as Bitmap?
                    composer.Q(-1424272290)
                    val controller = speechController
                    val source = sourceText
                    val tracker = jobTracker
                    // The language-select handler is rebuilt when the checks on controller, source
                    // text, tracker or target text report a change.
                    val selectChanged = composer.h(controller) or composer.f(source) or composer.h(tracker) or
                        composer.f(targetText)
                    var onLanguageSelect = composer.G()
                    val empty = K.l_2.a
                    if (selectChanged || onLanguageSelect === empty) {
                        onLanguageSelect = LanguageSelectHandler(
                            controller, listening, translating, speaking, keyboardVisible, pickerVisible, tracker,
                            source, copied, favorite, historyVisible, errorState, targetText,
                        )
                        composer.a0(onLanguageSelect)
                    }
                    composer.p(false)
                    composer.Q(-1424261220)
                    // The row-click flag is built in steps: controller and source first, then
                    // tracker, then title and language, then target language, then store. A true
                    // result at any step rebuilds LanguageRowAction.
                    val baseChanged = composer.h(controller) or composer.f(source)
                    val trackerChanged = composer.h(tracker) or baseChanged
                    val title = payload as String
                    val labelChanged = trackerChanged or composer.f(title) or composer.f(language)
                    val target = targetLanguage
                    val targetChanged = labelChanged or composer.f(target)
                    // extra holds a TranslateStore only when the mode 1 constructor built this
                    // object.
                    val store = extra as TranslateStore
                    val rowChanged = targetChanged or composer.h(store)
                    var onRowClick = composer.G()
                    if (rowChanged || onRowClick === empty) {
                        onRowClick = LanguageRowAction(
                            title, controller, listening, translating, speaking, keyboardVisible, pickerVisible,
                            tracker, source, copied, favorite, historyVisible, errorState, language, target, store,
                        )
                        composer.a0(onRowClick)
                    }
                    composer.p(false)
                    TranslateScreens.LanguageRow(
                        title,
                        languageLabel,
                        bitmap,
                        onLanguageSelect as LanguageSelectHandler,
                        onRowClick as LanguageRowAction,
                        composer,
                        0,
                    )
                }
            }
            else -> {
                if ((changed and 0x11) == 16 && composer.x()) {
                    composer.L()
                } else {
                    composer.Q(-1442914951)
                    // The selected-record holder is made with K.d_2.L(null, K.W_2.i) only the
                    // first time composer.G returns K.l_2.a. Later passes reuse that same holder,
                    // and it is also handed down to TranslateScreenContent.
                    var entryState = composer.G()
                    val empty = K.l_2.a
                    if (entryState === empty) {
                        entryState = K.d_2.L(null, K.W_2.i)
                        composer.a0(entryState)
                    }
                    val selectedEntry = entryState as K.c0_2
                    composer.p(false)
                    // The composer.Q opened just after this read is closed by the
                    // composer.p(false) after the if block. That pair therefore stays balanced
                    // whether or not a record is present.
                    val record = selectedEntry.getValue() as TranslateRecord?
                    composer.Q(-1442911637)
                    // The dialog appears only while the holder contains a TranslateRecord, and
                    // nothing is drawn for null.
                    if (record != null) {
                        val title = app.ezn.E.k(2131427936, composer)
                        // The message joins the source and the translation with a newline, so
                        // hello and hallo appear on two lines.
                        val message = record.source + "\n" + record.translation
                        composer.Q(-1424194589)
                        var onDismiss = composer.G()
                        // The dismiss action checks no inputs, so it is built once and kept for
                        // the life of this slot.
                        if (onDismiss === empty) {
                            onDismiss = ResetFlagAction(selectedEntry, 15)
                            composer.a0(onDismiss)
                        }
                        composer.p(false)
                        composer.Q(-1424192310)
                        val store = payload as TranslateStore
                        // The confirm action is rebuilt whenever composer.h(store) or
                        // composer.f(record) is true, which keeps it tied to the record being
                        // shown.
                        val confirmChanged = composer.h(store) or composer.f(record)
                        var onConfirm = composer.G()
                        if (confirmChanged || onConfirm === empty) {
                            onConfirm = StoreEntryAction(store, record, selectedEntry, 9)
                            composer.a0(onConfirm)
                        }
                        composer.p(false)
                        TranslateScreens.MessageDialog(
                            title,
                            message,
                            onDismiss as ResetFlagAction,
                            onConfirm as StoreEntryAction,
                            true,
                            composer,
                            24960,
                            0,
                        )
                    }
                    composer.p(false)
                    // The container is rendered whether or not the dialog is shown. The cast of
                    // extra to Context holds only for the mode 2 constructor, and selectedEntry is
                    // the holder created above.
                    TranslateScreens.ScreenContainer(
                        S.f_2.b(
                            -1241053690,
                            TranslateScreenContent(
                                speechController, jobTracker, sourceText, targetText, sourceLanguage,
                                targetLanguage, extra as Context, image, listening, translating, speaking,
                                keyboardVisible, pickerVisible, copied, favorite, historyVisible, errorState,
                                detectedLanguage as K.c0_2, selectedEntry,
                            ),
                            composer,
                        ),
                        composer,
                        6,
                    )
                }
            }
        }
    }
}
