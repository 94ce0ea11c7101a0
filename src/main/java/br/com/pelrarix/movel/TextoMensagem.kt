/*
 * Shows a message's text in the TintaFraca color at 13 sp, with 13 dp of padding on every side.
 */
package br.com.pelrarix.movel

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun TextoMensagem(texto: String) {
  Text(texto, Modifier.padding(13.dp), color = TintaFraca, fontSize = 13.sp)
}
