/*
 * Turns a per-item type function into one that takes a list index.
 */
package br.com.pelrarix.movel

class TelaChatTipo(
    private val tipo: (Any?) -> Any?,
    private val itens: List<*>
) : (Int) -> Any? {
  override fun invoke(indice: Int): Any? = tipo(itens[indice])
}
