/*
 * Shows the redeem-gift-code label as centred white text at the theme's size-16 font, and works
 * only where a RowScope receiver is in scope, such as a Row's content.
 */
package com.app.features.view.composables.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign

import com.app.R

import com.app.ui.theme.LocalDim

@Composable
fun RowScope.RedeemGiftCodeText() {
    Text(
        text = stringResource(id = R.string.redeem_gift_code),
        color = Color.White,
        fontSize = LocalDim.current.font_size_16,
        textAlign = TextAlign.Center
    )
}
