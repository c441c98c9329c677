/*
 * Lists achievement entries for the current user by type. onCreate reads the type extra (default
 * 1), sets the title and requests the list, and the Handler fills two parallel lists of titles and
 * URLs from the reply. The grid shows the titles, and a tap opens the URL at that position in a
 * web view screen with type 3.
 */
package com.renravik.ehuatuodoc.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.dornetia.zgxh.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 成果：type 1 成果分享（首页），type 2 我的成果（我的）；按期刊列出，点击查看该期刊的成果页
 */
public class MyResultActivity extends BaseActivity {

	@ViewInject(R.id.img_back)
	private LinearLayout linBack;
	@ViewInject(R.id.tv_head_title)
	private TextView headtitle;
	@ViewInject(R.id.gv_achievements_Magazine)
	private GridView gridView;
	@ViewInject(R.id.img_no)
	private ImageView imgNo;
	/**
	 * titles and urls grow together, one pair per JSON item, so a single grid position indexes
	 * both lists.
	 */
	private List<String> titles = new ArrayList<String>();
	private List<String> urls = new ArrayList<String>();
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			endView();
			message = msg.obj.toString();
			if (!message.equals("操作失败，请检查网络配置！")) {
				try {
					JSONObject json = new JSONObject(message);
					// A code of 1 means msg holds a JSON array encoded as a string, which is
					// parsed a second time. Any other code shows msg as a toast.
					if (json.getInt("code") == 1) {
						JSONArray ja = new JSONArray(json.getString("msg"));
						for (int i = 0; i < ja.length(); i++) {
							titles.add(ja.getJSONObject(i).getString("Title"));
							urls.add(ja.getJSONObject(i).getString("Url"));
						}
						gridView.setAdapter(new ArrayAdapter<String>(MyResultActivity.this,
								android.R.layout.simple_list_item_1, titles));
						// The empty-state image appears only when the reply held no items.
						imgNo.setVisibility(titles.size() == 0 ? View.VISIBLE : View.GONE);
					} else {
						showShortToast(json.getString("msg"));
					}
				} catch (Exception e) {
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
		setContentView(R.layout.activity_my_achievements);
		HuaApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		int type = getIntent().getIntExtra("type", 1);
		// Type 2 picks the my-achievements title, and any other value, including the default 1,
		// picks the sharing title.
		headtitle.setText(type == 2 ? R.string.user_achievements : R.string.achievements_share);
		imgNo.setImageResource(R.drawable.no_msg);
		loadView();
		// The same type value is sent as the Type query parameter, so the title and the data stay
		// in step.
		ClientHttp.getInstance().get("http://api.example/App/GetAchievementList/?SiteID="
				+ HuaApplication.user.getSiteID() + "&AuthorID=" + HuaApplication.user.getAuthorID()
				+ "&Type=" + type, handler, 1);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				bundle = new Bundle();
				bundle.putInt("type", 3);
				bundle.putString("URL", urls.get(position));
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
}
