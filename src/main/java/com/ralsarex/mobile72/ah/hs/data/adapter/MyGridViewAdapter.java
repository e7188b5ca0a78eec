/*
 * Shows group members as grid cells, each with an avatar and a name. The adapter copies the
 * members into its own list when built and again in setIMFriendsDatas. That method swaps the whole
 * list and redraws, so outside edits to the caller's list never reach the grid.
 */
package com.ralsarex.mobile72.ah.hs.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.ClazzWorkContact;
import com.ralsarex.mobile72.ah.hs.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组成员宫格的Adapter：每格一个成员的头像和名字（contacts_gridview_item）。
 * It keeps its own copy of the members, so the caller may replace or clear its list; the cells
 * follow the order of the last list given.
 */
public class MyGridViewAdapter extends BaseAdapter {

    /**
     * Owned by the adapter and only changed through the constructor and setIMFriendsDatas.
     */
    private final List<ClazzWorkContact> mMembers = new ArrayList<ClazzWorkContact>();
    private final LayoutInflater mInflater;

    public MyGridViewAdapter(Context context, List<ClazzWorkContact> members) {
        mInflater = LayoutInflater.from(context);
        // addAll copies the references, so members must be non-null or this throws
        // NullPointerException.
        mMembers.addAll(members);
    }

    /**
     * 换成新的成员列表并刷新
     */
    public void setIMFriendsDatas(List<ClazzWorkContact> members) {
        // Clearing before adding means the new list replaces rather than extends the old; passing
        // the list this adapter returned from nowhere is not possible, since mMembers is private.
        mMembers.clear();
        mMembers.addAll(members);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMembers.size();
    }

    @Override
    public ClazzWorkContact getItem(int position) {
        return mMembers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids; they change when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.contacts_gridview_item, parent, false);
        }
        ClazzWorkContact member = getItem(position);
        // The avatar is looked up by the member's id and type, so a recycled cell gets the new
        // member's image on every bind.
        ImageUtils.displayAvatar(member.id, (ImageView) convertView.findViewById(R.id.gridview_img), member.type);
        ((TextView) convertView.findViewById(R.id.gridview_text)).setText(member.name);
        return convertView;
    }
}
