/*
 * Registration form: two check boxes pick sessions, linked spinners pick a city and then a
 * district, a third spinner picks a number, and text fields take name, school, phone and address.
 * onCreate builds the views and listeners and then fills citysmap, which the city listener reads
 * whenever a city is selected. action validates the form, shows ActionDialog and calls
 * mTaskManager.actionRegisterInfo. onUpdate receives the ACTION_REGISTER result, dismisses the
 * dialog, and then either reports a failure or shows the summary and closes the screen.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.hs.data.BaseData;
import com.ralsarex.mobile72.ah.hs.data.Result;
import com.ralsarex.mobile72.ah.hs.fragment.dialog.ProgressDialogFragment;
import com.ralsarex.mobile72.ah.hs.utils.StringUtil;
import com.ralsarex.mobile72.ah.hs.utils.UIUtilities;

import java.util.HashMap;

public class RegisterDetailActivity extends SchoolActivity {

	/**
	 * Per-city district lists, reached through citysmap and shown directly by the district
	 * spinner.
	 */
	private static String[] hefeiDistricts = { "庐阳区", "瑶海区", "蜀山区", "包河区",
			"政务区", "经开区", "新站区", "高新区", "巢湖市", "长丰县", "肥东县", "肥西县", "庐江县",
			"北城新区", "滨湖新区", };
	private static String[] wuhuDistricts = { "镜湖区", "鸠江区", "弋江区", "三山区",
			"芜湖县", "繁昌县", "南陵县", "无为县" };
	private static String[] bengbuDistricts = { "淮上区", "龙子湖区", "禹会区", "蚌山区",
			"怀远县", "固镇县", "五河县" };
	private static String[] huainanDistricts = { "田家庵区", "谢家集区", "区潘集区",
			"高新区", "大通区", "八公山", "凤台县" };
	private static String[] maanshanDistricts = { "雨山区", "花山区", "博望区",
			"当涂县", "含山县", "和县" };
	private static String[] huaibeiDistricts = { "杜集区", "烈山区", "相山区", "濉溪县" };
	private static String[] tonglingDistricts = { "铜官山区", "狮子山区", "郊区", "铜陵县" };
	private static String[] anqingDistricts = { "大观区", "宜秀区", "迎江区", "开发区",
			"桐城市", "宿松县", "枞阳县", "太湖县", "怀宁县", "岳西县", "望江县", "潜山县" };
	private static String[] huangshanDistricts = { "徽州区", "屯溪区", "黄山区", "休宁县",
			"歙县", "黟县", "祁门县" };
	private static String[] fuyangDistricts = { "经开区", "颍泉区", "颍州区", "颍东区",
			"界首市", "太和县", "阜南县", "颍上县", "临泉县" };
	private static String[] suzhouDistricts = { "经开区", "埇桥区", "灵璧县", "砀山县",
			"泗县", "萧县" };
	private static String[] chuzhouDistricts = { "琅琊区", "南谯区", "明光市", "天长市",
			"全椒县", "来安县", "定远县", "凤阳县" };
	private static String[] luanDistricts = { "裕安区", "金安区", "舒城县", "霍邱县",
			"金寨县", "霍山县", "寿县" };
	private static String[] xuanchengDistricts = { "宣州区", "宁国市", "郎溪县", "广德县",
			"绩溪县", "旌德县", "泾县" };
	private static String[] chizhouDistricts = { "贵池区", "东至县", "石台县", "青阳县" };
	private static String[] bozhouDistricts = { "谯城区", "涡阳县", "利辛县", "蒙城县" };

	/**
	 * All three spinners are backed by CityAdapter, and only mDistrictAdapter has its contents
	 * swapped at runtime.
	 */
	private CityAdapter mCityAdapter;
	private CityAdapter mDistrictAdapter;
	private CityAdapter mNumAdapter;

	/**
	 * The keys must match the strings in R.array.city_array exactly, because the city listener
	 * looks districts up by the selected item's text.
	 */
	private HashMap<String, String[]> citysmap;

	private CheckBox checkbox1;
	private CheckBox checkbox2;
	private TextView check1_text1;
	private TextView check1_text2;
	private TextView check2_text1;
	private TextView check2_text2;
	private EditText name;
	private EditText school_name;
	private EditText tel;
	private EditText address;
	private Spinner city_spinner;
	private Spinner city_spinner1;
	private Spinner num_spinner;
	private RadioButton man;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_register_detail);
		setTitleInfo("名师大讲堂2015高考专场");
		hideRightView();
		initView();
		initCitys();

	}

	private void initView() {
		checkbox1 = (CheckBox) findViewById(R.id.check1);
		checkbox2 = (CheckBox) findViewById(R.id.check2);
		check1_text1 = (TextView) findViewById(R.id.check1_text1);
		check1_text2 = (TextView) findViewById(R.id.check1_text2);
		check2_text1 = (TextView) findViewById(R.id.check2_text1);
		check2_text2 = (TextView) findViewById(R.id.check2_text2);
		city_spinner = (Spinner) findViewById(R.id.city_spinner);
		city_spinner1 = (Spinner) findViewById(R.id.city_spinner1);
		num_spinner = (Spinner) findViewById(R.id.num_spinner);
		name = (EditText) findViewById(R.id.name);
		school_name = (EditText) findViewById(R.id.school_name);
		tel = (EditText) findViewById(R.id.tel);
		address = (EditText) findViewById(R.id.address);
		man = (RadioButton) findViewById(R.id.radio_man);
		// A checked session box turns its two labels red and an unchecked one turns them back to
		// black. The second box below does the same for its own labels.
		checkbox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					check1_text1.setTextColor(Color.RED);
					check1_text2.setTextColor(Color.RED);
				} else {
					check1_text1.setTextColor(Color.BLACK);
					check1_text2.setTextColor(Color.BLACK);
				}
			}
		});
		checkbox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					check2_text1.setTextColor(Color.RED);
					check2_text2.setTextColor(Color.RED);
				} else {
					check2_text1.setTextColor(Color.BLACK);
					check2_text2.setTextColor(Color.BLACK);
				}

			}
		});
		String[] args = getResources().getStringArray(R.array.city_array);
		mCityAdapter = new CityAdapter(args);
		city_spinner.setAdapter(mCityAdapter);
		city_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The selected city text is the lookup key, so choosing 合肥市 loads the 15 entries
				// of hefeiDistricts into the district spinner.
				String key = mCityAdapter.getItem(position);
				mDistrictAdapter.changeData(citysmap.get(key));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// The district adapter starts with the single placeholder "请选择" until a city is chosen.
		// The listener above reads mDistrictAdapter when it fires, not when it is created.
		mDistrictAdapter = new CityAdapter();
		String[] nums = getResources().getStringArray(R.array.num_array);
		city_spinner1.setAdapter(mDistrictAdapter);
		mNumAdapter = new CityAdapter(nums);
		num_spinner.setAdapter(mNumAdapter);
	}

	/**
	 * Links each city name to its district array, e.g. 芜湖市 to its 8 districts.
	 */
	private void initCitys() {
		citysmap = new HashMap<String, String[]>();
		citysmap.put("合肥市", hefeiDistricts);
		citysmap.put("芜湖市", wuhuDistricts);
		citysmap.put("蚌埠市", bengbuDistricts);
		citysmap.put("淮南市", huainanDistricts);
		citysmap.put("马鞍山市", maanshanDistricts);
		citysmap.put("淮北市", huaibeiDistricts);
		citysmap.put("铜陵市", tonglingDistricts);
		citysmap.put("安庆市", anqingDistricts);
		citysmap.put("黄山市", huangshanDistricts);
		citysmap.put("阜阳市", fuyangDistricts);
		citysmap.put("宿州市", suzhouDistricts);
		citysmap.put("滁州市", chuzhouDistricts);
		citysmap.put("六安市", luanDistricts);
		citysmap.put("宣城市", xuanchengDistricts);
		citysmap.put("池州市", chizhouDistricts);
		citysmap.put("亳州市", bozhouDistricts);
	}

	/**
	 * 报名
	 * 
	 * @param view
	 */
	public void action(View view) {
		// The sessions are encoded as bits: the first box alone gives 1, the second alone gives 2,
		// and both give 3. With neither checked, a toast asks for a session and nothing is sent.
		int check = 0;
		if (checkbox1.isChecked() && checkbox2.isChecked()) {
			check = 3;
		} else if (checkbox2.isChecked()) {
			check = 2;
		} else if (checkbox1.isChecked()) {
			check = 1;
		} else {
			Toast.makeText(this, "请选择报名的场次", Toast.LENGTH_SHORT).show();
			return;
		}

		// City and district are joined into one string, e.g. 合肥市 and 蜀山区 give 合肥市蜀山区. While the
		// district adapter still holds its placeholder, that text is appended instead.
		String cityname = city_spinner.getSelectedItem().toString()
				+ city_spinner1.getSelectedItem().toString();
		String username = name.getText().toString();
		// Text fields are checked in form order: name, school, phone, address. The first one that
		// StringUtil.isNullOrEmpty rejects stops submission with its own toast, so later fields go
		// unchecked.
		if(StringUtil.isNullOrEmpty(username)){
			Toast.makeText(this, "请填写您的姓名", Toast.LENGTH_SHORT).show();
			return;
		}
		// sex is 1 only when the man button is checked, and 0 otherwise, including when no radio
		// button is selected.
		int sex = 0;
		if (man.isChecked()) {
			sex = 1;
		}
		String num = num_spinner.getSelectedItem().toString();
		String schoolname = school_name.getText().toString();
		if(StringUtil.isNullOrEmpty(schoolname)){
			Toast.makeText(this, "请填写您孩子所在的学校", Toast.LENGTH_SHORT).show();
			return;
		}
		String phone = tel.getText().toString();
		if(StringUtil.isNullOrEmpty(phone)){
			Toast.makeText(this, "请填写您的手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		String addr = address.getText().toString();
		if(StringUtil.isNullOrEmpty(addr)){
			Toast.makeText(this, "请填写您的联系地址", Toast.LENGTH_SHORT).show();
			return;
		}
		
		
		// The dialog is shown before the request starts, and onUpdate dismisses it when the
		// ACTION_REGISTER result arrives, whether it succeeded or failed.
		showDialog(ActionDialog.class);// 调用ProgressDialog
		mTaskManager.actionRegisterInfo(check, cityname, username, sex, num,
				schoolname, phone, addr);
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		// 94: register request task
		if (what == ACTION_REGISTER) {
			dismissDialog(ActionDialog.class);
			// On failure, onRequestFail handles the returned data and the form stays open. On
			// success, data is cast to Result, its summary is toasted and the activity finishes.
			if (!successed) {
				onRequestFail(data);
			} else {
				Result re = (Result) data;
				UIUtilities.showToast(this, re.getSummary());
				finish();
			}
		}
	}

	/**
	 * Progress dialog with a fixed message. Cancelling it calls mTaskManager.stopAll(), which also
	 * stops the pending registration request. It is a static nested class, as the platform needs
	 * in order to recreate a fragment.
	 */
	public static class ActionDialog extends ProgressDialogFragment {

		@Override
		protected String getMessage() {

			return "正在发送报名请求";
		}

		@Override
		protected void onCancel() {
			mTaskManager.stopAll();
		}
	}

	/**
	 * Array-backed adapter shared by the three spinners. The no-argument constructor starts with a
	 * single placeholder item, and changeData swaps in a new array and notifies the spinner to
	 * redraw.
	 */
	private class CityAdapter extends BaseAdapter {

		String[] item;

		public CityAdapter(String[] item) {
			super();
			this.item = item;
		}

		public CityAdapter() {
			super();
			this.item = new String[] {"请选择" };
		}

		public void changeData(String[] args) {
			// The array is stored by reference, not copied, so the spinner shows the static
			// district arrays as they are.
			this.item = args;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return item.length;
		}

		@Override
		public String getItem(int position) {
			return item[position];
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, since the items carry no other identity.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView name;
			// Rows are recycled: a row is inflated only when convertView is null, and its TextView
			// is kept in the tag so that reused rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.spinner_city_item, null);
				name = (TextView) convertView.findViewById(R.id.city_item_text);
				convertView.setTag(name);
			} else {
				name = (TextView) convertView.getTag();
			}
			// Each row shows the string at its position, which for the district spinner comes from
			// whichever array changeData last set.
			name.setText(getItem(position));
			return convertView;

		}

	}

}
