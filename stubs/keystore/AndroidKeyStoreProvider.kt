// Stands in for the device's Android Keystore (JCA provider "AndroidKeyStore"): plain JDK keys kept in memory for the life of the JVM, no protection at all; it only lets the code that asks for the keystore run.
package stubs.keystore

import java.io.InputStream
import java.io.OutputStream
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.PublicKey
import java.security.SecureRandom
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.security.spec.ECGenParameterSpec
import java.util.Collections
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * Installed by stubs/keystore/java.security before anything runs. Offers what the callers use:
 * `KeyStore` "AndroidKeyStore", `KeyGenerator` "AES" and `KeyPairGenerator` "EC" (P-256), both
 * initialised with an `android.security.keystore.KeyGenParameterSpec` (alias and key size; purposes
 * and block modes are not enforced). Ciphers and signatures come from the other providers (the
 * JDK's, or the Conscrypt that Robolectric installs), which take the plain keys handed out here.
 */
class AndroidKeyStoreProvider : Provider("AndroidKeyStore", "1.0", "stand-in for the Android Keystore") {
    init {
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyGenerator.AES", AesGenerator::class.java.name)
        put("KeyPairGenerator.EC", EcGenerator::class.java.name)
    }

    companion object {
        /** alias -> key; one map for the JVM, since this class is loaded outside Robolectric's sandboxes. */
        val entries = ConcurrentHashMap<String, KeyStore.Entry>()

        /**
         * The spec's class belongs to a Robolectric sandbox, not to this class loader: read its
         * getters by name (getKeystoreAlias, getKeySize).
         */
        fun read(spec: AlgorithmParameterSpec?, getter: String): Any? = try {
            spec!!.javaClass.getMethod(getter).invoke(spec)
        } catch (e: Exception) {
            throw InvalidAlgorithmParameterException("needs an android.security.keystore.KeyGenParameterSpec", e)
        }
    }

    class Store : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        override fun engineStore(stream: OutputStream?, password: CharArray?) = throw UnsupportedOperationException()
        override fun engineContainsAlias(alias: String) = entries.containsKey(alias)
        override fun engineAliases() = Collections.enumeration(entries.keys.toList())
        override fun engineSize() = entries.size
        override fun engineDeleteEntry(alias: String) { entries.remove(alias) }
        override fun engineIsKeyEntry(alias: String) = entries.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetEntry(alias: String, protection: KeyStore.ProtectionParameter?) = entries[alias]

        override fun engineGetKey(alias: String, password: CharArray?): Key? = when (val e = entries[alias]) {
            is KeyStore.SecretKeyEntry -> e.secretKey
            is KeyStore.PrivateKeyEntry -> e.privateKey
            else -> null
        }

        override fun engineGetCertificateChain(alias: String) = (entries[alias] as? KeyStore.PrivateKeyEntry)?.certificateChain
        override fun engineGetCertificate(alias: String) = engineGetCertificateChain(alias)?.first()
        override fun engineGetCertificateAlias(cert: Certificate) = entries.keys.firstOrNull { engineGetCertificate(it) === cert }
        override fun engineGetCreationDate(alias: String): Date? = null

        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>?) =
            throw KeyStoreException("the stand-in only holds keys it generated")
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>?) =
            throw KeyStoreException("the stand-in only holds keys it generated")
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) =
            throw KeyStoreException("the stand-in only holds keys it generated")
    }

    /** AES key of the spec's size (128 when unset, as on a device) under the spec's alias. */
    class AesGenerator : KeyGeneratorSpi() {
        private var alias = ""
        private var bits = 0

        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            alias = read(params, "getKeystoreAlias") as String
            bits = (read(params, "getKeySize") as Int).let { if (it == -1) 128 else it }
            if (bits !in listOf(128, 192, 256)) throw InvalidAlgorithmParameterException("AES key size $bits")
        }

        override fun engineInit(random: SecureRandom?) = throw UnsupportedOperationException("needs a KeyGenParameterSpec")
        override fun engineInit(keysize: Int, random: SecureRandom?) = throw UnsupportedOperationException("needs a KeyGenParameterSpec")

        override fun engineGenerateKey(): SecretKey {
            check(alias.isNotEmpty()) { "not initialised" }
            val key = SecretKeySpec(ByteArray(bits / 8).also { SecureRandom().nextBytes(it) }, "AES")
            entries[alias] = KeyStore.SecretKeyEntry(key)
            return key
        }
    }

    /** EC P-256 key pair under the spec's alias; its certificate only carries the public key. */
    class EcGenerator : KeyPairGeneratorSpi() {
        private var alias = ""

        override fun initialize(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            alias = read(params, "getKeystoreAlias") as String
            val bits = read(params, "getKeySize") as Int
            if (bits != -1 && bits != 256) throw InvalidAlgorithmParameterException("only P-256, not $bits bits")
        }

        override fun initialize(keysize: Int, random: SecureRandom?) = throw UnsupportedOperationException("needs a KeyGenParameterSpec")

        override fun generateKeyPair(): KeyPair {
            check(alias.isNotEmpty()) { "not initialised" }
            val pair = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
            entries[alias] = KeyStore.PrivateKeyEntry(pair.private, arrayOf(KeyOnlyCertificate(pair.public)))
            return pair
        }
    }

    /** Not an X.509 certificate: only [getPublicKey] is meant to be used. */
    class KeyOnlyCertificate(private val key: PublicKey) : Certificate("stand-in") {
        override fun getPublicKey() = key
        override fun getEncoded(): ByteArray = key.encoded
        override fun verify(key: PublicKey) = throw UnsupportedOperationException()
        override fun verify(key: PublicKey, sigProvider: String) = throw UnsupportedOperationException()
        override fun toString() = "stand-in certificate of $key"
    }
}
