/*
 * Stand-in for the device's keystore: Robolectric has no "AndroidKeyStore" provider and no served
 * package supplies one. This in-memory JCA provider takes that name, with only what MasterKey and
 * EncryptedSharedPreferences call: a KeyStore of AES keys by alias and a KeyGenerator for "AES"
 * that takes a KeyGenParameterSpec. The keys are plain and last as long as the process.
 * AplicacaoDeTeste installs it before any activity starts (robolectric.properties names it).
 */
package br.com.pelrarix.movel.stubs

import android.app.Application
import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

class ChaveiroFalso : Provider("AndroidKeyStore", "1.0", "chaveiro falso, em memória") {
    init {
        put("KeyStore.AndroidKeyStore", Armazem::class.java.name)
        put("KeyGenerator.AES", Gerador::class.java.name)
    }

    companion object {
        private val chaves = ConcurrentHashMap<String, SecretKey>()

        /** Cada sandbox do Robolectric tem o seu class loader: troca a cópia de outro loader pela deste. */
        fun instalar() {
            if (Security.getProvider("AndroidKeyStore")?.javaClass == ChaveiroFalso::class.java) return
            Security.removeProvider("AndroidKeyStore")
            Security.addProvider(ChaveiroFalso())
        }
    }

    class Armazem : KeyStoreSpi() {
        override fun engineGetKey(alias: String, senha: CharArray?): Key? = chaves[alias]
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        /**
         * Always null here, while the Android keystore gives the date the entry was made.
         */
        override fun engineGetCreationDate(alias: String): Date? = null
        override fun engineSetKeyEntry(alias: String, chave: Key, senha: CharArray?, cadeia: Array<Certificate>?) {
            chaves[alias] = chave as SecretKey
        }
        override fun engineSetKeyEntry(alias: String, chave: ByteArray, cadeia: Array<Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) { chaves.remove(alias) }
        override fun engineAliases() = Collections.enumeration(chaves.keys)
        override fun engineContainsAlias(alias: String) = chaves.containsKey(alias)
        override fun engineSize() = chaves.size
        override fun engineIsKeyEntry(alias: String) = chaves.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(saida: OutputStream?, senha: CharArray?) {}
        override fun engineLoad(entrada: InputStream?, senha: CharArray?) {}
    }

    class Gerador : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null
        private var aleatorio = SecureRandom()

        override fun engineInit(aleatorio: SecureRandom?) = throw UnsupportedOperationException()
        override fun engineInit(tamanho: Int, aleatorio: SecureRandom?) = throw UnsupportedOperationException()
        override fun engineInit(params: AlgorithmParameterSpec?, aleatorio: SecureRandom?) {
            spec = params as? KeyGenParameterSpec ?: throw InvalidAlgorithmParameterException("KeyGenParameterSpec")
            if (aleatorio != null) this.aleatorio = aleatorio
        }
        override fun engineGenerateKey(): SecretKey {
            val s = spec ?: throw IllegalStateException("sem KeyGenParameterSpec")
            // Only keySize and keystoreAlias of the spec are used. The purposes, block modes,
            // paddings and authentication settings it carries are ignored, whereas Android
            // keystore keys enforce them on every use.
            val chave = SecretKeySpec(ByteArray(s.keySize / 8).also(aleatorio::nextBytes), "AES")
            chaves[s.keystoreAlias] = chave
            return chave
        }
    }
}

/** A aplicação das execuções no Robolectric: instala o chaveiro falso antes da MainActivity. */
class AplicacaoDeTeste : Application() {
    override fun onCreate() {
        super.onCreate()
        ChaveiroFalso.instalar()
    }
}
