/*
 * Error for gate result codes other than -6, -1 and 0; it holds the code and its detail and passes
 * a message and a fixed code to the base class. Equality and hashing use only gateCode and detail.
 */
package app.offline

/**
 * 闸门返回 -6、-1、0 以外的结果码时的拒绝错误；[detail] 为空白时使用通用说明作为消息。
 */
public class CredentialRejectedError(
  /**
   * 闸门返回的整数结果码。
   */
  public val gateCode: Int,
  /**
   * 闸门结果码对应的说明。
   */
  public val detail: String
) : BlockReason(
  if (detail.isBlank()) "本机离线授权校验失败，请检查授权" else detail, -1108
) {
  override fun equals(other: Any?): Boolean {
    return if (this === other) true else if (other !is CredentialRejectedError) false else if (this.gateCode != other.gateCode) false else this.detail == other.detail
  }

  override fun hashCode(): Int {
    return (Integer.hashCode(this.gateCode) * 31 + this.detail.hashCode())
  }

  override fun toString(): String {
    return "CredentialRejected(gateCode=${this.gateCode}, detail=${this.detail})"
  }
}
