/*
 * Lists the sites of a chosen channel in a grid and opens a tapped site's app URL in a web screen.
 * The channel comes from the "serviceType" intent extra; without it, the title stays generic and
 * nothing is loaded. The handler parses the GET reply, replaces list and sets a new adapter. The
 * click listener reads the same list field, so positions map to the latest reply.
 */
package com.renravik.ehuatuodoc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.renravik.ehuatuodoc.entity.Records;
import com.renravik.ehuatuodoc.entity.ServiceType;
import com.renravik.ehuatuodoc.home.BaseWebViewActivity;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.dornetia.zgxh.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 学科分类下的期刊（站点）
 */
public class RecordsActivity extends BaseActivity {

	@ViewInject(R.id.img_back)
	private LinearLayout linBack;
	@ViewInject(R.id.tv_head_title)
	private TextView tvTitle;
	@ViewInject(R.id.gv_records)
	private GridView gridView;
	/**
	 * Empty until a successful reply arrives; before then the grid has no adapter and therefore no
	 * items to tap.
	 */
	private List<Records> list = new ArrayList<Records>();
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog closes first on every reply, whether it succeeded or not.
			endView();
			message = msg.obj.toString();
			// The network-failure text is shown as a toast instead of being parsed.
			if (!message.equals("操作失败，请检查网络配置！")) {
				try {
					JSONObject json = new JSONObject(message);
					// On code 1, msg carries the site array as a JSON string. The TypeToken keeps
					// the Records element type when it is parsed.
					if (json.getInt("code") == 1) {
						list = HuaApplication.gson.fromJson(json.getString("msg"),
								new TypeToken<List<Records>>(){}.getType());
						gridView.setAdapter(new RecordsAdapter(RecordsActivity.this, list));
					} else {
						showShortToast(json.getString("msg"));
					}
				} catch (Exception e) {
					// Parse errors are only printed, and the grid keeps its previous content.
					e.printStackTrace();
				}
			} else {
				showShortToast(message);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_records);
		HuaApplication.getInstance().addActivity(this);
		initView();
	}

	private void initView() {
		ViewUtils.inject(this);
		// Default title, replaced by the channel name when the extra is present.
		tvTitle.setText(R.string.select_site);
		ServiceType serviceType = (ServiceType) getIntent().getSerializableExtra("serviceType");
		if (serviceType != null) {
			tvTitle.setText(serviceType.getChannelName());
			loadView();
			// what 1 is passed, but the handler does not read what.
			ClientHttp.getInstance().get("http://api.clinic-app.example/App/GetSiteList?ChannelID="
					+ serviceType.getChannelID(), handler, 1);
		}
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A fresh bundle for each tap keeps extras from earlier taps out; it carries type
				// 3 and the site's URL.
				bundle = new Bundle();
				bundle.putInt("type", 3);
				bundle.putString("URL", list.get(position).getSiteAppUrl());
				startActivity(BaseWebViewActivity.class, bundle);
			}
		});
		linBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Static, so it holds no implicit reference to the activity, only the context passed in. It
	 * keeps its own list reference, which is why the handler builds a new adapter for each reply.
	 */
	private static class RecordsAdapter extends BaseAdapter {
		private Context context;
		private List<Records> list;

		RecordsAdapter(Context context, List<Records> list) {
			this.context = context;
			this.list = list;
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
			// Recycled rows are reused, but with no view holder, both child lookups run on every
			// call.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.records_item, null);
			}
			Records r = list.get(position);
			((TextView) convertView.findViewById(R.id.tv_recordName)).setText(r.getSiteName());
			ImageView img = (ImageView) convertView.findViewById(R.id.img_records);
			// ImageViewAware ties the load to this view, so a recycled row that gets a new URL
			// drops the stale request.
			HuaApplication.imageLoader.displayImage(r.getSitePhoto(), new ImageViewAware(img), HuaApplication.options);
			return convertView;
		}
	}
}
