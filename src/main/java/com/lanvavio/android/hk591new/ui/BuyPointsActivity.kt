/*
 * Lets the user choose a points amount, either from four preset buttons or by typing it, and hands
 * that amount to PaymentActivity. tvMoney holds the chosen amount as text and is the only value
 * the settlement click reads. The preset handlers and the input field's TextWatcher both write
 * tvMoney, and each clears the other's state: a preset click empties the field, and typing resets
 * the presets' highlight. Typed and settled amounts are capped at 1,000,000. The user_money extra
 * received at creation is forwarded unchanged to the payment screen.
 */
package com.lanvavio.android.hk591new.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.lanvavio.android.hk591new.R
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity
import com.lanvavio.android.hk591new.base.BaseApplication
import com.lanvavio.android.hk591new.api.ApiUrls
import com.lanvavio.android.hk591new.util.helper.NavigationHelper
import com.lanvavio.android.hk591new.network.HttpRequestManager
import com.valtavik.fast.utils.JsonUtils
import com.valtavik.fast.utils.ToastUtils

class BuyPointsActivity : BaseAppCompatActivity(), View.OnClickListener {

    /**
     * Holds views already looked up, keyed by resource id, so repeated findCachedView calls skip
     * findViewById. Only non-null results are stored, so a missing id is searched again on every
     * call.
     */
    private var viewCache = mutableMapOf<Int, View>()

    private fun <T : View> BuyPointsActivity.findCachedView(resId: Int): T? {
        val cached = viewCache[resId] as T?
        if (cached != null) return cached
        val found = findViewById<T>(resId)
        if (found != null) viewCache[resId] = found
        return found
    }

    /**
     * Read from the user_money extra in onCreate and used only when building the settlement
     * bundle.
     */
    private var userMoney = "0"

    private fun hideKeyboard() {
        val imm: InputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
        NavigationHelper.dismissKeyboard(this)
    }

    private fun bindListeners() {
        findCachedView<ImageView>(R.id.ivLeft)!!.setOnClickListener(this)
        findCachedView<TextView>(R.id.tvThreeHundred)!!.setOnClickListener(this)
        findCachedView<TextView>(R.id.tvOneThousand)!!.setOnClickListener(this)
        findCachedView<TextView>(R.id.tvThreeThousand)!!.setOnClickListener(this)
        findCachedView<TextView>(R.id.tvFifteenThousand)!!.setOnClickListener(this)
        findCachedView<TextView>(R.id.tvSettlement)!!.setOnClickListener(this)

        // The field starts with a hidden cursor and a hint. The first touch shows the cursor and
        // clears the hint, and selectPointOption restores both.
        findCachedView<EditText>(R.id.etInputPoint)!!.let {
            it.isCursorVisible = false
            it.hint = getString(2131755659)
            it.setOnTouchListener { _, event ->
                if (event?.action == MotionEvent.ACTION_DOWN) {
                    findCachedView<EditText>(R.id.etInputPoint)!!.let { view ->
                        view.isCursorVisible = true
                        view.hint = ""
                    }
                }
                // Returning false leaves the touch to the EditText itself, so focus and the soft
                // keyboard still work as usual.
                false
            }
            it.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (!TextUtils.isEmpty(s)) {
                        // Text that does not parse as an Int, such as digits beyond the Int range,
                        // counts as 0 here and is copied unchanged into tvMoney.
                        val input = try { s.toString().toInt() } catch (e: Exception) { 0 }
                        if (input > 1_000_000) {
                            if (input > 1_000_000) {
                                // Writing 1000000 back re-enters this callback with a value no
                                // longer above the cap, so the nested call just copies it. For
                                // example, typing 1500000 leaves 1000000 in both views.
                                findCachedView<EditText>(R.id.etInputPoint)!!.let { view ->
                                    view.setText("1000000")
                                    view.setSelection(view.text.length)
                                }
                                findCachedView<TextView>(R.id.tvMoney)!!.text = "1000000"
                            }
                        } else {
                            findCachedView<TextView>(R.id.tvMoney)!!.text = s
                        }
                        // Any typed amount clears the preset highlight, so the field and a preset
                        // are never both shown as chosen.
                        resetPointButtons()
                    } else {
                        // An emptied field sets tvMoney to "0", which the settlement check
                        // rejects.
                        findCachedView<TextView>(R.id.tvMoney)!!.text = "0"
                    }
                }
                override fun afterTextChanged(s: Editable?) {}
            })
        }
    }

    private fun resetPointButtons() {
        findCachedView<TextView>(R.id.tvThreeHundred)!!.let {
            it.setTextColor(Color.parseColor("#333333"))
            it.setBackgroundResource(2131232035)
        }
        findCachedView<TextView>(R.id.tvOneThousand)!!.let {
            it.setTextColor(Color.parseColor("#333333"))
            it.setBackgroundResource(2131232035)
        }
        findCachedView<TextView>(R.id.tvThreeThousand)!!.let {
            it.setTextColor(Color.parseColor("#333333"))
            it.setBackgroundResource(2131232035)
        }
        findCachedView<TextView>(R.id.tvFifteenThousand)!!.let {
            it.setTextColor(Color.parseColor("#333333"))
            it.setBackgroundResource(2131232035)
        }
    }

    /**
     * Highlights only the given button by resetting all four first, then empties the input field.
     * The empty text fires the watcher, which sets tvMoney to "0", so callers must write the
     * preset amount after this call.
     */
    private fun selectPointOption(button: TextView) {
        resetPointButtons()
        button.setTextColor(Color.parseColor("#FF8000"))
        button.setBackgroundResource(2131232036)
        findCachedView<EditText>(R.id.etInputPoint)!!.let {
            it.setText("")
            it.isCursorVisible = false
            it.hint = getString(2131755659)
        }
        hideKeyboard()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131492905)
        userMoney = JsonUtils.getString(this.intent.extras, "user_money")
        bindListeners()
        trackPageView()
    }

    private fun trackPageView() {
        // Sends a page-view report: STATS_URL with type=7, the current user id and the client time
        // in milliseconds appended.
        HttpRequestManager.getInstance().report(ApiUrls.STATS_URL + "&type=7&user_id=" + BaseApplication.getInstance().getUserInfo().getUserId() + "&client_time=" + System.currentTimeMillis())
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ivLeft -> finish()
            // Each preset writes its amount to tvMoney after selectPointOption, because that call
            // empties the field and so resets tvMoney to "0".
            R.id.tvThreeHundred -> run {
                findCachedView<TextView>(R.id.tvThreeHundred)!!.let {
                    selectPointOption(it)
                    findCachedView<TextView>(R.id.tvMoney)!!.text = "300"
                }
            }
            R.id.tvOneThousand -> run {
                findCachedView<TextView>(R.id.tvOneThousand)!!.let {
                    selectPointOption(it)
                    findCachedView<TextView>(R.id.tvMoney)!!.text = "1000"
                }
            }
            R.id.tvThreeThousand -> run {
                findCachedView<TextView>(R.id.tvThreeThousand)!!.let {
                    selectPointOption(it)
                    findCachedView<TextView>(R.id.tvMoney)!!.text = "3000"
                }
            }
            R.id.tvFifteenThousand -> run {
                findCachedView<TextView>(R.id.tvFifteenThousand)!!.let {
                    selectPointOption(it)
                    findCachedView<TextView>(R.id.tvMoney)!!.text = "15000"
                }
            }
            // Settlement relies only on tvMoney. Empty or non-positive values show the prompt
            // toast. Amounts above 1,000,000 are clamped and written back to both views. Anything
            // that throws, such as text that does not parse as an Int, shows the generic failure
            // toast.
            R.id.tvSettlement -> try {
                val highlighted = findCachedView<TextView>(R.id.tvMoney)!!.text
                if (!TextUtils.isEmpty(highlighted)) {
                    val amount = highlighted.toString().toInt()
                    if (amount > 0) {
                        val final = if (amount > 1_000_000) {
                            findCachedView<TextView>(R.id.tvMoney)!!.text = "1000000"
                            findCachedView<EditText>(R.id.etInputPoint)!!.setText("1000000")
                            1_000_000
                        } else {
                            amount
                        }
                        // pay_money carries the checked amount as an Int and user_money carries
                        // the string from the launching intent. For example, tvMoney "3000" sends
                        // pay_money 3000.
                        val intent = Intent()
                        intent.setClass(this@BuyPointsActivity, PaymentActivity::class.java)
                        val b = Bundle()
                        b.putInt("pay_money", final)
                        b.putString("user_money", userMoney)
                        intent.putExtras(b)
                        this@BuyPointsActivity.startActivity(intent)
                    } else {
                        ToastUtils.show("請選擇或輸入正確的點數")
                    }
                } else {
                    ToastUtils.show("請選擇或輸入正確的點數")
                }
            } catch (e: Exception) {
                ToastUtils.show("操作失敗，請稍後重試")
            }
        }
    }
}
