/*
 * Feeds a ListView with ContactInfo rows, each showing the name joined to either the email or the
 * phone, plus delete, edit and check controls. The rows come from one mutable ArrayList that the
 * mutators change in place, each followed by notifyDataSetChanged, so getView always redraws from
 * the current list. Delete and edit taps are passed to the ContactListener together with the
 * ContactInfo read back from the tapped view's tag. Check taps change the selected flag on the
 * ContactInfo objects themselves. The checkBoxVisible and multiSelect setters do not call
 * notifyDataSetChanged, so new values take effect on the next redraw.
 */
package com.lanvavio.android.hk591new.ui.contact;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends BaseAdapter {
    /**
     * Created empty in the constructor and afterwards only changed in place, so a list obtained
     * from getContacts stays the same object the adapter draws from, and changes made through it
     * show once the adapter is notified.
     */
    private List<ContactInfo> contacts;
    private Context context;
    private ContactListener listener;
    /**
     * Controls both whether the check icon is drawn and whether taps on the check container do
     * anything at all.
     */
    private boolean checkBoxVisible = false;
    /**
     * When true, a check tap clears every other row first, so at most one row stays selected; when
     * false, each row toggles on its own.
     */
    private boolean multiSelect = false;

    public ContactAdapter(Context context, ContactListener listener) {
        this.context = context;
        this.listener = listener;
        contacts = new ArrayList<ContactInfo>();
    }

    public List<ContactInfo> getContacts() {
        return contacts;
    }

    /**
     * Copies into the existing list instead of replacing it, so references handed out by
     * getContacts stay live. A null or empty argument is ignored, so this cannot clear the list:
     * passing an empty list leaves the old rows on screen.
     */
    public void setContacts(List<ContactInfo> newContacts) {
        if (null != newContacts && newContacts.size() > 0) {
            if (null == contacts) {
                contacts = newContacts;
            } else {
                contacts.clear();
                contacts.addAll(newContacts);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * contains and remove compare with equals, which ContactInfo does not override, so only the
     * very same instance is removed; an equal-looking copy is ignored.
     */
    public void removeContact(ContactInfo contact) {
        if (null != contact && null != contacts && contacts.contains(contact)) {
            contacts.remove(contact);
            notifyDataSetChanged();
        }
    }

    /**
     * Inserts at the head; once the list holds six entries, further additions are dropped without
     * notice.
     */
    public void addContact(ContactInfo contact) {
        if (null != contact && null != contacts && contacts.size() < 6) {
            contacts.add(0, contact);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes by index and inserts the given object at the head, so position must point at that
     * same contact. Example: with [A, B, C], moveToTop(C, 2) gives [C, A, B].
     */
    public void moveToTop(ContactInfo contact, int position) {
        if (null != contact && null != contacts && contacts.size() > position && position >= 0) {
            contacts.remove(position);
            contacts.add(0, contact);
            notifyDataSetChanged();
        }
    }

    /**
     * Resets the flags on the ContactInfo objects but does not notify, so the icons change only on
     * the next redraw.
     */
    public void clearSelection() {
        if (null != contacts) {
            for (int i = 0; i < contacts.size(); i++) {
                contacts.get(i).setSelected(false);
            }
        }
    }

    public void setCheckBoxVisible(boolean visible) {
        checkBoxVisible = visible;
    }

    public void setMultiSelect(boolean multi) {
        multiSelect = multi;
    }

    @Override
    public int getCount() {
        if (null != contacts) {
            return contacts.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (null != contacts && contacts.size() > position && position >= 0) {
            return contacts.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift whenever rows are inserted at the head
        // or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so layout params set on the root of item_contact are
            // not applied to the row.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // Recycled rows reuse the holder stored in the tag, so every child view below must be
            // rebound for the new contact.
            holder = (ViewHolder) convertView.getTag();
        }
        if (null != contacts && contacts.size() > position && position >= 0) {
            ContactInfo contact = contacts.get(position);
            if (null != contact) {
                String content;
                // Only a hide state of exactly "1" shows the email in place of the phone; any
                // other value, including null or empty, shows the phone.
                if (!TextUtils.isEmpty(contact.getHideTelState()) && contact.getHideTelState().equals("1")) {
                    content = contact.getName() + "  /  " + contact.getEmail();
                } else {
                    content = contact.getName() + "  /  " + contact.getTel();
                }
                holder.nameView.setText(content);

                // The contact is stored on the button's tag and read back in the handler, so a
                // recycled row always reports the contact it was last bound to.
                holder.deleteButton.setTag(contact);
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != listener && null != v && v.getTag() instanceof ContactInfo) {
                            listener.onDelete((ContactInfo) v.getTag());
                        }
                    }
                });

                holder.editButton.setTag(contact);
                holder.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != listener && null != v && v.getTag() instanceof ContactInfo) {
                            // position is the final parameter captured when this row was bound,
                            // and it is sent along with the contact.
                            listener.onEdit((ContactInfo) v.getTag(), position);
                        }
                    }
                });

                holder.checkContainer.setTag(contact);
                holder.checkContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkBoxVisible && null != v && v.getTag() instanceof ContactInfo) {
                            ContactInfo contact = (ContactInfo) v.getTag();
                            if (null != contact) {
                                if (multiSelect) {
                                    // The new state is read before all flags are cleared; reading
                                    // it afterwards would always give false, so tapping the
                                    // selected row would select it again instead of clearing it.
                                    boolean select = !contact.isSelected();
                                    for (int i = 0; i < contacts.size(); i++) {
                                        contacts.get(i).setSelected(false);
                                    }
                                    contact.setSelected(select);
                                } else {
                                    contact.setSelected(!contact.isSelected());
                                }
                                // Redraws every row so that the icons of rows cleared by the loop
                                // update too.
                                notifyDataSetChanged();
                            }
                        }
                    }
                });

                if (contact.isSelected()) {
                    holder.checkIcon.setImageResource(R.drawable.ic_check_box_black_24dp);
                } else {
                    holder.checkIcon.setImageResource(R.drawable.ic_check_box_outline_blank_white_24dp);
                }

                // Set on every bind because a recycled row may still carry the previous
                // visibility.
                holder.checkIcon.setVisibility(checkBoxVisible ? View.VISIBLE : View.GONE);

            }
        }

        return convertView;
    }

    /**
     * Caches the five child views looked up once per inflated row, so getView does not search the
     * layout again on each bind.
     */
    private class ViewHolder {
        private TextView nameView;
        private LinearLayout deleteButton;
        private LinearLayout editButton;
        private ImageView checkIcon;

        private RelativeLayout checkContainer;

        public ViewHolder(View v) {
            nameView = (TextView) v.findViewById(R.id.tv_name);
            deleteButton = (LinearLayout) v.findViewById(R.id.ll_delete);
            editButton = (LinearLayout) v.findViewById(R.id.ll_edit);
            checkIcon = (ImageView) v.findViewById(R.id.iv_selected);
            checkContainer = (RelativeLayout) v.findViewById(R.id.rl_contact_check);
        }
    }

}
