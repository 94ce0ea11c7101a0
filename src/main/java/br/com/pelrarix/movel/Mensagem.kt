package br.com.pelrarix.movel

// Uma fala da conversa.
data class Mensagem(val minha: Boolean, val texto: String, val ferramentas: List<String> = emptyList(), val escrevendo: Boolean = false, val falhou: Boolean = false)
