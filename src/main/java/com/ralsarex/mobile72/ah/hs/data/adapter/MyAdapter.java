/*
 * Backs a spinner of classes with the caller's list of UserClass records. The item id is the class
 * id rather than the position. Each row's label prefers the short class name and falls back to the
 * full name. For non-teacher rows with a child, the child's name is appended in full-width
 * brackets.
 */
package com.ralsarex.mobile72.ah.hs.data.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.hs.R;

import java.util.List;

/**
 * 个人资料页选择班级的Spinner的Adapter。
 * It keeps the caller's list, which the caller refills and then sets a new adapter. A row shows
 * the class name, and for a parent the child's name after it.
 */
public class MyAdapter extends BaseAdapter {

    /**
     * 一个班级
     */
    public static class UserClass {
        /** 班级id */
        public long id;
        /** 学校-年级-班级 */
        public String name;
        /** 孩子姓名（家长） */
        public String child;
        /**
         * True for a teacher's class, which suppresses the child suffix in the row text.
         */
        public boolean teacher;
        /** 班级，name的第三段 */
        public String clazzname;
    }

    private final LayoutInflater mInflater;
    private final List<UserClass> mList;

    public MyAdapter(Context context, List<UserClass> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public UserClass getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the class id, so a spinner's selected id is the class id, not its position.
        return mList.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.spinner_city_item, parent, false);
        }
        UserClass uc = mList.get(position);
        // Example: clazzname null and name "一中-高一-1班" show the full name; with clazzname "1班" and
        // child "小明" on a parent row the text is "1班（小明）".
        String text = uc.clazzname != null ? uc.clazzname : uc.name;
        if (!uc.teacher && !TextUtils.isEmpty(uc.child)) {
            text = text + "（" + uc.child + "）";
        }
        ((TextView) convertView.findViewById(R.id.city_item_text)).setText(text);
        return convertView;
    }
}
