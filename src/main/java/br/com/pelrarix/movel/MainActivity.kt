/*
 * The activity shows one Compose window that switches among a pairing screen, a chat screen and a
 * file browser, all driven by state remembered in `Janela`. A `Ponte` built once from the context
 * does the remote work: pairing, connecting, questions, uploads, folder listings and file reads.
 * Its listener callbacks rewrite the message list and the `conectado` and `respondendo` flags.
 * Each screen gets that state plus lambdas that launch coroutines on the composition scope. The
 * chat connects by itself whenever it is shown while paired and not connected.
 */
package br.com.pelrarix.movel

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    override fun onCreate(estado: Bundle?) {
        super.onCreate(estado)
        enableEdgeToEdge()
        setContent { MaterialTheme(colorScheme = esquemaEscuro) { Janela() } }
    }
}

private enum class Onde { PAREAR, CHAT, ARQUIVOS }

@Composable
private fun Janela() {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val ponte = remember { Ponte(ctx) }

    // The first screen is chosen once, when first composed: chat if `Ponte` already reports a
    // pairing, otherwise the pairing screen.
    var onde by remember { mutableStateOf(if (ponte.pareado) Onde.CHAT else Onde.PAREAR) }

    // pareamento
    var pareando by remember { mutableStateOf(false) }
    var erroPareamento by remember { mutableStateOf<String?>(null) }

    // chat
    val mensagens = remember { mutableStateListOf<Mensagem>() }
    var conectado by remember { mutableStateOf(false) }
    // True from `comecou` until `terminou`, `erro` or `caiu` clears it.
    var respondendo by remember { mutableStateOf(false) }

    // arquivos
    var caminho by remember { mutableStateOf("/") }
    var itens by remember { mutableStateOf<List<Ponte.Item>>(emptyList()) }
    var carregandoArquivos by remember { mutableStateOf(false) }
    var erroArquivos by remember { mutableStateOf<String?>(null) }
    // Name and content of the file being viewed; null means no viewer is open.
    var abrindo by remember { mutableStateOf<Pair<String, String>?>(null) }

    // Streamed text goes to the last message not sent by the user, normally the empty placeholder
    // that `comecou` adds; if there is no such message, the text is dropped.
    fun escrever(texto: String) {
        // anexa ao último balão da IA
        val idx = mensagens.indexOfLast { !it.minha }
        if (idx >= 0) mensagens[idx] = mensagens[idx].copy(texto = mensagens[idx].texto + texto)
    }

    val ouvinte = remember {
        object : Ponte.Ouvinte {
            override fun conectado() { conectado = true }
            override fun pedaco(texto: String) = escrever(texto)
            override fun comecou() {
                respondendo = true
                // This empty placeholder with `escrevendo` set is the target of later `pedaco`,
                // `ferramenta` and `terminou` calls.
                mensagens.add(Mensagem(false, "", escrevendo = true))
            }
            override fun ferramenta(nome: String, alvo: String) {
                val idx = mensagens.indexOfLast { !it.minha }
                if (idx >= 0) {
                    // Known tool names become short labels, so `Read` with alvo `a.kt` gives
                    // "lendo a.kt"; unknown names keep the raw name as a prefix.
                    val rotulo = when (nome) {
                        "Read" -> "lendo $alvo"
                        "Edit" -> "editando $alvo"
                        "Write" -> "escrevendo $alvo"
                        "Bash" -> "$ $alvo"
                        "Glob", "Grep" -> "procurando $alvo"
                        "WebFetch" -> "abrindo $alvo"
                        else -> "$nome $alvo"
                    }
                    mensagens[idx] = mensagens[idx].copy(
                        ferramentas = mensagens[idx].ferramentas + rotulo
                    )
                }
            }
            /**
             * `custo` and `ms` are not used here; a reply that ends blank gets a fixed text so the
             * balloon is not empty.
             */
            override fun terminou(custo: Double, ms: Long) {
                respondendo = false
                val idx = mensagens.indexOfLast { !it.minha }
                if (idx >= 0) {
                    val m = mensagens[idx]
                    mensagens[idx] = m.copy(
                        escrevendo = false,
                        texto = m.texto.ifBlank { "(terminei sem nada a dizer)" }
                    )
                }
            }
            override fun erro(mensagem: String) {
                respondendo = false
                val idx = mensagens.indexOfLast { !it.minha }
                // A blank last reply is turned into the error itself; if it already has streamed
                // text, that text stays and the error is added as a separate message.
                if (idx >= 0 && mensagens[idx].texto.isBlank()) {
                    mensagens[idx] = mensagens[idx].copy(texto = mensagem, escrevendo = false, falhou = true)
                } else {
                    mensagens.add(Mensagem(false, mensagem, falhou = true))
                }
            }
            /**
             * Setting `conectado` to false changes a key of the `LaunchedEffect` below, which runs
             * again and calls `conectar` once more while the chat is open.
             */
            override fun caiu() { conectado = false; respondendo = false }
        }
    }

    // conecta quando entra no chat
    LaunchedEffect(onde, conectado) {
        // The effect restarts on every change of `onde` or `conectado`; the 4-second delay only
        // keeps this run alive and never triggers a retry by itself.
        if (onde == Onde.CHAT && !conectado && ponte.pareado) {
            ponte.conectar(ouvinte)
            delay(4000)
        }
    }

    // On success the shown path comes from the result rather than from `p`. On failure the
    // previous list and path stay, and only the error is set.
    fun carregarPasta(p: String) {
        scope.launch {
            carregandoArquivos = true
            erroArquivos = null
            ponte.listar(p)
                .onSuccess { (cam, lista) -> caminho = cam; itens = lista }
                .onFailure { erroArquivos = it.message }
            carregandoArquivos = false
        }
    }

    // seletor de arquivo do sistema (enviar)
    val seletor = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode != Activity.RESULT_OK) return@rememberLauncherForActivityResult
        // A cancelled picker or a result without a URI does nothing.
        val uri: Uri = result.data?.data ?: return@rememberLauncherForActivityResult
        scope.launch {
            // pega o nome real do arquivo
            val nome = ctx.contentResolver.query(uri, null, null, null, null)?.use { c ->
                val col = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                // The display name comes from the provider; the name falls back to "arquivo" when
                // the query or the column is missing.
                if (col >= 0 && c.moveToFirst()) c.getString(col) else null
            } ?: "arquivo"
            val bytes = ctx.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            if (bytes == null) {
                mensagens.add(Mensagem(false, "Não consegui ler esse arquivo.", falhou = true))
                return@launch
            }
            // The whole file is read into memory first, then rejected above 25 × 1024 × 1024 =
            // 26,214,400 bytes.
            if (bytes.size > 25 * 1024 * 1024) {
                mensagens.add(Mensagem(false, "Esse arquivo tem mais de 25 MB — grande demais para enviar daqui.", falhou = true))
                return@launch
            }
            mensagens.add(Mensagem(true, "📎 $nome"))
            // After a successful upload, the agent is asked about the path the upload returned;
            // the user only sees the attachment line.
            ponte.enviar(nome, bytes)
                .onSuccess { caminho ->
                    // pede pro agente olhar o documento
                    ponte.perguntar("Enviei um arquivo do celular: $caminho. Dê uma olhada nele.")
                }
                .onFailure { mensagens.add(Mensagem(false, it.message ?: "Falhou o envio.", falhou = true)) }
        }
    }

    fun escolherArquivo() {
        seletor.launch(Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "*/*"
        })
    }

    when (onde) {
        Onde.PAREAR -> TelaPareamento(
            servidorInicial = ponte.servidor,
            ocupado = pareando,
            erro = erroPareamento,
            aoParear = { servidor, codigo, nome ->
                scope.launch {
                    pareando = true
                    erroPareamento = null
                    // The server is stored before pairing, so pairing uses the address just typed,
                    // and it stays set even if pairing fails.
                    ponte.servidor = servidor
                    ponte.parear(codigo, nome)
                        .onSuccess { onde = Onde.CHAT }
                        .onFailure { erroPareamento = it.message }
                    pareando = false
                }
            },
        )

        // Opening the file browser reloads the last `caminho` each time, starting at `/`.
        Onde.CHAT -> TelaChat(
            mensagens = mensagens,
            conectado = conectado,
            respondendo = respondendo,
            aoEnviar = { texto ->
                mensagens.add(Mensagem(true, texto))
                ponte.perguntar(texto)
            },
            aoParar = { ponte.parar() },
            aoAnexar = { escolherArquivo() },
            aoArquivos = { onde = Onde.ARQUIVOS; carregarPasta(caminho) },
            aoNovaConversa = {
                scope.launch {
                    // The local list is cleared only after the `novaConversa` call returns inside
                    // the coroutine.
                    ponte.novaConversa()
                    mensagens.clear()
                }
            },
        )

        // In `aoPerguntarSobre`, `trimEnd('/')` avoids a double slash: caminho `/src/` and nome
        // `a.kt` give `/src/a.kt`, and root `/` gives `/a.kt`.
        Onde.ARQUIVOS -> TelaArquivos(
            caminho = caminho,
            itens = itens,
            carregando = carregandoArquivos,
            erro = erroArquivos,
            conteudo = abrindo,
            aoAbrirPasta = { carregarPasta(it) },
            aoAbrirArquivo = { p ->
                scope.launch {
                    carregandoArquivos = true
                    // The viewer title is the last path segment, so `/src/a.kt` shows `a.kt`. A
                    // failure sets the error without clearing an earlier one first.
                    ponte.abrirArquivo(p)
                        .onSuccess { conteudo -> abrindo = p.substringAfterLast('/') to conteudo }
                        .onFailure { erroArquivos = it.message }
                    carregandoArquivos = false
                }
            },
            aoFecharArquivo = { abrindo = null },
            aoVoltar = { onde = Onde.CHAT },
            aoPerguntarSobre = { nome ->
                abrindo = null
                onde = Onde.CHAT
                val txt = "Sobre o arquivo ${caminho.trimEnd('/')}/$nome: me explique o que ele faz."
                mensagens.add(Mensagem(true, txt))
                ponte.perguntar(txt)
            },
        )
    }
}
