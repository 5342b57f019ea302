/*
 * Builds a centred dialog showing an agent's avatar and name, with chat, call and WhatsApp buttons
 * and two links. One link dismisses the dialog; the other opens UserHouseActivity with listId
 * "01". Each action is logged under the same analytics category. setUpView must run before
 * showDialog and before callers read the exposed views, which stay null until then. The owner
 * attaches the button handlers through those properties, since only chat gets a placeholder
 * listener here.
 */
package com.lanvavio.android.hk591new.ui.details.contact

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lanvavio.android.hk591new.R
import com.lanvavio.android.hk591new.ui.UserHouseActivity
import com.lanvavio.android.hk591new.util.AnalyticsTracker

class ContactBar(context: Context) : Dialog(context, R.style.wyq_dialog_style) {

    /**
     * Callers may read these views, but only setUpView assigns them.
     */
    var agentName: TextView? = null
        private set
    var avatar: ImageView? = null
        private set
    var chatButton: ImageView? = null
        private set
    var callButton: ImageView? = null
        private set
    var whatsAppButton: ImageView? = null
        private set

    fun setUpView(activity: Activity?) {
        // After this cast succeeds, activity is known to be non-null, so later lines use it
        // without a safe call.
        val inflater = activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val contentView = inflater.inflate(R.layout.dialog_fav, null)
        val dm = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(dm)
        val p = window?.attributes  // 獲取對話框當前的參數值
        p?.x = 0   // 新位置X座標
        p?.y = 0
        // The width comes from a dimension resource; with zero offsets and CENTER gravity, the
        // dialog sits in the middle of the screen.
        p?.width = (activity.resources.getDimension(R.dimen.width841px)).toInt()
        p?.gravity = Gravity.CENTER
        window?.attributes = p
        setCancelable(true)
        onWindowAttributesChanged(p)
        setCanceledOnTouchOutside(true)
        setContentView(contentView)

        avatar = contentView.findViewById(R.id.iv_avatar)
        agentName = contentView.findViewById(R.id.tv_agent_name)
        chatButton = contentView.findViewById(R.id.iv_chat)
        // Attaching a listener makes the chat icon clickable until the owner replaces the listener
        // with a real one.
        chatButton?.setOnClickListener(NoOpClickListener.instance)
        callButton = contentView.findViewById(R.id.iv_call)
        whatsAppButton = contentView.findViewById(R.id.iv_whats_app)

        //继续搜索房屋
        contentView.findViewById<TextView>(R.id.tv_finish)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The dismiss runs only if the dialog is showing; the click is logged either way.
                if (isShowing) {
                    dismiss()
                }
                AnalyticsTracker.trackDetailPage("收藏彈窗", "點擊繼續搵屋")
            }
        })
        //前往查看新水樓盤
        contentView.findViewById<TextView>(R.id.tv_user_house)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent = Intent()
                val bundle = Bundle()
                // context here is the dialog's own context, the one it was constructed with.
                intent.setClass(context, UserHouseActivity::class.java)
                bundle.putString("listId", "01")
                intent.putExtras(bundle)
                this@ContactBar.context.startActivity(intent)
                AnalyticsTracker.trackDetailPage("收藏彈窗", "點擊查看新水樓盤")
            }
        })
    }

    fun showDialog(activity: Activity) {
        // Does nothing if the dialog is already showing or the activity is closing.
        if (!isShowing && !activity.isFinishing) {
            show()
            val dm = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(dm)
            val p = window?.attributes  // 獲取對話框當前的參數值
            p?.x = 0   // 新位置X座標
            p?.y = 0
            // Applies the same position and width again after show().
            p?.width = (activity.resources.getDimension(R.dimen.width841px)).toInt()
            p?.gravity = Gravity.CENTER
            window?.attributes = p
            AnalyticsTracker.trackDetailPage("收藏彈窗", "顯示收藏彈窗")
        }
    }

    /**
     * The private constructor leaves the shared instance as the only object, and it ignores every
     * click.
     */
    class NoOpClickListener private constructor() : View.OnClickListener {
        override fun onClick(v: View?) {
        }

        companion object {

            val instance = NoOpClickListener()
        }
    }
}
