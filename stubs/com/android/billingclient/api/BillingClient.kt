// Stand-in for Google Play Billing (com.android.billingclient.api): only the members BillingViewModel calls.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

import com.google.gson.Gson

class BillingResult(val responseCode: Int, val debugMessage: String = "")

class Purchase(val purchaseState: Int) { object PurchaseState { const val PURCHASED = 1 } }

class ProductDetails(val productId: String, val subscriptionOfferDetails: List<SubscriptionOfferDetails>?,
                     val oneTimePurchaseOfferDetails: PricingPhase?) {
    class SubscriptionOfferDetails(val offerToken: String, val pricingPhases: PricingPhases)
    class PricingPhases(val pricingPhaseList: List<PricingPhase>)
    class PricingPhase(val formattedPrice: String, val priceAmountMicros: Long, val priceCurrencyCode: String, val billingPeriod: String)
}

class QueryProductDetailsParams(var ids: List<String> = listOf()) {
    fun setProductList(list: List<Product>) = apply { ids = list.map { it.id } }
    fun build() = this
    companion object { fun newBuilder() = QueryProductDetailsParams() }

    class Product(var id: String = "") {
        fun setProductId(id: String) = apply { this.id = id }
        fun setProductType(type: String) = this
        fun build() = this
        companion object { fun newBuilder() = Product() }
    }
}

class BillingFlowParams {
    fun setProductDetailsParamsList(list: List<ProductDetailsParams>) = this
    fun build() = this
    companion object { fun newBuilder() = BillingFlowParams() }

    class ProductDetailsParams {
        fun setProductDetails(details: ProductDetails) = this
        fun setOfferToken(token: String) = this
        fun build() = this
        companion object { fun newBuilder() = ProductDetailsParams() }
    }
}

fun interface PurchasesUpdatedListener { fun onPurchasesUpdated(r: BillingResult, purchases: List<Purchase>?) }
fun interface ProductDetailsResponseListener { fun onProductDetailsResponse(r: BillingResult, list: List<ProductDetails>) }
interface BillingClientStateListener {
    fun onBillingSetupFinished(r: BillingResult)
    fun onBillingServiceDisconnected()
}

/** Serves billing-catalogue.json and calls back at once. */
class BillingClient {
    private lateinit var listener: PurchasesUpdatedListener
    private val ok = BillingResult(BillingResponseCode.OK)

    fun setListener(l: PurchasesUpdatedListener) = apply { listener = l }
    fun enablePendingPurchases() = this
    fun build() = this

    /**
     * Calls back before returning, unlike Play Billing, which reports setup later.
     */
    fun startConnection(l: BillingClientStateListener) =
        l.onBillingSetupFinished(if (failNextSetup.also { failNextSetup = false }) BillingResult(BillingResponseCode.ERROR) else ok)

    fun queryProductDetailsAsync(params: QueryProductDetailsParams, l: ProductDetailsResponseListener) =
        l.onProductDetailsResponse(ok, catalogue.filter { it.productId in params.ids })

    /**
     * Calls the listener at once and ignores activity and params, whereas the real client opens a
     * purchase screen and reports after the user acts.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        if (payNext.also { payNext = false }) listener.onPurchasesUpdated(ok, listOf(Purchase(Purchase.PurchaseState.PURCHASED)))
        else listener.onPurchasesUpdated(BillingResult(BillingResponseCode.ERROR, "no payment method"), null)
        return ok
    }

    object BillingResponseCode { const val OK = 0; const val ERROR = 6 }
    object ProductType { const val SUBS = "subs"; const val INAPP = "inapp" }

    companion object {
        private val catalogue = Gson().fromJson(
            BillingClient::class.java.getResource("/billing-catalogue.json")!!.readText(), Array<ProductDetails>::class.java)

        /** Test-only: the next purchase comes back paid (all others unpaid); the next setup fails. */
        var payNext = false
        var failNextSetup = false

        /**
         * Ignores the context and returns the client itself, not a builder as the real one does.
         */
        fun newBuilder(context: Context) = BillingClient()
    }
}
