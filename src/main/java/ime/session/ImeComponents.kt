package ime.session

import android.content.ComponentName
import android.content.Context

/** 输入法服务组件标识。 */
object ImeComponents {
    /** 返回本应用的输入法服务 [ComponentName]。 */
    fun getImeComponent(context: Context): ComponentName {
        // The package name comes from the given context, so pass this app's context.
        return ComponentName(context.packageName, "cn.alsano.ime.keyboard.ImeService")
    }
}
