package com.app.features.view.composables.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.app.features.view.composables.navigation.MainNavGraph
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

@MainNavGraph
@Destination
@Composable
fun WorkbookScreen(navigator: DestinationsNavigator) {
    Text("Workbook")
}
