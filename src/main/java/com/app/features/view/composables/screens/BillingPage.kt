/*
 * Shows the purchase screen. It loads store prices through BillingViewModel, copies each price
 * stream into local Compose state, and draws three plan cards (monthly, yearly, lifetime) whose
 * taps call setSubscription and then makePurchase. One LaunchedEffect registers every observer and
 * only then calls initBilling, so the listeners are attached before billing starts. A successful
 * purchase updates AppPreferences and dispatches a system back action. BackHandler routes that
 * action to playIntro or skipIntro. playIntro plays session 1 from SessionsViewModel, while
 * skipIntro returns to the dashboard, and both clear the first-time flag stored in AppPreferences.
 */
package com.app.features.view.composables.screens

import android.app.Activity
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.app.R
import com.app.core.extension.clickableNoRipple
import com.app.core.extension.clickableSingle
import com.app.core.extension.findActivity
import com.app.core.extension.observe
import com.app.core.extension.onBackPressed
import com.app.core.extension.scaledHeight
import com.app.features.util.AnalyticsManager
import com.app.features.util.AppPreferences
import com.app.features.util.TopBarManager
import com.app.features.util.launchWithChromeTabs
import com.app.features.view.composables.components.AutoSizePriceText
import com.app.features.view.composables.components.BackgroundImage
import com.app.features.view.composables.destinations.DashboardDestination
import com.app.features.view.composables.destinations.PlayerDestination
import com.app.features.view.composables.destinations.RedeemGiftScreenDestination
import com.app.features.view.composables.navigation.MainNavGraph
import com.app.features.viewModel.BillingViewModel
import com.app.features.viewModel.PlayerViewModel
import com.app.features.viewModel.SessionsViewModel
import com.app.ui.theme.LocalDim
import com.app.ui.theme.Primary30
import com.app.ui.theme.Primary85
import com.app.ui.theme.Yellow
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

/**
 * This is a navigation destination. Its navigator drives the non-first-time top bar's back action,
 * the gift button and the routing done by playIntro and skipIntro.
 */
@MainNavGraph
@Destination
@Composable
fun BillingPage(navigator: DestinationsNavigator) {
    val ctx = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val onBackPressedDispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    // All three view models use the Activity found from the context as their ViewModelStoreOwner
    // rather than this nav entry. This screen therefore shares their instances, and any data
    // already loaded, with other screens that resolve them from the same Activity.
    val sessionsViewModel: SessionsViewModel =
        viewModel(viewModelStoreOwner = LocalContext.current.findActivity() as ViewModelStoreOwner)
    val billingViewModel: BillingViewModel =
        viewModel(viewModelStoreOwner = LocalContext.current.findActivity() as ViewModelStoreOwner)
    val playerViewModel: PlayerViewModel =
        viewModel(viewModelStoreOwner = LocalContext.current.findActivity() as ViewModelStoreOwner)

    // Each price field starts as an empty string and is filled only by its observer below. Until a
    // value arrives, the cards format that empty string into their string resources.
    val tripleMonthlyPrice = remember { mutableStateOf("") }
    val doubleMonthlyPrice = remember { mutableStateOf("") }

    val tripleYearlyPrice = remember { mutableStateOf("") }
    val doubleYearlyPrice = remember { mutableStateOf("") }

    val bottomPaymentText = remember { mutableStateOf("") }

    val tripleYearlyPerMonthPrice = remember { mutableStateOf("") }
    val doubleYearlyPerMonthPrice = remember { mutableStateOf("") }

    val tripleLifetimePrice = remember { mutableStateOf("") }

    val freeTrialYearlyPrice = remember { mutableStateOf("") }
    val bottomPayment = remember { mutableStateOf("") }
    val freeTrialMonthlyPrice = remember { mutableStateOf("") }
    val tripleYearlySavePercent = remember { mutableStateOf("") }
    val doubleYearlySavePercent = remember { mutableStateOf("") }

    // These flags start false and are set true by the freeTrialYearly and freeTrialMonthly
    // observers. Nothing in this screen sets them back to false, so once a trial line shows it
    // stays visible for this entry.
    val freeTrialYearlyVisible = remember { mutableStateOf(false) }
    val freeTrialMonthlyVisible = remember { mutableStateOf(false) }

    val loadingState = remember { mutableStateOf(true) }
    // Only the purchase-success observer sets this. BackHandler reads it, so a user who has just
    // bought is sent to skipIntro even on their first visit.
    var manuallyPurchased by remember { mutableStateOf(false) }

    var pagerState by remember { mutableIntStateOf(0) }

    // The strings are resolved once per entry through remember and kept in a fixed order. Empty
    // entries are dropped when the rows are drawn.
    val paymentTexts = remember {
        listOf(
            ctx.getString(R.string.payment_text_1),
            ctx.getString(R.string.payment_text_2),
            ctx.getString(R.string.payment_text_3),
            ctx.getString(R.string.payment_text_4),
            ctx.getString(R.string.payment_text_5),
        )
    }

    // Handles the system back action, including the one dispatched after a purchase. Example:
    // first visit with no purchase goes to playIntro. First visit after a purchase goes to
    // skipIntro, which navigates to the dashboard. Any later visit goes to skipIntro, which pops
    // back to the dashboard.
    BackHandler {
        if (!manuallyPurchased && AppPreferences.isFirstTimeInMain()) {
            playIntro(navigator, sessionsViewModel, playerViewModel, lifecycleOwner)
        } else {
            skipIntro(navigator)
        }
    }
    // The first-time flag is read straight from AppPreferences at composition time, not from
    // remembered state. First-time users get a continue action that starts the intro. Everyone
    // else gets the back icon, which calls navigator.onBackPressed.
    if(AppPreferences.isFirstTimeInMain()) {
        TopBarManager.SetupTopBar(
            ctx.getString(R.string.app_name),
            0,
            {},
            onAction1 = { playIntro(navigator, sessionsViewModel, playerViewModel, lifecycleOwner) },
            actionText1 = ctx.getString(R.string.continuee),
        )
    } else {
        TopBarManager.SetupTopBar(
            ctx.getString(R.string.app_name),
            R.drawable.ic_back,
            { navigator.onBackPressed() }
        )
    }
    // Because the key is Unit, the page-open event is sent once each time this destination enters
    // composition, not on every recomposition.
    LaunchedEffect(Unit) {
        AnalyticsManager.trackOpenPage("Buy Page")
    }

    // This effect is also keyed on Unit, so every observer below is registered once per entry.
    // initBilling and the sessions fetch come last, after all listeners are in place.
    LaunchedEffect(Unit) {

        // Null or empty values return early in this and the other price observers. As a result, a
        // cleared value never blanks a price that is already shown.
        observe(lifecycleOwner, billingViewModel.monthlyPrice) { v ->
            if (v.isNullOrEmpty()) return@observe
            tripleMonthlyPrice.value = v
            doubleMonthlyPrice.value =
                v.replace(".00", "")
                    .replace(",00", "")
        }

        observe(lifecycleOwner, billingViewModel.yearlyPrice) { v ->
            if (v.isNullOrEmpty()) return@observe
            tripleYearlyPrice.value = v
            doubleYearlyPrice.value =
                v.replace(".00", "")
                    .replace(",00", "")
        }
        // yearlyPrice has two observers. This second one stores the value as the discount yearly
        // price, clears the stored lifetime discount price, and builds the footer line from the
        // bottom_payment_text resource.
        observe(lifecycleOwner, billingViewModel.yearlyPrice) { v ->
            if (v.isNullOrEmpty()) return@observe
            AppPreferences.setDiscountYearlyPrice(v)
            AppPreferences.setDiscountLifetimePrice("")

            bottomPaymentText.value =
                ctx.getString(R.string.bottom_payment_text, v)
        }

        // freeTrialYearly is also observed twice. This one saves the value to AppPreferences, and
        // the observer further down fills and reveals the yearly card's trial line.
        observe(lifecycleOwner, billingViewModel.freeTrialYearly) { v ->
            if (v.isNullOrEmpty()) return@observe
            AppPreferences.setFreeTrialYearly(v)
            bottomPayment.value =
                ctx.getString(R.string.bottom_payment_text, v)
        }


        observe(lifecycleOwner, billingViewModel.yearlyPerMonthPrice) { v ->
            if (v.isNullOrEmpty()) return@observe
            // This value feeds the yearly card's per-month line through the per_month_triple
            // resource.
            tripleYearlyPerMonthPrice.value = v
            doubleYearlyPerMonthPrice.value =
                v.replace(".00", "")
                    .replace(",00", "")
        }

        // The lifetime card has no trial or savings line, so only its price text depends on this
        // value.
        observe(lifecycleOwner, billingViewModel.foreverPrice) { v ->
            if (v.isNullOrEmpty()) return@observe
            tripleLifetimePrice.value = v
        }

        observe(lifecycleOwner, billingViewModel.freeTrialYearly) { v ->
            if (v.isNullOrEmpty()) return@observe
            // The text is stored before the visibility flag is raised, so the trial line is
            // populated when it first appears.
            freeTrialYearlyPrice.value = v
            freeTrialYearlyVisible.value = true
        }

        observe(lifecycleOwner, billingViewModel.freeTrialMonthly) { v ->
            if (v.isNullOrEmpty()) return@observe
            freeTrialMonthlyPrice.value = v
            freeTrialMonthlyVisible.value = true

        }

        observe(lifecycleOwner, billingViewModel.yearlySavePercent) { v ->
            if (v.isNullOrEmpty()) return@observe
            // The raw value is shown unchanged in yellow on the yearly card. That line stays blank
            // until this observer fires with a non-empty value.
            tripleYearlySavePercent.value = v
            doubleYearlySavePercent.value = "-$v OFF"
        }

        // A true value is copied into loadingState. A false value only shows a short error toast
        // and leaves loadingState unchanged.
        observe(lifecycleOwner, billingViewModel.billingLoaded) { b ->
            if (b) {
                loadingState.value = b
            } else {
                Toast.makeText(ctx, "Billing Load Error", Toast.LENGTH_SHORT).show()
            }
        }

        // Only a true value does anything. After the toast, the subscription reminder flag is
        // reset and the library first-time flag is set. manuallyPurchased is raised before the
        // back dispatch so that BackHandler takes its skipIntro branch.
        observe(lifecycleOwner, billingViewModel.purchaseSuccess) { b ->
            if (b) {
                Toast.makeText(ctx, "Purchase Succeeded", Toast.LENGTH_SHORT).show()
                AppPreferences.setIsSubscriptionReminderShowed(false)
                AppPreferences.setIsFirstTimeInLibrary(true)
                manuallyPurchased = true

                // The back handler leaves the page now that the purchase is done
                onBackPressedDispatcher?.onBackPressed()
            }
        }


        // Every emitted error shows a toast, with the emitted value appended to the text.
        observe(lifecycleOwner, billingViewModel.billingError) {
            Toast.makeText(ctx, "Purchase Status Error: $it", Toast.LENGTH_SHORT).show()
        }

        // Billing starts with the Activity found from the context, after every observer above has
        // been attached.
        billingViewModel.initBilling(ctx.findActivity())
        // Sessions are fetched only when none are loaded yet. This gives playIntro, which waits on
        // sessionsList, a list to act on when the user leaves this page.
        if (sessionsViewModel.sessionsList.value == null) sessionsViewModel.getAllSessions()
    }

    BackgroundImage()
    // From top to bottom the layout holds: the title, the feature bullets, the plan-card row
    // (which takes the remaining height), an optional gift button, and then the legal links and
    // footer text.
    Column(Modifier.fillMaxSize()) {
        Spacer(modifier = Modifier.scaledHeight(25.dp))
        Text(
            text = stringResource(R.string.unlock_app, ctx.getString(R.string.app_name)),
            color = Color.White,
            fontSize = LocalDim.current.font_size_18,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 32.dp)
        )
        Spacer(modifier = Modifier.scaledHeight(35.dp))

        // The bullet block has a fixed scaled height, and SpaceBetween spreads the rows that
        // remain across it. Fewer non-empty strings therefore means wider gaps rather than a
        // shorter block.
        Column(
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .scaledHeight(209.dp)
                .padding(horizontal = 50.dp)
        ) {

            paymentTexts.forEach {
                // Empty strings are skipped. Example: if two of the five payment_text resources
                // are empty, three checkmark rows are drawn.
                if (it.isNotEmpty()) {
                    Row(
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.Center
                    ) {
                        Image(
                            painterResource(id = R.drawable.ic_check_yellow),
                            contentDescription = stringResource(id = R.string.billing_checkmark),
                            alignment = Alignment.Center,
                            contentScale = ContentScale.Crop,
                            modifier = Modifier
                                .width(LocalDim.current.dimens_14)
                                .padding(top = 3.dp)
                        )
                        Spacer(modifier = Modifier.width(6.dp))
                        Text(
                            text = it,
                            textAlign = TextAlign.Center,
                            lineHeight = 20.sp,
                            fontSize = LocalDim.current.font_size_16,
                            color = Color.White,
                            modifier = Modifier
                                .wrapContentWidth()
                        )
                    }
                }
            }

        }


        Spacer(modifier = Modifier.scaledHeight(8.dp))
        // weight(1f) gives this row all the height left over after the fixed-size blocks above and
        // below it. SpaceEvenly then spaces the three cards horizontally across that row.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceEvenly,
            modifier = Modifier
                .fillMaxSize()
                .weight(1f)
        ) {
            // Monthly card. It has the same scaled size as the lifetime card (126 by 93) and is
            // smaller than the yearly card in the middle (186 by 133).
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.SpaceEvenly,
                modifier = Modifier
                    .scaledHeight(
                        126.dp
                    )
                    .width(
                        93.dp
                    )
                    .background(
                        Primary30,
                        RoundedCornerShape(
                            8.dp
                        )
                    )
                    .border(
                        width = LocalDim.current.dimens_2,
                        shape = RoundedCornerShape(
                            8.dp
                        ),
                        color = Color.White,
                    )
                    .padding(
                        LocalDim.current.dimens_4,
                        LocalDim.current.dimens_4
                    )
                    .clickableSingle {
                        // On every tap the subscription flag is set before makePurchase is called.
                        // The lifetime card passes false here instead of true.
                        billingViewModel.setSubscription(true)
                        billingViewModel.makePurchase(ctx as Activity, "monthly04")
                    }
            ) {
                // The trial text is shown only after a non-empty freeTrialMonthly value has
                // arrived. Before that, only the price and billing lines take up space.
                if (freeTrialMonthlyVisible.value) {
                    Text(
                        text = freeTrialMonthlyPrice.value,
                        fontSize = LocalDim.current.font_size_14,
                        color = Color.White,
                        textAlign = TextAlign.Center,
                        lineHeight = LocalDim.current.font_size_15,
                        modifier = Modifier
                            .padding(
                                start = LocalDim.current.dimens_4,
                                end = LocalDim.current.dimens_4,
                                top = LocalDim.current.dimens_4
                            ),

                        )
                    Spacer(modifier = Modifier.height(4.dp))
                }

                // The monthly price is formatted into the monthly_value_triple resource and drawn
                // by AutoSizePriceText with the given style.
                AutoSizePriceText(
                    stringResource(id = R.string.monthly_value_triple, tripleMonthlyPrice.value),
                    TextStyle(
                        color = Color.White,
                        fontSize = LocalDim.current.font_size_14,
                        textAlign = TextAlign.Center,
                        lineHeight = LocalDim.current.font_size_15,
                    ),
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = stringResource(id = R.string.billed_monthly_new_line),
                    fontSize = LocalDim.current.font_size_12,
                    color = Color.White,
                    textAlign = TextAlign.Center,
                    lineHeight = LocalDim.current.font_size_15,
                )

            }
            // Yearly card. It is the largest of the three and the only one with savings and
            // per-month lines besides the price.
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.SpaceEvenly,
                modifier = Modifier
                    .scaledHeight(186.dp)
                    .width(133.dp)
                    .background(
                        Primary85,
                        RoundedCornerShape(
                            8.dp
                        )
                    )
                    .border(
                        width = LocalDim.current.dimens_2,
                        shape = RoundedCornerShape(
                            8.dp
                        ),
                        color = Color.White
                    )
                    .padding(
                        LocalDim.current.dimens_16,
                        LocalDim.current.dimens_12
                    )
                    .clickableSingle {
                        billingViewModel.setSubscription(true)
                        // This tap passes the same subscription flag as the monthly card but a
                        // different string to makePurchase.
                        billingViewModel.makePurchase(ctx as Activity, "yearly03")
                    }
            ) {

                // This is the same one-way visibility rule as on the monthly card, driven by the
                // freeTrialYearly observer.
                if (freeTrialYearlyVisible.value) {
                    Text(
                        text = freeTrialYearlyPrice.value,
                        fontSize = LocalDim.current.font_size_14,
                        color = Color.White,
                        textAlign = TextAlign.Center,
                        lineHeight = LocalDim.current.font_size_15,
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                }

                Text(
                    text = tripleYearlySavePercent.value,
                    fontSize = LocalDim.current.font_size_18,
                    color = Yellow,
                    textAlign = TextAlign.Center,
                )

                Spacer(modifier = Modifier.height(4.dp))

                // The yearly price fills the yearly_value_triple resource and comes from the first
                // yearlyPrice observer.
                AutoSizePriceText(
                    stringResource(
                        id = R.string.yearly_value_triple,
                        tripleYearlyPrice.value
                    ),
                    TextStyle(
                        color = Color.White,
                        fontSize = LocalDim.current.font_size_14,
                        textAlign = TextAlign.Center,
                        lineHeight = LocalDim.current.font_size_15,
                    ),
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = stringResource(id = R.string.per_month_triple, tripleYearlyPerMonthPrice.value),
                    fontSize = LocalDim.current.font_size_12,
                    color = Color.White,
                    textAlign = TextAlign.Center,
                    lineHeight = LocalDim.current.font_size_15,
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = stringResource(id = R.string.billed_yearly),
                    fontSize = LocalDim.current.font_size_12,
                    color = Color.White,
                    textAlign = TextAlign.Center,
                )
            }

            // Lifetime card. Its corner radius and padding come from LocalDim rather than a
            // literal value.
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.SpaceEvenly,
                modifier = Modifier
                    .scaledHeight(
                        126.dp
                    )
                    .width(93.dp)
                    .background(
                        Primary30,
                        RoundedCornerShape(
                            LocalDim.current.dimens_8
                        )
                    )
                    .border(
                        width = LocalDim.current.dimens_2,
                        shape = RoundedCornerShape(
                            LocalDim.current.dimens_8
                        ),
                        color = Color.White,
                    )
                    .padding(
                        LocalDim.current.dimens_4,
                        LocalDim.current.dimens_4
                    )
                    .clickableSingle {
                        // Only this card sets the subscription flag to false before starting the
                        // purchase.
                        billingViewModel.setSubscription(false)
                        billingViewModel.makePurchase(ctx as Activity, "forever")
                    }
            ) {
                AutoSizePriceText(
                    stringResource(id = R.string.lifetime_triple, tripleLifetimePrice.value),
                    TextStyle(
                        color = Color.White,
                        fontSize = LocalDim.current.font_size_14,
                        textAlign = TextAlign.Center,
                        lineHeight = LocalDim.current.font_size_15,
                    ),
                )
                Text(
                    text = stringResource(id = R.string.billed_once),
                    fontSize = LocalDim.current.font_size_12,
                    color = Color.White,
                    textAlign = TextAlign.Center,
                    lineHeight = LocalDim.current.font_size_15,
                )
            }
        }
        Spacer(modifier = Modifier.scaledHeight(8.dp))
        // The gift button is drawn only for logged-in users, checked in AppPreferences at
        // composition time. The spacer below it is skipped along with the button.
        if(AppPreferences.isUserLogged()) {
            // With onlyIfResumed, a tap is ignored while this back-stack entry is not resumed, for
            // example during a screen transition.
            Button(
                onClick = { navigator.navigate(RedeemGiftScreenDestination, onlyIfResumed = true) },
                colors = ButtonDefaults.buttonColors(
                    containerColor = Primary30
                ),
                border = BorderStroke(
                    LocalDim.current.dimens_2,
                    color = Color.White
                ),
                shape = RoundedCornerShape(
                    LocalDim.current.dimens_8
                ),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(LocalDim.current.dimens_40)
                    .padding(horizontal = LocalDim.current.dimens_16)

            ) {
               Text(
                   text = "Redeem gift card",
                   color = Color.White,
                   fontSize = LocalDim.current.font_size_16,
                   fontWeight = FontWeight.Bold,
               )
            }
            Spacer(modifier = Modifier.scaledHeight(14.dp))
        }

        Column(
            verticalArrangement = Arrangement.SpaceEvenly,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .fillMaxWidth()
        ) {
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {

                Text(
                    text = stringResource(id = R.string.terms_conditions),
                    fontSize = LocalDim.current.font_size_16,
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .padding(end = LocalDim.current.dimens_16)
                        .clickableNoRipple {
                            // Both legal links read their URL from a string resource and open it
                            // with launchWithChromeTabs, using this screen's context.
                            launchWithChromeTabs(
                                ctx.getString(R.string.WEB_TERMS_AND_CONDITION),
                                ctx,
                            )
                        }
                )
                Text(
                    text = stringResource(id = R.string.NAVIGATION_PRIVACY_POLICY),
                    fontSize = LocalDim.current.font_size_16,
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .padding(start = LocalDim.current.dimens_16)
                        .clickableNoRipple {
                            launchWithChromeTabs(
                                ctx.getString(R.string.WEB_PRIVACY_POLICY),
                                ctx,
                            )
                        }
                )
            }
            Spacer(modifier = Modifier.scaledHeight(8.dp))

            Text(
                text = stringResource(id = R.string.recurring_billing),
                fontSize = LocalDim.current.font_size_12,
                color = Color.White,
                textAlign = TextAlign.Center,
            )
            Spacer(modifier = Modifier.scaledHeight(4.dp))
            // This footer line is built by the second yearlyPrice observer and stays blank until
            // that value arrives.
            Text(
                text = bottomPaymentText.value,
                fontSize = LocalDim.current.font_size_12,
                color = Color.White,
                textAlign = TextAlign.Center,
            )
        }
        Spacer(modifier = Modifier.scaledHeight(16.dp))
    }
}

// Plays the intro session (id 1) as soon as the sessions list is available.
fun playIntro(
    navigator: DestinationsNavigator,
    sessionsViewModel: SessionsViewModel,
    playerViewModel: PlayerViewModel,
    lifecycleOwner: LifecycleOwner,
) {
    // LiveData delivers the current list at once if one is already loaded. Only that first list is
    // acted on: this owner's observers of the list are removed, so a later change, or an earlier
    // call's observer, does not start the intro again.
    sessionsViewModel.sessionsList.observe(lifecycleOwner) { sessions ->
        sessionsViewModel.sessionsList.removeObservers(lifecycleOwner)
        // If no session has that id, nothing is played or navigated to, but the first-time flag is
        // still cleared below.
        val introSession = sessions.find { it.id == 1 }
        if (introSession != null) {
            // The one-item playlist is stored in the Activity-scoped PlayerViewModel before
            // navigation starts.
            playerViewModel.setPlaylistToPlay(listOf(introSession))
            // fromIntro is passed as true on this path only. Because of onlyIfResumed, the
            // navigation is dropped when the entry is not resumed, while the flag below is still
            // cleared.
            navigator.navigate(PlayerDestination(fromIntro = true), onlyIfResumed = true)
        }
        // This runs whether or not an intro session was found, so the next back press on this page
        // takes skipIntro's non-first-time branch.
        AppPreferences.setFirstTimeInMain(false)
    }
}

/**
 * Returns to the dashboard in one of two ways, chosen by the first-time flag, and then clears that
 * flag.
 */
fun skipIntro(navigator: DestinationsNavigator) {
    if(AppPreferences.isFirstTimeInMain()) {
        // On a first visit the dashboard is navigated to with launchSingleTop, so a dashboard
        // entry already at the top of the stack is reused instead of duplicated.
        navigator.navigate(DashboardDestination) {
            launchSingleTop = true
        }
    } else {
        // On later visits the back stack is popped down to the dashboard entry. Passing false as
        // the inclusive argument keeps the dashboard itself on the stack.
        navigator.popBackStack(DashboardDestination,  false)
    }
    // The flag is cleared after either branch, so every later call uses the popBackStack path.
    AppPreferences.setFirstTimeInMain(false)

}
