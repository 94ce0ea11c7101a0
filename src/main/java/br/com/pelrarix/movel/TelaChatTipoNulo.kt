/*
 * A type function that returns null for every item, whatever it receives.
 */
package br.com.pelrarix.movel

object TelaChatTipoNulo : (Any?) -> Nothing? {
  override fun invoke(item: Any?): Nothing? = null
}
