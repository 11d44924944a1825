/*
 * Builds the ComponentName for ImeService in the given context's package.
 */
package ime.session

import android.content.ComponentName
import android.content.Context
import cn.alsano.ime.keyboard.ImeService

/** 输入法服务组件标识。 */
object ImeComponents {
    /** 返回本应用的输入法服务 [ComponentName]。 */
    fun getImeComponent(context: Context): ComponentName {
        return ComponentName(context, ImeService::class.java)
    }
}
