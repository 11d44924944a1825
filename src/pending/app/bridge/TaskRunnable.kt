/*
 * Dispatches on kind to one of many small jobs, each casting target to the type that job expects,
 * so a mismatched kind and target make run throw ClassCastException. Most jobs are one call. The
 * larger ones coalesce queued text-input commands into restart-input and keyboard actions, and
 * diff captured semantics text against the previous snapshot. Others drive a native model writer
 * through begin, prepare, publish, finish and completion steps around its lock, and load an emoji
 * font into a MetadataRepo for a loader's callback. Several jobs also clear a pending or scheduled
 * field on their target as part of running.
 */
package app.bridge

import activity.BackPressedAction
import activity.DeferredAction
import activity.PendingRunnableHolder
import android.content.Context
import android.graphics.Typeface
import android.os.Trace
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.offline.OfflineSdkManager
import app.offline.ProcessStateObserver
import async.CommandCompletion
import async.FailedResult
import async.TextColorType
import buffers.BufferMapper
import capture.SemanticsCapture
import cn.alsano.ime.engine.NativeOwnerBridge
import common.MetadataRepo
import controls.StateSwitch
import emoji.FontMetadataLoader
import emoji.MetadataReader
import engine.ModelWriter
import engine.ResultCodec
import engine.WriteOutcome
import fonts.FontInfo
import input.InputCommand
import input.TextInputSession
import keyboard.SoftKeyboardHandle
import platform.AccessibilityBridge
import platform.ComposeHostView
import platform.NodeEntry
import platform.NodeSnapshot
import semantics.SemanticsKeys
import support.Preconditions
import support.TraceNames
import tasks.QueuedTask
import typeface.TypefaceFactory
import util.CollectionFunctions
import widget.PanelView
import widget.ScrollingPanel
import java.nio.MappedByteBuffer
import java.util.logging.Logger

/**
 * Holds no state beyond kind and target, and run reads kind on each call, so one instance repeats
 * the same job every time it runs.
 */
class TaskRunnable(val kind: Int, val target: Any?) : java.lang.Runnable {

        /**
         * Fetches a font, builds a typeface and MetadataRepo from it, and reports to the loader's
         * callback under loader.lock. Success calls onLoaded and failure calls onFailed with the
         * thrown error; both paths then call cleanUp.
         */
        private fun loadEmojiFont() {
            val loader = target as FontMetadataLoader
            // With a null callback the fetch is skipped and cleanUp is not called.
            synchronized(loader.lock) {
                if (loader.callback == null) {
                    return
                }
            }
            val failure: Throwable = try {
                val result: FontInfo = loader.fetchFont()
                val resultCode = result.resultCode
                if (resultCode == 2) {
                    synchronized(loader.lock) {
                    }
                }
                // Any result code other than zero, including 2, ends in onFailed through the catch
                // below.
                if (resultCode != 0) {
                    throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
                }
                // Each Trace.beginSection is closed in a finally, so the nested sections stay
                // balanced even when building the typeface or reading metadata throws.
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                val metadataRepo: MetadataRepo = try {
                    val context: Context = loader.context
                    val fontInfoArr = arrayOf(result)
                    Trace.beginSection(TraceNames.sectionName("TypefaceCompat.createFromFontInfo"))
                    val typeface: Typeface? = try {
                        TypefaceFactory.impl.createFromFontInfo(context, fontInfoArr)
                    } finally {
                        Trace.endSection()
                    }
                    val mappedByteBuffer: MappedByteBuffer? = BufferMapper.mapFile(loader.context, result.uri)
                    // Both the typeface and the mapped font file are required; if either is
                    // missing, the load fails instead of building a repo.
                    if (mappedByteBuffer == null || typeface == null) {
                        throw RuntimeException("Unable to open file.")
                    }
                    Trace.beginSection("EmojiCompat.MetadataRepo.create")
                    try {
                        MetadataRepo(typeface, MetadataReader.read(mappedByteBuffer))
                    } finally {
                        Trace.endSection()
                    }
                } finally {
                    Trace.endSection()
                }
                synchronized(loader.lock) {
                    val callback = loader.callback
                    if (callback != null) {
                        callback.onLoaded(metadataRepo)
                    }
                }
                loader.cleanUp()
                return
            } catch (th: Throwable) {
                th
            }
            synchronized(loader.lock) {
                val callback = loader.callback
                if (callback != null) {
                    callback.onFailed(failure)
                }
            }
            loader.cleanUp()
        }

        override fun run() {
            when (kind) {
                0 -> {
                    // The cast is nullable, so a null target makes this job a no-op.
                    val e = target as TextColorType?
                    e?.cancel(null)
                }
                1 -> QueuedTask.process(target as QueuedTask)
                2 -> {
                    val session = target as TextInputSession
                    var directionState: Boolean? = null
                    session.pendingTask = null
                    val queue = session.commandQueue
                    val size = queue.size
                    var isMeasured: Boolean? = null
                    // Commands are read in order. Ordinal 0 (start) and ordinal 1 (stop) set
                    // directionState to true or false, and set isMeasured to the same value, so a
                    // later keyboard command can still override it. For example, [start, hide]
                    // restarts input and then hides the keyboard. [stop, show] ignores the show,
                    // hides, and then restarts input.
                    if (size > 0) {
                        val commands = queue.content
                        var index = 0
                        do {
                            val command = commands[index] as InputCommand
                            val ordinal = command.ordinal
                            if (ordinal == 0) {
                                directionState = true
                                isMeasured = directionState
                            } else if (ordinal == 1) {
                                directionState = false
                                isMeasured = directionState
                            } else if (ordinal == 2 || ordinal == 3) {
                                // 输入已停止时忽略显示/隐藏键盘的命令
                                if (directionState != false) {
                                    isMeasured = command == InputCommand.ShowKeyboard
                                }
                            }
                            index++
                        } while (index < size)
                    }
                    // The whole batch is consumed: the queue is cleared whatever its commands did.
                    queue.clear()
                    val restart: Boolean = directionState == true
                    val controller = session.controller
                    // A start restarts input before the keyboard is shown or hidden, while a stop
                    // restarts it only after the keyboard action below.
                    if (restart) {
                        ((controller.inputMethodManager as Lazy<*>).value as InputMethodManager).restartInput(controller.view as View)
                    }
                    if (isMeasured != null) {
                        if (isMeasured!!) {
                            ((controller.keyboard as SoftKeyboardHandle).delegate as SoftKeyboardHandle).show()
                        } else {
                            ((controller.keyboard as SoftKeyboardHandle).delegate as SoftKeyboardHandle).hide()
                        }
                    }
                    if (directionState == false) {
                        ((controller.inputMethodManager as Lazy<*>).value as InputMethodManager).restartInput(controller.view as View)
                    }
                }
                3 -> {
                    val manager = target as OfflineSdkManager
                    // Registration failures are caught and logged as a warning, so this job does
                    // not throw.
                    val failure = try {
                        androidx.lifecycle.E.l.i.a(ProcessStateObserver(0, manager))
                        null
                    } catch (th: Throwable) {
                        th
                    }
                    if (failure != null) {
                        Log.w("OfflineSdkManager", "注册进程生命周期观察失败:" + failure.message)
                    }
                }
                4 -> {
                    val capture = target as SemanticsCapture
                    // Runs only while the capture is active; otherwise pendingCheck is left as it
                    // was.
                    if (capture.isActive()) {
                        val view = capture.view
                        view.measureAndLayout(true)
                        // Layout is forced first, so the semantics root read by the diffs comes
                        // from the measured view.
                        capture.diffTree(view.semanticsOwner.rootNode(), capture.previousRoot)
                        capture.diffNodes(view.semanticsOwner.rootNode(), capture.previousRoot)
                        val current = capture.currentNodes()
                        val keys = current.keys
                        val metadata = current.metadata
                        // Groups run from 0 to lastGroup. A metadata array of length 0 or 1 gives
                        // a negative lastGroup, and the scan is skipped.
                        val lastGroup = metadata.size - 2
                        val previousNodes = capture.previousNodes
                        // 按 8 个槽位一组扫描哈希表元数据，只处理已占用的槽位
                        if (lastGroup >= 0) {
                            var group = 0
                            while (true) {
                                var word = metadata[group]
                                if ((word.inv() shl 7 and word and -9187201950435737472L) != -9187201950435737472L) {
                                    // slots is 8 for each group before lastGroup and 7 for
                                    // lastGroup itself. With lastGroup 2, group 0 gives
                                    // (0-2).inv() = 1 and ushr 31 = 0, so 8 slots. Group 2 gives
                                    // 0.inv() = -1 and ushr 31 = 1, so 7 slots.
                                    val slots = 8 - ((group - lastGroup).inv() ushr 31)
                                    for (slot in 0 until slots) {
                                        // Each slot owns one byte of the word, lowest byte first.
                                        // A byte below 128 selects the slot, and its key sits at
                                        // group*8+slot, so group 1 slot 3 reads keys[11].
                                        if ((word and 0xFFL) < 128L) {
                                            val nodeId = keys[(group shl 3) + slot]
                                            val snapshot = previousNodes.get(nodeId) as NodeSnapshot?
                                            val entry = current.get(nodeId) as NodeEntry?
                                            val node = entry?.node
                                            // A key with no node in the current map is a broken
                                            // invariant: Preconditions.fail runs, and a
                                            // NullPointerException follows if it returns.
                                            if (node == null) {
                                                Preconditions.fail("no value for specified key")
                                                throw NullPointerException()
                                            }
                                            val config = node.config
                                            val id = node.id
                                            val props = config.props
                                            // A node with no previous snapshot reports its current
                                            // text outright. A known node reports only when its
                                            // first text element differs from the snapshot's.
                                            if (snapshot == null) {
                                                for (property in config as Iterable<Map.Entry<*, *>>) {
                                                    val key = property.key
                                                    val textKey = SemanticsKeys.TEXT
                                                    if (key == textKey) {
                                                        // Only the first element of the TEXT list is read,
                                                        // and only configs that contain the TEXT key report
                                                        // anything.
                                                        val list = props.get(textKey) as List<*>?
                                                        capture.updateText(id, (if (list != null) CollectionFunctions.elementOrNull(list) else null).toString())
                                                    }
                                                }
                                            } else {
                                                for (property in config as Iterable<Map.Entry<*, *>>) {
                                                    val key = property.key
                                                    val textKey = SemanticsKeys.TEXT
                                                    if (key == textKey) {
                                                        val list = snapshot.config.props.get(textKey) as List<*>?
                                                        val oldText = if (list != null) CollectionFunctions.elementOrNull(list) else null
                                                        val list2 = props.get(textKey) as List<*>?
                                                        val newText = if (list2 != null) CollectionFunctions.elementOrNull(list2) else null
                                                        if (oldText != newText) {
                                                            capture.updateText(id, newText.toString())
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // Shifting by 8 brings the next slot's byte into the low
                                        // position tested above.
                                        word = word shr 8
                                    }
                                    // Only the last group has fewer than 8 slots, so a short group
                                    // ends the scan.
                                    if (slots != 8) {
                                        break
                                    }
                                }
                                if (group == lastGroup) {
                                    break
                                }
                                group++
                            }
                        }
                        // previousNodes is rebuilt from scratch from the current map, so nodes
                        // that vanished drop out of the next comparison.
                        previousNodes.clear()
                        val latest = capture.currentNodes()
                        val latestKeys = latest.keys
                        val latestValues = latest.values
                        val latestMetadata = latest.metadata
                        val lastLatestGroup = latestMetadata.size - 2
                        if (lastLatestGroup >= 0) {
                            var group = 0
                            while (true) {
                                var word = latestMetadata[group]
                                if ((word.inv() shl 7 and word and -9187201950435737472L) != -9187201950435737472L) {
                                    val slots = 8 - ((group - lastLatestGroup).inv() ushr 31)
                                    for (slot in 0 until slots) {
                                        if ((word and 0xFFL) < 128L) {
                                            val index = (group shl 3) + slot
                                            val nodeId = latestKeys[index]
                                            val entry = latestValues[index] as NodeEntry
                                            // Each snapshot pairs the node with the current node
                                            // map as read at this moment.
                                            previousNodes.set(nodeId, NodeSnapshot(entry.node, capture.currentNodes()))
                                        }
                                        word = word shr 8
                                    }
                                    if (slots != 8) {
                                        break
                                    }
                                }
                                if (group == lastLatestGroup) {
                                    break
                                }
                                group++
                            }
                        }
                        // The root snapshot is replaced and pendingCheck cleared only after both
                        // scans finish.
                        capture.previousRoot = NodeSnapshot(view.semanticsOwner.rootNode(), capture.currentNodes())
                        capture.pendingCheck = false
                    }
                }
                5 -> {
                    val owner = target as androidx.lifecycle.E
                    val registry = owner.i
                    // ON_PAUSE is dispatched only when owner.e is zero, and that step sets
                    // owner.f, which the ON_STOP check requires, so the pause check must stay
                    // first.
                    if (owner.e == 0) {
                        owner.f = true
                        registry.d(androidx.lifecycle.m_2.ON_PAUSE)
                    }
                    if (owner.d == 0 && owner.f) {
                        registry.d(androidx.lifecycle.m_2.ON_STOP)
                        owner.g = true
                    }
                }
                6 -> {
                    val holder = target as PendingRunnableHolder
                    // The runnable is cleared only after it returns, so an exception from it
                    // leaves it stored in the holder.
                    val runnable = holder.pendingRunnable
                    if (runnable != null) {
                        runnable.run()
                        holder.pendingRunnable = null
                    }
                }
                7 -> {
                    val action = target as BackPressedAction
                    // Only the two exact messages below are swallowed; any other
                    // IllegalStateException or NullPointerException is rethrown.
                    try {
                        BackPressedAction.perform(action)
                    } catch (ex: IllegalStateException) {
                        if (ex.message != "Can not perform this action after onSaveInstanceState") {
                            throw ex
                        }
                    } catch (ex: NullPointerException) {
                        if (ex.message != "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference") {
                            throw ex
                        }
                    }
                }
                8 -> DeferredAction.perform(target as DeferredAction)
                9 -> {
                    val view = target as View
                    (view.getContext().getSystemService("input_method") as InputMethodManager).showSoftInput(view, 0)
                }
                10 -> {
                    val writer = target as ModelWriter
                    try {
                        // Each pass handles one native command. The beginNext, publish and
                        // finishNext calls hold writer.lock, while prepare and finish run without
                        // it. The loop ends after a completion whose state is 5.
                        do {
                            val bridge = NativeOwnerBridge
                            val next = synchronized(writer.lock) {
                                val begun = bridge.beginNext(writer.handle)
                                // Zero from beginNext means nothing is queued. pending must then
                                // be empty, scheduled is cleared, and run returns without shutting
                                // the executor down.
                                if (begun == 0L) {
                                    if (!writer.pending.isEmpty()) {
                                        throw IllegalStateException("Native queue lost an accepted command")
                                    }
                                    writer.scheduled = false
                                }
                                begun
                            }
                            if (next == 0L) {
                                return
                            }
                            val prepare = bridge.prepare(next, 0.999, 10000L, 100000L)
                            val publish = synchronized(writer.lock) {
                                val published = bridge.publish(writer.handle, prepare)
                                val viewRevision = bridge.viewRevision(writer.handle)
                                // A zero view revision leaves the previously stored revision
                                // unchanged.
                                if (viewRevision != 0L) {
                                    writer.viewRevision = viewRevision
                                }
                                published
                            }
                            val finish = bridge.finish(publish)
                            val finishNext = synchronized(writer.lock) {
                                bridge.finishNext(writer.handle, finish)
                            }
                            val result = ResultCodec.decode(finishNext)
                            // Errors and COMMITTED_UNCONFIRMED outcomes go to the listener and the
                            // log, but the command is still completed below with the same result.
                            if (result.error != 0 || result.outcome == WriteOutcome.COMMITTED_UNCONFIRMED) {
                                writer.listener.notifyResult(null, result)
                                Logger.getLogger(ModelWriter::class.java.name).warning("Model writer sequence=" + result.sequence + ", outcome=" + result.outcome + ", error=" + result.error)
                            }
                            // The pending entry is removed under the lock, while its complete call
                            // happens after the lock is released.
                            val command = synchronized(writer.lock) {
                                // Each completion must match a pending command by sequence; an
                                // unknown sequence throws and moves control to the catch below.
                                val removed = writer.pending.remove(result.sequence) ?: throw IllegalStateException("Native completion has no accepted command")
                                // 状态 5：原生端已关闭
                                if (result.state == 5) {
                                    if (!writer.pending.isEmpty()) {
                                        throw IllegalStateException("Commands remained after native close")
                                    }
                                    // The handle is freed and set to 0 inside the lock, and the
                                    // loop condition then ends the loop.
                                    bridge.free(writer.handle)
                                    writer.handle = 0L
                                    writer.scheduled = false
                                }
                                removed
                            }
                            (command as CommandCompletion).complete(result)
                        } while (result.state != 5)
                        writer.executor.shutdown()
                    } catch (t: Throwable) {
                        // On any failure, including the IllegalStateExceptions above, failure is
                        // recorded and pending is copied and cleared under the lock. Each copied
                        // command then gets a FailedResult outside the lock, and the executor is
                        // not shut down on this path.
                        val remaining = synchronized(writer.lock) {
                            writer.failure = t
                            val commands = writer.pending.values
                            val copy = CollectionFunctions.copyOf(commands)
                            writer.pending.clear()
                            copy
                        }
                        for (command in remaining) {
                            (command as CommandCompletion).complete(FailedResult(t, false))
                        }
                    }
                }
                11 -> {
                    (target as StateSwitch).setEnabled(false)
                }
                12 -> {
                    (target as ScrollingPanel).scrollTo(0, 0)
                }
                13 -> {
                    val panel = target as PanelView
                    // A null callback makes this job a no-op.
                    val callback = panel.callback
                    if (callback != null) {
                        callback.onTrigger()
                    }
                }
                14 -> loadEmojiFont()
                15 -> {
                    val view = target as ComposeHostView
                    view.hoverExitScheduled = false
                    // lastHoverEvent must be non-null and still a masked action of 10
                    // (ACTION_HOVER_EXIT), or this throws. hoverExitScheduled has already been
                    // cleared even then.
                    val event = view.lastHoverEvent!!
                    if (event.actionMasked != 10) {
                        throw IllegalStateException("The ACTION_HOVER_EXIT event was not cleared.")
                    }
                    view.dispatchHoverExit(event)
                }
                else -> {
                    // Same measure-then-check order as kind 4, each step in its own Trace section
                    // closed in finally. semanticsCheckPending is cleared only if both steps
                    // return normally.
                    val delegate = target as AccessibilityBridge
                    Trace.beginSection("measureAndLayout")
                    try {
                        delegate.view.measureAndLayout(true)
                    } finally {
                        Trace.endSection()
                    }
                    Trace.beginSection("checkForSemanticsChanges")
                    try {
                        delegate.checkForSemanticsChanges()
                    } finally {
                        Trace.endSection()
                    }
                    delegate.semanticsCheckPending = false
                }
            }
        }
    }
