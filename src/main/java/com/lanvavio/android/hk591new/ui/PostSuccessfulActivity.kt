/*
 * Confirmation screen shown after a listing is posted, which closes itself after a ten-second
 * countdown or when the back text is tapped. onCreate picks the title from the "staff" extra, then
 * starts the timer; each tick rewrites tv_jump_time with the remaining seconds highlighted, and
 * onFinish calls finish. onDestroy cancels and drops the timer so it cannot tick against or finish
 * a destroyed activity.
 */
package com.lanvavio.android.hk591new.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import com.lanvavio.android.hk591new.R
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity

class PostSuccessfulActivity : BaseAppCompatActivity() {
    private val countdownHint = "頁面自動跳轉 等待時間"
    private var jumpTimeView: TextView? = null
    /**
     * Ticks about once a second for 10 s; it is built with the activity but started only at the
     * end of onCreate, after jumpTimeView is set.
     */
    private var countDownTimer: CountDownTimer? = object : CountDownTimer(10000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Seconds are truncated, so 9400 ms left shows "9 S"; the colour span covers only this
            // suffix after the fixed hint.
            val countdownPlaceholder = (millisUntilFinished / 1000).toString() + " S"
            val fullText = countdownHint + countdownPlaceholder
            val startIndex = countdownHint.length
            val endIndex = fullText.length
            if (endIndex > startIndex) {
                val builder = SpannableStringBuilder(countdownHint + countdownPlaceholder)
                builder.setSpan(
                    ForegroundColorSpan(Color.parseColor("#ff7f00")),
                    startIndex,
                    endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                jumpTimeView?.text = builder
            }
        }

        override fun onFinish() {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_successful)

        val intent: Intent? = this.intent
        val bundle: Bundle? = intent?.extras
        // Without a "staff" extra the value stays empty and the generic title is used; only "1"
        // selects the staff wording.
        var isStaff: String = ""
        if (bundle != null && bundle.containsKey("staff")) {
            isStaff = bundle.getString("staff")
        }

        val postTitleView = findViewById<TextView>(R.id.tv_post_title)
        if (isStaff == "1") {
            postTitleView.text = "廣告刊登成功，待恒澤總部審核!"
        } else {
            postTitleView.text = "廣告刊登成功，待審核"
        }

        findViewById<TextView>(R.id.tv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        jumpTimeView = findViewById(R.id.tv_jump_time)
        countDownTimer?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
        countDownTimer = null
    }
}
