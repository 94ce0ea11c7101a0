/*
 * Turns a per-item key function into one that takes a list index.
 */
package br.com.pelrarix.movel

class TelaChatChave(
    private val chave: (Any?) -> Any,
    private val itens: List<*>
) : (Int) -> Any {
  override fun invoke(indice: Int): Any = chave(itens[indice])
}
