/*
 * Pairing-screen tests covering the prefilled server address and the button unlocking at six
 * digits. They also check that the token survives recreating the activity, and the messages shown
 * for a wrong code or a server that is not there.
 */
package br.com.pelrarix.movel

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import java.net.ServerSocket
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PareamentoTeste : TesteComPonte() {

  @Test fun primeiraVezAbreOPareamento() {
    tela.onNodeWithText("Claude na sua VPS").assertExists()
    tela.onNode(hasSetTextAction() and hasText("Servidor")).assert(hasText("https://servidor.example"))
    val botao = tela.onNodeWithText("Conectar este aparelho")
    // The fields are found by their label text plus being editable.
    val codigo = tela.onNode(hasSetTextAction() and hasText("Código"))
    botao.assertIsNotEnabled()
    codigo.performTextInput("12345")
    botao.assertIsNotEnabled()
    codigo.performTextInput("6")
    botao.assertIsEnabled()
  }

  @Test fun codigoCertoAbreOChatEOTokenFica() {
    entrarNoChat()
    // Recreating rebuilds the screen from stored state, so reaching the chat again shows that the
    // token was kept.
    tela.activityRule.scenario.recreate()
    esperarTexto("conectado")
    tela.onNodeWithText("Fale comigo").assertExists()
    tela.onNodeWithText("Conectar este aparelho").assertDoesNotExist()
  }

  @Test fun codigoErradoMostraOErroDoServidor() {
    // Picks a code sure to differ from the bridge's random one; the bridge answers a wrong code
    // with 403 and this message.
    parear(codigo = if (ponte.codigo == "000000") "111111" else "000000")
    esperarTexto("Código de pareamento errado.")
    tela.onNodeWithText("Conectar este aparelho").assertExists()
  }

  @Test fun enderecoSemNadaMostraMensagemAmigavel() {
    // Binding port 0 gets a free port, and closing the socket leaves nothing listening there.
    val porta = ServerSocket(0).use { it.localPort }
    parear(endereco = "http://localhost:$porta", codigo = "123456")
    esperarTexto("Não consegui alcançar o servidor.")
  }
}
