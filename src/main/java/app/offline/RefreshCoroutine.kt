/*
 * Suspending body that calls refreshStatus(false) on the owner; the CoroutineScope argument is not
 * used.
 */
package app.offline

import kotlinx.coroutines.CoroutineScope

/**
 * 在协程中执行一次非强制的授权状态刷新。
 */
public class RefreshCoroutine(public val owner: OfflineSdkManager) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        owner.refreshStatus(false)
    }
}
