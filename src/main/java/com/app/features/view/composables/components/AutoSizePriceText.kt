package com.app.features.view.composables.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.TextStyle

/**
 * One line of text whose font shrinks by a tenth at a time until the text fits its width.
 */
@Composable
fun AutoSizePriceText(text: String, style: TextStyle) {
    var textStyle by remember(text, style) { mutableStateOf(style) }
    Text(
        text = text,
        style = textStyle,
        maxLines = 1,
        softWrap = false,
        onTextLayout = {
            if (it.didOverflowWidth) textStyle = textStyle.copy(fontSize = textStyle.fontSize * 0.9f)
        }
    )
}
