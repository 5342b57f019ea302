/*
 * Implementers supply the ten set* methods. The on* defaults only turn a part's click into the
 * matching set* call, so overriding one on* method changes that route alone. Share, collect and
 * the alternate consultation have no on* form and are called directly.
 */
package com.lanvavio.android.hk591new.ui.details.listener;

/**
 * What the user did on a listing's detail page. The detail page implements the set* methods (it
 * records each action for the behaviour report); the page's parts (banner, contact panel, detail
 * view, toolbar) tell it through the on* names, which hand on to the set* ones.
 */
public interface DetailActionListener {

    void setCheckBigImg(int index);

    void setCollect();

    void setEmail();

    void setMap();

    void setMortgage();

    void setOnlineConsultation();

    void setOnlineConsultationAlt();

    void setPhone();

    void setShare();

    void setWhatsapp();

    /** A banner picture was tapped (opens the big pictures). */
    default void onBannerClick(int index) {
        setCheckBigImg(index);
    }

    default void onCallClick() {
        setPhone();
    }

    /**
     * Routes to the primary online consultation, never to setOnlineConsultationAlt.
     */
    default void onChatClick() {
        setOnlineConsultation();
    }

    default void onEmailClick() {
        setEmail();
    }

    default void onLoanCalculateClick() {
        setMortgage();
    }

    default void onMapClick() {
        setMap();
    }

    default void onWhatsAppClick() {
        setWhatsapp();
    }
}
