/*
 * Shows the signed-in user's own learning groups in a list and opens a group's main screen when a
 * row is tapped. onCreate binds the layout and calls initView, which injects the views, calls
 * loadView and posts one JSON request for page 1 (up to 50 groups) with the user's site and author
 * IDs. The reply reaches the handler on the main thread. The handler calls endView, parses
 * DataList with Gson into myGrouplist, and attaches a GroupAdapter and a click listener that both
 * read that list. The list field is written only by the handler, so the adapter and the listener
 * depend on the reply having arrived.
 */
package com.renravik.ehuatuodoc.me;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.entity.learn.LearnGroup;
import com.renravik.ehuatuodoc.entity.learn.LearnMain;
import com.renravik.ehuatuodoc.home.learn.GroupMainActivity;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.dornetia.zgxh.R;

import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class MyLearnActivity extends BaseActivity{
	
	@ViewInject(R.id.tv_head_title)
	private TextView headtitle;
	@ViewInject(R.id.list_learn_mygroup)
	private ListView mygroup;
	@ViewInject(R.id.img_no)
	private ImageView nomessage;
	
	/**
	 * Stays null until the first reply is parsed, and is replaced, not appended, by the handler;
	 * GroupAdapter and the row click listener both index into it.
	 */
	private List<LearnGroup> myGrouplist;
	
	@ViewInject(R.id.img_back)
	private LinearLayout imgback;
	/**
	 * Created during field initialisation on the main thread, so ClientHttp replies are handled
	 * there; only what code 1, the code initView posts with, does any work.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			// Runs on every reply, success or not, pairing with the loadView call made before the
			// request.
			endView();
			message = msg.obj.toString();
			switch (msg.what) {
			case 1:
				// The fixed error text is not JSON, so it is skipped here, leaving the list empty
				// and the placeholder image unset.
				if(message.equals("操作失败，请检查网络配置！")){
				} else{
					try {
						JSONObject json = new JSONObject(message);
						// DataList holds the group array as a JSON string, which Gson turns into
						// LearnGroup objects using the TypeToken for the generic list type.
						myGrouplist =HuaApplication.gson.fromJson(json.getString("DataList"),
								new TypeToken<List<LearnGroup>>() {
								}.getType());
						mygroup.setAdapter(new GroupAdapter());
						
						mygroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								LearnGroup learnGroup=myGrouplist.get(position);
									if(learnGroup!=null)
									{
										// The inherited bundle is reused for every click, so each
										// tap overwrites the previous group and status before the
										// screen is started.
										bundle.putSerializable("learnGroup", learnGroup);
										bundle.putInt("status", 2);
										startActivity(GroupMainActivity.class, bundle);
									}
							}
						});
						// An empty DataList shows the placeholder image; a non-empty one leaves
						// the image view as it was.
						if(myGrouplist.size()==0){
							nomessage.setImageResource(R.drawable.no_learn);
						}
					} catch (Exception e) {
						// Any JSON or parsing error is only printed, so a malformed reply leaves
						// the screen without an adapter.
						e.printStackTrace();
					}
				}
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		HuaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_mylearn);
		initView();
	}

	private void initView() {
		// Must run before any @ViewInject field is touched, otherwise headtitle, mygroup and
		// imgback are still null.
		ViewUtils.inject(this);
		headtitle.setText(R.string.my_learn);
		loadView();
		LearnMain learnMain=new LearnMain();
		// Both IDs are stored as strings on the user, and parseLong throws NumberFormatException
		// if either is empty or non-numeric.
		learnMain.setJournalID(Long.parseLong(HuaApplication.user.getSiteID()));
		learnMain.setAuthorID(Long.parseLong(HuaApplication.user.getAuthorID()));
		learnMain.setPageNo(1);
		// A single page of 50 is requested and no later page is ever fetched, so groups past the
		// fiftieth are not shown.
		learnMain.setPageSize(50);
		params = new RequestParams();
		params.setContentType("application/json");
		try {
			params.setBodyEntity(new StringEntity(HuaApplication.gson.toJson(learnMain),"UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The trailing 1 becomes msg.what, matching case 1 in the handler.
		ClientHttp.getInstance().post("http://api.example/groupapi/group/my?format=json", params, handler,1);
		imgback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyLearnActivity.this.finish();
			}
		});
		
	}
	
	private class GroupAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			// Guards the window before the reply has arrived, when myGrouplist is still null.
			return myGrouplist!=null?myGrouplist.size():0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the row index itself rather than the LearnGroup; callers needing the group
			// read myGrouplist directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			// Rows are inflated only when the ListView has none to recycle, and the ViewHolder is
			// kept in the view's tag so findViewById runs once per row view.
			if (convertView==null)
			{
				holder=new ViewHolder();
				convertView=getLayoutInflater().inflate(R.layout.learnitem, null);
				holder.headimg=(ImageView)convertView.findViewById(R.id.img_learnitem_image);
				holder.tvName=(TextView)convertView.findViewById(R.id.tv_learnitem_title);
				holder.tvjoin=(TextView)convertView.findViewById(R.id.tv_learnitem_join);
				holder.tvUserNum=(TextView)convertView.findViewById(R.id.tv_user_num);
				holder.tvLearnNum=(TextView)convertView.findViewById(R.id.tv_learn_num);
				
				convertView.setTag(holder);
			}
			else
			{
				holder=(ViewHolder)convertView.getTag();
			}
			LearnGroup group=myGrouplist.get(position);
			if(group!=null)
			{
				holder.tvjoin.setVisibility(View.GONE);
				holder.tvName.setText(group.getName());
				holder.tvUserNum.setText(String.valueOf(group.getMemberCount()));
				// Shows cases plus questions as one total, e.g. 3 cases and 4 questions display as
				// "7".
				holder.tvLearnNum.setText(String.valueOf(group.getCaseCount()+group.getQuestionCount()));
				if (!TextUtils.isEmpty(group.getLogo())) {
					// Logo holds a path that is appended to the API host; the image is loaded
					// asynchronously into the row's view with the shared display options.
					HuaApplication.imageLoader.displayImage("http://api.example" + group.getLogo(),new ImageViewAware(holder.headimg),HuaApplication.options);
				}
				
			}
			return convertView;
		}
		
		private class ViewHolder
		{
			private ImageView headimg;
			private TextView tvName;
			private TextView tvjoin;
			private TextView tvUserNum,tvLearnNum;
		}
		
	}

	

}
