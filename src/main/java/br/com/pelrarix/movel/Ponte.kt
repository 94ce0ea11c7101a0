/*
 * Client for the bridge server. Pairing trades a code for a token kept in encrypted preferences,
 * and that token then authorizes every call: a Bearer header on the HTTP calls that list folders,
 * read files, upload and reset the conversation, and a query parameter on the WebSocket that
 * streams reply events to an Ouvinte. Each suspend call runs blocking OkHttp on Dispatchers.IO and
 * returns a Result. Network exceptions become readable messages through amigavel, and error
 * responses go through erroDe. perguntar and parar only send something after conectar has set ws.
 */
package br.com.pelrarix.movel

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.URLEncoder
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

/**
 * Fala com o servidor da ponte.
 * O token do pareamento fica guardado criptografado neste aparelho.
 */
class Ponte(contexto: Context) {

    /**
     * Example for detalhe: tamanho "12 KB" with quando null gives "12 KB"; tamanho "" with quando
     * "hoje" gives "hoje", because blank parts are dropped before joining.
     */
    data class Item(val nome: String, val pasta: Boolean, val tamanho: String, val quando: String?) {
        /** O texto à direita da linha: tamanho e data, sem o que estiver vazio. */
        val detalhe: String get() = listOfNotNull(tamanho, quando).filter { it.isNotBlank() }.joinToString(" · ")
    }

    /**
     * Called from inside OkHttp's WebSocketListener callbacks, so on whatever thread OkHttp
     * delivers them, not necessarily the UI thread.
     */
    interface Ouvinte {
        fun comecou()
        fun pedaco(texto: String)
        fun ferramenta(nome: String, alvo: String)
        fun erro(mensagem: String)
        fun terminou(custo: Double, ms: Long)
        fun conectado()
        fun caiu()
    }

    /**
     * Holds only "servidor" and "token"; both keys and values are encrypted with the AES256 master
     * key.
     */
    private val prefs: SharedPreferences = EncryptedSharedPreferences.create(
        contexto,
        "ponte",
        MasterKey.Builder(contexto).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    /**
     * One client serves both the HTTP calls and the WebSocket; pingInterval sends a ping every 25
     * s on the open socket.
     */
    private val http: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .pingInterval(25, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    var servidor: String
        get() = prefs.getString("servidor", "https://servidor.example") ?: ""
        set(v) { prefs.edit().putString("servidor", v.trimEnd('/')).apply() }

    var token: String?
        get() = prefs.getString("token", null)
        /**
         * Only parear writes the token.
         */
        private set(v) { prefs.edit().putString("token", v).apply() }

    /**
     * True only for a non-null, non-blank token.
     */
    val pareado: Boolean get() = !token.isNullOrBlank()

    /**
     * Removes only the token; the server address stays, and an open ws is not closed here.
     */
    fun esquecer() { prefs.edit().remove("token").apply() }

    /**
     * Null until conectar, and set back to null by desconectar.
     */
    private var ws: WebSocket? = null

    /** Troca o código de pareamento pelo token deste aparelho. */
    suspend fun parear(codigo: String, apelido: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val corpo = JSONObject().put("codigo", codigo).put("aparelho", apelido)
                .toString().toRequestBody("application/json".toMediaType())
            val pedido = Request.Builder().url("$servidor/api/parear").post(corpo).build()
            http.newCall(pedido).execute().use { res ->
                val texto = res.body?.string().orEmpty()
                // The server's "erro" field is preferred; a 400 with a non-JSON body gives "Não
                // deu para parear (400)."
                if (!res.isSuccessful) {
                    val msg = runCatching { JSONObject(texto).optString("erro") }.getOrNull()
                        ?.takeIf { it.isNotBlank() } ?: "Não deu para parear (${res.code})."
                    return@use Result.failure(Exception(msg))
                }
                // getString throws if "token" is missing; the catch below turns that into a
                // failure carrying the exception's message.
                token = JSONObject(texto).getString("token")
                Result.success(Unit)
            }
        } catch (e: Exception) { Result.failure(Exception(amigavel(e))) }
    }

    /** Lista uma pasta no servidor. */
    suspend fun listar(caminho: String): Result<Pair<String, List<Item>>> = withContext(Dispatchers.IO) {
        try {
            // URLEncoder uses form encoding, so "/a b" becomes "%2Fa+b".
            val url = "$servidor/api/arquivos?caminho=" + URLEncoder.encode(caminho, "UTF-8")
            val pedido = Request.Builder().url(url)
                .header("Authorization", "Bearer ${token.orEmpty()}").build()
            http.newCall(pedido).execute().use { res ->
                val texto = res.body?.string().orEmpty()
                if (!res.isSuccessful) return@use Result.failure(Exception(erroDe(texto, res.code)))
                val o = JSONObject(texto)
                val arr = o.getJSONArray("itens")
                // nome and pasta are required, and one bad entry fails the whole listing; a
                // missing tamanhoFmt becomes "", and a blank quando becomes null.
                val itens = (0 until arr.length()).map { i ->
                    val item = arr.getJSONObject(i)
                    Item(
                        item.getString("nome"), item.getBoolean("pasta"),
                        item.optString("tamanhoFmt"), item.optString("quando").ifBlank { null }
                    )
                }
                // The path comes back as the server reports it (default "/"), paired with the
                // items.
                Result.success(o.optString("caminho", "/") to itens)
            }
        } catch (e: Exception) { Result.failure(Exception(amigavel(e))) }
    }

    /** Lê o conteúdo de um arquivo no servidor. */
    suspend fun abrirArquivo(caminho: String): Result<String> = withContext(Dispatchers.IO) {
        try {
            val url = "$servidor/api/arquivo?caminho=" + URLEncoder.encode(caminho, "UTF-8")
            val pedido = Request.Builder().url(url)
                .header("Authorization", "Bearer ${token.orEmpty()}").build()
            http.newCall(pedido).execute().use { res ->
                val texto = res.body?.string().orEmpty()
                if (!res.isSuccessful) return@use Result.failure(Exception(erroDe(texto, res.code)))
                // A successful response without "conteudo" throws and becomes a failure.
                Result.success(JSONObject(texto).getString("conteudo"))
            }
        } catch (e: Exception) { Result.failure(Exception(amigavel(e))) }
    }

    /** Envia um arquivo ao servidor; devolve o caminho onde ele ficou. */
    suspend fun enviar(nome: String, bytes: ByteArray): Result<String> = withContext(Dispatchers.IO) {
        try {
            val url = "$servidor/api/enviar?nome=" + URLEncoder.encode(nome, "UTF-8")
            val pedido = Request.Builder().url(url)
                .header("Authorization", "Bearer ${token.orEmpty()}")
                .post(bytes.toRequestBody("application/octet-stream".toMediaType()))
                .build()
            http.newCall(pedido).execute().use { res ->
                val texto = res.body?.string().orEmpty()
                if (!res.isSuccessful) return@use Result.failure(Exception(erroDe(texto, res.code)))
                // Returns the server-side path where the upload was stored.
                Result.success(JSONObject(texto).getString("caminho"))
            }
        } catch (e: Exception) { Result.failure(Exception(amigavel(e))) }
    }

    /** Pede ao servidor para começar uma conversa nova. */
    suspend fun novaConversa(): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val pedido = Request.Builder().url("$servidor/api/novaconversa")
                .header("Authorization", "Bearer ${token.orEmpty()}")
                .post(ByteArray(0).toRequestBody()).build()
            // The response body is not read; any non-2xx status gives the same fixed message.
            http.newCall(pedido).execute().use { res ->
                if (res.isSuccessful) Result.success(Unit)
                else Result.failure(Exception("Não consegui limpar a conversa."))
            }
        } catch (e: Exception) { Result.failure(Exception(amigavel(e))) }
    }

    /** Abre o canal ao vivo das respostas. */
    fun conectar(ouvinte: Ouvinte) {
        val base = servidor.replaceFirst("https://", "wss://").replaceFirst("http://", "ws://")
        // The WebSocket carries the token in the query string, URL-encoded, instead of in a
        // header.
        val pedido = Request.Builder().url("$base/ws?token=" + URLEncoder.encode(token.orEmpty(), "UTF-8")).build()
        ws = http.newWebSocket(pedido, object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                // Non-JSON frames, and any "tipo" not listed below, are silently ignored.
                val o = runCatching { JSONObject(text) }.getOrNull() ?: return
                when (o.optString("tipo")) {
                    "inicio" -> ouvinte.comecou()
                    "texto" -> ouvinte.pedaco(o.optString("texto"))
                    "ferramenta" -> ouvinte.ferramenta(o.optString("nome"), o.optString("alvo"))
                    "erro" -> ouvinte.erro(o.optString("mensagem"))
                    "fim" -> ouvinte.terminou(o.optDouble("custo", 0.0), o.optLong("duracaoMs", 0))
                    "pronto" -> ouvinte.conectado()
                }
            }
            // A network failure and a completed close both end up in caiu, so the listener sees
            // one kind of "connection lost" event.
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                ouvinte.caiu()
            }
            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                // Called only after the close handshake completes.
                ouvinte.caiu()
            }
        })
    }

    fun perguntar(texto: String) {
        // Does nothing while ws is null; send's boolean result is ignored.
        ws?.send(JSONObject().put("acao", "perguntar").put("texto", texto).toString())
    }

    fun parar() {
        ws?.send(JSONObject().put("acao", "parar").toString())
    }

    fun desconectar() {
        // 1000 is the WebSocket normal-closure code.
        ws?.close(1000, "saindo")
        ws = null
    }

    /**
     * The server's "erro" text wins; otherwise 401 asks to pair again, 413 reports the file as too
     * large, and, for example, 500 gives "Erro 500."
     */
    private fun erroDe(texto: String, codigo: Int): String =
        runCatching { JSONObject(texto).optString("erro") }.getOrNull()
            ?.takeIf { it.isNotBlank() } ?: when (codigo) {
            401 -> "Este aparelho não está mais autorizado. Pareie de novo."
            413 -> "Arquivo grande demais para abrir aqui."
            else -> "Erro $codigo."
        }

    /** Traduz a falha de rede para uma mensagem amigável. */
    private fun amigavel(e: Exception): String = when (e) {
        is ConnectException -> "Não consegui alcançar o servidor."
        is UnknownHostException -> "Sem internet ou o endereço do servidor está errado."
        is SocketTimeoutException -> "O servidor demorou demais para responder."
        is SSLException -> "Falha de segurança na conexão com o servidor."
        else -> e.message ?: "Falhou."
    }
}
