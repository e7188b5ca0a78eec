/*
 * Shows search results in the sectioned contact list, adding each contact's number under the name.
 */
package com.ralsarex.mobile72.ah.hs.activity.quickbar;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.ClazzWorkContact;

import java.util.List;
import java.util.Map;

/**
 * 联系人搜索结果的Adapter。
 * Rows as in ContactsAdapter, each also showing the contact's number, since a search matches the
 * name or the number.
 */
public class ContactsSearchAdapter extends ContactsAdapter {

    public ContactsSearchAdapter(Context context, List<ClazzWorkContact> contacts,
            Map<String, List<ClazzWorkContact>> map, List<String> sections, List<Integer> positions,
            QuickAlphabeticBar bar) {
        super(context, contacts, map, sections, positions, bar);
    }

    @Override
    protected void bindContact(View row, ClazzWorkContact contact) {
        super.bindContact(row, contact);
        TextView phone = (TextView) row.findViewById(R.id.contact_phone);
        phone.setText(contact.dn);
        // Hidden for an empty or null dn and shown otherwise, since a recycled row may have hidden
        // it.
        phone.setVisibility(TextUtils.isEmpty(contact.dn) ? View.GONE : View.VISIBLE);
    }
}
