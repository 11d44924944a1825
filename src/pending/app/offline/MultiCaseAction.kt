/*
 * Dispatches one-argument callbacks by kind; each case casts target and value to the types it
 * needs, and a wrong cast throws ClassCastException. The cases cover saving the license account
 * id, drawing Compose previews, storing measured layout values, dictionary handle calls, moving
 * the editor cursor, theme resolution and serialization helpers. Kinds 9, 10, 12, 14, 15, 17, 18,
 * 19, 21 and the default return a computed value. Kind 7 returns a new DisposeCallback, and the
 * rest return Unit.
 */
package app.offline

import android.graphics.Paint
import android.os.SystemClock
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import app.dictionary.DictionaryHolder
import app.dictionary.DictionarySession
import app.dictionary.HandleCall
import app.dictionary.HandleQuery
import app.dictionary.HandleTask
import app.engine.EngineHost
import app.keyboard.KeySpec
import app.keyboard.KeyboardPreviewState
import app.keyboard.MeasuredPosition
import app.keyboard.MeasuredSize
import app.settings.ThemeSettings
import ime.bar.KeyboardTheme
import app.theme.ThemeResolver
import app.ui.DisposeCallback
import app.ui.ThemeColors

import cn.alsano.ime.engine.NativeChineseInputBridge
import cn.alsano.ime.engine.NativeOwnerBridge

import kotlinx.serialization.KSerializer

/**
 * 按 [kind] 分派的单参数回调集合，[target] 为各回调捕获的对象。
 */
public class MultiCaseAction(public val kind: Int, public val target: Any) : (Any?) -> Any? {
  @Suppress("UNCHECKED_CAST")
  override fun invoke(value: Any?): Any? = when (kind) {
    0 -> {
      // A null value removes the key, which StateInvoker kind 0 then reads back as the default 0
      // and reports as null.
      val accountId = value as Long?
      // 同步提交授权所属账号；提交失败即抛出。
      val editor = (target as OfflineSdkManager).preferences.edit()
      if (accountId == null) {
        editor.remove("account_id")
      } else {
        editor.putLong("account_id", accountId)
      }
      // SharedPreferences.commit writes synchronously and reports success, which lets a failed
      // write surface here as an exception.
      if (!editor.commit()) {
        throw IllegalStateException("无法保存授权所属账号")
      }
      Unit
    }
    1 -> {
      val colors = target as ThemeColors
      with(value as DrawScope) {
        val corner = 8.dp.toPx()
        drawRoundRect(color = colors.background, cornerRadius = CornerRadius(corner, corner))
        val inset = 7.dp.toPx()
        val barHeight = 12.dp.toPx()
        // The bar spans the width minus the inset on both sides; a 100 px canvas with a 7 px inset
        // gives an 86 px bar.
        val barSize = Size(size.width - 2 * inset, barHeight)
        val barCornerPx = 4.dp.toPx()
        val barCorner = CornerRadius(barCornerPx, barCornerPx)
        drawRoundRect(color = colors.barFill, topLeft = Offset(inset, inset), size = barSize, cornerRadius = barCorner)
        drawRoundRect(
          color = colors.barBorder,
          topLeft = Offset(inset, inset),
          size = barSize,
          cornerRadius = barCorner,
          style = Stroke(width = 1.dp.toPx())
        )
        val dotRadius = 4.dp.toPx()
        drawCircle(
          color = colors.indicator,
          radius = dotRadius,
          center = Offset(inset + dotRadius, 6.dp.toPx() + (inset + barHeight) + dotRadius)
        )
      }
      Unit
    }
    2 -> {
      B0.t_2.d(value as B0.j_2, (target as KeySpec).description)
      Unit
    }
    3 -> {
      (target as () -> Any?).invoke()
      Unit
    }
    4 -> {
      val receiver = value as B0.j_2
      B0.t_2.e(receiver, 0)
      val key = B0.i_2.v
      key.a(receiver, target as E2.c_2)
      Unit
    }
    5 -> {
      val position = (value as s0.p_2).A(0L)
      (target as MeasuredPosition).value = position
      Unit
    }
    6 -> {
      (target as MeasuredSize).value = (value as P0.j_2).a
      Unit
    }
    // Returns a dispose callback for the preview state rather than running anything.
    7 -> DisposeCallback(3, target as KeyboardPreviewState)
    8 -> {
      val theme = target as KeyboardTheme
      with(value as DrawScope) {
        val background = Color(theme.backgroundColor)
        val keyColor = Color(theme.keyColor)
        val functionKeyColor = Color(theme.functionKeyColor)
        val actionKeyColor = Color(theme.actionKeyColor)
        val shadowColor = Color(theme.keyShadowColor)
        val borderColor = Color(theme.keyBorderColor)
        val columns = 8f
        // The outer corner radius reuses the column count as 8 dp.
        val corner = columns.dp.toPx()
        drawRoundRect(color = background, cornerRadius = CornerRadius(corner, corner))
        val padding = 6.dp.toPx()
        val gapDp = 2.5f
        val horizontalGap = gapDp.dp.toPx()
        val verticalGap = 3.5f.dp.toPx()
        val width = size.width
        val doublePadding = padding * 2
        // 3 行 8 列的键盘预览。
        val keyWidth = (width - doublePadding - 7 * horizontalGap) / columns
        val keyHeight = (size.height - doublePadding - 2 * verticalGap) / 3
        val keyCornerPx = gapDp.dp.toPx()
        val keyCorner = CornerRadius(keyCornerPx, keyCornerPx)
        for (row in 0 until 3) {
          for (column in 0 until 8) {
            // In the bottom row, columns 0 and 6 take the function color and column 7 the action
            // color; the action check is tested first when choosing the fill.
            val isFunctionKey = row == 2 && (column == 0 || column == 6)
            val isActionKey = row == 2 && column == 7
            val x = (keyWidth + horizontalGap) * column + padding
            val y = (keyHeight + verticalGap) * row + padding
            drawRoundRect(
              color = shadowColor,
              topLeft = Offset(x, 1.dp.toPx() + y),
              size = Size(keyWidth, keyHeight),
              cornerRadius = keyCorner
            )
            val fill = if (isActionKey) actionKeyColor else if (isFunctionKey) functionKeyColor else keyColor
            drawRoundRect(color = fill, topLeft = Offset(x, y), size = Size(keyWidth, keyHeight), cornerRadius = keyCorner)
            drawRoundRect(
              color = borderColor,
              topLeft = Offset(x, y),
              size = Size(keyWidth, keyHeight),
              cornerRadius = keyCorner,
              style = Stroke(width = 0.6f.dp.toPx())
            )
          }
        }
      }
      Unit
    }
    // Returns the measured text width divided by 100, so a 250 px string gives 2.5.
    9 -> (target as Paint).measureText(value as String) / 100f
    10 -> {
      val handle = value as Long
      (target as HandleQuery).block(HandleCall(handle, 0)) as Boolean
    }
    11 -> {
      val handle = value as Long
      (target as HandleTask).executor.execute(HandleCall(handle, 1))
      Unit
    }
    12 -> {
      val handle = value as Long
      // Builds a new session from the retained handle, reusing the name of the captured session.
      DictionarySession.create(NativeChineseInputBridge.retain(handle), (target as DictionarySession).name)
    }
    13 -> {
      val holder = target as DictionaryHolder
      val session = value as DictionarySession
      // The session is stored before the listener is notified, so a listener that reads
      // holder.session sees the new session.
      holder.session = session
      holder.listener.onSessionChanged(session)
      Unit
    }
    14 -> {
      val handle = value as Long
      // The word list is copied into an array for the native call, and that call's result is
      // returned.
      NativeOwnerBridge.importSingleWords(handle, (target as List<String>).toTypedArray())
    }
    15 -> ThemeResolver.resolve(value as String, (target as ThemeSettings).options)
    16 -> {
      val position = value as Int
      val controller = (target as EngineHost).controller
      if (controller != null) {
        val service = controller.service
        // Acts only when a controller exists and its service has a current editor; otherwise
        // nothing changes.
        if (service.currentEditor != null) {
          service.lastSelectionMillis = SystemClock.uptimeMillis()
          service.session.commit()
          // The pending session is committed first, then the selection collapses to a caret at
          // position (5 sets start and end to 5), and then the service is updated.
          service.selection.set(position, position)
          service.update()
        }
      }
      Unit
    }
    17 -> kotlinx.serialization.json.internal.d_2.a(
      target as kotlinx.serialization.json.internal.d_2,
      value as kotlinx.serialization.json.j_2
    )
    18 -> kotlinx.serialization.json.internal.i0_2.a(
      target as kotlin.jvm.internal.x_2,
      value as kotlinx.serialization.json.j_2
    )
    19 -> {
      val index = value as Int
      val descriptor = target as n3.f_2
      descriptor.e[index] + ": " + descriptor.f[index].serialName
    }
    // Does nothing and returns Unit.
    20 -> Unit
    21 -> {
      val index = value as Int
      val descriptor = target as p3.V_2
      descriptor.e[index] + ": " + descriptor.getElementDescriptor(index).serialName
    }
    else -> target as KSerializer<*>
  }
}
