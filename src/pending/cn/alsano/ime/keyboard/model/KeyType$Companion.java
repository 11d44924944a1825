/*
 * Supplies the KeyType serializer, taken from a shared provider's value and cast to KSerializer.
 */
package cn.alsano.ime.keyboard.model;

import provider.SerializerProvider;

import kotlinx.serialization.KSerializer;

public final class KeyType$Companion {
    public final KSerializer serializer() {
        return (KSerializer) ((SerializerProvider) serializers.KeyType.serializerProvider).getValue();
    }
}
