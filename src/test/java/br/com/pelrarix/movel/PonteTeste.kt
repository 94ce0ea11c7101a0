/*
 * Checks two rules of Ponte directly, without the UI. The server address loses a trailing slash,
 * and esquecer removes the pairing from storage, not just from one instance.
 */
package br.com.pelrarix.movel

import androidx.test.core.app.ApplicationProvider
import br.com.pelrarix.movel.stubs.PonteFalsa
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** As regras da Ponte em que o pareamento se apoia. */
@RunWith(RobolectricTestRunner::class)
class PonteTeste {
  @get:Rule val pasta = TemporaryFolder()

  @Test fun servidorPerdeABarraDoFim() {
    val ponte = Ponte(ApplicationProvider.getApplicationContext())
    ponte.servidor = "http://meu.servidor:8080/"
    assertEquals("http://meu.servidor:8080", ponte.servidor)
  }

  @Test fun esquecerDesfazOPareamento() {
    val falsa = PonteFalsa(pasta.root).iniciar()
    try {
      val ponte = Ponte(ApplicationProvider.getApplicationContext())
      ponte.servidor = falsa.endereco
      runBlocking { ponte.parear(falsa.codigo, "teste").getOrThrow() }
      assertTrue(ponte.pareado)
      ponte.esquecer()
      // A fresh Ponte has only stored state to go on, so false here means the pairing is gone from
      // storage.
      assertFalse(Ponte(ApplicationProvider.getApplicationContext()).pareado)
    } finally {
      // Stops the bridge even when an assertion fails.
      falsa.desligar()
    }
  }
}
