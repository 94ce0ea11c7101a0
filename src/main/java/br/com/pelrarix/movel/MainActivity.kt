package br.com.pelrarix.movel

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

class MainActivity : ComponentActivity() {
    override fun onCreate(estado: Bundle?) {
        super.onCreate(estado)
        // Content draws behind the system bars, so Janela itself must handle insets.
        enableEdgeToEdge()
        setContent { Janela() }
    }
}
