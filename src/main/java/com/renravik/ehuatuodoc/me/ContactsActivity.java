/*
 * Lists the phone's contacts that have a number, lets the user tick any of them, and texts each
 * ticked number an invitation carrying the code from the starting intent. readContacts fills the
 * list once in initView, and the adapter, the count label and the send action all read that same
 * list and its checked flags. A row tap flips one flag, then refreshes the rows and the count on
 * the send button. Sending splits the text once with divideMessage, sends the same parts to every
 * ticked number, then finishes.
 */
package com.renravik.ehuatuodoc.me;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.dornetia.zgxh.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机联系人：勾选联系人，发送邀请短信
 */
public class ContactsActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.img_back)
	private LinearLayout linBack;
	@ViewInject(R.id.tv_head_title)
	private TextView headtitle;
	@ViewInject(R.id.list_contacts)
	private ListView listView;
	@ViewInject(R.id.tv_ac_num)
	private TextView tvNum;
	/**
	 * Read from the "code" extra in initView; stays null when there are no extras.
	 */
	private String code;
	private List<Contact> list = new ArrayList<Contact>();
	private ContactAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_contacts);
		HuaApplication.getInstance().addActivity(this);
		initView();
	}

	private void initView() {
		ViewUtils.inject(this);
		headtitle.setText(R.string.contacts);
		bundle = getIntent().getExtras();
		if (bundle != null) {
			code = bundle.getString("code");
		}
		readContacts();
		// Only a toast; the empty list is still attached, so the screen shows no rows.
		if (list.size() == 0) {
			showShortToast("没有找到手机联系人！");
		}
		adapter = new ContactAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				list.get(position).checked = !list.get(position).checked;
				adapter.notifyDataSetChanged();
				showNum();
			}
		});
		showNum();
		tvNum.setOnClickListener(this);
		linBack.setOnClickListener(this);
	}

	/** 读取手机里有号码的联系人，按拼音排序 */
	private void readContacts() {
		// Queries phone rows rather than contacts, so a contact with two numbers gives two
		// entries. Sorting by SORT_KEY_PRIMARY keeps each letter group contiguous, which the
		// adapter's header logic relies on.
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER,
						ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY },
				null, null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			Contact c = new Contact();
			c.name = cursor.getString(0);
			// Spaces and hyphens are stripped, e.g. "12-34 56" becomes "123456"; a null number
			// becomes empty and the row is dropped below.
			c.phone = cursor.getString(1) == null ? "" : cursor.getString(1).replace(" ", "").replace("-", "");
			// Falls back to the display name when there is no sort key. A null or empty key groups
			// under #, as does any first character outside A–Z, such as a digit or a Chinese
			// character.
			String key = cursor.getString(2) == null ? c.name : cursor.getString(2);
			char first = key == null || key.length() == 0 ? '#' : Character.toUpperCase(key.charAt(0));
			c.letter = first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
			if (c.phone.length() > 0) {
				list.add(c);
			}
		}
		cursor.close();
	}

	private List<String> checkedPhones() {
		List<String> phones = new ArrayList<String>();
		for (Contact c : list) {
			if (c.checked) {
				phones.add(c.phone);
			}
		}
		return phones;
	}

	/**
	 * Recounts by scanning the whole list on each call; e.g. 3 ticked rows give the send label
	 * followed by (3).
	 */
	private void showNum() {
		tvNum.setText(getString(R.string.button_send) + "(" + checkedPhones().size() + ")");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.tv_ac_num:
			List<String> phones = checkedPhones();
			if (phones.size() == 0) {
				showShortToast("请选择联系人！");
				break;
			}
			SmsManager smsManager = SmsManager.getDefault();
			// Built once, so every recipient gets the same message parts.
			ArrayList<String> parts = smsManager.divideMessage(getString(R.string.invitation_content) + " 邀请码：" + code);
			for (String phone : phones) {
				// No sent or delivery intents are given, so the toast counts sends requested, not
				// confirmed deliveries.
				smsManager.sendMultipartTextMessage(phone, null, parts, null, null);
			}
			showShortToast("已向" + phones.size() + "位联系人发送邀请短信！");
			finish();
			break;
		}
	}

	/**
	 * Plain row holder; letter is one of A–Z or #, and checked starts false.
	 */
	private static class Contact {
		String name;
		String phone;
		String letter;
		boolean checked;
	}

	private class ContactAdapter extends BaseAdapter {
		private Context context;

		ContactAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views keep their old state, so every field below, including the header
			// visibility, is set on each call.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.constant_item, null);
			}
			Contact c = list.get(position);
			TextView catalog = (TextView) convertView.findViewById(R.id.catalog);
			// 每个首字母的第一行显示字母分组
			if (position == 0 || !c.letter.equals(list.get(position - 1).letter)) {
				catalog.setVisibility(View.VISIBLE);
				catalog.setText(c.letter);
			} else {
				catalog.setVisibility(View.GONE);
			}
			((TextView) convertView.findViewById(R.id.tv_ci_name)).setText(c.name);
			((TextView) convertView.findViewById(R.id.tv_ci_phone)).setText(c.phone);
			((ImageView) convertView.findViewById(R.id.img_ci)).setImageResource(c.checked ? R.drawable.check_yes : R.drawable.check_no);
			return convertView;
		}
	}
}
