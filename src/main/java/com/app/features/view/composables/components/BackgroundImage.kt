/*
 * Draws a full-size decorative background behind a screen's content.
 */
package com.app.features.view.composables.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource

import com.app.R

@Composable
fun BackgroundImage() {
    // Crop fills the whole area, keeping the aspect ratio and trimming overflow; a null
    // description keeps screen readers from announcing it.
    Image(
        painterResource(R.drawable.background),
        contentDescription = null,
        contentScale = ContentScale.Crop,
        modifier = Modifier.fillMaxSize()
    )
}
