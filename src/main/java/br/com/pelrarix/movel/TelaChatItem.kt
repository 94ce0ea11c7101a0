/*
 * Renders one message bubble, looked up by its index in the given message list.
 */
package br.com.pelrarix.movel

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
private fun LazyItemScope.TelaChatItem(itens: List<Mensagem>, indice: Int) {
  Balao(itens[indice])
}
