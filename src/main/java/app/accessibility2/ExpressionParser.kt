/*
 * Turns an arithmetic string into a BigDecimal by layering three methods. parseExpression folds +
 * and -, parseTerm folds * and / (ASCII or typographic signs), and parseFactor handles unary
 * signs, parentheses, numbers and trailing percent. All of them advance the single cursor pos, so
 * each step resumes where the last one stopped. Results round with NumericDefaults.mathContext.
 * parseExpression stops quietly at the first character it cannot use, so a caller must check that
 * pos reached the end to reject trailing text such as "2)".
 */
package app.accessibility2

import java.math.BigDecimal

// Recursive-descent parser for arithmetic expressions with unary signs, parentheses, percent and exponents
class ExpressionParser(var pos: Int, val expression: String) {

    constructor(expression: String) : this(0, expression)

    /**
     * True only before anything has been consumed, leading spaces included.
     */
    val isAtStart: Boolean get() = pos == 0

    fun parseExpression(): BigDecimal {
        // The loop folds each term into result, so operations are left-associative: "8-3-2" gives
        // (8-3)-2 = 3.
        var result = parseTerm()
        while (true) {
            skipSpaces()
            val ch = peekChar() ?: break
            when (ch) {
                '+' -> {
                    pos++
                    result = result.add(parseTerm(), NumericDefaults.mathContext)
                }
                '-', '\u2212' -> {
                    pos++
                    result = result.subtract(parseTerm(), NumericDefaults.mathContext)
                }
                else -> break
            }
        }
        return result
    }

    fun parseTerm(): BigDecimal {
        var result = parseFactor()
        while (true) {
            skipSpaces()
            when (peekChar()) {
                '*', '\u00D7' -> {
                    pos++
                    result = result.multiply(parseFactor(), NumericDefaults.mathContext)
                }
                '/', '\u00F7' -> {
                    pos++
                    val divisor = parseFactor()
                    // Any zero divisor, "0.00" included, throws before divide runs; the exception
                    // message is the division sign followed by 0.
                    if (divisor.signum() == 0) throw ArithmeticException("\u00F70")
                    result = result.divide(divisor, NumericDefaults.mathContext)
                }
                else -> break
            }
        }
        return result
    }

    fun parseFactor(): BigDecimal {
        skipSpaces()
        val ch = peekChar()
        // The sign recurses, so "--2" gives 2, and it wraps the whole factor, so "-50%" gives
        // -0.5.
        if (ch == '\u2212' || ch == '-') {
            pos++
            return parseFactor().negate()
        }
        if (ch == '+') {
            pos++
            return parseFactor()
        }
        skipSpaces()
        val base = when (peekChar()) {
            // Input ending where an operand is expected, as in "3+", throws.
            null  -> throw ExpressionException()
            '('   -> parseParenthesized()
            else  -> parseNumber()
        }
        var result = base
        // Each % divides again, so "50%%" gives 0.005.
        while (true) {
            skipSpaces()
            if (peekChar() != '%') break
            pos++
            result = result.divide(BigDecimal(100), NumericDefaults.mathContext)
        }
        return result
    }

    private fun parseParenthesized(): BigDecimal {
        // Skips the '(' that parseFactor has already seen.
        pos++
        val inner = parseExpression()
        skipSpaces()
        // An unclosed group such as "(1+2" throws.
        if (peekChar() != ')') throw ExpressionException()
        pos++
        return inner
    }

    private fun parseNumber(): BigDecimal {
        val start = pos
        var sawDecimal = false
        while (pos < expression.length) {
            val c = expression[pos]
            if (c.isDigit()) { pos++ }
            else if (c == '.') {
                // A second decimal point, as in "1.2.3", throws.
                if (sawDecimal) throw ExpressionException()
                sawDecimal = true
                pos++
            } else break
        }
        // Throws when no digit or dot was consumed, as for "abc" or "*2" in operand position.
        if (pos == start) throw ExpressionException()

        // The exponent is optional; an 'e' without digits, as in "2e" or "2e+", throws.
        if (peekChar() == 'e' || peekChar() == 'E') {
            // expStart sits just past the 'e', so the substring keeps the sign: "1e-5" yields -5.
            val expStart = ++pos
            if (peekChar() == '+') pos++
            else if (peekChar() == '-') pos++
            val digitsStart = pos
            while (peekChar() in '0'..'9') pos++
            if (pos == digitsStart) throw ExpressionException()
            // Reject exponents outside a sane range before BigDecimal sees them
            val exp = expression.substring(expStart, pos).toIntOrNull() ?: throw ExpressionException()
            // The accepted range is -1000 to 1000 inclusive: "1e1000" passes, while "1e1001"
            // throws.
            if (exp < -1000 || exp >= 1001) throw ExpressionException()
        }

        // numStr includes any exponent, which BigDecimal parses directly, so "2.5E3" gives 2.5E+3.
        val numStr = expression.substring(start, pos)
        // A leading dot such as ".5" is rejected, while a trailing one such as "5." is accepted.
        if (numStr == "." || numStr.startsWith(".")) throw ExpressionException()
        return BigDecimal(numStr)
    }

    /**
     * Returns null past the end, which ends every scanning loop.
     */
    fun peekChar(): Char? = expression.getOrNull(pos)

    fun skipSpaces() {
        // Only the ASCII space is skipped; a tab stops parsing as an unknown character.
        while (pos < expression.length && expression[pos] == ' ') pos++
    }
}
