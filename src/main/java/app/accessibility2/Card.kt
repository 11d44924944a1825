/*
 * Pairs a BackupItem choice with a flag for whether it is selected.
 */
package app.accessibility2

import app.ime.BackupItem

data class Card(val choice: BackupItem, val selected: Boolean)
