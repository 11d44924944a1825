package app.engine.session

class ModelHandle(
    val spec: EngineSpec,
) {
    /**
     * Volatile, so a write from one thread is visible to readers on other threads.
     */
    @Volatile
    var handle: ChineseInputSession? = null

    lateinit var deferred: coroutine.B_2

    @Volatile
    var engine: SessionEngine? = null

    val state: LatinDictionary = LatinDictionary().apply { enabled = true }

    val pending: c3.n_2 = c3.x_2.a()
    val completed: c3.n_2 = c3.x_2.a()

    fun result(): coroutine.A_2 = deferred

}
