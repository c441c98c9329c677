/*
 * Shows the home screen: a rotating banner, a grid of entry tiles and a list of hot content, with
 * most tiles sending a signed-out user to the login screen first. Every network reply comes back
 * through the single handler, keyed by message code. Code 1 carries the banner list, whose images
 * are loaded off the UI thread before code 2 installs the pager, starts a five-second auto-advance
 * loop and requests the hot list. That list's reply arrives as code 3. listImg and bannerBitmaps
 * share one order, so a pager position taken modulo the image count indexes both.
 */
package com.renravik.ehuatuodoc.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.LoginActivity;
import com.renravik.ehuatuodoc.ServiceTypeActivity;
import com.renravik.ehuatuodoc.adapter.home.TopicalAdapter;
import com.renravik.ehuatuodoc.entity.home.MainHot;
import com.renravik.ehuatuodoc.entity.home.MainImg;
import com.renravik.ehuatuodoc.home.expert.ExpertActivity;
import com.renravik.ehuatuodoc.home.friend.MyFriendActivity;
import com.renravik.ehuatuodoc.home.learn.LearnActivity;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.renravik.ehuatuodoc.me.UserDataActivity;
import com.renravik.ehuatuodoc.utils.MyThreadPool;
import com.renravik.ehuatuodoc.utils.Shared;
import com.renravik.ehuatuodoc.view.CustomListView;
import com.dornetia.zgxh.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.tv_head_title)
	private TextView tvTitle;
	@ViewInject(R.id.img_back)
	private LinearLayout linBack;

	@ViewInject(R.id.tv_desc)
	private TextView tv_desc;

	@ViewInject(R.id.viewpager)
	private ViewPager viewpager;
	// 内容部分
	@ViewInject(R.id.lin_user_contribute)
	private LinearLayout contribute;
	@ViewInject(R.id.lin_user_learn)
	private LinearLayout learn;
	@ViewInject(R.id.lin_user_dynamic)
	private LinearLayout dynamic;
	@ViewInject(R.id.lin_user_achievements)
	private LinearLayout achievements;
	@ViewInject(R.id.lin_user_education)
	private LinearLayout education;
	@ViewInject(R.id.lin_user_expert)
	private LinearLayout expert;

	@ViewInject(R.id.tv_home_expert)
	private TextView tvexpert;
	@ViewInject(R.id.tv_home_education)
	private TextView tvEducation;

	@ViewInject(R.id.lin_user_share)
	private LinearLayout share;
	@ViewInject(R.id.lin_user_friend)
	private LinearLayout friend;

	@ViewInject(R.id.img_search)
	private ImageView imgSearch;

	@ViewInject(R.id.list_re)
	private CustomListView listView;

	@ViewInject(R.id.sc_home)
	private ScrollView homeScroll;

	/**
	 * Decoded banner images, added in listImg order by a pool thread and recycled in onDestroy.
	 */
	private ArrayList<Bitmap> bannerBitmaps;
	/**
	 * Banner entries parsed from the code 1 reply; they supply the caption and the ContentID used
	 * when a banner is clicked.
	 */
	private List<MainImg> listImg;

	/**
	 * Receives ClientHttp replies, whose last request argument becomes msg.what, plus message 2
	 * from the image-loading thread; it is created with the activity on the UI thread, so view
	 * updates here need no posting.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// 首页Img
			case 1:
				// message is an inherited field; a reply equal to the fixed error text is shown as
				// a toast instead of being parsed.
				message = msg.obj.toString();
				if (!message.equals("\u64cd\u4f5c\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u914d\u7f6e\uff01")) {
					try {
						JSONObject json = new JSONObject(message);
						// code 1 means success; any other code shows the reply's msg as a toast.
						if (json.getInt("code") == 1) {
							bannerBitmaps = new ArrayList<Bitmap>();
							// msg holds a JSON array string, which Gson decodes into MainImg
							// objects.
							listImg = HuaApplication.gson.fromJson(
									json.getString("msg"),
									new TypeToken<List<MainImg>>() {
									}.getType());
							if (listImg != null) {
								// Images are fetched synchronously on a pool thread so the UI
								// thread is not blocked, and message 2 is sent only after the
								// whole loop ends.
								MyThreadPool.getInstance().submit(
										new Runnable() {
											@Override
											public void run() {
												int len = listImg.size();
												for (int j = 0; j < len; j++) {
													bannerBitmaps
															.add(HuaApplication.imageLoader
																	.loadImageSync(listImg
																			.get(j)
																			.getTitlePhoto()));
												}
												handler.sendEmptyMessage(2);
											}
										});
							}
						} else {
							showShortToast(json.getString("msg"));
						}
					} catch (Exception e) {
						// A parse failure is only logged, and the banner then stays empty.
						e.printStackTrace();
					}
				} else {
					showShortToast(message);
				}
				break;
			// 设置适配器和轮询
			case 2:
				// 设置描述
				tv_desc.setText(listImg.isEmpty() ? "" : listImg.get(0).getTitle());
				viewpager.setAdapter(new BannerAdapter());
				// pos is the largest multiple of the image count not above 1073741823, so pos
				// modulo the count is 0; with 4 images, 1073741823 % 4 is 3 and pos is 1073741820.
				// An empty list gives 0, which avoids dividing by zero.
				final int pos = bannerBitmaps.isEmpty() ? 0 : 1073741823
						- (1073741823 % bannerBitmaps.size());
				viewpager.setCurrentItem(pos);// 默认展示的位置

				// 轮播图片
				MyThreadPool.getInstance().submit(new Runnable() {
					@Override
					public void run() {
						// The loop ends only once the activity is destroyed, which is checked
						// after each five-second sleep; the same branch then requests the hot list
						// with code 3.
						while (!isDestroyed()) {
							try {
								Thread.sleep(5000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// The ViewPager may only be changed on the UI thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									int index = viewpager.getCurrentItem() + 1;
									// Wraps past the last index: with 3 images, item 2 gives index
									// 3, so the pager returns to 0.
									if (index == bannerBitmaps.size()) {
										viewpager.setCurrentItem(0);
									} else {
										viewpager.setCurrentItem(index);
									}
								}
							});
						}
					}
				});
				// 加载首页的内容数据
				ClientHttp
						.getInstance()
						.get(
								"http://api.example/app/GetHomeHotList?SiteID=201607080003",
								handler, 3);
				break;
			// 首页内容
			case 3:
				try {
					// Hides the loading view shown in initView before parsing, so it is hidden
					// even if parsing throws.
					endView();
					message = msg.obj.toString();
					final JSONObject json = new JSONObject(message);
					if (json.getInt("code") == 1) {
						final List<MainHot> listHot = HuaApplication.gson
								.fromJson(json.getString("msg"),
										new TypeToken<List<MainHot>>() {
										}.getType());
						TopicalAdapter adapter = new TopicalAdapter(
								getApplicationContext(), listHot);
						listView.setAdapter(adapter);
						// Returns the scroll view to the top once the list is filled.
						homeScroll.smoothScrollTo(0, 0);
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Each click builds a fresh bundle holding type 2 and the clicked
								// item's ContentID and ChannelID.
								bundle = new Bundle();
								bundle.putInt("type", 2);
								bundle.putInt(
										"ContentID",
										listHot.get(position).getContentID());
								bundle.putInt(
										"ChannelID",
										listHot.get(position).getChannelID());
								startActivity(BaseWebViewActivity.class, bundle);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// 获取用户信息
			case 4:
				try {
					message = msg.obj.toString();
					if (!message.equals("\u64cd\u4f5c\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u914d\u7f6e\uff01")) {
						JSONObject json = new JSONObject(message);
						// The reply's code string becomes the user's auth state, and the whole
						// user is then saved as JSON under the key user.
						HuaApplication.user
								.setIsAuth(json.getString("code"));
						Shared.writeString(getApplicationContext(), "user",
								HuaApplication.gson.toJson(HuaApplication.user));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HuaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_home);
		initView();
	}

	private void initView() {
		// Fills the @ViewInject fields; it must run before any of them is used.
		ViewUtils.inject(this);
		linBack.setVisibility(View.GONE);
		tvTitle.setText(R.string.app_name);
		contribute.setOnClickListener(this);
		learn.setOnClickListener(this);
		dynamic.setOnClickListener(this);
		achievements.setOnClickListener(this);
		education.setOnClickListener(this);
		expert.setOnClickListener(this);
		share.setOnClickListener(this);
		friend.setOnClickListener(this);
		imgSearch.setOnClickListener(this);
		// 切换轮播图时更新描述
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Maps the pager position back to a list index: position 5 with 3 images gives
				// entry 2.
				int newPosition = position % bannerBitmaps.size();
				tv_desc.setText(listImg.get(newPosition).getTitle());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		// Shows the loading view; endView in message 3 hides it.
		loadView();

		// 获取首页轮播图片
		ClientHttp.getInstance().get(
				"http://api.example/App/GetHomePhotoList?SiteID=201607080003",
				handler, 1);
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 搜索
		case R.id.img_search:
			// Every tile except medical news requires a signed-in user, and otherwise opens
			// LoginActivity and stops.
			if (HuaApplication.user == null) {
				// 跳转到登录页面
				startActivity(LoginActivity.class, null);
				return;
			}
			startActivity(SearchAllActivity.class, bundle);
			break;
		// 我的投稿
		case R.id.lin_user_contribute:
			if (HuaApplication.user == null) {
				// 跳转到登录页面
				startActivity(LoginActivity.class, null);
				return;
			}
			// A stored, non-empty SiteIDs value opens MainWebActivity with type 2; otherwise
			// MyContributeActivity opens.
			String siteIDs = Shared.readString(getApplicationContext(),
					"SiteIDs");
			if (!TextUtils.isEmpty(siteIDs)) {
				bundle.putInt("type", 2);
				startActivity(MainWebActivity.class, bundle);
			} else {
				startActivity(MyContributeActivity.class, null);
			}
			break;
		// 学习
		case R.id.lin_user_learn:
			if (HuaApplication.user == null) {
				// 跳转到登录页面
				startActivity(LoginActivity.class, null);
				return;
			}
			startActivity(LearnActivity.class, null);
			break;
		// 案例分享
		case R.id.lin_user_share:
			if (HuaApplication.user == null) {
				// 跳转到登录页面
				startActivity(LoginActivity.class, null);
				return;
			}
			startActivity(CaseShareActivity.class, null);
			break;
		// 医学动态
		case R.id.lin_user_dynamic:
			// 跳转到医学动态页面
			startActivity(LearningActivity.class, null);
			break;
		// 我的专家/审核
		case R.id.lin_user_expert:
			if (HuaApplication.user == null) {
				// 跳转到登录页面
				startActivity(LoginActivity.class, null);
				return;
			}
			// Group "3" users get the expert screen, matching the relabelling onResume does for
			// that group; others get ServiceTypeActivity with type 1.
			if (HuaApplication.user.getGroupID().equals("3")) {
				startActivity(ExpertActivity.class, null);
			} else {
				bundle.putInt("type", 1);
				startActivity(ServiceTypeActivity.class,bundle);
			}
			break;
		// 继续教育/审批（我的审核）
		case R.id.lin_user_education:
			if (HuaApplication.user == null) {
				// 跳转到登录页面
				startActivity(LoginActivity.class, null);
				return;
			}
			startActivity(EducationActivity.class, null);
			break;
		// 成果
		case R.id.lin_user_achievements:
			if (HuaApplication.user == null) {
				// 跳转到登录页面
				startActivity(LoginActivity.class, null);
				return;
			}
			bundle = new Bundle();
			bundle.putInt("type", 1);
			startActivity(MyResultActivity.class, bundle);
			break;
		// 朋友圈
		case R.id.lin_user_friend:
			if (HuaApplication.user == null) {
				// 跳转到登录页面
				startActivity(LoginActivity.class, null);
				return;
			}
			startActivity(MyFriendActivity.class, null);
			break;
		}
	}

	/**
	 * 内部适配器类
	 * 
	 */
	class BannerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The count equals the number of loaded images, which is zero before message 2.
			return bannerBitmaps == null ? 0 : bannerBitmaps.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Positions are reduced modulo the image count before the bitmaps are indexed.
			int newPosition = position % bannerBitmaps.size();
			final ImageView image = new ImageView(getApplicationContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setImageBitmap(bannerBitmaps.get(newPosition));
			container.addView(image);
			// The tag stores the list index so the click handler can find the matching MainImg.
			image.setTag(newPosition);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 设置跳转到H5界面
					if (v.getTag() != null) {
						bundle = new Bundle();
						bundle.putInt("type", 1);
						bundle.putInt(
								"ContentID",
								listImg.get(
										Integer.parseInt(v.getTag()
												.toString())).getContentID());
						startActivity(BaseWebViewActivity.class, bundle);
					}
				}
			});
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the ImageView returned by instantiateItem, which isViewFromObject matches by
			// identity.
			container.removeView((View) object);
		}
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so a user with no email is sent to UserDataActivity each time this
		// screen comes back.
		if (HuaApplication.user != null) {
			if (HuaApplication.user.getGroupID()
					.equals("3")) {
				// Group "3" tiles are relabelled with the expert and reviewed strings.
				tvexpert.setText(R.string.myexpert);
				tvEducation.setText(R.string.my_reviewed);
			}
			// 是否填写个人信息
			if (TextUtils.isEmpty(HuaApplication.user.getEmail())) {
				Intent intent = new Intent(getApplicationContext(),
						UserDataActivity.class);
				startActivity(intent);
			}
		}
		homeScroll.smoothScrollTo(0, 0);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Recycles each decoded banner bitmap that is not yet recycled; the rotation loop stops at
		// its next isDestroyed check.
		if (bannerBitmaps != null) {
			for (int i = 0; i < bannerBitmaps.size(); i++) {
				Bitmap bitmap = bannerBitmaps.get(i);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
		super.onDestroy();
	}
}
