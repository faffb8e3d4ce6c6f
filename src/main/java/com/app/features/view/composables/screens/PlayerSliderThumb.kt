/*
 * Draws a white slider thumb for a player slider, pushed down by a hairline of top padding.
 */
package com.app.features.view.composables.screens

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.SliderState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpSize

import com.app.ui.theme.Dimensions
import com.app.ui.theme.LocalDim

@Composable
fun PlayerSliderThumb(sliderState: SliderState) {
    // Width and height both come from dimens_17, so the thumb is as wide as it is tall, and the
    // remembered interaction source outlives recomposition.
    SliderDefaults.Thumb(
        interactionSource = remember { MutableInteractionSource() },
        modifier = Modifier.padding(top = Dimensions.HAIRLINE),
        colors = SliderDefaults.colors(thumbColor = Color.White),
        thumbSize = DpSize(LocalDim.current.dimens_17, LocalDim.current.dimens_17)
    )
}
