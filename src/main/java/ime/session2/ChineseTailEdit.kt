/*
 * Records one edit of a given kind as text before and after.
 */
package ime.session2

import app.engine.session.EditType

internal data class ChineseTailEdit(val kind: EditType, val before: String, val after: String)
