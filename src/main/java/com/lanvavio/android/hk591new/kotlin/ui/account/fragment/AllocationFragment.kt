/*
 * Lets a main account move its remaining rent, sale, VIP rent and VIP sale listing counts to a
 * chosen sub-account. onCreateView inflates and wires the views once, then calls loadData.
 * loadData fills the sub-account list, the remaining counts and the inputs. The submit click
 * checks the four inputs against those counts, then fetches preview figures, and
 * showAllocationPreview works out the time cost and opens a confirm dialog. Confirming calls
 * submitAllocation, which posts the values and, on status "1", refreshes through loadData. The
 * rest* count fields and the selected mobile in subMobileText are the state these steps share.
 */
package com.lanvavio.android.hk591new.kotlin.ui.account.fragment

import android.app.ProgressDialog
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
import com.lanvavio.android.hk591new.network.HttpRequestManager
import com.lanvavio.android.hk591new.ui.account.allocation.widget.AllocationPreviewDialog
import com.lanvavio.android.hk591new.ui.account.allocation.widget.UserSelectPopup
import com.valtavik.fast.listener.HouseTypeSelectListener
import com.valtavik.fast.utils.JsonUtils
import com.lanvavio.android.hk591new.util.NetworkUtils
import com.valtavik.fast.utils.ToastUtils
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * 時間分配
 */
class AllocationFragment : Fragment() {
    /**
     * Cached so that the view is inflated and its listeners set only on the first onCreateView
     * call; later calls return this same view with its current contents.
     */
    private var rootView: View? = null
    private var accountMobileText: TextView? = null
    private var rentRemainText: TextView? = null
    private var saleRemainText: TextView? = null
    private var vipRentRemainText: TextView? = null
    private var vipSaleRemainText: TextView? = null
    private var userNameText: TextView? = null
    private var subMobileText: TextView? = null
    private var rentTransferInput: EditText? = null
    private var saleTransferInput: EditText? = null
    private var rentVipTransferInput: EditText? = null
    private var saleVipTransferInput: EditText? = null
    private var popupWindow: UserSelectPopup? = null
    private var listLayout: LinearLayout? = null
    private var emptyLayout: LinearLayout? = null
    private var contentLayout: RelativeLayout? = null
    private var submitView: TextView? = null
    /**
     * Upper bounds for the four inputs, written only by loadData. They start at 0, so before a
     * successful load any positive input is rejected by the submit checks.
     */
    private var restRentCount = 0
    private var restSaleCount = 0
    private var restRentVipCount = 0
    private var restSaleVipCount = 0
    private var progressDialog: ProgressDialog? = null
    /**
     * Emptied by clearViews when the fragment's view is destroyed.
     */
    val viewCache: MutableMap<Int, View?> = LinkedHashMap()
    /**
     * One map per sub-account with keys mobile, user_id and user_name. It is cleared and refilled
     * on each successful loadData and then handed to the popup.
     */
    private val userList: MutableList<HashMap<String, String>> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Skips inflation and wiring when the cached root view already exists, so listeners are
        // not attached twice.
        if (rootView == null) {
            (inflater.inflate(R.layout.fragment_allocation, container, false).apply { this@AllocationFragment.rootView = this })?.run {
                //账号
                accountMobileText = findViewById(R.id.accountMobile)
                //租售剩余数量
                rentRemainText = findViewById(R.id.account_allocation_rent_remain)
                saleRemainText = findViewById(R.id.account_allocation_sale_remain)
                vipRentRemainText = findViewById(R.id.account_allocation_vip_rent_remain)
                vipSaleRemainText = findViewById(R.id.account_allocation_vip_sale_remain)
                //选择客户
                userNameText = findViewById(R.id.account_allocation_user_name)
                subMobileText = findViewById(R.id.account_allocation_sub_mobile)
                //布局
                listLayout = findViewById(R.id.account_allocation_list)
                emptyLayout = findViewById(R.id.account_allocation_empty)
                contentLayout = findViewById(R.id.account_allocation_content_layout)
                //客户选择数据
                popupWindow = UserSelectPopup(requireActivity(), HouseTypeSelectListener<HashMap<String, String>> { v, data, position ->
                    onUserSelected(v, data, position)
                })
                //选择客户
                val userNameLayout = findViewById<LinearLayout>(R.id.account_allocation_user_name_layout)
                // The popup is shown anchored to the tapped layout, and its data comes from the
                // last loadData.
                userNameLayout?.setOnClickListener {
                    //客户切换
                    popupWindow?.showAt(userNameLayout)
                }
                //输入值
                rentTransferInput = findViewById(R.id.account_allocation_rent_transfer)
                rentTransferInput?.isCursorVisible = true
                rentTransferInput?.isFocusable = true
                rentTransferInput?.isFocusableInTouchMode = true
                saleTransferInput = findViewById(R.id.account_allocation_sale_transfer)
                rentVipTransferInput = findViewById(R.id.account_allocation_vip_rent_transfer)
                saleVipTransferInput = findViewById(R.id.account_allocation_vip_sale_transfer)
                //提交按钮
                submitView = findViewById(R.id.account_allocation_submit_view)
                // Checks run in a fixed order: network, then each of the four fields non-empty,
                // then parsing, then at least one positive value, then each value against its
                // remaining count. The first failure shows a toast and stops the click.
                submitView?.setOnClickListener {
                    if (NetworkUtils.isNetworkAvailable()) {
                        //读取输入值
                        var rentTransferText = rentTransferInput?.text.toString()
                        var rentSaletext = saleTransferInput?.text.toString()
                        var rentVIPtext = rentVipTransferInput?.text.toString()
                        var vipSaleText = saleVipTransferInput?.text.toString()
                        //输入的判断
                        if (TextUtils.isEmpty(rentTransferText)) {
                            ToastUtils.showToast("請輸入轉入租盤個數")
                            return@setOnClickListener
                        }
                        if (TextUtils.isEmpty(rentSaletext)) {
                            ToastUtils.showToast("請輸入轉入售盤個數")
                            return@setOnClickListener
                        }
                        if (TextUtils.isEmpty(rentVIPtext)) {
                            ToastUtils.showToast("請輸入轉入租盤VIP數")
                            return@setOnClickListener
                        }
                        if (TextUtils.isEmpty(vipSaleText)) {
                            ToastUtils.showToast("請輸入轉入售盤VIP數")
                            return@setOnClickListener
                        }
                        //输入转换成数字
                        var rentTransferCount = rentTransferText.toInt()
                        var rentSaleTransCount = rentSaletext.toInt()
                        var rentVIPCount = rentVIPtext.toInt()
                        var rentSaleVIPCount = vipSaleText.toInt()
                        //输入全为零的情况
                        if (rentTransferCount <= 0 && rentSaleTransCount <= 0 && rentVIPCount <= 0 && rentSaleVIPCount <= 0) {
                            ToastUtils.showToast("請輸入轉入方案個數")
                            return@setOnClickListener
                        }
                        //需要转出的房源数量，不能大于原来剩余的
                        if (rentTransferCount > restRentCount) {
                            ToastUtils.showToast("輸入租盤個數不能大於剩餘租盤")
                            return@setOnClickListener
                        }
                        if (rentSaleTransCount > restSaleCount) {
                            ToastUtils.showToast("輸入售盤個數不能大於剩餘售盤")
                            return@setOnClickListener
                        }
                        if (rentVIPCount > restRentVipCount) {
                            ToastUtils.showToast("輸入VIP租盤個數不能大於剩餘VIP租盤")
                            return@setOnClickListener
                        }
                        if (rentSaleVIPCount > restSaleVipCount) {
                            ToastUtils.showToast("輸入VIP售盤個數不能大於剩餘VIP售盤")
                            return@setOnClickListener
                        }
                        //先去请求数据
                        HttpRequestManager.getInstance().get(ApiUrls.ALLOCATION_PREVIEW_URL + "&rent_num=0&sale_num=0&rent_vip_num=0&sale_vip_num=0") { s ->
                            showAllocationPreview(rentTransferCount, rentVIPCount, rentSaleTransCount, rentSaleVIPCount, s)
                        }

                    } else {
                        ToastUtils.showToast("網絡異常，請檢查網絡設置")
                    }
                }
                //加载数据
                progressDialog = ProgressDialog.show(this@AllocationFragment.context, "", "正在加載數據...", true)
                progressDialog?.setCancelable(true)
                //请求接口
                loadData()
            }
        }
        return rootView
    }

    /**
     * Posts an empty parameter map to the info endpoint. The response fills the sub-account list,
     * the default selection, the remaining counts and the input defaults.
     */
    fun loadData() {
        val map: MutableMap<String?, String?> = HashMap()
        HttpRequestManager.getInstance().post(ApiUrls.ALLOCATION_INFO_URL, map) { s ->
            if (null != progressDialog && progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
            //会员信息
            if (!TextUtils.isEmpty(s)) {
                var jsonObject = JsonUtils.toJSONObject(s)
                var status = JsonUtils.getString(jsonObject, "status")
                if ("1" == status) {
                    //请求成功
                    userList.clear()
                    var data = JsonUtils.getJSONObject(jsonObject, "data")
                    //子帐户会员数据
                    var userArray = JsonUtils.getJSONArray(data, "push_sub_data")
                    // With at least one sub-account, the list and the submit button are shown.
                    // Otherwise the empty layout replaces them on a grey background, so no
                    // allocation can be started.
                    if (null != userArray && userArray.length() > 0) {
                        //子帐户
                        for (i in 0 until userArray.length()) {
                            //子帐户数据取值
                            var itemObject = JsonUtils.getJSONObjectAt(userArray, i)
                            val mobile = JsonUtils.getString(itemObject, "mobile")
                            val userId = JsonUtils.getString(itemObject, "user_id")
                            val userName = JsonUtils.getString(itemObject, "user_name")
                            //加入到子帐户信息中去
                            var itemMap: HashMap<String, String> = HashMap()
                            itemMap["mobile"] = mobile
                            itemMap["user_id"] = userId
                            itemMap["user_name"] = userName
                            userList.add(itemMap)
                            //默认值进行处理
                            if (i == 0) {
                                userNameText?.text = "" + userName
                                subMobileText?.text = "" + mobile
                            }
                        }
                        //设置到popupWindow中去
                        popupWindow?.setData(userList)
                        //提交按钮
                        submitView?.visibility = View.VISIBLE
                        listLayout?.visibility = View.VISIBLE
                        emptyLayout?.visibility = View.GONE
                        contentLayout?.setBackgroundColor(Color.WHITE)
                    } else {
                        //不能进行操作
                        submitView?.visibility = View.GONE
                        listLayout?.visibility = View.GONE
                        emptyLayout?.visibility = View.VISIBLE
                        contentLayout?.setBackgroundColor(Color.parseColor("#f5f5f5"))
                    }
                    //展示盘源数据
                    var pushRemData = JsonUtils.getJSONObject(data, "push_rem_data")
                    //剩余盘源个数
                    val restRentText = JsonUtils.getJSONValue(pushRemData, "rentSt", "0")
                    val restSaleText = JsonUtils.getJSONValue(pushRemData, "saleSt", "0")
                    val restRentVipText = JsonUtils.getJSONValue(pushRemData, "vipSt", "0")
                    val restSaleVipText = JsonUtils.getJSONValue(pushRemData, "vipSSt", "0")
                    //账号
                    var mainMobile = JsonUtils.getString(data, "mobile")
                    //设置到展示上面
                    rentRemainText?.text = "${restRentText}個"
                    saleRemainText?.text = "${restSaleText}個"
                    vipRentRemainText?.text = "${restRentVipText}個"
                    vipSaleRemainText?.text = "${restSaleVipText}個"
                    accountMobileText?.text = mainMobile
                    //判断数据的剩余个数并赋值
                    try {
                        if (!TextUtils.isEmpty(restRentText)) {
                            restRentCount = restRentText.toInt()
                        }
                    } catch (e: Exception) {
                    }
                    try {
                        if (!TextUtils.isEmpty(restSaleText)) {
                            restSaleCount = restSaleText.toInt()
                        }
                    } catch (e: Exception) {
                    }
                    try {
                        if (!TextUtils.isEmpty(restRentVipText)) {
                            restRentVipCount = restRentVipText.toInt()
                        }
                    } catch (e: Exception) {
                    }
                    try {
                        if (!TextUtils.isEmpty(restSaleVipText)) {
                            restSaleVipCount = restSaleVipText.toInt()
                        }
                    } catch (e: Exception) {
                    }
                    //数据默认值为零
                    rentTransferInput?.setText("0")
                    saleTransferInput?.setText("0")
                    rentVipTransferInput?.setText("0")
                    saleVipTransferInput?.setText("0")
                }
            }
        }
    }

    /**
     * 提交分配
     */
    private fun submitAllocation() {
        //提交中
        progressDialog = ProgressDialog.show(getContext(), "", "正在提交資訊...", true)
        progressDialog?.setCancelable(true)
        //请求接口数据
        val params = HashMap<String, String>()
        // Values are taken from the current view text, so sub_mobile is the mobile last shown by
        // the default selection or by onUserSelected. The "" + prefix turns each nullable
        // CharSequence into a String for the map.
        params["sub_mobile"] = "" + subMobileText?.text
        params["rent_num"] = "" + rentTransferInput?.text
        params["sale_num"] = "" + saleTransferInput?.text
        params["rent_vip_num"] = "" + rentVipTransferInput?.text
        params["sale_vip_num"] = "" + saleVipTransferInput?.text
        //请求接口数据
        HttpRequestManager.getInstance().post(ApiUrls.ALLOCATION_SUBMIT_URL, params) { s ->
            if (!TextUtils.isEmpty(s)) {
                var jsonObject = JsonUtils.toJSONObject(s)
                var status = JsonUtils.getString(jsonObject, "status")
                // A reload after success refreshes the remaining counts and resets the inputs. The
                // server's msg toast below is shown on success and failure alike.
                if ("1" == status) {
                    //刷新页面
                    loadData()
                }
                //提示结果
                var data = JsonUtils.getJSONObject(jsonObject, "data")
                ToastUtils.showToast(JsonUtils.getString(data, "msg"))
            }
        }
    }

    /**
     * 展示分配确认框
     */
    private fun showAllocationPreview(rentTransferCount: Int,
                                      rentVIPCount: Int,
                                      rentSaleTransCount: Int,
                                      rentSaleVIPCount: Int,
                                      s: String?) {

        // An empty body shows nothing. A status other than "1" shows the server message instead of
        // the dialog.
        if (!TextUtils.isEmpty(s)) {
            var jsonObject = JsonUtils.toJSONObject(s)
            var status = JsonUtils.getString(jsonObject, "status")
            var message = JsonUtils.getString(jsonObject, "message")
            if ("1" == status) {
                //请求成功
                var data = JsonUtils.getJSONObject(jsonObject, "data")
                var finalData = JsonUtils.getJSONObject(data, "data")
                // This try covers both the number parsing and the dialog setup. A non-numeric
                // field in the preview data ends the method silently, with no dialog and no toast.
                try {
                    var restRentTimes = JsonUtils.getJSONValue(finalData, "restRentTimes", "0").toInt()//剩余租买时间
                    var restSaleTimes = JsonUtils.getJSONValue(finalData, "restSaleTimes", "0").toInt()//剩余出售时间
                    //转入一个需要多少时间
                    var rentTransTime = JsonUtils.getJSONValue(finalData, "rentFactor", "0").toInt()//转入租一个需要多少时间
                    var saleTransTime = JsonUtils.getJSONValue(finalData, "saleFactor", "0").toInt()//转入出售一个需要多少时间
                    //计算输入值需要多少时间
                    var rentAllTime = (rentTransferCount + rentVIPCount) * rentTransTime
                    var saleAllTime = (rentSaleTransCount + rentSaleVIPCount) * saleTransTime
                    //需要转换的租盤和售盤
                    var transRentCount = if (rentAllTime > restRentTimes) restRentTimes else rentAllTime
                    var transSaleCount = if (saleAllTime > restSaleTimes) restSaleTimes else saleAllTime

                    //展示确认框数据
                    context?.let {
                        var allocationPreviewDialog = AllocationPreviewDialog(it)
                        // The dialog receives the selected mobile, the two capped times and the
                        // combined regular-plus-VIP counts for rent and for sale.
                        allocationPreviewDialog.setData("" + subMobileText?.text,
                            transRentCount,
                            transSaleCount,
                            rentTransferCount + rentVIPCount,
                            rentSaleTransCount + rentSaleVIPCount)
                        //确认按钮
                        allocationPreviewDialog.setOnConfirmClickListener { view, value, position ->
                            try {
                                submitAllocation()
                            } catch (e: Exception) {

                            }
                            //按钮显示
                            submitView?.visibility = View.VISIBLE
                        }
                        //取消按钮
                        allocationPreviewDialog.setOnCancelClickListener { view, value, position ->
                            submitView?.visibility = View.VISIBLE
                        }
                        //显示
                        allocationPreviewDialog.showDialog()
                        //隐藏提交按钮
                        submitView?.visibility = View.GONE
                    }
                } catch (e: Exception) {
                }
            } else {
                ToastUtils.showMessage(message)
            }
        }
    }

    /**
     * 选择用户
     */
    private fun onUserSelected(
        view: View?,
        userData: HashMap<String, String>?,
        position: Int
    ) {
        // A null selection leaves the labels unchanged, and the popup is dismissed in either case.
        if (null != userData) {
            //得到选择的值
            val userName = userData["user_name"]
            val mobile = userData["mobile"]
            //设置到界面上
            userNameText?.text = "" + userName
            subMobileText?.text = "" + mobile
        }
        //popmenu弹窗消失
        if (popupWindow?.isShowing == true) {
            popupWindow?.dismiss()
        }
    }

    /**
     * 销毁
     */
    override fun onDestroyView() {
        // The popup is dismissed here because it is anchored to a view in the layout being torn
        // down. The cached rootView is kept and returned by the next onCreateView.
        super.onDestroyView()
        //popup弹窗消失
        if (popupWindow?.isShowing == true) {
            popupWindow?.dismiss()
        }
        //释放view
        clearViews()
    }

    /**
     * 清空视图缓存
     */
    fun clearViews() {
        // Only the map is emptied; the view fields and rootView keep their references.
        viewCache.clear()
    }
}
