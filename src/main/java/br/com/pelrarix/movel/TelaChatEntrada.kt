/*
 * Draws the chat input bar: an attach button, a text field that grows, and one round button that
 * either sends or stops. The caller owns the text state. The field writes each edit into it, and
 * the send action reads it, trims it, passes it to aoEnviar and then clears it. While respondendo
 * is true, the same button calls aoParar instead and shows a stop icon.
 */
package br.com.pelrarix.movel

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
internal fun TelaChatEntrada(
    texto: MutableState<String>,
    respondendo: Boolean,
    aoEnviar: (String) -> Unit,
    aoParar: () -> Unit,
    aoAnexar: () -> Unit
) {
  Column {
    HorizontalDivider(color = Color(0xFF2A2130))
    // The row is padded for the navigation bar and the keyboard, so the field stays above the
    // keyboard when it opens. Bottom alignment keeps both buttons level with the field's last line
    // as the field grows.
    Row(
        Modifier.fillMaxWidth().padding(10.dp).navigationBarsPadding().imePadding(),
        verticalAlignment = Alignment.Bottom
    ) {
      IconButton(onClick = aoAnexar, modifier = Modifier.size(46.dp)) {
        TelaChatIcone("Anexo", TintaTerciaria, 23.dp)
      }
      // The field takes all width left over by the two buttons through weight. It grows up to five
      // lines or 140 dp, whichever is reached first, before its content scrolls.
      OutlinedTextField(
          value = texto.value,
          onValueChange = { texto.value = it },
          modifier = Modifier.weight(1f).heightIn(max = 140.dp),
          placeholder = { Text("Fale com o Chef Zy...", color = TintaTerciaria) },
          maxLines = 5,
          shape = RoundedCornerShape(22.dp),
          colors = OutlinedTextFieldDefaults.colors(
              focusedContainerColor = Cartao,
              unfocusedContainerColor = Cartao,
              focusedBorderColor = Rosa,
              unfocusedBorderColor = Color(0xFF3A2F40)
          )
      )
      Spacer(Modifier.width(8.dp))
      // The button stays enabled for the whole reply, so a running reply can always be stopped.
      // Otherwise it is enabled only when the text has a non-blank character, so a text of only
      // spaces leaves it disabled.
      val ativo = respondendo || texto.value.isNotBlank()
      FilledIconButton(
          // Durante a resposta o botão interrompe; caso contrário envia o texto aparado e limpa o campo
          onClick = {
            if (respondendo) aoParar()
            else if (texto.value.isNotBlank()) {
              aoEnviar(texto.value.trim())
              texto.value = ""
            }
          },
          enabled = ativo,
          modifier = Modifier.size(48.dp),
          colors = IconButtonDefaults.filledIconButtonColors(containerColor = Rosa)
      ) {
        // The icon follows respondendo, so it always matches the callback the click will run.
        TelaChatIcone(if (respondendo) "Parar" else "Enviar")
      }
    }
  }
}

/** Os ícones da barra de entrada: anexo, parar e enviar. O nome é também a descrição. */
@Composable
private fun TelaChatIcone(nome: String, cor: Color = Color.White, tamanho: Dp = 24.dp) {
  // Any name other than Anexo or Parar falls back to the send icon, so Enviar needs no branch of
  // its own.
  val icone = when (nome) {
    "Anexo" -> Icons.Filled.AttachFile
    "Parar" -> Icons.Filled.Stop
    else -> Icons.AutoMirrored.Filled.Send
  }
  Icon(icone, contentDescription = nome, tint = cor, modifier = Modifier.size(tamanho))
}
