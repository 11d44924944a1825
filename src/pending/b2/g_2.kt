/*
 * Holds a string e and a mode d, which the secondary constructors set to 0, 4 or 3. b compares a
 * slice of a CharSequence with e. toString varies by d: mode 1 wraps e in angle brackets, and mode
 * 3 reports whether AndroidKeyStore holds an alias named e, treating any load failure as false.
 */
package b2

import android.security.keystore.KeyGenParameterSpec
import android.text.TextUtils
import i1.t_2
import java.io.IOException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import v1.d_2

class g_2(@JvmField val e: String, @JvmField val d: Int) : i1.m_2, v1.e_2 {

	constructor(e: String, handle: c3.n_2?) : this(e, 0)
	constructor(e: String) : this(e, 4)
	constructor(spec: Any?, e: String) : this(e, 3) {
		spec as KeyGenParameterSpec?
	}

	override fun a(): Any = this

	override fun b(cs: CharSequence, start: Int, end: Int, marker: t_2): Boolean {
		return if (TextUtils.equals(cs.subSequence(start, end), e)) {
			// A match keeps the low two bits of c and sets 4, then returns false. For example, c=9
			// gives (9 and 3)=1, and 1 or 4 = 5.
			marker.c = (marker.c and 3) or 4
			false
		} else true
	}

	override fun e(target: d_2) {}

	override fun f(): String = e

	override fun toString(): String = when (d) {
		1 -> "<${e}>"
		3 -> {
			val keyStoreBacked = try {
				KeyStore.getInstance("AndroidKeyStore").apply {
					load(
                        null
                    )
				}.containsAlias(
                    e
                )
			} catch (ex: KeyStoreException) {
                false
            } catch (ex: CertificateException) {
                false
            } catch (ex: NoSuchAlgorithmException) {
                false
            } catch (ex: IOException) {
                false
            }
            "MasterKey{keyAlias=${e}, isKeyStoreBacked=$keyStoreBacked}"
		}
		else -> super.toString()
	}
}
