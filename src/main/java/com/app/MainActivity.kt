/*
 * Starts the app's single activity and builds the shell that every screen runs inside. onCreate
 * prepares preferences, records the launch and picks the first screen before setting Compose
 * content. MainScaffold shares its drawer state and coroutine scope with NavDrawerManager, and
 * draws the top bar from whatever TopBarManager holds. Screens therefore change the bar and open
 * the drawer through those singletons rather than through parameters. Drawer items and screens all
 * navigate through the one NavController owned by this scaffold.
 */
package com.app

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.navigation.compose.rememberNavController

import com.app.features.util.ApptentiveManager
import com.app.features.util.AppPreferences
import com.app.features.util.NavDrawerManager
import com.app.features.util.TopBarManager
import com.app.features.view.composables.NavGraphs
import com.app.features.view.composables.destinations.BillingPageDestination
import com.app.features.view.composables.destinations.DashboardDestination
import com.app.features.view.composables.destinations.WorkbookScreenDestination
import com.ramcosta.composedestinations.DestinationsNavHost
import com.ramcosta.composedestinations.spec.Route

import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before anything reads AppPreferences, including the first-visit check below,
        // because its getters use a lateinit field.
        AppPreferences.init(this)
        ApptentiveManager.setApptentive()
        // Reached on every onCreate, which includes a recreation after a configuration change.
        ApptentiveManager.increaseOpenedTimes()
        // A first visit opens on the paywall, later ones on the dashboard.
        val startRoute = if (AppPreferences.isFirstTimeInMain()) BillingPageDestination else DashboardDestination
        setContent {
            MaterialTheme(colorScheme = darkColorScheme()) {
                MainScaffold(startRoute)
            }
        }
    }
}

@Composable
fun MainScaffold(startRoute: Route) {
    val navController = rememberNavController()
    // rememberDrawerState returns the same state across recompositions, and reassigning the
    // singleton each time keeps toggleDrawer pointed at the drawer actually shown.
    NavDrawerManager.drawerState = rememberDrawerState(DrawerValue.Closed)
    // toggleDrawer launches the drawer animation in this scope, so it needs MainScaffold to have
    // composed first; the scope is cancelled when this composition leaves.
    NavDrawerManager.scope = rememberCoroutineScope()
    // Reading the state's value here subscribes the scaffold, so a new TopBar set by a screen
    // redraws the bar.
    val topBar = TopBarManager.topBar.value
    val resources = LocalContext.current.resources

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(topBar.title) },
                navigationIcon = {
                    if (topBar.icon != 0) {
                        // An icon id of 0 hides this button entirely.
                        IconButton(onClick = topBar.onIconClick) {
                            // The icon's resource name, e.g. "ic_back", describes it.
                            Icon(painterResource(topBar.icon), resources.getResourceEntryName(topBar.icon))
                        }
                    }
                },
                actions = {
                    if (topBar.actionText1.isNotEmpty()) {
                        TextButton(onClick = topBar.onAction1) { Text(topBar.actionText1) }
                    }
                }
            )
        }
    ) { padding ->
        // The drawer opens below the top bar, so its menu icon can close it again.
        ModalNavigationDrawer(
            drawerState = NavDrawerManager.drawerState,
            modifier = Modifier.padding(padding),
            drawerContent = {
                ModalDrawerSheet {
                    // The drawer is open whenever an item can be tapped, so toggling closes it
                    // while the chosen screen is pushed onto the back stack.
                    NavigationDrawerItem(label = { Text("Workbook") }, selected = false, onClick = {
                        NavDrawerManager.toggleDrawer()
                        navController.navigate(WorkbookScreenDestination.route)
                    })
                    NavigationDrawerItem(label = { Text("Go Premium") }, selected = false, onClick = {
                        NavDrawerManager.toggleDrawer()
                        navController.navigate(BillingPageDestination.route)
                    })
                }
            }
        ) {
            // startRoute replaces the graph's own start screen, the Dashboard, only when the
            // first-visit flag is still set.
            DestinationsNavHost(navGraph = NavGraphs.main, startRoute = startRoute, navController = navController)
        }
    }
}
