/*
 * Holds a calculation's source, result and append flag, plus shared regexes for digit-and-hyphen
 * shapes such as dates and phone numbers.
 */
package ime.session2

data class InlineCalculation(val source: String, val result: String, val appendsResult: Boolean) {
    companion object {
        val fullDatePattern = Regex("^\\d{4}-\\d{1,2}-\\d{1,2}$")
        val yearMonthPattern = Regex("^\\d{4}-\\d{1,2}$")
        val monthDayPattern = Regex("^\\d{1,2}-\\d{1,2}$")
        val phoneNumberPattern = Regex("^\\d{2,4}(-\\d{3,4}){1,3}$")
        val leadingZeroPattern = Regex("^0\\d+")
        val digitGroupsPattern = Regex("^\\d{3,}(-\\d{3,})+$")
    }
}
