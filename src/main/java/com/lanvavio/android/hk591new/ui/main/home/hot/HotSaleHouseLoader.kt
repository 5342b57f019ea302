package com.lanvavio.android.hk591new.ui.main.home.hot

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lanvavio.android.hk591new.api.ApiUrls
import com.lanvavio.android.hk591new.network.HttpRequestManager

/**
 * Loads one page of the hot-sale dialog's houses. filterType is the dialog's comma list ("1" an
 * area is chosen, "2" rent, "3" sale), areaId the chosen area ("0" any). Each reply body is handed
 * to results() ("" when the request failed).
 */
class HotSaleHouseLoader {

    private val results = MutableLiveData<String>()

    fun results(): LiveData<String> = results

    fun load(filterType: String, areaId: String, page: Int) {
        val url = "https://www.property-portal.example/Api/house/hotSaleList?${ApiUrls.commonParams}" +
            "&filter_type=$filterType&area_id=$areaId&page=$page"
        HttpRequestManager.getInstance().get(url) { result -> results.value = result }
    }
}
