/*
 * Replacement for the bridge server ("ponte") that runs on the user's own server and can't be had
 * here. It answers exactly the calls that Ponte makes, on a folder of this machine that it serves
 * as "/": pairing with a 6-digit code, tokens, listing, reading, uploads, a new conversation and
 * the live WebSocket. The assistant that runs on the real server is not rebuilt: a plain stand-in
 * computes each reply from the question (a path it names, or the question itself).
 * Start it (README), in two commands: mvn -q test-compile; then mvn -q exec:java
 *   -Dexec.classpathScope=test -Dexec.mainClass=br.com.pelrarix.movel.stubs.PonteFalsaKt -Dexec.args="PASTA [PORTA]"
 */
package br.com.pelrarix.movel.stubs

import java.io.File
import java.net.InetAddress
import java.nio.file.Paths
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject

class PonteFalsa(val raiz: File, private val pausaMs: Long = 150) {
    private val aleatorio = SecureRandom()
    val codigo = "%06d".format(aleatorio.nextInt(1_000_000))
    private val tokens = ConcurrentHashMap.newKeySet<String>()
    // Quantas perguntas a conversa atual já teve; a conversa nova zera.
    private val perguntas = AtomicInteger()
    private val servidor = MockWebServer()

    val endereco: String get() = servidor.url("/").toString().trimEnd('/')

    fun iniciar(porta: Int = 0): PonteFalsa {
        servidor.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = atender(request)
        }
        servidor.start(InetAddress.getLoopbackAddress(), porta)
        return this
    }

    fun desligar() = servidor.shutdown()

    private fun atender(pedido: RecordedRequest): MockResponse {
        val url = pedido.requestUrl ?: return MockResponse().setResponseCode(400)
        if (url.encodedPath == "/api/parear") {
            val corpo = JSONObject(pedido.body.readUtf8())
            if (corpo.optString("codigo") != codigo) return json(403, JSONObject().put("erro", "Código de pareamento errado."))
            val token = ByteArray(16).also(aleatorio::nextBytes).joinToString("") { "%02x".format(it) }
            tokens.add(token)
            return json(200, JSONObject().put("token", token))
        }
        val token = if (url.encodedPath == "/ws") url.queryParameter("token")
        else pedido.getHeader("Authorization")?.removePrefix("Bearer ")
        if (token == null || token !in tokens) return MockResponse().setResponseCode(401)
        val caminho = virtual(url.queryParameter("caminho") ?: "/")
        return when (url.encodedPath) {
            "/api/arquivos" -> listar(caminho)
            "/api/arquivo" -> ler(caminho)
            "/api/enviar" -> guardar(url.queryParameter("nome") ?: "arquivo", pedido.body.readByteArray())
            "/api/novaconversa" -> { perguntas.set(0); json(200, JSONObject().put("ok", true)) }
            "/ws" -> MockResponse().withWebSocketUpgrade(Conversa())
            else -> json(404, JSONObject().put("erro", "Não existe ${url.encodedPath}."))
        }
    }

    /** O caminho como o app o vê, sempre absoluto e sem "..", e o arquivo dele sob a raiz. */
    private fun virtual(caminho: String) = Paths.get("/").resolve(caminho).normalize().toString()
    private fun real(caminho: String) = File(raiz, caminho.removePrefix("/"))

    private fun listar(caminho: String): MockResponse {
        val pasta = real(caminho)
        if (!pasta.isDirectory) return json(404, JSONObject().put("erro", "Pasta não encontrada: $caminho"))
        val itens = JSONArray()
        for (f in pasta.listFiles().orEmpty().sortedWith(compareBy({ !it.isDirectory }, { it.name.lowercase() }))) {
            val item = JSONObject().put("nome", f.name).put("pasta", f.isDirectory)
                .put("quando", SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ROOT).format(Date(f.lastModified())))
            if (!f.isDirectory) item.put("tamanhoFmt", tamanho(f.length()))
            itens.put(item)
        }
        return json(200, JSONObject().put("caminho", caminho).put("itens", itens))
    }

    private fun tamanho(bytes: Long) = when {
        bytes < 1024 -> "$bytes B"
        bytes < 1024 * 1024 -> String.format(Locale.ROOT, "%.1f KB", bytes / 1024.0)
        else -> String.format(Locale.ROOT, "%.1f MB", bytes / (1024.0 * 1024))
    }

    private fun ler(caminho: String): MockResponse {
        val arquivo = real(caminho)
        if (!arquivo.isFile) return json(404, JSONObject().put("erro", "Arquivo não encontrado: $caminho"))
        if (arquivo.length() > LIMITE) return MockResponse().setResponseCode(413)
        return json(200, JSONObject().put("conteudo", arquivo.readText()))
    }

    private fun guardar(nome: String, bytes: ByteArray): MockResponse {
        val destino = File(real("/uploads").apply { mkdirs() }, File(nome).name)
        destino.writeBytes(bytes)
        return json(200, JSONObject().put("caminho", "/uploads/${destino.name}"))
    }

    private fun json(codigo: Int, o: JSONObject) = MockResponse().setResponseCode(codigo)
        .setHeader("Content-Type", "application/json").setBody(o.toString())

    /** O canal ao vivo de um aparelho: cada pergunta ganha uma resposta em pedaços, que "parar" encerra. */
    private inner class Conversa : WebSocketListener() {
        @Volatile private var parado = false

        override fun onOpen(webSocket: WebSocket, response: okhttp3.Response) {
            webSocket.send(evento("pronto").toString())
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            val o = JSONObject(text)
            when (o.optString("acao")) {
                "perguntar" -> responder(webSocket, o.optString("texto"))
                "parar" -> parado = true
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
        }

        private fun responder(ws: WebSocket, pergunta: String) {
            parado = false
            val numero = perguntas.incrementAndGet()
            val inicio = System.currentTimeMillis()
            thread {
                ws.send(evento("inicio").toString())
                // O primeiro trecho que começa com "/" é um caminho, sem a pontuação que o segue.
                val alvo = Regex("(?<!\\S)/\\S*").find(pergunta)?.value?.trimEnd('.', ',', ':', ';', '?', '!')
                val resposta = if (alvo == null) {
                    "Esta é a pergunta $numero desta conversa. Você perguntou: $pergunta"
                } else {
                    val f = real(virtual(alvo))
                    when {
                        f.isFile -> {
                            ws.send(evento("ferramenta").put("nome", "Read").put("alvo", alvo).toString())
                            "O arquivo $alvo começa com: ${f.useLines { it.firstOrNull().orEmpty() }}"
                        }
                        f.isDirectory -> {
                            ws.send(evento("ferramenta").put("nome", "Glob").put("alvo", alvo).toString())
                            "A pasta $alvo tem ${f.list().orEmpty().size} itens."
                        }
                        else -> {
                            ws.send(evento("erro").put("mensagem", "Não encontrei $alvo no servidor.").toString())
                            return@thread
                        }
                    }
                }
                for (pedaco in resposta.split(Regex("(?<= )"))) {
                    if (parado) break
                    ws.send(evento("texto").put("texto", pedaco).toString())
                    Thread.sleep(pausaMs)
                }
                ws.send(evento("fim").put("custo", 0.0).put("duracaoMs", System.currentTimeMillis() - inicio).toString())
            }
        }

        private fun evento(tipo: String) = JSONObject().put("tipo", tipo)
    }

    companion object {
        /** Arquivos maiores que isto não são abertos (413). */
        const val LIMITE = 1024 * 1024L
    }
}

fun main(args: Array<String>) {
    val ponte = PonteFalsa(File(args.getOrElse(0) { "." }).absoluteFile).iniciar(args.getOrNull(1)?.toInt() ?: 0)
    println("Ponte falsa em ${ponte.endereco}, servindo ${ponte.raiz} como \"/\"")
    println("Código de pareamento: ${ponte.codigo}")
    Thread.currentThread().join()
}
