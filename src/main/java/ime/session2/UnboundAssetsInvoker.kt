/*
 * Query function whose every call throws IllegalStateException instead of returning a result.
 */
package ime.session2

import app.engine.session.SessionEngine

internal object UnboundAssetsInvoker : (SessionEngine, ChineseQuery) -> Any {

    override fun invoke(engine: SessionEngine, query: ChineseQuery): Any {

        throw IllegalStateException("Chinese input assets were not bound")

    }

}
