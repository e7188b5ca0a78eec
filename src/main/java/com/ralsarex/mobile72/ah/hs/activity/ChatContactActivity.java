/*
 * Screen that builds a flat list of rows off the UI thread: a title string, the class group and
 * the work groups, then another title and all contacts ordered by the GB2Alpha key of their names.
 * The adapter renders strings as headers and everything else as selectable items. A tap turns the
 * chosen row into a NewChatActivity intent.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.hs.activity.utils.GB2Alpha;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.ClazzWorkContact;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.ClazzWorkContactGroup;
import com.ralsarex.mobile72.ah.hs.utils.ImageUtils;
import com.ralsarex.mobile72.ah.hs.utils.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 发起聊天：选择群组或联系人（聊天记录的标题按钮打开）。
 * Lists, from the local contacts store, the groups of the current class (the class itself, then
 * the teacher and classmate work groups) and then every contact in A-Z order. A tap opens the
 * conversation with the group or the contact and closes this screen, so back returns to the
 * thread list.
 */
public class ChatContactActivity extends SchoolActivity {

	private ListView mListView;
	/**
	 * Mixed rows in display order: String for section titles, ClazzWorkContactGroup and
	 * ClazzWorkContact for selectable entries. The click listener and the adapter both branch on
	 * the runtime type.
	 */
	private final List<Object> mRows = new ArrayList<Object>();
	private RowAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts);
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setEmptyView(findViewById(R.id.empty));
		mAdapter = new RowAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Title rows never reach here because the adapter disables them. A group opens the
				// group chat with its id, name and role; a contact opens the one-to-one chat with
				// its id.
				Object row = mRows.get(position);
				if (row instanceof ClazzWorkContactGroup) {
					ClazzWorkContactGroup group = (ClazzWorkContactGroup) row;
					startActivity(NewChatActivity.getIntent(ChatContactActivity.this, group.group_id,
							group.group_name, group.role));
					finish();
				} else if (row instanceof ClazzWorkContact) {
					startActivity(NewChatActivity.getIntent(ChatContactActivity.this,
							((ClazzWorkContact) row).id));
					finish();
				}
			}
		});
		new LoadRows().execute();
	}

	/**
	 * Reads the groups and contacts off the UI thread; section titles are plain strings.
	 */
	private class LoadRows extends AsyncTask<Void, Void, List<Object>> {

		@Override
		protected List<Object> doInBackground(Void... params) {
			String account = getAccountName();
			String classId = String.valueOf(getAccount().getClassId());
			List<ClazzWorkContactGroup> groups = new ArrayList<ClazzWorkContactGroup>();
			// The class's own group is looked up by id and may be absent. When present it always
			// leads the group section.
			ClazzWorkContactGroup clazz = mDataSource.getContactGroupById(account, getAccount().getClassId());
			if (clazz != null) {
				groups.add(clazz);
			}
			groups.addAll(mDataSource.getContactGroups(account, true, true, classId));
			groups.addAll(mDataSource.getContactGroups(account, false, true, classId));

			List<ClazzWorkContact> contacts = mDataSource.getAllIMContacts(account, "");
			final GB2Alpha alpha = new GB2Alpha();
			// Compares the GB2Alpha keys of the two names as strings. Collections.sort is stable,
			// so names with equal keys keep the order the store returned.
			Collections.sort(contacts, new Comparator<ClazzWorkContact>() {
				@Override
				public int compare(ClazzWorkContact a, ClazzWorkContact b) {
					return alpha.String2Alpha(a.name).compareTo(alpha.String2Alpha(b.name));
				}
			});

			List<Object> rows = new ArrayList<Object>();
			// A section and its title appear only when the section has rows. If both are empty,
			// the result is an empty list and the list view shows its empty view. Example: one
			// group and two contacts give five rows: title, group, title, contact, contact.
			if (!groups.isEmpty()) {
				rows.add(getString(R.string.chat_contact_group));
				rows.addAll(groups);
			}
			if (!contacts.isEmpty()) {
				rows.add(getString(R.string.chat_contact));
				rows.addAll(contacts);
			}
			return rows;
		}

		@Override
		protected void onPostExecute(List<Object> rows) {
			L.d(ChatContactActivity.this, "rows: " + rows.size());
			// Rows are replaced on the UI thread only, so the adapter never sees the list change
			// between notifications.
			mRows.clear();
			mRows.addAll(rows);
			mAdapter.notifyDataSetChanged();
		}
	}

	private class RowAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mRows.size();
		}

		@Override
		public Object getItem(int position) {
			return mRows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep convertView recycling apart: a title view is handed back only
			// for a title row, and an item view only for an item.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return mRows.get(position) instanceof String ? 0 : 1;
		}

		@Override
		public boolean isEnabled(int position) {
			return !(mRows.get(position) instanceof String);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object row = mRows.get(position);
			LayoutInflater inflater = getLayoutInflater();
			if (row instanceof String) {
				TextView title = (TextView) (convertView != null ? convertView
						: inflater.inflate(R.layout.component_contact_initial_letter_item, parent, false));
				title.setText((String) row);
				return title;
			}
			View view = convertView != null ? convertView
					: inflater.inflate(R.layout.contact_list_item, parent, false);
			ImageView image = (ImageView) view.findViewById(R.id.contact_image);
			TextView name = (TextView) view.findViewById(R.id.contact_name);
			if (row instanceof ClazzWorkContactGroup) {
				ClazzWorkContactGroup group = (ClazzWorkContactGroup) row;
				// Example: a group named Class 3 with 40 members shows as Class 3（40人）.
				name.setText(group.group_name + "（" + group.group_members_count + "人）");
				// Groups take a fixed drawable chosen by group.type. Contacts load their avatar by
				// id and type.
				image.setImageResource(group.type == 1 ? R.drawable.group_avatar_self : R.drawable.group_avatar);
			} else {
				ClazzWorkContact contact = (ClazzWorkContact) row;
				name.setText(contact.name);
				ImageUtils.displayAvatar(contact.id, image, contact.type);
			}
			return view;
		}
	}
}
