package br.com.pelrarix.movel

/**
 * File-private, so only code in this file can use these values.
 */
private enum class Onde { PAREAR, CHAT, ARQUIVOS }
