package app.account

/** 账号信息。plan 为当前订阅快照,无则免费版。 */
data class Account(
    val id: Long,
    val phoneMasked: String,
    val nickname: String,
    val avatarUrl: String,
    val planCode: String,
    val planName: String,
    val planExpiry: String?,
    val inviteCode: String,
)
