package app.util

import android.content.Context
import cn.alsano.ime.R

/** The message of [cause] for a toast or an error line: the server's or the client's text, else a general one. */
fun toMessage(context: Context, cause: Throwable): String =
    cause.message?.takeIf { it.isNotBlank() } ?: context.getString(R.string.sync_error_unknown)
