/*
 * Callback for contact row actions: delete an entry, or edit the entry at a list position.
 */
package com.lanvavio.android.hk591new.ui.contact;

public interface ContactListener {

    void onDelete(ContactInfo contactInfo);

    void onEdit(ContactInfo contactInfo, int position);
}
