package app.ocr

/**
 * 授权校验返回结果
 *
 * @param code 授权代码（0=成功，其他=失败）
 * @param message 授权消息
 */
data class ProvisionResult(val code: Int, val message: String) {
    /** 是否授权成功 */
    val isSuccess: Boolean get() = code == 0

    /**
     * Prints the label Result instead of the class name.
     */
    override fun toString(): String = "Result(code=$code, message=$message)"
}
