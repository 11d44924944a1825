/*
 * Data-class key comparing editor package, field, input type and IME options.
 */
package ime.session2

data class EditorSessionKey(
    val packageName: String?,
    val fieldId: Int,
    val fieldName: String?,
    val inputType: Int,
    val imeOptions: Int,
    val privateImeOptions: String?,
)
