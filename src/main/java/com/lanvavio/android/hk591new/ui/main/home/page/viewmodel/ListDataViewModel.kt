package com.lanvavio.android.hk591new.ui.main.home.page.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lanvavio.android.hk591new.api.ApiUrls
import com.lanvavio.android.hk591new.network.HttpRequestManager

/**
 * Fetches the pages of one home list: list type "1" rent and "2" sale listings from the
 * recommended list, "8" new homes from the new-home list. Each reply body goes to
 * observeLiveData() ("" when the request failed).
 */
class ListDataViewModel {

    private val liveData = MutableLiveData<String>()

    fun observeLiveData(): LiveData<String> = liveData

    fun load(listType: String, page: Int) {
        val url = if (listType == "8") {
            "${ApiUrls.newHouseListUrl}&page=$page"
        } else {
            "${ApiUrls.recommendListUrl}&type=$listType&page=$page"
        }
        HttpRequestManager.getInstance().get(url) { result -> liveData.value = result }
    }
}
