/*
 * Drives the files screen and the attachment button against the fake bridge, which serves a
 * temporary folder. preparar builds a fixed tree, pairs, and opens the files screen. The tree
 * holds docs/sub/x.txt, docs/notas.txt, leia.md and a grande.log one byte over the bridge's read
 * limit. Each test then walks the UI and waits for the texts that the bridge's replies produce.
 * escolher acts as the system document picker: it answers the app's ACTION_OPEN_DOCUMENT request
 * with a content URI served by the nested Documentos provider, which maps the URI path straight
 * back to a local file.
 */
package br.com.pelrarix.movel

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File
import java.io.RandomAccessFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ArquivosTeste : TesteComPonte() {

  @Before fun preparar() {
    // newFolder creates docs/sub, so this must run before notas.txt is written, because that write
    // does not create docs itself.
    File(pasta.newFolder("docs", "sub"), "x.txt").writeText("x")
    File(pasta.root, "docs/notas.txt").writeText("Lista de compras\nleite\n")
    File(pasta.root, "leia.md").writeText("# Leia-me\n")
    // setLength makes a file of LIMITE + 1 bytes without writing them, so the bridge answers 413
    // when the file is opened.
    RandomAccessFile(File(pasta.root, "grande.log"), "rw").use { it.setLength(br.com.pelrarix.movel.stubs.PonteFalsa.LIMITE + 1) }
    entrarNoChat()
    tela.onNodeWithContentDescription("Arquivos").performClick()
    // leia.md shows only once the root listing has arrived.
    esperarTexto("leia.md")
  }

  @Test fun navegaPelasPastas() {
    tela.onNodeWithText("/").assertExists()
    tela.onNodeWithText("..").assertDoesNotExist()
    // leia.md holds 10 bytes, which the bridge formats as "10 B". It is the only file under 1 KB
    // at the root (docs has no size and grande.log is over 1 MB), so this finds its row.
    tela.onNodeWithText("10 B · ", substring = true).assertExists()
    tela.onNodeWithText("docs").performClick()
    esperarTexto("notas.txt")
    tela.onNodeWithText("/docs").assertExists()
    tela.onNodeWithText("sub").assertExists()
    // ".." appears only below the root and leads back to it.
    tela.onNodeWithText("..").performClick()
    esperarTexto("leia.md")
    tela.onNodeWithContentDescription("Voltar").performClick()
    esperarTexto("Fale comigo")
  }

  @Test fun abreEFechaArquivoEAvisaDoGrande() {
    tela.onNodeWithText("docs").performClick()
    esperarTexto("notas.txt")
    tela.onNodeWithText("notas.txt").performClick()
    esperarTexto("Lista de compras\nleite\n")
    tela.onNodeWithContentDescription("Fechar").performClick()
    // Closing returns to the folder the file was opened from, not to the root.
    esperarTexto("/docs")
    tela.onNodeWithText("..").performClick()
    esperarTexto("grande.log")
    tela.onNodeWithText("grande.log").performClick()
    esperarTexto("Arquivo grande demais para abrir aqui.")
  }

  @Test fun perguntaSobreOArquivoAberto() {
    tela.onNodeWithText("leia.md").performClick()
    esperarTexto("# Leia-me\n")
    // The question names /leia.md. The bridge takes the first word starting with "/", drops the
    // trailing ":" and, finding a file, sends a Read tool event, which the app shows as "lendo
    // /leia.md". It then sends a reply built from the file's first line.
    tela.onNodeWithContentDescription("Perguntar ao Claude").performClick()
    esperarTexto("Sobre o arquivo /leia.md: me explique o que ele faz.")
    esperarTexto("O arquivo /leia.md começa com: # Leia-me")
    tela.onNodeWithText("lendo /leia.md").assertExists()
  }

  @Test fun enviaODocumentoEscolhido() {
    escolher(File(tela.activity.cacheDir, "recibo.txt").apply { writeText("Recibo da loja\ntotal 10\n") })
    esperarTexto("📎 recibo.txt")
    esperarTexto("O arquivo /uploads/recibo.txt começa com: Recibo da loja")
    // The upload must arrive byte for byte under uploads, named after the provider's DISPLAY_NAME.
    assertEquals("Recibo da loja\ntotal 10\n", File(pasta.root, "uploads/recibo.txt").readText())
  }

  @Test fun documentoAcimaDe25MBERecusado() {
    val doc = File(tela.activity.cacheDir, "video.mp4")
    // 25 × 1024 × 1024 + 1 = 26,214,401 bytes, one byte over the limit the message names.
    RandomAccessFile(doc, "rw").use { it.setLength(25L * 1024 * 1024 + 1) }
    escolher(doc)
    esperarTexto("Esse arquivo tem mais de 25 MB — grande demais para enviar daqui.")
    tela.onNodeWithText("📎 video.mp4").assertDoesNotExist()
    // The bridge creates uploads only when it stores a file, so its absence shows that no upload
    // was sent.
    assertFalse(File(pasta.root, "uploads").exists())
  }

  /** Faz o papel do seletor de documentos do sistema: devolve o documento ao app. */
  private fun escolher(doc: File) {
    // Anexo is on the chat screen, so the files screen opened in preparar is left first.
    tela.onNodeWithContentDescription("Voltar").performClick()
    Robolectric.setupContentProvider(Documentos::class.java, "teste.documentos")
    tela.onNodeWithContentDescription("Anexo").performClick()
    val sombra = shadowOf(tela.activity)
    // Under Robolectric the app's request is only recorded, not started; this takes it so that a
    // result can be sent back.
    val pedido = sombra.nextStartedActivityForResult
    assertEquals(Intent.ACTION_OPEN_DOCUMENT, pedido.intent.action)
    tela.runOnUiThread {
      // The URI path is the file's absolute path, which Documentos reads back through uri.path.
      sombra.receiveResult(pedido.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://teste.documentos" + doc.path)))
    }
  }

  /**
   * Serves any file on this machine by its path. query returns one row with only DISPLAY_NAME,
   * whatever columns are asked for, and openFile always opens read-only, ignoring the requested
   * mode. A URI with no path throws at uri.path!!.
   */
  class Documentos : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(File(uri.path!!).name)) }
    override fun openFile(uri: Uri, modo: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(uri.path!!), ParcelFileDescriptor.MODE_READ_ONLY)
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, v: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
  }
}
