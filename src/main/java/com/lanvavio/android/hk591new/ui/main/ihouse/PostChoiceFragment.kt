/*
 * Presents a title-less dialog on a transparent background with close, post-rent and post-sale
 * buttons. The two post buttons dismiss the dialog and then hand off to a MineFragment, calling
 * openRentPost or openSalePost. That host is whatever setMineFragment stored, or else the first
 * MineFragment found in the parent fragment manager, as when the dialog is recreated without the
 * field set. If no host is found, a click only dismisses.
 */
package com.lanvavio.android.hk591new.ui.main.ihouse

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView

import com.lanvavio.android.hk591new.R
import com.lanvavio.android.hk591new.ui.main.mine.MineFragment

class PostChoiceFragment : DialogFragment() {

    private var viewCache: HashMap<Any,Any>? = null
    /**
     * Set through setMineFragment; when the dialog is recreated without it, the MineFragment in
     * the same fragment manager is used.
     */
    private lateinit var mMineFragment: MineFragment

    /**
     * Checks the lateinit field with isInitialized first, since reading it unset would throw.
     */
    private fun hostFragment(): MineFragment? =
        if (::mMineFragment.isInitialized) mMineFragment
        else parentFragmentManager.fragments.firstOrNull { it is MineFragment } as? MineFragment

    fun setMineFragment(mineFragment: MineFragment){
        this.mMineFragment = mineFragment
    }

    companion object {

        /**
         * Takes no arguments; the host must come from setMineFragment or the lookup in
         * hostFragment.
         */
        fun newInstance(): PostChoiceFragment {
            val fragment = PostChoiceFragment()
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Theme 0 keeps the default dialog theme while dropping its title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_i_popwin, null)

        // Clears the dialog window's own background so only the inflated layout is drawn.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        view.findViewById<ImageButton>(R.id.close_btn).setOnClickListener {
            dismiss()
        }

        view.findViewById<ImageView>(R.id.iv_pop_post_rent).setOnClickListener {
            this@PostChoiceFragment.dismiss()
            hostFragment()?.openRentPost()
        }

        view.findViewById<ImageView>(R.id.iv_pop_post_sale).setOnClickListener {
            this@PostChoiceFragment.dismiss()
            hostFragment()?.openSalePost()
        }
        return view
    }

    fun clearViewCache(){
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        clearViewCache()
    }
}
