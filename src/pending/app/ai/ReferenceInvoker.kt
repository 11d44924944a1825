/*
 * Runs one of several receiver-specific actions for a bound function reference, chosen by index,
 * and each branch casts the bound receiver to the type it expects. Index 0 builds and sends an
 * AsrSession end-of-audio message, the same JSON that AsrSession.sendEnd produces. The other
 * indexes finish an activity, drive a PermissionFlow, flush or release a service, commit a pending
 * focus transaction, set up content capture or clear view focus. The focus commit (index 7) makes
 * three passes over hash collections held by a FocusTransactionState: it collects
 * FocusPropertyNodes reached from queued elements, settles each queued FocusTargetNode's state,
 * then refreshes and invalidates the collected property nodes before running onCommit.
 */
package app.ai

import android.os.Build
import android.view.View
import app.account.BackupService
import app.ui2.PermissionFlow
import app.ui2.PermissionStatus
import app.ui4.Node
import capture.ContentCaptureCompat
import capture.ContentCaptureHelper
import capture.ContentCaptureWrapper
import cn.alsano.ime.app.MainActivity
import common.Releasable
import focus.Element
import focus.FocusPropertyNode
import focus.FocusState
import focus.FocusTargetNode
import focus.FocusTransactionState
import focus.FocusTransactions
import ime.bar.ComposeHelpers
import kotlin.jvm.internal.FunctionReferenceImpl
import nodes.DelegatingNode
import nodes.DelegationUtils
import org.json.JSONObject
import platform.FocusableView
import vector.NodeVector

/** Bound function reference; [index] selects which target function is invoked on the receiver. */
class ReferenceInvoker(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val index: Int,
) : FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, flags), () -> Any? {
    /**
     * The branch depends only on index; every receiver cast throws ClassCastException if the bound
     * receiver has another type, and most branches return Unit.
     */
    override fun invoke(): Any? {
        when (index) {
            0 -> {
                // Sends the end-of-audio frame on the live socket.
                val session = receiver as AsrSession
                // Status 2 with an empty audio string is the end-of-audio message;
                // AsrSession.sendFrame uses status 1 with base64 audio.
                val message = JSONObject().put("service", "asr")
                    .put("data", JSONObject().put("status", 2).put("audio", ""))
                var sent = false
                // Checking closing first means no end message goes out once cancel, onFatal or
                // finish has set the flag.
                if (!session.closing.get()) {
                    // webSocket is volatile and stays null until the AsrSession constructor stores
                    // the socket; reading it once into a local keeps the null check and the send
                    // on the same value.
                    val socket = session.webSocket
                    if (socket != null) {
                        sent = socket.send(message.toString())
                    }
                }
                // The Boolean send result is returned as Any?; it is false whenever the send was
                // skipped.
                return sent
            }
            1 -> {
                (receiver as MainActivity).finish()
            }
            2 -> {
                val flow = receiver as PermissionFlow
                // The status goes back to IDLE before onDismiss runs, so the callback already sees
                // an idle flow.
                flow.status.value = PermissionStatus.IDLE
                flow.onDismiss.invoke()
            }
            3 -> {
                val flow = receiver as PermissionFlow
                flow.status.value = PermissionStatus.IDLE
                val launcher = flow.launcher
                // Only the single permission held by the flow is requested.
                val permissions = arrayOf(flow.permission)
                val requester = launcher.permissionLauncher.requester
                if (requester != null) {
                    requester.requestPermissions(permissions)
                } else {
                    // Reached when the launcher has no requester; the status has already been
                    // reset to IDLE before this throw.
                    throw IllegalStateException("Launcher has not been initialized")
                }
            }
            4 -> {
                (receiver as BackupService).flush()
            }
            5 -> {
                (receiver as Releasable).release()
            }
            // Same action as index 5; both indexes release the receiver.
            6 -> {
                (receiver as Releasable).release()
            }
            7 -> {
                // Each of the three collections is scanned by its metadata words: one word covers
                // a group of eight one-byte slots, and a slot's value sits at (group index shl 3)
                // + slot.
                val state = receiver as FocusTransactionState
                val processedNodes = state.elements
                val processedList = processedNodes.values
                val processedData = processedNodes.metadata
                // Metadata size minus 2 is the last group index scanned; with a size of 1 or 0
                // this is negative and the pass is skipped.
                val processedSlots = processedData.size - 2
                val processedSet = state.propertyNodes
                if (processedSlots >= 0) {
                    var processedIndex = 0
                    while (true) {
                        var entry = processedData[processedIndex]
                        // Only groups that contain at least one occupied slot are scanned.
                        if ((entry.inv() shl 7) and entry and -9187201950435737472L != -9187201950435737472L) {
                            // Example: for a group before the last one, processedIndex -
                            // processedSlots is negative, so inv() is non-negative and ushr 31
                            // gives 0, which means 8 slots; for the last group the difference is
                            // 0, inv() is -1 and ushr 31 gives 1, which means 7 slots.
                            val slotLimit = 8 - ((processedIndex - processedSlots).inv() ushr 31)
                            for (slotIdx in 0 until slotLimit) {
                                // The low byte of entry belongs to the current slot; a byte below
                                // 128 is treated as a slot that holds a value.
                                if ((entry and 0xFFL) < 128L) {
                                    // The element is cast through Element to Node, and its node
                                    // field starts both walks below.
                                    val focusNode = (processedList[(processedIndex shl 3) + slotIdx] as Element) as Node
                                    val initialNode = focusNode.node
                                    // An element whose node is detached adds no property nodes.
                                    if (initialNode.isAttached) {
                                        // First walk: the node itself and, through delegates that
                                        // carry kind bit 0x400, any FocusPropertyNode reached this
                                        // way are added to propertyNodes.
                                        var currentNode: Node? = initialNode
                                        var branchNode: NodeVector? = null
                                        while (currentNode != null) {
                                            if (currentNode is FocusPropertyNode) {
                                                processedSet.add(currentNode)
                                            } else if ((currentNode.kindSet and 0x400) != 0 && currentNode is DelegatingNode) {
                                                var delegateNode = currentNode.delegate
                                                var delegateCount = 0
                                                while (delegateNode != null) {
                                                    if ((delegateNode.kindSet and 0x400) != 0) {
                                                        delegateCount++
                                                        if (delegateCount == 1) {
                                                            currentNode = delegateNode
                                                        } else {
                                                            if (branchNode == null) {
                                                                branchNode = NodeVector(arrayOfNulls<Node>(16))
                                                            }
                                                            if (currentNode != null) {
                                                                branchNode.add(currentNode)
                                                                currentNode = null
                                                            }
                                                            branchNode.add(delegateNode)
                                                        }
                                                    }
                                                    delegateNode = delegateNode.child
                                                }
                                                // With exactly one match, continue re-enters the
                                                // loop on that delegate without popping.
                                                if (delegateCount == 1) {
                                                    continue
                                                }
                                            }
                                            // Otherwise the next pending node comes from
                                            // branchNode, and the walk ends once this gives null.
                                            currentNode = DelegationUtils.pop(branchNode)
                                        }
                                        // Second walk, over descendants; the node is read again
                                        // and must still be attached, or this throws.
                                        val attachedNode = focusNode.node
                                        if (!attachedNode.isAttached) {
                                            throw IllegalStateException("visitChildren called on an unattached node")
                                        }
                                        val stack = NodeVector(arrayOfNulls<Node>(16))
                                        val firstChild = attachedNode.child
                                        // With no direct child, addChildren seeds the stack from
                                        // the node itself; otherwise the search starts from its
                                        // first child.
                                        if (firstChild == null) {
                                            DelegationUtils.addChildren(stack, attachedNode)
                                        } else {
                                            stack.add(firstChild)
                                        }
                                        // Depth-first search, last pushed first; when topNode's
                                        // aggregateChildKindSet lacks bit 0x400, its children are
                                        // pushed through addChildren instead of walking its child
                                        // chain.
                                        while (stack.isNotEmpty()) {
                                            val topNode = stack.removeAt(stack.size - 1) as Node
                                            if ((topNode.aggregateChildKindSet and 0x400) == 0) {
                                                DelegationUtils.addChildren(stack, topNode)
                                                continue
                                            }
                                            // Walks down the child chain to the first node
                                            // carrying bit 0x400, handles that node and its
                                            // delegates the same way as the first walk, then
                                            // breaks, so nodes further down that chain are not
                                            // visited from here.
                                            var stackNode: Node? = topNode
                                            while (stackNode != null) {
                                                if ((stackNode.kindSet and 0x400) != 0) {
                                                    var stackBranch: NodeVector? = null
                                                    while (stackNode != null) {
                                                        if (stackNode is FocusPropertyNode) {
                                                            processedSet.add(stackNode)
                                                        } else if ((stackNode.kindSet and 0x400) != 0 && stackNode is DelegatingNode) {
                                                            var delegateNode = stackNode.delegate
                                                            var delegateCount = 0
                                                            while (delegateNode != null) {
                                                                if ((delegateNode.kindSet and 0x400) != 0) {
                                                                    delegateCount++
                                                                    if (delegateCount == 1) {
                                                                        stackNode = delegateNode
                                                                    } else {
                                                                        if (stackBranch == null) {
                                                                            stackBranch = NodeVector(arrayOfNulls<Node>(16))
                                                                        }
                                                                        if (stackNode != null) {
                                                                            stackBranch.add(stackNode)
                                                                            stackNode = null
                                                                        }
                                                                        stackBranch.add(delegateNode)
                                                                    }
                                                                }
                                                                delegateNode = delegateNode.child
                                                            }
                                                            if (delegateCount == 1) {
                                                                continue
                                                            }
                                                        }
                                                        stackNode = DelegationUtils.pop(stackBranch)
                                                    }
                                                    break
                                                }
                                                stackNode = stackNode.child
                                            }
                                        }
                                    }
                                }
                                // Shifts the next slot's byte into the low position.
                                entry = entry shr 8
                            }
                            // A slot count below 8 only happens on the last group, so the scan
                            // stops there.
                            if (slotLimit != 8) {
                                break
                            }
                        }
                        if (processedIndex == processedSlots) {
                            break
                        }
                        processedIndex++
                    }
                }
                // Every queued element has been visited, so the element collection is emptied
                // before the targets are processed.
                processedNodes.clear()
                // Second pass: each queued focus target gets a state derived from the property
                // nodes found at and below it.
                val tempNodes = state.targetNodes
                val targetList = tempNodes.values
                val targetData = tempNodes.metadata
                val targetSlots = targetData.size - 2
                val targetSet = state.focusTargets
                if (targetSlots >= 0) {
                    var targetIndex = 0
                    while (true) {
                        var entry = targetData[targetIndex]
                        if ((entry.inv() shl 7) and entry and -9187201950435737472L != -9187201950435737472L) {
                            val slotLimit = 8 - ((targetIndex - targetSlots).inv() ushr 31)
                            for (slotIdx in 0 until slotLimit) {
                                if ((entry and 0xFFL) < 128L) {
                                    val targetNode = targetList[(targetIndex shl 3) + slotIdx] as FocusTargetNode
                                    val targetAsNode = targetNode as Node
                                    val initialNode = targetAsNode.node
                                    val attached = initialNode.isAttached
                                    val inactive = FocusState.Inactive
                                    // A detached target is set to Inactive without any search.
                                    if (!attached) {
                                        targetNode.setFocusState(inactive)
                                    } else {
                                        // hasMultiple becomes true at the second FocusPropertyNode
                                        // met, needsState becomes false once any reached property
                                        // node is already in propertyNodes, and lastProperty holds
                                        // the most recent one.
                                        var hasMultiple = false
                                        var needsState = true
                                        var lastProperty: FocusPropertyNode? = null
                                        var branchNode: NodeVector? = null
                                        var currentNode: Node? = initialNode
                                        while (currentNode != null) {
                                            if (currentNode is FocusPropertyNode) {
                                                if (lastProperty != null) {
                                                    hasMultiple = true
                                                }
                                                // A property node already collected in the first
                                                // pass goes into focusTargets, which forces its
                                                // invalidation in the third pass.
                                                if (processedSet.contains(currentNode)) {
                                                    targetSet.add(currentNode)
                                                    needsState = false
                                                }
                                                lastProperty = currentNode
                                            } else if ((currentNode.kindSet and 0x400) != 0 && currentNode is DelegatingNode) {
                                                var delegateNode = currentNode.delegate
                                                var delegateCount = 0
                                                while (delegateNode != null) {
                                                    if ((delegateNode.kindSet and 0x400) != 0) {
                                                        delegateCount++
                                                        if (delegateCount == 1) {
                                                            currentNode = delegateNode
                                                        } else {
                                                            if (branchNode == null) {
                                                                branchNode = NodeVector(arrayOfNulls<Node>(16))
                                                            }
                                                            if (currentNode != null) {
                                                                branchNode.add(currentNode)
                                                                currentNode = null
                                                            }
                                                            branchNode.add(delegateNode)
                                                        }
                                                    }
                                                    delegateNode = delegateNode.child
                                                }
                                                if (delegateCount == 1) {
                                                    continue
                                                }
                                            }
                                            currentNode = DelegationUtils.pop(branchNode)
                                        }
                                        // Same descendant search as the first pass, but property
                                        // nodes update the three flags above instead of being
                                        // collected.
                                        val attachedNode = targetAsNode.node
                                        if (!attachedNode.isAttached) {
                                            throw IllegalStateException("visitChildren called on an unattached node")
                                        }
                                        val stack = NodeVector(arrayOfNulls<Node>(16))
                                        val firstChild = attachedNode.child
                                        if (firstChild == null) {
                                            DelegationUtils.addChildren(stack, attachedNode)
                                        } else {
                                            stack.add(firstChild)
                                        }
                                        while (stack.isNotEmpty()) {
                                            val topNode = stack.removeAt(stack.size - 1) as Node
                                            if ((topNode.aggregateChildKindSet and 0x400) == 0) {
                                                DelegationUtils.addChildren(stack, topNode)
                                            } else {
                                                var stackNode: Node? = topNode
                                                while (stackNode != null) {
                                                    if ((stackNode.kindSet and 0x400) != 0) {
                                                        var stackBranch: NodeVector? = null
                                                        while (stackNode != null) {
                                                            if (stackNode is FocusPropertyNode) {
                                                                if (lastProperty != null) {
                                                                    hasMultiple = true
                                                                }
                                                                if (processedSet.contains(stackNode)) {
                                                                    targetSet.add(stackNode)
                                                                    needsState = false
                                                                }
                                                                lastProperty = stackNode
                                                            } else if ((stackNode.kindSet and 0x400) != 0
                                                                && stackNode is DelegatingNode) {
                                                                var delegateNode = stackNode.delegate
                                                                var delegateCount = 0
                                                                while (delegateNode != null) {
                                                                    if ((delegateNode.kindSet and 0x400) != 0) {
                                                                        delegateCount++
                                                                        if (delegateCount == 1) {
                                                                            stackNode = delegateNode
                                                                        } else {
                                                                            if (stackBranch == null) {
                                                                                stackBranch = NodeVector(arrayOfNulls<Node>(16))
                                                                            }
                                                                            if (stackNode != null) {
                                                                                stackBranch.add(stackNode)
                                                                                stackNode = null
                                                                            }
                                                                            stackBranch.add(delegateNode)
                                                                        }
                                                                    }
                                                                    delegateNode = delegateNode.child
                                                                }
                                                                if (delegateCount == 1) {
                                                                    continue
                                                                }
                                                            }
                                                            stackNode = DelegationUtils.pop(stackBranch)
                                                        }
                                                        break
                                                    }
                                                    stackNode = stackNode.child
                                                }
                                            }
                                        }
                                        // The state is written only when no reached property node
                                        // was collected in the first pass. Example: none found
                                        // gives Inactive, exactly one gives that node's
                                        // focusState, and two or more defer to
                                        // FocusTransactions.computeFocusState.
                                        if (needsState) {
                                            targetNode.setFocusState(
                                                if (hasMultiple) {
                                                    FocusTransactions.computeFocusState(targetNode)
                                                } else if (lastProperty != null) {
                                                    lastProperty.focusState
                                                } else {
                                                    inactive
                                                }
                                            )
                                        }
                                    }
                                }
                                entry = entry shr 8
                            }
                            if (slotLimit != 8) {
                                break
                            }
                        }
                        if (targetIndex == targetSlots) {
                            break
                        }
                        targetIndex++
                    }
                }
                // The target queue is emptied once every target has been visited.
                tempNodes.clear()
                // Third pass: each collected property node that is still attached recomputes its
                // state.
                val propertyList = processedSet.values
                val propertyData = processedSet.metadata
                val propertySlots = propertyData.size - 2
                if (propertySlots >= 0) {
                    var propertyIndex = 0
                    while (true) {
                        var entry = propertyData[propertyIndex]
                        if ((entry.inv() shl 7) and entry and -9187201950435737472L != -9187201950435737472L) {
                            val slotLimit = 8 - ((propertyIndex - propertySlots).inv() ushr 31)
                            for (slotIdx in 0 until slotLimit) {
                                if ((entry and 0xFFL) < 128L) {
                                    val focusPropertyNode = propertyList[(propertyIndex shl 3) + slotIdx] as FocusPropertyNode
                                    if (focusPropertyNode.isAttached) {
                                        val oldState = focusPropertyNode.focusState
                                        focusPropertyNode.refreshFocusState()
                                        // Invalidation happens when refreshFocusState changed the
                                        // state or when the second pass put the node in
                                        // focusTargets; an unchanged node outside focusTargets is
                                        // left alone.
                                        if (oldState != focusPropertyNode.focusState || targetSet.contains(focusPropertyNode)) {
                                            FocusTransactions.invalidate(focusPropertyNode)
                                        }
                                    }
                                }
                                entry = entry shr 8
                            }
                            if (slotLimit != 8) {
                                break
                            }
                        }
                        if (propertyIndex == propertySlots) {
                            break
                        }
                        propertyIndex++
                    }
                }
                processedSet.clear()
                targetSet.clear()
                // onCommit runs after all three collections have been cleared, so the checks below
                // throw if it queued new entries in any of them.
                state.onCommit.invoke()
                if (!processedNodes.isEmpty()) {
                    ComposeHelpers.throwIllegalState("Unprocessed FocusProperties nodes")
                }
                if (!tempNodes.isEmpty()) {
                    ComposeHelpers.throwIllegalState("Unprocessed FocusEvent nodes")
                }
                if (!processedSet.isEmpty()) {
                    ComposeHelpers.throwIllegalState("Unprocessed FocusTarget nodes")
                }
            }
            8 -> {
                val owner = receiver as androidx.compose.ui.focus.b_2
                // The receiver's c is invoked only while the focus state read through f is
                // Inactive.
                if (owner.f.focusState == FocusState.Inactive) {
                    owner.c.invoke()
                }
            }
            9 -> {
                var targetView: View = (receiver as View)
                // Importance value 1 is passed only on API 30 and above, while the session lookup
                // below needs API 29.
                if (Build.VERSION.SDK_INT >= 30) {
                    ContentCaptureCompat.setImportance(targetView, 1)
                }
                if (Build.VERSION.SDK_INT >= 29) {
                    var captureSession = ContentCaptureHelper.getSession(targetView)
                    // Without a capture session for the view, null is returned instead of a
                    // wrapper.
                    if (captureSession == null) {
                        return null
                    }
                    return ContentCaptureWrapper(captureSession, targetView)
                }
                // Below API 29 no wrapper is created and null is returned.
                return null
            }
            10 -> {
                val localView = receiver as FocusableView
                // Focus is cleared only when isFocused or hasFocus() reports that the view holds
                // focus.
                if (localView.isFocused || localView.hasFocus()) {
                    localView.clearFocus()
                }
            }
            else -> {
                // Any index outside 0 to 10, including negative values, reaches this branch and
                // returns the receiver's shouldRetainFocus result instead of Unit.
                return (receiver as FocusableView).shouldRetainFocus()
            }
        }
        return Unit
    }
}
