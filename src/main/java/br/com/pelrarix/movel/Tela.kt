/*
 * Draws the app's three dark-themed Compose screens: pairing a device with a server, a chat with
 * streamed replies, and a remote file browser. Each screen gets its data as parameters and reports
 * taps through its ao* callbacks. The caller owns navigation, networking and the message and file
 * state, and the screens only hold small UI state such as text fields and scroll positions. Chat
 * bubbles come from Balao, which adds the blinking Cursor while a reply is still being written.
 * The file browser builds absolute paths from the current folder and item names, then passes them
 * back through the callbacks.
 */
package br.com.pelrarix.movel

import android.os.Build
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.InsertDriveFile
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Terminal
import androidx.compose.material.icons.outlined.Bolt
import androidx.compose.material.icons.outlined.Chat
import androidx.compose.material3.Button
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Paleta escura do app.
private val Fundo = Color(0xFF0E0B10)
private val FundoAlto = Color(0xFF17121A)
/**
 * Only the colors marked internal can be reused by other files in the same module; the private
 * ones are visible only here.
 */
internal val Cartao = Color(0xFF1E1822)
internal val Rosa = Color(0xFFE5147E)
private val RosaSuave = Color(0xFF7A0B44)
private val Tinta = Color(0xFFF3ECF0)
internal val TintaFraca = Color(0xFF9E8FA0)
internal val TintaTerciaria = Color(0xFF7D6F80)
private val Verde = Color(0xFF4ADE80)

/**
 * Maps the palette onto a Material3 dark scheme. When it is installed as the theme's color scheme,
 * components that use primary colors, such as the pairing Button, pick up Rosa without passing it
 * explicitly.
 */
val esquemaEscuro: ColorScheme = darkColorScheme(
    primary = Rosa,
    onPrimary = Color.White,
    background = Fundo,
    onBackground = Tinta,
    surface = Cartao,
    onSurface = Tinta,
    surfaceVariant = FundoAlto,
    onSurfaceVariant = TintaFraca,
    outline = Color(0xFF3A2F40),
)

/** Pareamento: servidor, código e o nome do aparelho. */
@Composable
fun TelaPareamento(
    servidorInicial: String,
    ocupado: Boolean,
    erro: String?,
    aoParear: (servidor: String, codigo: String, dispositivo: String) -> Unit,
) {
    // The remember has no key, so servidorInicial is read only on first composition. A later
    // change to that parameter is ignored while this screen stays composed.
    var servidor by remember { mutableStateOf(servidorInicial) }
    var codigo by remember { mutableStateOf("") }
    // Read once per composition lifetime. The elvis fallback supplies "celular" when Build.MODEL
    // is null, so aoParear always receives a non-null name.
    val dispositivo = remember { Build.MODEL ?: "celular" }

    // The order of modifiers matters. The gradient fills the whole screen, scrolling lets the form
    // move above the keyboard on short screens, and the 28dp padding applies inside the scrolled
    // content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(listOf(Fundo, Color(0xFF1A0F16)))
            )
            .verticalScroll(rememberScrollState())
            .padding(28.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(60.dp))

        // A marca: um ícone de terminal.
        Box(
            modifier = Modifier
                .size(84.dp)
                .clip(RoundedCornerShape(24.dp))
                .background(
                    Brush.linearGradient(
                        listOf(Rosa, RosaSuave)
                    )
                ),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.Filled.Terminal,
                contentDescription = null,
                modifier = Modifier.size(42.dp),
                tint = Color.White,
            )
        }

        Spacer(Modifier.height(22.dp))
        Text(
            "Claude na sua VPS",
            color = Tinta,
            fontSize = 25.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            "Converse, mande arquivos e resolva a VPS de onde estiver — o mesmo Claude do terminal.",
            color = TintaFraca,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            lineHeight = 20.sp,
        )

        Spacer(Modifier.height(38.dp))

        // Any text is accepted here. The only check is the non-blank test that enables the button,
        // and the value is sent untrimmed.
        OutlinedTextField(
            value = servidor,
            onValueChange = { servidor = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Servidor") },
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
        )

        Spacer(Modifier.height(14.dp))

        // onValueChange drops any edit that would exceed 6 characters or contain a non-digit,
        // keeping the previous value. For example, pasting "12a4" or "1234567" leaves codigo
        // unchanged. Char::isDigit accepts any Unicode decimal digit, not only 0–9. NumberPassword
        // only chooses the keyboard; no visualTransformation is set, so the digits stay visible.
        OutlinedTextField(
            value = codigo,
            onValueChange = { if (it.length <= 6 && it.all(Char::isDigit)) codigo = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Código") },
            supportingText = { Text("6 dígitos") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
        )

        // The banner shows whenever erro is non-null, even for an empty string. Passing null is
        // the only way to hide it.
        if (erro != null) {
            Spacer(Modifier.height(14.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color(0x33B3261E))
                    .padding(14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    Icons.Filled.ErrorOutline,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = Color(0xFFFF8A80),
                )
                Spacer(Modifier.width(10.dp))
                Text(erro, color = Color(0xFFFFC9C4), fontSize = 13.sp)
            }
        }

        Spacer(Modifier.height(26.dp))

        // Enabled only when not busy, the code is exactly 6 digits and the server is not blank.
        // For example, "12345" keeps it disabled. A click passes the values exactly as currently
        // typed.
        Button(
            onClick = { aoParear(servidor, codigo, dispositivo) },
            modifier = Modifier
                .fillMaxWidth()
                .height(54.dp),
            enabled = !ocupado && codigo.length == 6 && servidor.isNotBlank(),
            shape = RoundedCornerShape(14.dp),
        ) {
            // While ocupado, the spinner replaces the label and the button is also disabled, which
            // prevents repeated pairing requests.
            if (ocupado) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = Color.White,
                    strokeWidth = 2.dp,
                )
            } else {
                Text("Conectar este aparelho", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            }
        }

        Spacer(Modifier.height(22.dp))
        Text(
            "Nenhuma senha fica guardada no aplicativo. Este celular ganha um acesso próprio, que pode ser revogado sozinho se você perder o aparelho.",
            color = TintaFraca,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
            lineHeight = 17.sp,
        )
    }
}

/** Cursor piscando, mostrado enquanto a resposta ainda está sendo escrita.
 *  A piscada anima só a transparência da cor. */
@Composable
private fun Cursor() {
    // The infinite transition is remembered, so the animation keeps running across recompositions
    // for as long as the cursor stays composed.
    val transicao = rememberInfiniteTransition(label = "cursor")
    // Alpha runs from 0.25 to 1 over 620 ms, then back again because of RepeatMode.Reverse. A full
    // blink lasts 1240 ms and never goes fully invisible.
    val visivel by transicao.animateFloat(
        initialValue = 0.25f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(620), RepeatMode.Reverse),
        label = "alpha",
    )
    // Only the color's alpha follows the animation; the 9×15dp size and the shape stay fixed.
    Box(
        modifier = Modifier
            .size(width = 9.dp, height = 15.dp)
            .background(Rosa.copy(alpha = visivel), RoundedCornerShape(2.dp)),
    )
}

/** A conversa. Vazia, mostra o que dá para pedir e alguns exemplos. */
@Composable
fun TelaChat(
    mensagens: List<Mensagem>,
    conectado: Boolean,
    respondendo: Boolean,
    aoEnviar: (String) -> Unit,
    aoParar: () -> Unit,
    aoAnexar: () -> Unit,
    aoArquivos: () -> Unit,
    aoNovaConversa: () -> Unit,
) {
    // Kept as a MutableState holder rather than a delegated value so TelaChatEntrada receives the
    // holder itself and can read and write the draft.
    val texto = remember { mutableStateOf("") }
    // Shared by the LazyColumn and the auto-scroll effect below; both must use this same state for
    // the scroll to act on the visible list.
    val lista = rememberLazyListState()

    // Rola até o fim quando chega mensagem nova ou quando o texto da última cresce.
    LaunchedEffect(mensagens.size, mensagens.lastOrNull()?.texto?.length) {
        // The effect restarts whenever the message count or the last message's text length
        // changes, so streamed text keeps the view pinned to the bottom. A restart cancels a
        // scroll already in progress. The empty check avoids index -1; with 3 messages, it scrolls
        // to index 2.
        if (mensagens.isNotEmpty()) lista.animateScrollToItem(mensagens.size - 1)
    }

    // The bars are placed by the Scaffold, and miolo carries their sizes. Both content branches
    // apply it so nothing is drawn under the top bar or the input bar.
    Scaffold(
        containerColor = Fundo,
        topBar = {
            Column {
                TopAppBar(
                    title = {
                        Column {
                            Text("Claude", fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                            // Only the label and its color change with conectado. Sending is not
                            // blocked here; that is up to the callbacks.
                            Text(
                                if (conectado) "conectado" else "desconectado",
                                color = if (conectado) Verde else TintaFraca,
                                fontSize = 12.sp,
                            )
                        }
                    },
                    actions = {
                        IconButton(onClick = aoArquivos) {
                            Icon(Icons.Filled.Folder, contentDescription = "Arquivos", tint = Tinta)
                        }
                        IconButton(onClick = aoNovaConversa) {
                            Icon(Icons.Filled.Add, contentDescription = "Nova conversa", tint = Tinta)
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = FundoAlto,
                        titleContentColor = Tinta,
                    ),
                )
                HorizontalDivider(color = Color(0xFF2A2130))
            }
        },
        bottomBar = {
            Surface(color = FundoAlto) {
                // All draft editing, sending, stopping and attaching is delegated to
                // TelaChatEntrada. This screen only passes the draft holder, the respondendo flag
                // and the callbacks.
                TelaChatEntrada(texto, respondendo, aoEnviar, aoParar, aoAnexar)
            }
        },
    ) { miolo ->
        if (mensagens.isEmpty()) {
            // Shown only when the list is empty. As soon as one message exists, the LazyColumn
            // branch replaces it.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(miolo)
                    .padding(34.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Icon(
                    Icons.Outlined.Chat,
                    contentDescription = null,
                    modifier = Modifier.size(58.dp),
                    tint = Color(0xFF3A2F40),
                )
                Spacer(Modifier.height(16.dp))
                Text(
                    "Fale comigo",
                    color = Tinta,
                    fontSize = 19.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    "Eu leio e edito os arquivos da VPS, rodo comandos e respondo sobre o que encontrei de verdade — não sobre o que eu imagino.",
                    color = TintaFraca,
                    fontSize = 13.5.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 19.sp,
                )
                Spacer(Modifier.height(24.dp))
                // Tapping an example sends its text straight through aoEnviar, without going
                // through or clearing the draft in texto.
                for (exemplo in listOf(
                    "Como está o loja-api agora?",
                    "Tem erro no log da última hora?",
                    "Mostre as pastas de /home/joana",
                )) {
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 4.dp)
                            .clickable { aoEnviar(exemplo) },
                        shape = RoundedCornerShape(12.dp),
                        color = Cartao,
                    ) {
                        Text(
                            exemplo,
                            modifier = Modifier.padding(14.dp),
                            color = Tinta,
                            fontSize = 13.5.sp,
                        )
                    }
                }
            }
        } else {
            // Uses the same lista state that the LaunchedEffect scrolls. contentPadding keeps the
            // first and last bubbles away from the edges.
            LazyColumn(
                state = lista,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(miolo),
                contentPadding = PaddingValues(14.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Items are keyed by position only, so each message is identified by its index in
                // mensagens.
                items(mensagens.size) { i -> Balao(mensagens[i]) }
            }
        }
    }
}

/**
 * Draws one message bubble. The user's messages align to the end and others to the start, with
 * width capped at 320dp. The corner at the bottom on the sender's side shrinks to 4dp to form a
 * tail. The background checks falhou first, so a failed message from the user gets the error tint
 * instead of Rosa. Content stacks in a fixed order: tool lines, then text, then the cursor.
 */
@Composable
internal fun Balao(mensagem: Mensagem) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (mensagem.minha) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Column(
            modifier = Modifier
                .widthIn(max = 320.dp)
                .clip(
                    RoundedCornerShape(
                        topStart = 18.dp,
                        topEnd = 18.dp,
                        bottomStart = if (mensagem.minha) 18.dp else 4.dp,
                        bottomEnd = if (mensagem.minha) 4.dp else 18.dp,
                    )
                )
                .background(
                    when {
                        mensagem.falhou -> Color(0x33B3261E)
                        mensagem.minha -> Rosa
                        else -> Cartao
                    }
                )
                .padding(horizontal = 14.dp, vertical = 11.dp),
        ) {
            // Uma linha por ferramenta usada.
            for (passo in mensagem.ferramentas) {
                // Each entry of ferramentas becomes one green monospace line with a bolt icon, in
                // list order, above the message text.
                Row(
                    modifier = Modifier.padding(bottom = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        Icons.Outlined.Bolt,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = Verde,
                    )
                    Spacer(Modifier.width(6.dp))
                    Text(
                        passo,
                        color = Verde,
                        fontSize = 11.5.sp,
                        fontFamily = FontFamily.Monospace,
                        lineHeight = 15.sp,
                    )
                }
            }
            // Empty text is skipped, so a reply that so far has only tool lines or a cursor shows
            // no blank line.
            if (mensagem.texto.isNotEmpty()) {
                Text(
                    text = mensagem.texto,
                    color = if (mensagem.minha) Color.White else Tinta,
                    fontSize = 15.sp,
                    lineHeight = 21.sp,
                )
            }
            // The cursor follows the text and stays only while escrevendo is true. Clearing that
            // flag removes it and stops its animation.
            if (mensagem.escrevendo) {
                Spacer(Modifier.height(4.dp))
                Cursor()
            }
        }
    }
}

/** Navegador de arquivos. Um arquivo aberto mostra o conteúdo e pode ser
 *  perguntado ao Claude. */
@Composable
fun TelaArquivos(
    caminho: String,
    itens: List<Ponte.Item>,
    carregando: Boolean,
    erro: String?,
    conteudo: Pair<String, String>?,
    aoAbrirPasta: (String) -> Unit,
    aoAbrirArquivo: (String) -> Unit,
    aoFecharArquivo: () -> Unit,
    aoVoltar: () -> Unit,
    aoPerguntarSobre: (String) -> Unit,
) {
    // A non-null conteudo takes over the whole screen. Its first value is shown as the title and
    // passed to aoPerguntarSobre, and its second value is the body shown in monospace.
    if (conteudo != null) {
        Scaffold(
            containerColor = Fundo,
            topBar = {
                TopAppBar(
                    title = {
                        Text(
                            conteudo.first,
                            fontSize = 15.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    },
                    navigationIcon = {
                        IconButton(onClick = aoFecharArquivo) {
                            // Only calls aoFecharArquivo. The viewer stays open until the caller
                            // sets conteudo to null.
                            Icon(Icons.Filled.Close, contentDescription = "Fechar", tint = Tinta)
                        }
                    },
                    actions = {
                        IconButton(onClick = { aoPerguntarSobre(conteudo.first) }) {
                            Icon(Icons.Outlined.Chat, contentDescription = "Perguntar ao Claude", tint = Rosa)
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = FundoAlto,
                        titleContentColor = Tinta,
                    ),
                )
            },
        ) { miolo ->
            Text(
                text = conteudo.second,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(miolo)
                    .verticalScroll(rememberScrollState())
                    .padding(14.dp),
                color = Tinta,
                fontSize = 12.sp,
                fontFamily = FontFamily.Monospace,
                lineHeight = 17.sp,
            )
        }
        // Returning here keeps the folder listing from also being composed under the open file.
        return
    }

    Scaffold(
        containerColor = Fundo,
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        caminho,
                        fontSize = 15.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                },
                navigationIcon = {
                    IconButton(onClick = aoVoltar) {
                        // Calls aoVoltar rather than moving to the parent folder. Going up one
                        // level is done only through the ".." row.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar", tint = Tinta)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = FundoAlto,
                    titleContentColor = Tinta,
                ),
            )
        },
    ) { miolo ->
        Box(modifier = Modifier.fillMaxSize().padding(miolo), contentAlignment = Alignment.TopStart) {
            // Checks run in order: carregando wins over erro, so an error stays hidden while
            // loading, and the list appears only when neither applies.
            when {
                carregando -> CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    color = Rosa,
                )
                erro != null -> Text(
                    erro,
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(30.dp),
                    color = Color(0xFFFF8A80),
                    textAlign = TextAlign.Center,
                )
                else -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // The ".." row is left out at the root "/" and when the path is blank, where
                    // there is no parent to show.
                    if (caminho.isNotBlank() && caminho != "/") {
                        item {
                            // Sobe uma pasta.
                            LinhaArquivo("..", true, "") {
                                // The parent is found by trimming trailing slashes and cutting at
                                // the last slash. For example, "/home/app/" becomes "/home", and
                                // "/home" becomes "" and then "/". A path with no slash, such as
                                // "logs", comes back unchanged because substringBeforeLast returns
                                // the whole string when the slash is missing.
                                aoAbrirPasta(caminho.trimEnd('/').substringBeforeLast('/').ifEmpty { "/" })
                            }
                        }
                    }
                    items(itens.size) { i ->
                        val item = itens[i]
                        // Trimming first avoids a double slash. For example, "/var/" plus "log"
                        // gives "/var/log", and "/" plus "etc" gives "/etc", as does a blank
                        // caminho.
                        val destino = caminho.trimEnd('/') + "/" + item.nome
                        LinhaArquivo(item.nome, item.pasta, item.detalhe) {
                            // item.pasta alone decides whether the path goes to aoAbrirPasta or
                            // aoAbrirArquivo.
                            if (item.pasta) aoAbrirPasta(destino) else aoAbrirArquivo(destino)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one clickable row. weight(1f) gives the name all remaining width so the detail stays at
 * the end. The name is limited to one line, and the detail appears only when not blank, which is
 * why the ".." row passes "".
 */
@Composable
private fun LinhaArquivo(nome: String, pasta: Boolean, detalhe: String, aoClicar: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = aoClicar)
            .padding(horizontal = 16.dp, vertical = 13.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            if (pasta) Icons.Filled.Folder else Icons.AutoMirrored.Filled.InsertDriveFile,
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = if (pasta) Rosa else TintaFraca,
        )
        Spacer(Modifier.width(14.dp))
        Text(
            nome,
            modifier = Modifier.weight(1f),
            color = Tinta,
            fontSize = 15.sp,
            maxLines = 1,
        )
        if (detalhe.isNotBlank()) {
            Text(detalhe, color = TintaFraca, fontSize = 12.sp)
        }
    }
}
