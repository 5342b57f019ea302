/*
 * Callbacks from the English detail page's parts; each method names one tracked action and carries
 * no data beyond a picture index.
 */
package com.lanvavio.android.hk591new.ui.english.details.listener;

/**
 * What the user did on an English listing's detail page, told to the page by its banner and
 * parts so that it can report the actions with the browse statistics.
 */
public interface BannerClickListener {

    /** A banner picture was tapped (opens the big pictures). */
    void onCheckBigImgClick(int index);

    /**
     * The toolbar calls this after the share chooser opens.
     */
    void onShareClick();

    void onPhoneClick();

    void onWhatsappClick();

    void onMortgageClick();

    void onMapClick();

    void onEmailClick();
}
