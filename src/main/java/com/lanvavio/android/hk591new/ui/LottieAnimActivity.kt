/*
 * Sets finish to run both when the animation ends and when it is tapped, then starts playback. The
 * listener is added before playAnimation so that the end of the run is not missed.
 */
package com.lanvavio.android.hk591new.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieAnimationView
import com.lanvavio.android.hk591new.R

/**
 * Plays the refresh-package animation once over the screen below it, then closes; a tap closes
 * it at once.
 */
class LottieAnimActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lottie_anim)
        val animation = findViewById<LottieAnimationView>(R.id.lottie_anim)
        animation.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animator: Animator) {
                // Fires when playback ends, so the screen closes by itself only if the animation
                // is not set to loop.
                finish()
            }
        })
        animation.setOnClickListener { finish() }
        animation.playAnimation()
    }
}
