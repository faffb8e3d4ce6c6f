/*
 * Lets the user type a gift code and opens the store's redeem page with it in a Custom Tab. Blank
 * input stops at a toast. Otherwise the code is trimmed and URL-encoded into the page address.
 */
package com.app.features.view.composables.screens

import android.net.Uri

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource

import com.app.R
import com.app.core.extension.makeToast
import com.app.features.util.TopBarManager
import com.app.features.util.launchWithChromeTabs
import com.app.features.view.composables.navigation.MainNavGraph
import com.app.ui.theme.LocalDim
import com.app.ui.theme.Primary30
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

/**
 * Hands a gift code to the store's redeem page.
 */
@MainNavGraph
@Destination
@Composable
fun RedeemGiftScreen(navigator: DestinationsNavigator) {
    val ctx = LocalContext.current
    // Kept with remember only, so the typed code is lost when the screen leaves composition or the
    // activity is recreated.
    var code by remember { mutableStateOf("") }

    // The back icon only pops this screen.
    TopBarManager.SetupTopBar(stringResource(R.string.redeem_gift_code), R.drawable.ic_back, { navigator.popBackStack() })

    Column(
        verticalArrangement = Arrangement.spacedBy(LocalDim.current.dimens_16),
        modifier = Modifier.padding(LocalDim.current.dimens_16)
    ) {
        OutlinedTextField(
            value = code,
            onValueChange = { code = it },
            label = { Text("Gift code") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        Button(
            onClick = {
                if (code.isBlank()) {
                    // isBlank also catches input made only of spaces, which trimming would turn
                    // into an empty code.
                    ctx.makeToast("Please enter a gift code")
                } else {
                    // Trimming first keeps stray edge spaces out, and Uri.encode escapes the rest;
                    // for example, "AB CD" becomes "AB%20CD".
                    launchWithChromeTabs("https://play.google.com/redeem?code=" + Uri.encode(code.trim()), ctx)
                }
            },
            colors = ButtonDefaults.buttonColors(containerColor = Primary30),
            modifier = Modifier.fillMaxWidth()
        ) {
            RedeemGiftCodeText()
        }
    }
}
