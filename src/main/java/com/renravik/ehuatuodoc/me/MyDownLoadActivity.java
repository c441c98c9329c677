/*
 * Shows the user's download history in three tabs and opens a tapped entry's local file in an
 * outside viewer. Pages come from a download-log endpoint, with HuaApplication.user's SiteID and
 * AuthorID sent on every request. A tab click sets `type` and, if that tab's list is empty, starts
 * its first load; pull-to-refresh resets the tab's page and list, and reaching the list's end asks
 * for the next page until the page counter reaches the server's total. loadData sends each request
 * through ClientHttp with the handler, a request kind and the tab. The handler stores the reply in
 * `message`, calls refresh to parse it into that tab's list and adapter, then stops the matching
 * spinner or footer.
 */
package com.renravik.ehuatuodoc.me;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.adapter.me.MyDownLoadAdapter;
import com.renravik.ehuatuodoc.entity.me.DownLoad;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.renravik.ehuatuodoc.utils.Constant;
import com.renravik.ehuatuodoc.view.RefreshLayout;
import com.dornetia.zgxh.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Activity listing the user's downloads in three tabs (articles, videos, courseware). Each tab has
 * its own list, page counter, total page count, adapter and RefreshLayout, and the field `type`
 * picks which set every callback works on; a response goes to the tab it was asked for.
 */
public class MyDownLoadActivity extends BaseActivity implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
	// 1: 文章, 2: 视频, 3: 课件
	private int type = 1;
	/**
	 * Total pages reported by the server in "TotalPage". onLoad stops paging once the page counter
	 * reaches this value.
	 */
	private int total, total2, total3;// 总页数
	/**
	 * Page counters start at 1. onRefresh resets them to 1 and onLoad raises them by one; loadData
	 * sends the current tab's value as the "page" parameter.
	 */
	private int page = 1, page2 = 1, page3 = 1;
	/**
	 * Each list is handed to its adapter, so addAll or clear followed by notifyDataSetChanged is
	 * what changes the visible rows.
	 */
	private List<DownLoad> articleList = new ArrayList<DownLoad>();
	private List<DownLoad> coursewareList = new ArrayList<DownLoad>();
	private List<DownLoad> videoList = new ArrayList<DownLoad>();
	@ViewInject(R.id.img_no)
	private ImageView imgNoDownload;// 没有下载文件时显示的图片
	@ViewInject(R.id.tv_head_title)
	private TextView title;// 标题
	@ViewInject(R.id.img_back)
	private LinearLayout imgback;// 返回按钮
	@ViewInject(R.id.tv_amc_article)
	private TextView tvArticle;// 文章
	@ViewInject(R.id.tv_amc_courseware)
	private TextView tvCourseware;// 课件
	@ViewInject(R.id.tv_amc_video)
	private TextView tvVideo;
	@ViewInject(R.id.list)
	private ListView listView;// 文章的listview
	/**
	 * Created the first time a successful response arrives for its tab; until then onRefresh skips
	 * the notify call.
	 */
	private MyDownLoadAdapter adapter;// 文章的adapter
	@ViewInject(R.id.list2)
	private ListView listView2;// 视频的listview
	private MyDownLoadAdapter adapter2;// 视频的adapter
	@ViewInject(R.id.list3)
	private ListView listView3;
	private MyDownLoadAdapter adapter3;
	@ViewInject(R.id.swipe_container)
	private RefreshLayout swipeLayout;
	@ViewInject(R.id.swipe_container2)
	private RefreshLayout swipeLayout2;
	@ViewInject(R.id.swipe_container3)
	private RefreshLayout swipeLayout3;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, so
	 * handleMessage, and with it refresh, runs on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The response text goes into `message` before refresh() runs, because refresh()
			// parses `message` rather than the Message itself; msg.arg1 is the tab it was asked
			// for. Case 1 comes from a first load or pull-to-refresh and ends the refreshing
			// spinner. Case 2 comes from paging and ends the loading footer.
			message = msg.obj.toString();
			switch (msg.what) {
			case 1:
				refresh(msg.arg1);
				// The spinner cleared is the one for the tab the response was asked for.
				if (msg.arg1 == 1)
					swipeLayout.setRefreshing(false);
				else if (msg.arg1 == 2)
					swipeLayout2.setRefreshing(false);
				else
					swipeLayout3.setRefreshing(false);
				break;
			case 2:
				refresh(msg.arg1);
				if (msg.arg1 == 1)
					swipeLayout.setLoading(false);
				else if (msg.arg1 == 2)
					swipeLayout2.setLoading(false);
				else
					swipeLayout3.setLoading(false);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android only accepts window features requested before setContentView, so this call has
		// to stay ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		HuaApplication.getInstance().addActivity(this);// 将此activity放到集合管理，方便退出程序
		setContentView(R.layout.activity_download);
		initView();
	}

	private void initView() {
		// Fills every @ViewInject field from the layout; nothing above may touch those views
		// before this call.
		ViewUtils.inject(this);
		title.setText(R.string.user_down);// 标题
		tvArticle.setOnClickListener(this);
		tvCourseware.setOnClickListener(this);
		tvVideo.setOnClickListener(this);
		imgback.setOnClickListener(this);
		// 设置刷新样式
		swipeLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2,
				R.color.color_bule3);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadListener(this);
		swipeLayout2.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2,
				R.color.color_bule3);
		swipeLayout2.setOnRefreshListener(this);
		swipeLayout2.setOnLoadListener(this);
		swipeLayout3.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2,
				R.color.color_bule3);
		swipeLayout3.setOnRefreshListener(this);
		swipeLayout3.setOnLoadListener(this);
		// 自动刷新
		swipeLayout.post(new Thread(new Runnable() {

			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
			}
		}));
		swipeLayout.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The empty header shifts every adapter position by one, which is why the click
				// listeners in refresh read position - 1.
				listView.addHeaderView(new View(getApplicationContext()));
				loadData(1);
			}
		}, 500);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		// A tab click sets `type`, clears the placeholder image, shows only that tab's layout,
		// stops the other tabs' spinners and highlights the chosen label.
		switch (v.getId()) {
		case R.id.tv_amc_article:
			type = 1;
			imgNoDownload.setImageResource(0);
			swipeLayout.setVisibility(View.VISIBLE);
			swipeLayout2.setVisibility(View.GONE);
			swipeLayout3.setVisibility(View.GONE);
			swipeLayout2.setRefreshing(false);
			swipeLayout3.setRefreshing(false);
			tvArticle.setBackgroundResource(R.drawable.textview_share);
			tvArticle.setTextColor(getResources().getColor(android.R.color.white));
			tvVideo.setBackgroundResource(0);
			tvVideo.setTextColor(getResources().getColor(android.R.color.black));
			tvCourseware.setBackgroundResource(0);
			tvCourseware.setTextColor(getResources().getColor(android.R.color.black));
			// A first load happens only when the list is empty, so returning to a filled tab keeps
			// its rows and page counter; e.g. with page2 at 3, going back to videos shows the same
			// rows and the next page requested is 4.
			if (articleList.size() == 0) {
				swipeLayout.post(new Thread(new Runnable() {

					@Override
					public void run() {
						swipeLayout.setRefreshing(true);
					}
				}));

				swipeLayout.postDelayed(new Runnable() {

					@Override
					public void run() {
						// The count check adds the header only once, however many times the tab is
						// entered with an empty list, so position - 1 stays right.
						if (listView.getHeaderViewsCount() == 0)
							listView.addHeaderView(new View(getApplicationContext()));
						loadData(1);
					}
				}, 500);
			}
			break;
		case R.id.tv_amc_video:
			type = 2;
			imgNoDownload.setImageResource(0);
			swipeLayout.setVisibility(View.GONE);
			swipeLayout2.setVisibility(View.VISIBLE);
			swipeLayout3.setVisibility(View.GONE);
			swipeLayout.setRefreshing(false);
			swipeLayout3.setRefreshing(false);
			tvArticle.setBackgroundResource(0);
			tvArticle.setTextColor(getResources().getColor(android.R.color.black));
			tvVideo.setBackgroundResource(R.drawable.textview_share);
			tvVideo.setTextColor(getResources().getColor(android.R.color.white));
			tvCourseware.setBackgroundResource(0);
			tvCourseware.setTextColor(getResources().getColor(android.R.color.black));
			if (videoList.size() == 0) {
				swipeLayout2.post(new Thread(new Runnable() {

					@Override
					public void run() {
						swipeLayout2.setRefreshing(true);
					}
				}));

				swipeLayout2.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (listView2.getHeaderViewsCount() == 0)
							listView2.addHeaderView(new View(getApplicationContext()));
						loadData(1);
					}
				}, 500);
			}
			break;
		case R.id.tv_amc_courseware:
			type = 3;
			imgNoDownload.setImageResource(0);
			swipeLayout.setVisibility(View.GONE);
			swipeLayout2.setVisibility(View.GONE);
			swipeLayout3.setVisibility(View.VISIBLE);
			swipeLayout.setRefreshing(false);
			swipeLayout2.setRefreshing(false);
			tvArticle.setBackgroundResource(0);
			tvArticle.setTextColor(getResources().getColor(android.R.color.black));
			tvVideo.setBackgroundResource(0);
			tvVideo.setTextColor(getResources().getColor(android.R.color.black));
			tvCourseware.setBackgroundResource(R.drawable.textview_share);
			tvCourseware.setTextColor(getResources().getColor(android.R.color.white));
			if (coursewareList.size() == 0) {
				swipeLayout3.post(new Thread(new Runnable() {

					@Override
					public void run() {
						swipeLayout3.setRefreshing(true);
					}
				}));

				swipeLayout3.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (listView3.getHeaderViewsCount() == 0)
							listView3.addHeaderView(new View(getApplicationContext()));
						loadData(1);
					}
				}, 500);
			}
			break;
		// Back closes the activity.
		case R.id.img_back:
			finish();
			break;
		}
	}

	/**
	 * 刷新页面
	 * @param tab 响应所属的标签（1 文章, 2 视频, 3 课件）
	 */
	private void refresh(int tab) {
		// A reply equal to this text is shown as a toast and not parsed, so the lists stay as they
		// were.
		if (!message.equals("操作失败，请检查网络配置！")) {
			try {
				JSONObject json = new JSONObject(message);
				// Only code 1 changes a list; with any other code the lists stay unchanged, but
				// the placeholder check below still runs.
				if (json.getInt("code") == 1) {
					// The "msg" value is a JSON array in string form, which Gson turns into
					// DownLoad objects.
					List<DownLoad> list = HuaApplication.gson.fromJson(json.getString("msg"),
							new TypeToken<List<DownLoad>>() {
							}.getType());
					if (tab == 1) {
						// TotalPage is read again with every reply, so the latest total is the one
						// onLoad checks.
						total = json.getInt("TotalPage");
						// Rows are appended, so paging adds to what is shown; only onRefresh
						// clears the list first.
						articleList.addAll(list);
						if (adapter == null) {
							adapter = new MyDownLoadAdapter(getApplicationContext(), articleList);
							listView.setAdapter(adapter);
						} else
							adapter.notifyDataSetChanged();
						// Each reply sets a new listener, replacing the previous one on this
						// ListView.
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// Minus one skips the empty header view, so the first row
								// (position 1) maps to index 0.
								DownLoad d = articleList.get(position - 1);
								if (d != null) {
									// The local path is built as DOWN_PATH, a slash, the title and
									// the extension; e.g. title "Intro" with ".pdf" gives
									// DOWN_PATH/Intro.pdf.
									File file = new File(Constant.DOWN_PATH + "/" + d.getTitle() + d.getFileExt());
									if (file.isFile()) {
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.addCategory(Intent.CATEGORY_DEFAULT);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										Uri uri = Uri.fromFile(file);
										// Any extension other than exactly ".pdf", such as ".doc"
										// or ".PDF", is opened with the msword type.
										if (!".pdf".equals(d.getFileExt()))
											intent.setDataAndType(uri, "application/msword");
										else
											intent.setDataAndType(uri, "application/pdf");
										startActivity(intent);
									} else
										showShortToast("文件已丢失！");
								}
							}
						});
					} else if (tab == 2) {
						total2 = json.getInt("TotalPage");
						videoList.addAll(list);
						if (adapter2 == null) {
							adapter2 = new MyDownLoadAdapter(getApplicationContext(), videoList);
							listView2.setAdapter(adapter2);
						} else
							adapter2.notifyDataSetChanged();
						listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								DownLoad d = videoList.get(position - 1);
								if (d != null) {
									File file = new File(Constant.DOWN_PATH + "/" + d.getTitle() + d.getFileExt());
									if (file.isFile()) {
										Intent intent = new Intent(Intent.ACTION_VIEW);
										// Unlike the other two tabs, this URI is parsed from the
										// bare path with no file scheme, and the intent has no
										// extra category or flag.
										intent.setDataAndType(Uri.parse(file.getPath()), "video/mp4");
										startActivity(intent);
									} else
										showShortToast("文件已丢失！");
								}
							}
						});
					} else {
						total3 = json.getInt("TotalPage");
						coursewareList.addAll(list);
						if (adapter3 == null) {
							adapter3 = new MyDownLoadAdapter(getApplicationContext(), coursewareList);
							listView3.setAdapter(adapter3);
						} else
							adapter3.notifyDataSetChanged();
						listView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								DownLoad d = coursewareList.get(position - 1);
								if (d != null) {
									File file = new File(Constant.DOWN_PATH + "/" + d.getTitle() + d.getFileExt());
									if (file.isFile()) {
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.addCategory(Intent.CATEGORY_DEFAULT);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										Uri uri = Uri.fromFile(file);
										// Courseware is always opened as PDF, whatever its
										// extension.
										intent.setDataAndType(uri, "application/pdf");
										startActivity(intent);
									} else
										showShortToast("文件已丢失！");
								}
							}
						});
					}
				}
				// The placeholder image is shown when the current tab's list is still empty after
				// this response, if the response is for the current tab.
				if (tab == type) {
					if (type == 1) {
						if (articleList.size() == 0)
							imgNoDownload.setImageResource(R.drawable.no_download);
					} else if (type == 2) {
						if (videoList.size() == 0)
							imgNoDownload.setImageResource(R.drawable.no_download);
					} else {
						if (coursewareList.size() == 0)
							imgNoDownload.setImageResource(R.drawable.no_download);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else
			showShortToast(message);
	}

	/**
	 * 加载数据
	 */
	private void loadData(int index) {
		// The page is taken from the tab selected now, not from the tab the request was started
		// for; e.g. type 2 with page2 = 3 sends DownType=2&page=3.
		int pageNo = 0;
		if (type == 1)
			pageNo = page;
		else if (type == 2)
			pageNo = page2;
		else
			pageNo = page3;
		// The index is passed along with the handler, and the tab as arg1. Callers use 1 for an
		// initial load or refresh and 2 for paging, matching the two handler cases.
		ClientHttp.getInstance().get(
				"http://api.example/common/app/GetAppDownloadLogPageList/?SiteID=" + HuaApplication.user.getSiteID()
						+ "&AuthorID=" + HuaApplication.user.getAuthorID() + "&DownType=" + type + "&page=" + pageNo,
				handler, index, type);
	}

	@Override
	public void onLoad() {
		// Each branch waits 500 ms and then acts on the current tab's counter and total.
		if (type == 1) {
			swipeLayout.postDelayed(new Runnable() {

				@Override
				public void run() {
					// With total 3, page 3 ends paging with a toast, while page 2 goes to 3 and
					// requests it as kind 2; before any reply total is 0, so page 1 already stops.
					if (page >= total) {
						swipeLayout.setLoading(false);
						showShortToast("已加载全部数据");
					} else {
						page++;
						loadData(2);
					}
				}
			}, 500);
		} else if (type == 2) {
			swipeLayout2.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (page2 >= total2) {
						swipeLayout2.setLoading(false);
						showShortToast("已加载全部数据");
					} else {
						page2++;
						loadData(2);
					}
				}
			}, 500);
		} else {
			swipeLayout3.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (page3 >= total3) {
						swipeLayout3.setLoading(false);
						showShortToast("已加载全部数据");
					} else {
						page3++;
						loadData(2);
					}
				}
			}, 500);
		}
	}

	@Override
	public void onRefresh() {
		if (type == 1) {
			swipeLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Resetting to page 1 and clearing the list before the request means the reply
					// replaces the rows instead of adding to them; the notify call empties the
					// view while the reply is pending.
					page = 1;
					articleList.clear();
					if (adapter != null)
						adapter.notifyDataSetChanged();
					loadData(1);
				}
			}, 500);
		} else if (type == 2) {
			swipeLayout2.postDelayed(new Runnable() {
				@Override
				public void run() {
					page2 = 1;
					videoList.clear();
					if (adapter2 != null)
						adapter2.notifyDataSetChanged();
					loadData(1);
				}
			}, 500);
		} else {
			swipeLayout3.postDelayed(new Runnable() {
				@Override
				public void run() {
					page3 = 1;
					coursewareList.clear();
					if (adapter3 != null)
						adapter3.notifyDataSetChanged();
					loadData(1);
				}
			}, 500);
		}
	}
}
