/*
 * Opens a menu anchored at the pressed row when a clipboard entry or a user phrase is
 * long-pressed. Kind 0 treats the owner as a ClipboardPanelView and the payload as a clipboard
 * entry, and offers a single delete action. Any other kind treats the owner as an EmojiPopupView
 * and the payload as a UserPhrase, and fills a vertical list with phrase action buttons. If kind
 * does not match the actual owner and payload types, the casts throw ClassCastException when the
 * press happens.
 */
package app.accessibility2

import android.view.View
import android.widget.LinearLayout
import cn.alsano.ime.R
import cn.alsano.ime.core.UserPhrase
import cn.alsano.ime.keyboard.panel.ClipboardStore

internal class ItemMenuListener(
    private val owner: LinearLayout,
    private val anchor: LinearLayout,
    private val payload: Any,
    private val kind: Int,
) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        when (kind) {
            0 -> {
                (owner as ClipboardPanelView).showMenu(
                    anchor,
                    listOf(Pair(
                        anchor.context.getString(R.string.c_action_delete),
                        { owner.deleteEntry(payload as ClipboardStore.Entry) },
                    )),
                )
            }

            else -> {
                // Every kind other than 0 lands here, so an unknown kind is handled as a user
                // phrase.
                val emojiPanel = owner as EmojiPopupView
                val item = payload as UserPhrase
                emojiPanel.showPopup(
                    anchor,
                    LinearLayout(emojiPanel.context).apply {
                        orientation = LinearLayout.VERTICAL
                        // Menu order is edit, pin or unpin (chosen by the current pinned state),
                        // then delete. These match the UserPhraseAction codes 0, 1 and 2.
                        listOf(
                            Pair(
                                anchor.context.getString(R.string.p_emoji_edit),
                                UserPhraseAction(emojiPanel, item, 0),
                            ),
                            Pair(
                                anchor.context.getString(
                                    if (item.pinned) R.string.p_emoji_unpin
                                    else R.string.p_emoji_pin
                                ),
                                UserPhraseAction(emojiPanel, item, 1),
                            ),
                            Pair(
                                anchor.context.getString(R.string.p_emoji_delete),
                                UserPhraseAction(emojiPanel, item, 2),
                            ),
                        ).forEach { addView(emojiPanel.createEmojiButton(it.first, it.second)) }
                    },
                )
            }
        }
        // Returning true consumes the long press, so no ordinary click fires after it.
        return true
    }
}
