package cn.alsano.ime.app

import android.app.Application
import androidx.work.Configuration
import app.bridge.AppUiHelpers
import app.ime.ServiceLocator
import app.support.ApiErrorReporter
import app.support.CrashHandler
import app.support.CrashReporter
import app.support.RuntimeWatchdog
import app.ui5.ComposeUiUtils
import ime.session.ImeComponents
import kotlinx.coroutines.launch

/**
 * Application 入口：安装崩溃处理器并初始化全局组件。
 */
class App : Application(), Configuration.Provider {
    /** WorkManager starts on first use with this configuration (no start-up provider needed). */
    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        // 尽早安装崩溃处理器。
        CrashReporter.processName = "app"
        val app = applicationContext
        // The previous default handler goes into CrashHandler, so it is still reachable after this
        // one is installed.
        Thread.setDefaultUncaughtExceptionHandler(
            CrashHandler(Thread.getDefaultUncaughtExceptionHandler(), app),
        )

        val container = ServiceLocator.getInstance(this)
        // The lambda reads container.settings on each call, not once when the watchdog is built.
        // Posting it to its own thread starts its once-a-second ticks.
        ApiErrorReporter.watchdog = RuntimeWatchdog(app) { container.settings }.also { it.workerHandler.post(it) }

        // launch returns at once, so warm-up does not hold up the rest of onCreate.
        container.scope.launch { container.warmUp() }

        // 按当前语种注册输入法子类型。
        ComposeUiUtils.registerInputSubtype(
            this,
            ImeComponents.getImeComponent(this),
            container.settings.getCurrentLanguage(),
        )

        // 按「自动备份」设置排程或取消本地自动备份。
        AppUiHelpers.scheduleAutoBackup(this, container.settings.autoBackup)

        container.scope.launch { container.watchLanguage() }

        container.scope.launch { container.observe(this@App) }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
