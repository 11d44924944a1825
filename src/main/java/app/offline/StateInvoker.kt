/*
 * Reads offline state for an OfflineSdkManager, chosen by kind. Kind 0 returns the stored account
 * id and kind 1 triggers a refresh. Any other kind derives one OfflineState from the current
 * access token, the device key and the license checks. That derived state is cached in the owner's
 * stateCache under the token, with an expiry taken from owner.clock. When the device check yields
 * -6, a single CredentialRecovery coroutine is launched on the owner's scope, guarded by
 * credentialRecoveryStarted.
 */
package app.offline

import app.account.AccessToken
import app.license.LicenseChecks
import app.ocr.GateOutcome
import app.ocr.LicenseGate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.min

/**
 * [OfflineSdkManager] 的状态读取：[kind] 为 0 时读出已保存的授权所属账号 id，为 1 时触发刷新，
 * 其余情况把「当前账号、授权状态」折叠成唯一的 [OfflineState]。
 *
 * 密钥不可用时判锁定（Blocked），绝不返回 Ready —— fail-closed。
 */
public class StateInvoker(public val owner: OfflineSdkManager, public val kind: Int) : () -> Any? {
  override fun invoke(): Any? {
    when (kind) {
      0 -> {
        val accountId = owner.preferences.getLong("account_id", 0L)
        // Zero or a negative value means no saved account, so the stored default 0 comes back as
        // null.
        return if (accountId > 0L) accountId else null
      }
      1 -> {
        owner.launchSync()
        return Unit
      }
      else -> {
        val token: AccessToken? = owner.accessTokens.current()
        val tokenMissing: BlockReason = SessionUnavailable
        val signedOut: BlockReason = SignedOutError.INSTANCE
        var state: FilterMode
        if (token == null) {
          // Without a token, a null accountId separates a signed-out user from a signed-in session
          // that has no token.
          state = Blocked(if (owner.sessions.value == null) signedOut else tokenMissing)
        } else {
          // 同一账号在有效期内的后续读取复用上次结果，避免每次重组都读密钥和闸门。
          val key = Pair(token, "ocr")
          val nowMillis: Long = owner.clock()
          val hit = owner.stateCache[key]
          // A cached entry is used only while now is strictly before its stored expiry; an expired
          // entry is recomputed below and overwritten.
          if (hit != null && nowMillis < hit.first) {
            return hit.second
          }
          val deviceKey = owner.deviceKey
          if (deviceKey == null) {
            // A missing device key never reaches the license checks, so this branch can never
            // produce Ready.
            state = Blocked(UnsupportedPlatform("本机设备密钥不可用，无法验证离线授权"))
          } else {
            val license = LicenseChecks.readLicense(owner.appContext)
            val deviceCheck = LicenseChecks.checkDevice(owner.appContext)
            val deviceCode = deviceCheck.code
            var outcome = GateOutcome(deviceCode, deviceCheck.message)
            // 设备校验通过后才验签授权文件。
            if (outcome.isSuccess()) {
              val verification = LicenseChecks.verify(license, deviceKey)
              outcome = GateOutcome(verification.code, verification.message)
            }
            val code = outcome.code
            // Codes map as follows: -6 needs reauthorization, -1 is unknown and 0 is Ready. Any
            // other code, such as 3, becomes a CredentialRejectedError carrying that code and the
            // gate message.
            state = when (code) {
              -6 -> Blocked(ExpiredError(IconView.CREDENTIAL))
              -1 -> Blocked(ActivationMissingError.INSTANCE)
              0 -> Ready(Unit)
              else -> Blocked(CredentialRejectedError(code, outcome.message))
            }
            // 通过时最多缓存 60 秒且不超过授权到期时间；失败时 15 秒后重验。
            val expiresAtMillis = LicenseGate.parseExpiry(license) * 1000L
            val validUntil = if (outcome.isSuccess()) {
              // Example with now at 1,000,000: an expiry of 1,030,000 gives 1,030,000. A far-off
              // expiry gives 1,060,000, and an expiry at or before now also gives 1,060,000.
              min(if (expiresAtMillis > nowMillis) expiresAtMillis else nowMillis + 60000L, nowMillis + 60000L)
            } else {
              nowMillis + 15000L
            }
            // 防账号竞态：判定期间若已登出 / 切账号，本次结果可能属于已失效账号，不缓存也不返回。
            if (owner.accessTokens.current() !== token) {
              state = Blocked(if (owner.sessions.value == null) signedOut else tokenMissing)
            } else {
              owner.stateCache[key] = Pair(validUntil, state)
              // This tests deviceCode, not the final code, so recovery starts only when the device
              // check itself returned -6.
              if (deviceCode == -6 && !owner.credentialRecoveryStarted) {
                owner.credentialRecoveryStarted = true
                owner.scope.launch(Dispatchers.IO, block = CredentialRecovery(owner))
              }
            }
          }
        }
        return state
      }
    }
  }
}
