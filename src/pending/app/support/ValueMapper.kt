/*
 * Maps a value by kind across seventeen branches. Kinds 0 and 1 format a byte as two lowercase hex
 * digits. Kinds 4 and 5 query the native bridge with a Long handle and parse the result. Kinds 7
 * and 8 set ignoreUnknownKeys on a JSON builder. Kinds 9 and 11 cast to String and return true.
 * Kind 3 and the else branch only cast and return Unit. An item of the wrong type throws
 * ClassCastException.
 */
package app.support

import H2.g_2
import Z2.h_2
import android.view.ViewParent
import app.engine.session.PanelMode
import app.engine.session.SnapshotParser
import coroutine.r_2
import cn.alsano.ime.engine.NativeOwnerBridge
import cn.alsano.ime.keyboard.model.KeyboardSpec
import ime.session2.PendingZhSegment
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.json.l_2
import kotlinx.serialization.json.x_2
import n3.a_2

class ValueMapper(val kind: Int) : (Any?) -> Any? {

	override fun invoke(item: Any?): Any? = when (kind) {
		0 -> "%02x".format(item as Byte)
		1 -> "%02x".format(item as Byte)
		2 -> (item as g_2) as? r_2
		3 -> {
			item as Long
			Unit
		}
		4 -> SnapshotParser.parseArray(NativeOwnerBridge.querySuffixes(item as Long), false)
		5 -> PanelMode.parse(NativeOwnerBridge.queryZhCompose(item as Long, "", 0, 0), "")
		6 -> item as Long
		7 -> {
			(item as JsonBuilder).ignoreUnknownKeys = true
			Unit
		}
		8 -> {
			KeyboardSpec.Companion
			(item as JsonBuilder).ignoreUnknownKeys = true
			Unit
		}
		9 -> {
			item as String
			true
		}
		10 -> (item as ViewParent).parent
		11 -> {
			item as String
			true
		}
		12 -> (item as PendingZhSegment).word
		13 -> (item as h_2).b()
		14 -> l_2.a(item as a_2)
		15 -> x_2.b(item as Map.Entry<*, *>)
		else -> {
			item as a_2
			Unit
		}
	}
}
