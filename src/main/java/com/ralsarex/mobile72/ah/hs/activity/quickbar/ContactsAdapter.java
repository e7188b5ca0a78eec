/*
 * Lists contacts under section titles for a scrolling list with a pinned title and a letter bar.
 * The constructor flattens the per-section lists into one row list, and positions must hold each
 * section's first row in that flattened list, ascending, so that getView, the pinned title and the
 * bar agree. Every row-to-section lookup scans positions, and onScroll drives
 * PinnedHeaderListView.configureHeaderView and the bar. Subclasses change only the row layout and
 * how the contact part of a row is filled.
 */
package com.ralsarex.mobile72.ah.hs.activity.quickbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.ClazzWorkContact;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 通讯录列表的Adapter：按首字母分组显示联系人。
 * The rows are the contacts of map.get(section) for each section in the given order, which is the
 * order the screens computed positions (the start row of each section) on; the first row of a
 * section shows the section title. Each row view's tag is its ClazzWorkContact, which the screens'
 * item listeners read. As the list scrolls it moves the pinned title of PinnedHeaderListView and
 * marks the section in view on the QuickAlphabeticBar.
 */
public class ContactsAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
        PinnedHeaderListView.PinnedHeaderAdapter {

    protected final Context mContext;
    protected final LayoutInflater mInflater;
    /**
     * Rows in display order; subclasses read it.
     */
    protected final List<ClazzWorkContact> mRows = new ArrayList<ClazzWorkContact>();
    private final List<String> mSections;
    private final List<Integer> mPositions;
    private final QuickAlphabeticBar mBar;

    /**
     * sections and positions are kept as given, and every section must be a key of map, since its
     * list is added whole.
     */
    public ContactsAdapter(Context context, List<ClazzWorkContact> contacts,
            Map<String, List<ClazzWorkContact>> map, List<String> sections, List<Integer> positions,
            QuickAlphabeticBar bar) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mSections = sections;
        mPositions = positions;
        mBar = bar;
        for (String section : sections) {
            mRows.addAll(map.get(section));
        }
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public ClazzWorkContact getItem(int position) {
        return mRows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The layout of a row: a section title group_layout/column_title above the contact. */
    protected int getRowLayout() {
        return R.layout.ex_pinned_header_listview_item;
    }

    /** Fills the contact part of a row. */
    protected void bindContact(View row, ClazzWorkContact contact) {
        ((TextView) row.findViewById(R.id.contact_name)).setText(contact.name);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every branch below sets the title group's visibility, so a recycled row never keeps a
        // stale title.
        View row = convertView != null ? convertView : mInflater.inflate(getRowLayout(), parent, false);
        ClazzWorkContact contact = getItem(position);
        int section = getSectionForPosition(position);
        View group = row.findViewById(R.id.group_layout);
        // Only a section's first row shows the title. With positions [0, 3] and sections [A, B],
        // row 3 shows "B" while rows 1, 2 and 4 hide it.
        if (mPositions.get(section) == position) {
            group.setVisibility(View.VISIBLE);
            ((TextView) row.findViewById(R.id.column_title)).setText(mSections.get(section));
        } else {
            group.setVisibility(View.GONE);
        }
        bindContact(row, contact);
        // The tag is how the screens' item listeners find the contact.
        row.setTag(contact);
        return row;
    }

    /** The index of the section the row is in. */
    private int getSectionForPosition(int position) {
        // Keeps the last index whose start is at or before the row, so positions must ascend. For
        // positions [0, 3, 7], row 5 gives 1 and row 7 gives 2; with no positions it returns 0.
        int section = 0;
        for (int i = 0; i < mPositions.size(); i++) {
            if (mPositions.get(i) <= position) {
                section = i;
            }
        }
        return section;
    }

    @Override
    public int getPinnedHeaderState(int position) {
        // Rows out of range, and a list without sections, get no title.
        if (position < 0 || position >= getCount() || mSections.isEmpty()) {
            return PINNED_HEADER_GONE;
        }
        int next = getSectionForPosition(position) + 1;
        // A row right before the next section's start is the last of its section, so the title is
        // pushed up. With positions [0, 3], row 2 gives PUSHED_UP and rows 0, 1 and 3 give
        // VISIBLE.
        if (next < mPositions.size() && mPositions.get(next) == position + 1) {
            return PINNED_HEADER_PUSHED_UP;
        }
        return PINNED_HEADER_VISIBLE;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        ((TextView) header.findViewById(R.id.group_title)).setText(
                mSections.get(getSectionForPosition(position)));
        // Maps the 0-255 alpha from the list to the view's 0-1 range.
        header.setAlpha(alpha / 255f);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
        // firstVisibleItem counts header views, so they are taken off to get an adapter row; while
        // a header view is first, the bar keeps its letter.
        int position = firstVisibleItem - (view instanceof ListView ? ((ListView) view).getHeaderViewsCount() : 0);
        if (mBar != null && position >= 0 && position < getCount()) {
            mBar.setSelectedLetter(mSections.get(getSectionForPosition(position)));
        }
    }
}
