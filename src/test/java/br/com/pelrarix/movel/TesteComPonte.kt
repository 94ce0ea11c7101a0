/*
 * Base for the UI tests. Each test gets a temporary folder, the real MainActivity, and a fake
 * bridge that serves that folder as "/", started before the test and shut down after it. The
 * helpers fill in the pairing screen, type and send a message, and wait up to 10 seconds for a
 * text or for the end of a reply. Because the bridge answers on other threads, tests wait for
 * texts rather than asserting them at once.
 */
package br.com.pelrarix.movel

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import br.com.pelrarix.movel.stubs.PonteFalsa
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder

/**
 * A MainActivity de verdade no Robolectric, com a ponte falsa (stubs/) servindo uma pasta temporária.
 */
abstract class TesteComPonte {
  @get:Rule val pasta = TemporaryFolder()
  /**
   * Como no aparelho, as corrotinas da tela voltam à thread principal depois do withContext(IO) da
   * Ponte; com o despachante padrão do teste elas seguiam na thread de IO e recompunham a tela ali.
   */
  @OptIn(ExperimentalTestApi::class)
  @get:Rule val tela = createAndroidComposeRule<MainActivity>(Dispatchers.Main)
  lateinit var ponte: PonteFalsa

  /**
   * A new bridge per test, with a fresh random pairing code and an empty token set.
   */
  @Before fun ligarPonte() { ponte = PonteFalsa(pasta.root).iniciar() }

  @After fun desligarPonte() = ponte.desligar()

  /**
   * Matches the whole text exactly; after 10 seconds waitUntil throws, failing the test.
   */
  fun esperarTexto(texto: String) =
      tela.waitUntil(10_000) { tela.onAllNodesWithText(texto).fetchSemanticsNodes().isNotEmpty() }

  /** Preenche a tela de pareamento e toca em conectar. */
  fun parear(endereco: String = ponte.endereco, codigo: String = ponte.codigo) {
    // The server field comes prefilled, so its text is replaced; the code field is empty, so
    // typing is enough.
    tela.onNode(hasSetTextAction() and hasText("Servidor")).performTextReplacement(endereco)
    tela.onNode(hasSetTextAction() and hasText("Código")).performTextInput(codigo)
    // The button may sit below the visible area, so it is scrolled into view first.
    tela.onNodeWithText("Conectar este aparelho").performScrollTo().performClick()
  }

  fun entrarNoChat() {
    parear()
    esperarTexto("conectado")
  }

  fun enviar(texto: String) {
    // onNode requires exactly one match, so this relies on the chat screen having a single text
    // field.
    tela.onNode(hasSetTextAction()).performTextInput(texto)
    tela.onNodeWithContentDescription("Enviar").performClick()
  }

  /** Espera a resposta acabar: o botão de parar volta a ser o de enviar. */
  fun esperarFim() {
    // Parar shows while a reply runs; once it is gone, Enviar must be back.
    tela.waitUntil(10_000) { tela.onAllNodesWithContentDescription("Parar").fetchSemanticsNodes().isEmpty() }
    tela.onNodeWithContentDescription("Enviar").assertExists()
  }
}
