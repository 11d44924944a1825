/*
 * Serves two roles: as an activity-result callback it turns a multi-permission result map into a
 * PermissionResult for a PermissionActivity, and as a CallbackToFutureAdapter resolver it runs
 * work on an executor and completes the future from that task. The same fields are reused by both
 * roles. In the callback role, target is the permission name and extra is the activity. In the
 * resolver role, kind picks the branch, target is an executor, and extra is a ForegroundRequest or
 * a block. An instance built with other types fails with a ClassCastException at the casts.
 */
package app.bridge

import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import cn.alsano.ime.app.PermissionActivity
import androidx.activity.result.ActivityResultCallback
import androidx.concurrent.futures.CallbackToFutureAdapter
import app.support.PermissionResult
import work.ForegroundRequest
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean

class PermissionCallback(
    val target: Any?,
    val kind: Int,
    val extra: Any?,
) : CallbackToFutureAdapter.Resolver<Any?>, ActivityResultCallback<Map<String, Boolean>> {

        /**
         * Builds the resolver form with kind 1, so attachCompleter takes its else branch and runs
         * the block on the given ExecutorService.
         */
        constructor(executor: ExecutorService, block: () -> Any?) : this(executor, 1, block)

        override fun onActivityResult(o: Map<String, Boolean>) {
            val map = o as Map<String, *>
            val permission = target as String
            // A permission absent from the result map gives null here, and null is reported as
            // DENIED below rather than NEED_SETTINGS.
            val state = map[permission] as Boolean?
            val denied = state == false
            val activity = extra as PermissionActivity
            var showRationale = false
            if (denied) {
                val sdk = Build.VERSION.SDK_INT
                // Below API 33, POST_NOTIFICATIONS is not a runtime permission, so a denial of it
                // never asks for a rationale. On API 30, a false state therefore ends as
                // NEED_SETTINGS.
                showRationale = if (sdk < 33 && TextUtils.equals("android.permission.POST_NOTIFICATIONS", permission)) {
                    false
                } else if (sdk >= 32) {
                    activity.shouldShowRequestPermissionRationale(permission)
                } else if (sdk != 31) {
                    activity.shouldShowRequestPermissionRationale(permission)
                } else {
                    // API 31（Android 12）特化路径
                    // 通过反射调用 PackageManager 的方法，失败时回退到 Activity 的实现
                    try {
                        val packageManager = activity.application.packageManager
                        val method = PackageManager::class.java
                            .getMethod("shouldShowRequestPermissionRationale", String::class.java)
                        method.invoke(packageManager, permission) as Boolean
                    } catch (ex: NoSuchMethodException) {
                        activity.shouldShowRequestPermissionRationale(permission)
                    } catch (ex: InvocationTargetException) {
                        activity.shouldShowRequestPermissionRationale(permission)
                    } catch (ex: IllegalAccessException) {
                        activity.shouldShowRequestPermissionRationale(permission)
                    }
                }
            }
            // True gives GRANTED. A missing entry or a shown rationale gives DENIED. Otherwise the
            // result is NEED_SETTINGS, so state false with showRationale false gives
            // NEED_SETTINGS.
            val permissionResult = if (state == true) {
                PermissionResult.GRANTED
            } else if (state == null || showRationale) {
                PermissionResult.DENIED
            } else {
                PermissionResult.NEED_SETTINGS
            }
            activity.deliverResult(permissionResult)
        }

        override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any {
            when (kind) {
                0 -> {
                    // The same AtomicBoolean goes to both the cancellation listener and the task,
                    // so they share one flag, and the listener is registered before the task is
                    // submitted.
                    val atomicBoolean = AtomicBoolean(false)
                    val cancelFlag = CancellationFlag(atomicBoolean, 0)
                    val executor = ImmediateExecutor.INSTANCE
                    val cancellation: CallbackToFutureAdapter.Completer<Any?>? = completer
                    if (cancellation != null) {
                        cancellation.addCancellationListener(cancelFlag, executor)
                    }
                    val task = CompleterTask(atomicBoolean, completer, extra as ForegroundRequest, 0)
                    (target as Executor).execute(task)
                    // The resolver's return value serves as the future's debug tag; the other
                    // branch returns Unit instead.
                    return "setForegroundAsync"
                }
                else -> {
                    // Same steps as kind 0, but CompleterTask gets the block and no trailing kind,
                    // and the task runs on an ExecutorService.
                    val atomicBoolean2 = AtomicBoolean(false)
                    val cancelFlag2 = CancellationFlag(atomicBoolean2, 1)
                    val executor2 = ImmediateExecutor.INSTANCE
                    val cancellation2: CallbackToFutureAdapter.Completer<Any?>? = completer
                    if (cancellation2 != null) {
                        cancellation2.addCancellationListener(cancelFlag2, executor2)
                    }
                    val task2 = CompleterTask(atomicBoolean2, completer, extra as () -> Any?)
                    (target as ExecutorService).execute(task2)
                    return Unit
                }
            }
        }
    }
