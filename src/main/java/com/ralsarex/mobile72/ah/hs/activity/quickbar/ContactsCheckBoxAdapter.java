/*
 * Adds tick selection to the sectioned contact list. The ticked state lives on each
 * ClazzWorkContact, so it survives row recycling and is read back in list order by getSelectList.
 */
package com.ralsarex.mobile72.ah.hs.activity.quickbar;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.ClazzWorkContact;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 建群时勾选联系人的Adapter。
 * Rows as in ContactsAdapter with a check box (ex_pinned_header_checkbox_listview_item); tapping a
 * contact ticks or unticks it (ClazzWorkContact.setSelected) and the count view, the title's done
 * button, shows how many are ticked: "完成" or "完成(2)".
 */
public class ContactsCheckBoxAdapter extends ContactsAdapter {

    /**
     * The done button's text; the constructor fills it at once, so contacts already ticked are
     * counted.
     */
    private final TextView mCountView;

    public ContactsCheckBoxAdapter(Context context, List<ClazzWorkContact> contacts,
            Map<String, List<ClazzWorkContact>> map, List<String> sections, List<Integer> positions,
            QuickAlphabeticBar bar, TextView countView) {
        super(context, contacts, map, sections, positions, bar);
        mCountView = countView;
        showCount();
    }

    @Override
    protected int getRowLayout() {
        return R.layout.ex_pinned_header_checkbox_listview_item;
    }

    @Override
    protected void bindContact(View row, final ClazzWorkContact contact) {
        super.bindContact(row, contact);
        final CheckBox box = (CheckBox) row.findViewById(R.id.column_cb);
        // Reset from the contact on every bind, since a recycled row carries the previous
        // contact's state.
        box.setChecked(contact.isSelected());
        // A new listener per bind captures this row's contact and box, replacing the one from the
        // row's previous use.
        row.findViewById(R.id.contact_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contact.setSelected(!contact.isSelected());
                box.setChecked(contact.isSelected());
                showCount();
            }
        });
    }

    /**
     * 已勾选的联系人，按列表顺序
     */
    public List<ClazzWorkContact> getSelectList() {
        // Walks every row on each call, so each tap costs a full pass through showCount.
        List<ClazzWorkContact> list = new ArrayList<ClazzWorkContact>();
        for (ClazzWorkContact c : mRows) {
            if (c.isSelected()) {
                list.add(c);
            }
        }
        return list;
    }

    private void showCount() {
        int n = getSelectList().size();
        // With none ticked the text is the plain complete string; with 2 it is contacts_done_count
        // formatted with 2.
        mCountView.setText(n == 0 ? mContext.getString(R.string.complete)
                : mContext.getString(R.string.contacts_done_count, n));
    }
}
