/*
 * Lets the user move counts of four plan types (rent, sale, VIP rent and VIP sale) from their own
 * remaining balance to another user listed by the server. loadAllocationData fetches the balances
 * and the recipient list, fills the labels, stores the four remaining counts in fields and resets
 * the inputs to 0. The transfer button checks the inputs against those stored counts and asks for
 * confirmation before it calls submitTransfer. submitTransfer posts the amounts with the mobile
 * currently shown and reloads on success. The chosen recipient is held only in userMobileText,
 * which the load sets first and a popup pick then overwrites.
 */
package com.lanvavio.android.hk591new.ui.account.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lanvavio.android.hk591new.R
import com.lanvavio.android.hk591new.api.ApiUrls
import com.lanvavio.android.hk591new.net.ApiRequester
import com.lanvavio.android.hk591new.net.callback.ResponseCallback
import com.lanvavio.android.hk591new.ui.widget.popup.UserSelectPopup
import com.valtavik.fast.listener.ItemClickListener
import com.valtavik.fast.utils.JsonUtils
import com.lanvavio.android.hk591new.util.NetworkUtils
import com.valtavik.fast.utils.ToastUtils

class AllocationFragment : Fragment() {

    private var rootView: View? = null
    private var mobileText: TextView? = null
    private var rentCountText: TextView? = null
    private var saleCountText: TextView? = null
    private var vipRentCountText: TextView? = null
    private var vipSaleCountText: TextView? = null
    private var userNameText: TextView? = null
    private var userMobileText: TextView? = null
    private var rentNumInput: EditText? = null
    private var saleNumInput: EditText? = null
    private var rentVipNumInput: EditText? = null
    private var saleVipNumInput: EditText? = null
    private var popupAdapter: UserSelectPopup? = null
    private var listLayout: LinearLayout? = null
    private var emptyLayout: LinearLayout? = null
    private var contentLayout: RelativeLayout? = null
    private var transferButton: TextView? = null

    /**
     * Balances from the last load that parsed them; the click handler rejects any input above
     * them. They start at 0, so before a load succeeds any positive input fails validation.
     */
    private var remainingRent = 0
    private var remainingSale = 0
    private var remainingVipRent = 0
    private var remainingVipSale = 0
    /**
     * Recipients from push_sub_data, each a map with mobile, user_id and user_name. It is cleared
     * and refilled on each load whose status is 1, then handed to the popup.
     */
    private val userList: MutableList<HashMap<String, String>> = ArrayList()

    // Submit transfer
    private fun submitTransfer() {
        // The amounts are sent as raw input text. The recipient comes from the label rather than
        // the popup, so whatever the label last showed is what gets sent.
        val params = HashMap<String, String>()
        params["sub_mobile"] = userMobileText?.text.toString()
        params["rent_num"] = rentNumInput?.text.toString()
        params["sale_num"] = saleNumInput?.text.toString()
        params["rent_vip_num"] = rentVipNumInput?.text.toString()
        params["sale_vip_num"] = saleVipNumInput?.text.toString()

        ApiRequester.getInstance().request(ApiUrls.ALLOCATION_SUBMIT_URL, params, object : ResponseCallback {
            override fun onResponse(data: String?) {
                if (!TextUtils.isEmpty(data)) {
                    val responseJson = JsonUtils.parseObject(data)
                    val status = JsonUtils.getString(responseJson, "status")
                    // Only a status of 1 triggers a reload, which refreshes the balances and
                    // resets all four inputs to 0. The msg toast below is shown for any non-empty
                    // response, whatever its status.
                    if ("1" == status) {
                        // Reload data
                        loadAllocationData()
                    }
                    val dataJson = JsonUtils.getJSONObject(responseJson, "data")
                    val msg = JsonUtils.getString(dataJson, "msg")
                    ToastUtils.show(msg)
                }
            }
        })
    }

    // Load allocation data
    fun loadAllocationData() {
        val params = HashMap<String, String>()
        ApiRequester.getInstance().request(ApiUrls.ALLOCATION_INFO_URL, params, object : ResponseCallback {
            override fun onResponse(data: String?) {
                if (!TextUtils.isEmpty(data)) {
                    val responseJson = JsonUtils.parseObject(data)
                    val status = JsonUtils.getString(responseJson, "status")
                    if ("1" == status) {
                        // The list is cleared only after the status check, so a failed load keeps
                        // the previous list and labels.
                        userList.clear()
                        val dataJson = JsonUtils.getJSONObject(responseJson, "data")
                        val pushSubArray = JsonUtils.getJSONArray(dataJson, "push_sub_data")
                        if (pushSubArray != null && pushSubArray.length() > 0) {
                            for (i in 0 until pushSubArray.length()) {
                                val item = JsonUtils.getArrayItem(pushSubArray, i)
                                val mobile = JsonUtils.getString(item, "mobile")
                                val userId = JsonUtils.getString(item, "user_id")
                                val userName = JsonUtils.getString(item, "user_name")
                                val map = HashMap<String, String>()
                                map["mobile"] = mobile
                                map["user_id"] = userId
                                map["user_name"] = userName
                                userList.add(map)
                                // The first entry is preselected as the recipient. For example,
                                // with users A and B returned, the labels show A until the user
                                // picks B from the popup.
                                if (i == 0) {
                                    userNameText?.text = "" + userName
                                    userMobileText?.text = "" + mobile
                                }
                            }
                            // Rebuilds the popup's rows from the freshly filled list.
                            popupAdapter?.setData(userList)
                            transferButton?.setVisibility(View.VISIBLE)
                            listLayout?.setVisibility(View.VISIBLE)
                            emptyLayout?.setVisibility(View.GONE)
                            contentLayout?.setBackgroundColor(Color.WHITE)
                        } else {
                            // With no recipients the transfer button is hidden, so no submit is
                            // possible; the recipient labels keep any earlier value.
                            transferButton?.setVisibility(View.GONE)
                            listLayout?.setVisibility(View.GONE)
                            emptyLayout?.setVisibility(View.VISIBLE)
                            contentLayout?.setBackgroundColor(Color.parseColor("#f5f5f5"))
                        }
                        val pushRemData = JsonUtils.getJSONObject(dataJson, "push_rem_data")
                        // Missing keys fall back to "0", so the labels read 0個 rather than staying
                        // blank.
                        val rentSt = JsonUtils.optString(pushRemData, "rentSt", "0")
                        val saleSt = JsonUtils.optString(pushRemData, "saleSt", "0")
                        val vipSt = JsonUtils.optString(pushRemData, "vipSt", "0")
                        val vipSSt = JsonUtils.optString(pushRemData, "vipSSt", "0")
                        val mobile = JsonUtils.getString(dataJson, "mobile")
                        rentCountText?.text = "$rentSt個"
                        saleCountText?.text = "$saleSt個"
                        vipRentCountText?.text = "$vipSt個"
                        vipSaleCountText?.text = "$vipSSt個"
                        mobileText?.text = mobile
                        // A value that fails to parse leaves the previous remaining count
                        // untouched instead of zeroing it. For example, a rentSt of abc keeps the
                        // old remainingRent while the label shows abc個.
                        try { if (!TextUtils.isEmpty(rentSt)) remainingRent = rentSt.toInt() } catch (ignored: Exception) { }
                        try { if (!TextUtils.isEmpty(saleSt)) remainingSale = saleSt.toInt() } catch (ignored: Exception) { }
                        try { if (!TextUtils.isEmpty(vipSt)) remainingVipRent = vipSt.toInt() } catch (ignored: Exception) { }
                        try { if (!TextUtils.isEmpty(vipSSt)) remainingVipSale = vipSSt.toInt() } catch (ignored: Exception) { }
                        // After every load, including the one that follows a successful transfer,
                        // the four inputs go back to 0.
                        rentNumInput?.setText("0")
                        saleNumInput?.setText("0")
                        rentVipNumInput?.setText("0")
                        saleVipNumInput?.setText("0")
                    }
                }
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated view is kept in a field and survives view re-creation. When it already
        // exists, it is returned as is, and neither the listeners nor the initial load run again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_allocation_layout, container, false)
            mobileText = rootView!!.findViewById<TextView?>(R.id.mobile_text)
            rentCountText = rootView!!.findViewById<TextView?>(R.id.rent_count)
            saleCountText = rootView!!.findViewById<TextView?>(R.id.sale_count)
            vipRentCountText = rootView!!.findViewById<TextView?>(R.id.vip_rent_count)
            vipSaleCountText = rootView!!.findViewById<TextView?>(R.id.vip_sale_count)
            userNameText = rootView!!.findViewById<TextView?>(R.id.user_name)
            userMobileText = rootView!!.findViewById<TextView?>(R.id.user_mobile)
            listLayout = rootView!!.findViewById<LinearLayout?>(R.id.list_layout)
            emptyLayout = rootView!!.findViewById<LinearLayout?>(R.id.empty_layout)
            contentLayout = rootView!!.findViewById<RelativeLayout?>(R.id.content_layout)

            val activity = lifecycleActivity!!
            // Picking a user only rewrites the two recipient labels, which submitTransfer later
            // reads, and then closes the popup.
            popupAdapter = UserSelectPopup(activity, object : ItemClickListener<HashMap<String, String>>() {
                override fun onItemClick(view: View?, data: HashMap<String, String>?, position: Int) {
                    if (data != null) {
                        val userName = data["user_name"] as String?
                        val mobile = data["mobile"] as String?
                        userNameText?.text = "" + userName
                        userMobileText?.text = "" + mobile
                    }
                    if (popupAdapter != null && popupAdapter!!.isShowing) {
                        popupAdapter!!.dismiss()
                    }
                }
            })

            val dropdownTrigger = rootView!!.findViewById<LinearLayout?>(R.id.rl_relations_trigger)
            if (dropdownTrigger != null) {
                dropdownTrigger.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The popup is shown anchored to the trigger row.
                        popupAdapter?.show(dropdownTrigger)
                    }
                })
            }

            rentNumInput = rootView!!.findViewById<EditText?>(R.id.rent_num)
            rentNumInput?.setCursorVisible(true)
            rentNumInput?.setFocusable(true)
            rentNumInput?.setFocusableInTouchMode(true)

            saleNumInput = rootView!!.findViewById<EditText?>(R.id.sale_num)
            rentVipNumInput = rootView!!.findViewById<EditText?>(R.id.rent_vip_num)
            saleVipNumInput = rootView!!.findViewById<EditText?>(R.id.sale_vip_num)

            transferButton = rootView!!.findViewById<TextView?>(R.id.transfer)
            transferButton?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Checks run in this order: network, empty fields, at least one positive
                    // amount, then each amount against its remaining balance. The first failure
                    // shows a toast and stops the handler.
                    if (NetworkUtils.isNetworkAvailable()) {
                        val rentNum = rentNumInput?.text.toString()
                        val saleNum = saleNumInput?.text.toString()
                        val rentVipNum = rentVipNumInput?.text.toString()
                        val saleVipNum = saleVipNumInput?.text.toString()
                        if (TextUtils.isEmpty(rentNum)) {
                            ToastUtils.show("請輸入轉入租盤個數")
                            return
                        } else if (TextUtils.isEmpty(saleNum)) {
                            ToastUtils.show("請輸入轉入售盤個數")
                            return
                        } else if (TextUtils.isEmpty(rentVipNum)) {
                            ToastUtils.show("請輸入轉入租盤VIP數")
                            return
                        } else if (TextUtils.isEmpty(saleVipNum)) {
                            ToastUtils.show("請輸入轉入售盤VIP數")
                            return
                        }
                        val rentNumVal = rentNum.toInt()
                        val saleNumVal = saleNum.toInt()
                        val rentVipVal = rentVipNum.toInt()
                        val saleVipVal = saleVipNum.toInt()
                        // Zero or negative amounts pass as long as one of the four is positive.
                        // For example, rent 2 with the other three at 0 passes this check.
                        if (rentNumVal <= 0 && saleNumVal <= 0 && rentVipVal <= 0 && saleVipVal <= 0) {
                            ToastUtils.show("請輸入轉入方案個數")
                            return
                        } else if (rentNumVal > remainingRent) {
                            ToastUtils.show("輸入租盤個數不能大於剩餘租盤")
                            return
                        } else if (saleNumVal > remainingSale) {
                            ToastUtils.show("輸入售盤個數不能大於剩餘售盤")
                            return
                        } else if (rentVipVal > remainingVipRent) {
                            ToastUtils.show("輸入VIP租盤個數不能大於剩餘VIP租盤")
                            return
                        } else if (saleVipVal > remainingVipSale) {
                            ToastUtils.show("輸入VIP售盤個數不能大於剩餘VIP售盤")
                            return
                        }
                        // A confirmation dialog sits between validation and the request. Only the
                        // positive button submits; the negative button closes the dialog through a
                        // listener that does nothing.
                        android.app.AlertDialog.Builder(lifecycleActivity)
                                .setMessage("轉出後不可撤回，確認轉出？")
                                .setTitle("溫馨提示")
                                .setPositiveButton(com.lanvavio.android.hk591new.R.string.sure, object : android.content.DialogInterface.OnClickListener {
                                    override fun onClick(dialogInterface: android.content.DialogInterface?, i: Int) {
                                        try {
                                            submitTransfer()
                                        } catch (ignored: Exception) { }
                                    }
                                }).setNegativeButton(com.lanvavio.android.hk591new.R.string.cancel, NoOpClickListener).show()
                    } else {
                        ToastUtils.show("網絡異常，請檢查網絡設置")
                    }
                }
            })
            // The initial load runs only on the pass that inflates the view.
            loadAllocationData()
        }
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Closes the popup so it does not stay on screen after the fragment's view is destroyed.
        if (popupAdapter != null && popupAdapter!!.isShowing) {
            popupAdapter!!.dismiss()
        }
    }
}
