/*
 * Chat tests on the paired app, where the fake bridge builds every reply. A question naming an
 * existing path gets a tool event and that file's first line, one naming a missing path gets an
 * error event, and any other question is echoed with its number in the conversation. Replies
 * arrive word by word with a pause between pieces, which gives Parar time to act.
 */
package br.com.pelrarix.movel

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatTeste : TesteComPonte() {

  @Before fun entrar() = entrarNoChat()

  @Test fun perguntaERespostaComFerramenta() {
    File(pasta.root, "notas.txt").writeText("Lista de compras\nleite\n")
    enviar("  O que tem em /notas.txt?  ")
    // The bubble shows the question without its surrounding spaces.
    tela.onNodeWithText("O que tem em /notas.txt?").assertExists()
    esperarTexto("O arquivo /notas.txt começa com: Lista de compras")
    tela.onNodeWithText("lendo /notas.txt").assertExists()
    esperarFim()
  }

  @Test fun pararEncerraARespostaAntes() {
    val pergunta = "uma pergunta bem comprida para que a resposta leve vários pedaços e dê tempo de parar"
    enviar(pergunta)
    // The reply is split after each space and sent 150 ms apart, so the long question leaves many
    // pieces still unsent when the first one shows.
    tela.waitUntil(10_000) { tela.onAllNodesWithText("Esta é a ", substring = true).fetchSemanticsNodes().isNotEmpty() }
    tela.onNodeWithContentDescription("Parar").performClick()
    esperarFim()
    val resposta = tela.onAllNodesWithText("Esta é a ", substring = true).fetchSemanticsNodes().single()
    val texto = resposta.config[androidx.compose.ui.semantics.SemanticsProperties.Text].joinToString()
    // A stopped reply stays in a single bubble, shorter than the full echo.
    assertTrue(texto, texto.length < "Esta é a pergunta 1 desta conversa. Você perguntou: $pergunta".length)
  }

  @Test fun erroDoServidorViraBalaoDeErro() {
    enviar("Mostre /nao/existe")
    esperarTexto("Não encontrei /nao/existe no servidor.")
    // For a missing path the bridge sends only an error event and no fim, so this checks that the
    // error alone ends the reply.
    esperarFim()
  }

  @Test fun exemploTocadoEEnviado() {
    tela.onNodeWithText("Tem erro no log da última hora?").performClick()
    esperarTexto("Esta é a pergunta 1 desta conversa. Você perguntou: Tem erro no log da última hora?")
    tela.onNodeWithText("Fale comigo").assertDoesNotExist()
  }

  @Test fun novaConversaLimpaOChat() {
    enviar("primeira")
    esperarTexto("Esta é a pergunta 1 desta conversa. Você perguntou: primeira")
    esperarFim()
    tela.onNodeWithContentDescription("Nova conversa").performClick()
    esperarTexto("Fale comigo")
    tela.onNodeWithText("primeira").assertDoesNotExist()
    enviar("segunda")
    // The bridge's question counter is reset only by /api/novaconversa, so getting pergunta 1
    // again shows that Nova conversa reached it.
    esperarTexto("Esta é a pergunta 1 desta conversa. Você perguntou: segunda")
  }
}
