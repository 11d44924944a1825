/*
 * Holds values restored from a saved map and lets components register providers under string keys.
 * consume hands out restored values one at a time per key. buildMap merges whatever restored
 * values remain with fresh provider output into a map to save, and checks each non-null provider
 * value with the validator passed in.
 */
package app.state

import app.base.SavedValueProvider
import app.common.RegistrationHandle
import app.messages.notSaveableMessage
import java.util.LinkedHashMap

class ProvidedValueStore(
    savedState: Map<String, List<Any?>>?,
    private val defaultValidator: (Any) -> Boolean
) : StateValidator {
    /**
     * A copy of the restored map, so consume can replace or remove entries without touching the
     * caller's map.
     */
    private val providers: LinkedHashMap<String, List<Any?>> =
        if (savedState != null) {
            LinkedHashMap(savedState)
        } else {
            LinkedHashMap<String, List<Any?>>()
        }

    // 组件按 key 注册保存逻辑：key -> lambda 列表，这是一对多的映射。
    private val valueProviders: LinkedHashMap<String, MutableList<Any>> =
        linkedMapOf()

    /**
     * Starts from the restored values not yet consumed, so a key whose single provider returns
     * null keeps any restored entry still left. With several providers, the list keeps
     * registration order and keeps nulls, so positions stay aligned.
     */
    fun buildMap(): Map<String, Any?> {
        val result: LinkedHashMap<String, Any?> = LinkedHashMap(providers)

        for ((key, lambdas) in valueProviders) {
            if (lambdas.size == 1) {
                val keyValue = lambdas[0]
                val resultValue = (keyValue as Function0<Any?>)()
                if (resultValue == null) continue
                check(value(resultValue)) { notSaveableMessage(resultValue) }
                result.put(key, listOf(resultValue))
            } else {
                result.put(
                    key,
                    buildList(lambdas.size) {
                        for (i in lambdas) {
                            val keyValue = i
                            val resultValue = (keyValue as Function0<Any?>)()
                            if (resultValue != null) {
                                check(value(resultValue)) { notSaveableMessage(resultValue) }
                            }
                            add(resultValue)
                        }
                    }
                )
            }
        }
        return result
    }

    override fun value(value: Any): Boolean =
        defaultValidator(value)

    /**
     * Example: [a, b, c] under a key returns a and leaves [b, c]. A one-element list returns its
     * value and drops the key.
     */
    override fun consume(key: String): Any? {
        val list = providers.remove(key)
        return if (list != null && list.isNotEmpty()) {
            if (list.size > 1) {
                val newList = list.subList(1, list.size)
                providers.put(key, newList)
            }
            list[0]
        } else {
            null
        }
    }

    override fun register(key: String, valueProvider: SavedValueProvider): RegistrationHandle {
        require(!key.isBlank()) { "Registered key is empty or blank" }
        return valueProviders.getOrPut(key) { mutableListOf() }
            .let { list ->
                list.add(valueProvider)
                RegistrationHandle(this, key, valueProvider, 7)
            }
    }
}
