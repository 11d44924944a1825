package cn.alsano.ime.app

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import app.ui2.PermissionCatalog
import app.ime.LocaleUtils
import app.support.PermissionBridge
import app.support.PermissionResult
import app.bridge.PermissionCallback

/**
 * 系统权限代理 Activity（不可见）。
 *
 * 调用方通过 Intent 传入 permission 名，本 Activity 检查或请求该权限，
 * 并将结果写回 [PermissionBridge.pending]。
 * 配置变更（旋转屏幕）时不会以拒绝结束会话（[isChangingConfigurations] 检查）。
 */
class PermissionActivity : ComponentActivity() {

    /**
     * This stops onDestroy from replacing a delivered result with DENIED.
     */
    private var resultSent = false

    override fun attachBaseContext(newBase: Context) {
        val code = newBase.getSharedPreferences("ime_settings", Context.MODE_PRIVATE)
            .getString("ui_language", "system") ?: "system"
        super.attachBaseContext(LocaleUtils.wrapContext(newBase, code))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val permission = intent.getStringExtra("permission")
        // 只处理已登记的权限。
        if (permission.isNullOrEmpty() || permission !in PermissionCatalog.requiredPermissions) {
            deliverResult(PermissionResult.DENIED); return
        }
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            deliverResult(PermissionResult.GRANTED)
            return
        }
        // The launcher is registered on every creation, before STARTED, so a result arriving after
        // recreation still reaches it. A denial the system will not ask again (no rationale to
        // show) comes back as NEED_SETTINGS.
        val launcher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
            PermissionCallback(permission, 0, this),
        )
        // After recreation the request is already in flight, so it is not launched twice.
        if (savedInstanceState == null) {
            launcher.launch(arrayOf(permission))
        }
    }

    override fun onDestroy() {
        // On a configuration change the session stays open for the new instance to complete.
        if (!resultSent && !isChangingConfigurations) {
            PermissionBridge.pending?.complete(PermissionResult.DENIED)
            PermissionBridge.pending = null
        }
        super.onDestroy()
    }

    internal fun deliverResult(result: PermissionResult) {
        resultSent = true
        PermissionBridge.pending?.complete(result)
        PermissionBridge.pending = null
        finish()
        overridePendingTransition(0, 0)
    }

    companion object
}
