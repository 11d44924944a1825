// Stand-in for the native ime_jni library: the single-writer owner of an engine. Every mutation is
// queued as a numbered command that the host's writer loop drives through beginNext, prepare,
// publish (applies it), finish (saves the user model) and finishNext (its result). Queries, pages,
// traces, choices and their children are handles on the owner.
package stubs.imejni

import java.io.IOException
import java.util.concurrent.atomic.AtomicLong

/** What a command did: rows accepted and skipped, whether the model changed, a snapshot. */
internal class Applied(val rows: Long = 0, val skipped: Long = 0, val changed: Boolean = false, val snapshot: String? = null)

internal class Command(val owner: Owner, val sequence: Long, val effect: Int, val persist: Boolean, val apply: (Engine) -> Applied) {
    var stage = QUEUED
    var applied = Applied()
    var revision: Long? = null
    var outcome = Owner.NONE
    var flags = 0L
    var error: String? = null

    fun advance(from: Int, to: Int) {
        check(stage == from) { "owner command $sequence is at stage $stage, not $from" }
        stage = to
    }

    companion object {
        const val QUEUED = 0
        const val BEGUN = 1
        const val PREPARED = 2
        const val PUBLISHED = 3
        const val FINISHED = 4
    }
}

/** resultSummary's eight slots, with the snapshot and error text. */
internal class OwnerResult(val summary: LongArray, val snapshot: String?, val error: String?)

internal class Owner(val engine: Engine) {
    private val queue = ArrayDeque<Command>()
    var revision = 1L
    var closing = false

    /** Queues a command and returns its sequence number. */
    fun submit(effect: Int, persist: Boolean, apply: (Engine) -> Applied): Long = synchronized(this) {
        check(!closing) { "engine owner is closed" }
        if (effect == EFFECT_CLOSED) closing = true
        Command(this, sequences.incrementAndGet(), effect, persist, apply).also { queue.addLast(it) }.sequence
    }

    fun beginNext(): Command? = synchronized(this) { queue.removeFirstOrNull() }?.also { it.advance(Command.QUEUED, Command.BEGUN) }

    fun publish(c: Command) {
        c.advance(Command.PREPARED, Command.PUBLISHED)
        synchronized(engine) {
            try {
                c.applied = c.apply(engine)
                if (c.applied.changed) { revision++; c.revision = revision }
            } catch (e: Exception) {
                c.error = e.message ?: e.javaClass.simpleName
            }
        }
    }

    fun finish(c: Command) {
        c.advance(Command.PUBLISHED, Command.FINISHED)
        if (c.error != null) { c.outcome = FAILED; return }
        if (!c.applied.changed || !c.persist) return
        val file = engine.userFile
        if (file == null || engine.incognito) {
            c.outcome = COMMITTED
            c.flags = c.flags or FLAG_MEMORY_ONLY
            return
        }
        try {
            val model = synchronized(engine) { UserModel().apply { merge(engine.user, true) } }
            c.outcome = if (model.save(file, engine.lang)) COMMITTED else COMMITTED_UNCONFIRMED
        } catch (e: IOException) {
            c.outcome = FAILED
            c.error = "user model not saved: ${e.message}"
            c.flags = c.flags or FLAG_RECOVERY_REQUIRED
        }
    }

    fun result(c: Command): OwnerResult {
        c.advance(Command.FINISHED, Command.FINISHED + 1)
        var flags = c.flags
        if (c.revision != null) flags = flags or FLAG_REVISION
        if (c.applied.snapshot != null) flags = flags or FLAG_SNAPSHOT
        val summary = longArrayOf(
            c.sequence, c.revision ?: 0, c.applied.rows, c.applied.skipped,
            c.outcome.toLong(), c.effect.toLong(), if (c.error == null) 0 else 1, flags,
        )
        return OwnerResult(summary, c.applied.snapshot, c.error)
    }

    companion object {
        private val sequences = AtomicLong()

        // CommitState ordinals (resultSummary[4]).
        const val NONE = 0
        const val COMMITTED = 1
        const val COMMITTED_UNCONFIRMED = 2
        const val FAILED = 3

        // Effects (resultSummary[5]).
        const val EFFECT_MODEL = 1
        const val EFFECT_SETTINGS = 2
        const val EFFECT_LEXICON = 3
        const val EFFECT_READ = 4
        const val EFFECT_CLOSED = 5

        // Flags (resultSummary[7]).
        const val FLAG_REVISION = 1L
        const val FLAG_MEMORY_ONLY = 2L
        const val FLAG_RECOVERY_REQUIRED = 4L
        const val FLAG_SNAPSHOT = 8L
    }
}

/** A query handle: the owner as seen at one model revision. */
internal class QueryView(val owner: Owner, val revision: Long)

/** A query token; cancelling it stops a running analysis early. */
internal class QueryToken {
    @Volatile var cancelled = false
}

/** A typing trace: the keys of one word being composed, with its context and choices. */
internal class Trace(val owner: Owner, var keys: String, val context: List<String>, val limit: Int, previous: List<String>) {
    val selections = ArrayList<Selection>()
    val locks = LinkedHashMap<Int, String>()
    var boundaries = IntArray(0)
    val committed = ArrayList(previous)
}

/** Candidates shown for a trace; an action picks one of them. */
internal class Publication(val trace: Trace, val texts: List<String>)

internal class Action(val trace: Trace, val text: String)

internal class Selection(val trace: Trace, val word: String, val context: String)

/** The words a trace would commit, ready to be accepted (learned) once. */
internal class Prospective(val trace: Trace, val words: List<String>) {
    var accepted = false
}

/** Tokens the host committed (commit) after its context words (context). */
internal class Choice(val owner: Owner, val commit: List<String>, val context: List<String>)
