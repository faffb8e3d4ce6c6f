package com.app.features.viewModel

import android.app.Activity

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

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
    fun initBilling(activity: Activity) {}
    fun setSubscription(isSubscription: Boolean) {}
    fun makePurchase(activity: Activity, productId: String) {}
}
