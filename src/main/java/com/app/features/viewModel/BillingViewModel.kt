/*
 * Loads store prices and runs purchases, exposing the results as LiveData. initBilling connects,
 * then queries the two subscriptions and the one-time product in sequence. Only when all three
 * arrive does publish fill the price fields and set billingLoaded to true; any failure along the
 * way sets it to false. makePurchase starts the store flow for a product that is already loaded.
 * The client listener reports a completed purchase or an error.
 */
package com.app.features.viewModel

import android.app.Activity

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.android.billingclient.api.*
import com.android.billingclient.api.BillingClient.BillingResponseCode.OK
import com.android.billingclient.api.BillingClient.ProductType

import java.text.NumberFormat
import java.util.Currency

/** Store callbacks may come on any thread, so values are posted. */
class BillingViewModel : ViewModel() {
    val monthlyPrice = MutableLiveData<String>()
    val yearlyPrice = MutableLiveData<String>()
    val yearlyPerMonthPrice = MutableLiveData<String>()
    val foreverPrice = MutableLiveData<String>()
    val freeTrialYearly = MutableLiveData<String>()
    val freeTrialMonthly = MutableLiveData<String>()
    val yearlySavePercent = MutableLiveData<String>()
    val billingError = MutableLiveData<String>()
    val billingLoaded = MutableLiveData<Boolean>()
    val purchaseSuccess = MutableLiveData<Boolean>()

    /**
     * Created in initBilling, which must run before makePurchase.
     */
    private lateinit var client: BillingClient
    private val details = mutableMapOf<String, ProductDetails>()
    /**
     * Must be false for the one-time product; when true, the first subscription offer's token is
     * attached.
     */
    private var subscription = true

    fun initBilling(activity: Activity) {
        // Once prices are loaded, this does nothing; after a failed load, a later call builds a
        // new client and tries again.
        if (billingLoaded.value == true) return
        // Any purchased item posts success. Otherwise a non-OK result posts its debug message, or
        // the numeric code as text when the message is empty. An OK result with nothing purchased
        // posts nothing.
        client = BillingClient.newBuilder(activity.applicationContext).setListener { r, purchases ->
            if (purchases.orEmpty().any { it.purchaseState == Purchase.PurchaseState.PURCHASED }) purchaseSuccess.postValue(true)
            else if (r.responseCode != OK) billingError.postValue(r.debugMessage.ifEmpty { "${r.responseCode}" })
        }.enablePendingPurchases().build()
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(r: BillingResult) {
                // Subscriptions are queried first and the one-time product only after they
                // succeed, so publish runs with all three products in details.
                if (r.responseCode != OK) billingLoaded.postValue(false)
                else query(ProductType.SUBS, "monthly04", "yearly03") { query(ProductType.INAPP, "forever") { publish() } }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    fun setSubscription(isSubscription: Boolean) {
        subscription = isSubscription
    }

    fun makePurchase(activity: Activity, productId: String) {
        // Unknown ids, and any call made before the prices load, return without starting a flow.
        val product = details[productId] ?: return
        val params = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product)
        if (subscription) params.setOfferToken(product.subscriptionOfferDetails!![0].offerToken)
        client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(params.build())).build())
    }

    private fun query(type: String, vararg ids: String, then: () -> Unit) = client.queryProductDetailsAsync(
        QueryProductDetailsParams.newBuilder().setProductList(ids.map {
            QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(type).build()
        }).build()
    ) { r, list ->
        list.forEach { details[it.productId] = it }
        // Returned details are stored even on failure, but the chain continues only when the
        // result is OK and every requested id came back.
        if (r.responseCode == OK && list.size == ids.size) then() else billingLoaded.postValue(false)
    }

    private fun publish() {
        // The last pricing phase of each subscription's first offer is taken as its regular price.
        val (m, y) = listOf("monthly04", "yearly03").map { details[it]!!.subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList }
        val year = y.last()
        monthlyPrice.postValue(m.last().formattedPrice)
        yearlyPrice.postValue(year.formattedPrice)
        foreverPrice.postValue(details["forever"]!!.oneTimePurchaseOfferDetails!!.formattedPrice)
        val perMonth = NumberFormat.getCurrencyInstance().apply { currency = Currency.getInstance(year.priceCurrencyCode) }
        // Dividing micros by 12e6 gives the monthly share: 59990000 micros is about 5.00 per
        // month, formatted in the price's currency under the default locale.
        yearlyPerMonthPrice.postValue(perMonth.format(year.priceAmountMicros / 12e6))
        // Compares the yearly price with twelve monthly payments: a yearly price of 59.99 and a
        // monthly price of 9.99 give 100 - 50.04, which rounds to "50%".
        yearlySavePercent.postValue("${Math.round(100 - 100.0 * year.priceAmountMicros / (12 * m.last().priceAmountMicros))}%")
        trial(m)?.let(freeTrialMonthly::postValue)
        trial(y)?.let(freeTrialYearly::postValue)
        billingLoaded.postValue(true)
    }

    /** The free phase's period, e.g. P7D, as "7 days free trial". */
    private fun trial(phases: List<ProductDetails.PricingPhase>) = phases.find { it.priceAmountMicros == 0L }?.billingPeriod?.let {
        // The digits of the period give the count and its last letter gives the unit, so P1W reads
        // "1 week free trial"; any letter other than D, W or M becomes year.
        val n = it.filter(Char::isDigit).toInt()
        "$n ${mapOf('D' to "day", 'W' to "week", 'M' to "month")[it.last()] ?: "year"}${if (n == 1) "" else "s"} free trial"
    }
}
