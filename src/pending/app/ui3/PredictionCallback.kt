/*
 * Packs three callbacks into one function, chosen by kind, with target holding a different object
 * for each kind. Kind 0 stores a laid-out height in a shared FloatArray slot. Kind 1 joins
 * target's strings, queries the native predictor and parses the reply. Any other kind returns a
 * reserved height for one of the ImeController's views.
 */
package app.ui3

import android.view.View
import androidx.compose.ui.layout.LayoutCoordinates
import app.engine.session.SnapshotParser
import ime.session.ImeController
import cn.alsano.ime.engine.NativeOwnerBridge

/**
 * 合并的回调：kind 0 记录布局高度，1 查询预测结果，其余返回子视图的预留高度。
 */
class PredictionCallback(
    private val index: Int,
    private val kind: Int,
    private val target: Any,
) : (Any?) -> Any? {
    /**
     * Shortcut for kind 0, the height-recording callback.
     */
    constructor(index: Int, heights: FloatArray) : this(index, 0, heights)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                // 记录布局高度（仅大于 0 时）。
                val originalLayoutCoordinates = p1 as LayoutCoordinates
                val originalFloatArray = target as FloatArray
                // An out-of-range index or a zero height leaves the array unchanged, so a height
                // measured earlier is kept.
                if (index in originalFloatArray.indices) {
                    val originalFloat = originalLayoutCoordinates.size.height.toFloat()
                    if (originalFloat > 0f) {
                        originalFloatArray[index] = originalFloat
                    }
                }
                return Unit
            }

            1 -> {
                // 通过原生接口查询预测，输入以 \u001f 连接。
                val currentTypingLength = p1 as Long
                val originalList = target as List<String>
                val originalInput = originalList.joinToString("\u001f")
                val originalInt = NativeOwnerBridge
                    .queryPredict(currentTypingLength, originalInput, index)
                return SnapshotParser.parseArray(originalInt, false)
            }

            else -> {
                // 返回子视图占用的预留高度。
                val originalView = p1 as View
                val imeController = target as ImeController
                val originalInt = when (originalView) {
                    // Both candidate views return the candidate root's reserved height, and
                    // checkNotNull throws if that root is null; the layout renderer returns index
                    // itself as the height.
                    imeController.candidateList, imeController.candidateProvider ->
                        checkNotNull(imeController.candidateRoot).typingReservedHeight

                    imeController.layoutRenderer -> index
                    else -> 0
                }
                return originalInt
            }
        }
    }
}
