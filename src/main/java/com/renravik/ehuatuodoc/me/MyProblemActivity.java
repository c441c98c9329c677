/*
 * Lists the questions the user asked or, for users in group "3", the questions they answered, with
 * pull-to-refresh and load-more paging of 10 items per page. searchData posts a JSON request whose
 * msg.what is chosen by the caller: 1 replaces the list, 3 appends the next page, and 2 marks a
 * fee-update reply. The handler routes each of these. showListView parses DataList into listAll,
 * which backs a single MyProblemAdapter, and refreshes the placeholder image. The inherited
 * message, bundle and params fields, together with pageNo and totalPage, are shared state between
 * the handler, the refresh and load callbacks, and the row click logic. Tapping a row either opens
 * the details screen or, when a fee is unpaid, shows a top-up or pay dialog.
 */
package com.renravik.ehuatuodoc.me;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.adapter.me.MyProblemAdapter;
import com.renravik.ehuatuodoc.entity.expert.ExpertAdviceAskList;
import com.renravik.ehuatuodoc.entity.expert.ExpertAdviceAskListRequest;
import com.renravik.ehuatuodoc.home.BuyPointsActivity;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.renravik.ehuatuodoc.view.RefreshLayout;
import com.dornetia.zgxh.R;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyProblemActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
    private MyProblemAdapter adapter;
    /**
     * Single list shared with the adapter: refreshes clear it in place and later pages are
     * appended, so the adapter never needs a new list reference.
     */
    private List<ExpertAdviceAskList> listAll = new ArrayList<ExpertAdviceAskList>();
    private TextView close;
    private AlertDialog dialog;
    @ViewInject(R.id.tv_head_title)
    private TextView headtitle;
    @ViewInject(R.id.img_back)
    private LinearLayout imgback;
    @ViewInject(R.id.img_no)
    private ImageView imgno;
    @ViewInject(R.id.list)
    private ListView listView;
    private TextView makesure;
    /**
     * One-based page last requested; onLoad raises it and a refresh or a paid view resets it to 1.
     */
    private int pageNo = 1;
    @ViewInject(R.id.swipe_container)
    private RefreshLayout swipeLayout;
    /**
     * Page count reported by the most recent reply, compared against pageNo in onLoad.
     */
    private int totalPage;
    private TextView tvDialogTitle;
    private Window win;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            message = msg.obj.toString();
            switch (msg.what) {
                case 1:
                    // Clears and notifies before parsing so that a refresh replaces the earlier
                    // pages instead of appending to them.
                    listAll.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    showListView();
                    swipeLayout.setRefreshing(false);
                    break;
                case 3:
                    // No clear here, so page N's items are appended after those already shown.
                    showListView();
                    swipeLayout.setLoading(false);
                    break;
                case 2:
                    try {
                        JSONObject json = new JSONObject(message);
                        // Saves the point balance returned by the fee update, then reloads from
                        // page 1 so the paid item's status is re-read.
                        HuaApplication.user.setPoints(json.getString("Points"));
                        pageNo = 1;
                        searchData(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        HuaApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_myproblem);
        initView();
    }


    private void initView() {
        ViewUtils.inject(this);
        // Group ID "3" selects the answerer view throughout: title, request field, endpoint and
        // empty-list image.
        if (HuaApplication.user.getGroupID().equals("3")) {
            headtitle.setText(R.string.user_answer);
        } else {
            headtitle.setText(R.string.user_quesition);
        }
        swipeLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadListener(this);
        // Posted so the refresh indicator is switched on after the layout has been attached and
        // measured.
        swipeLayout.post(new Thread(new Runnable() {

            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        }));
        // The header is added before showListView sets the adapter, since older ListView versions
        // reject addHeaderView once an adapter exists; it also shifts every row position by one.
        swipeLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                listView.addHeaderView(new View(getApplicationContext()));
                searchData(1);
            }
        }, 500);
        imgback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Parses the reply held in message and appends its items to listAll; used for both refresh and
     * load-more replies.
     */
    private void showListView() {
        // The fixed error text is not JSON, so it is shown as a toast rather than parsed.
        if (!message.equals("操作失败，请检查网络配置！")) {
            try {
                JSONObject json = new JSONObject(message);
                totalPage = json.getInt("TotalPage");
                JSONArray ja = new JSONArray(json.getString("DataList"));
                int len = ja.length();
                // Fields are read with getLong, getInt and getString, which throw on a missing
                // key; the catch below then drops that item and every item after it.
                for (int i = 0; i < len; i++) {
                    JSONObject j = ja.getJSONObject(i);
                    ExpertAdviceAskList eaalist = new ExpertAdviceAskList();
                    eaalist.setAdviceID(j.getLong("AdviceID"));
                    eaalist.setAskerID(j.getLong("AskerID"));
                    eaalist.setAskerName(j.getString("AskerName"));
                    eaalist.setAskerPhoto(j.getString("AskerPhoto"));
                    eaalist.setAskContent(j.getString("AskContent"));
                    eaalist.setExpertID(j.getLong("ExpertID"));
                    eaalist.setExpertName(j.getString("ExpertName"));
                    eaalist.setExpertPhoto(j.getString("ExpertPhoto"));
                    eaalist.setAdviceContent(j.getString("AdviceContent"));
                    eaalist.setAdviceAudio(j.getString("AdviceAudio"));
                    eaalist.setAdviceDate(j.getLong("AdviceDate"));
                    eaalist.setAskDate(j.getLong("AskDate"));
                    eaalist.setAdviceStatus(j.getInt("AdviceStatus"));
                    eaalist.setFee(j.getInt("Fee"));
                    eaalist.setFeeStauts(j.getInt("FeeStatus"));
                    // AdviceID is kept a second time as a string for the fee-update request body.
                    eaalist.setsAdviceID(j.getString("AdviceID"));
                    JSONArray array = j.getJSONArray("AskImages");
                    List<String> imgList = new ArrayList<String>();
                    for (int k = 0; k < array.length(); k++) {
                        // Each image entry is a path appended to the API host to form a full URL.
                        imgList.add("http://api.example" + array.getString(k));
                    }
                    eaalist.setAskImages(imgList);
                    listAll.add(eaalist);
                }
                // The adapter is built once with listAll and the numeric group ID; later replies
                // only notify it.
                if (adapter == null) {
                    adapter = new MyProblemAdapter(getApplicationContext(),
                            listAll,
                            Integer.parseInt(HuaApplication.user.getGroupID()));
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // Image loads are paused while the list scrolls or flings to keep scrolling
                // smooth.
                listView.setOnScrollListener(new PauseOnScrollListener(
                        HuaApplication.imageLoader, true, true));
                // The listener is set again after every reply; each one reads listAll at click
                // time, so replacing it is harmless.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView<?> parent, View v,
                                            int position, long id) {
                        // position - 1 skips the header view added in initView
                        bundle.putSerializable("ask", (Serializable) listAll.get(position - 1));
                        // Points is stored as a string, and parseInt throws if it is empty or
                        // non-numeric.
                        int pos = Integer.parseInt(HuaApplication.user
                                .getPoints());
                        final ExpertAdviceAskList ask = (ExpertAdviceAskList) bundle
                                .getSerializable("ask");
                        int fe = ask.getFee();
                        // Only an unpaid item (FeeStatus 0) with a positive fee needs payment;
                        // anything else opens the details directly.
                        if (ask.getFeeStauts() == 0 && fe > 0) {
                            // With a fee of 10 and a balance of 4 the top-up dialog appears and
                            // reports 6 more points needed.
                            if (pos < fe) {
                                dialog = new AlertDialog.Builder(
                                        MyProblemActivity.this).create();
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                                win = dialog.getWindow();
                                win.setContentView(R.layout.dialog);
                                tvDialogTitle = (TextView) win
                                        .findViewById(R.id.tv_dialog_content);
                                close = (TextView) win
                                        .findViewById(R.id.tv_dialog_no);
                                makesure = (TextView) win
                                        .findViewById(R.id.tv_dialog_ok);
                                tvDialogTitle.setText("查看回答需要" + ask.getFee()
                                        + "学米，您的还需要" + (fe - pos) + "学米，是否充值？");
                                // Confirming passes the same bundle, still holding the tapped
                                // item, to the points purchase screen.
                                makesure.setOnClickListener(new View.OnClickListener() {

                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        startActivity(
                                                BuyPointsActivity.class,
                                                bundle);
                                    }
                                });
                                close.setOnClickListener(new View.OnClickListener() {

                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                            } else {
                                dialog = new AlertDialog.Builder(
                                        MyProblemActivity.this).create();
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                                win = dialog.getWindow();
                                win.setContentView(R.layout.dialog);
                                tvDialogTitle = (TextView) win
                                        .findViewById(R.id.tv_dialog_content);
                                close = (TextView) win
                                        .findViewById(R.id.tv_dialog_no);
                                makesure = (TextView) win
                                        .findViewById(R.id.tv_dialog_ok);
                                tvDialogTitle.setText("查看回答需要" + ask.getFee()
                                        + "学米是查看？");
                                // Confirming both posts the deduction and opens the details screen
                                // right away, without waiting for the fee-update reply.
                                makesure.setOnClickListener(new View.OnClickListener() {

                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        params = new RequestParams();
                                        params.addBodyParameter("JournalID",
                                                HuaApplication.user.getSiteID());
                                        params.addBodyParameter("AuthorID",
                                                HuaApplication.user.getAuthorID());
                                        // The fee is sent as a negative amount, e.g. a fee of 10
                                        // becomes "-10".
                                        params.addBodyParameter("Points",
                                                Integer.toString(-ask.getFee()));
                                        params.addBodyParameter("PointsType",
                                                "30"); // 积分类型
                                        params.addBodyParameter("AdviceID",
                                                ask.getsAdviceID());
                                        ClientHttp clientHttp = ClientHttp.getInstance();
                                        // Reply code 2 makes the handler store the new balance and
                                        // reload page 1.
                                        clientHttp.post(
                                                "http://api.example/groupapi/group/Fee/Update?format=json",
                                                params, handler, 2);

                                        startActivity(
                                                MyProblemDetailsActivity.class,
                                                bundle);
                                    }
                                });
                                close.setOnClickListener(new View.OnClickListener() {

                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        } else {
                            // Free or already-paid items open the details screen with no dialog.
                            startActivity(MyProblemDetailsActivity.class, bundle);
                        }
                    }
                });
                // An empty list after parsing shows a role-specific placeholder image.
                if (listAll.size() == 0) {
                    if (HuaApplication.user.getGroupID().equals("3"))
                    {
                        imgno.setImageResource(R.drawable.noanswer);
                    } else
                    {
                        imgno.setImageResource(R.drawable.noquesition);
                    }
                } else
                {
                    // Resource 0 clears the placeholder once any item is present.
                    imgno.setImageResource(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
        {
            showShortToast(message);
        }
    }

    /**
     * index is passed straight through as msg.what, so it decides whether the handler replaces the
     * list (1) or appends to it (3).
     */
    private void searchData(int index) {
        ExpertAdviceAskListRequest request = new ExpertAdviceAskListRequest();
        // An answerer is filtered by ExpertID and an asker by AskerID, both taken from the user's
        // author ID.
        if (HuaApplication.user.getGroupID().equals("3")) {
            request.setExpertID(Long.parseLong(HuaApplication.user.getAuthorID()));
        } else {
            request.setAskerID(Long.parseLong(HuaApplication.user.getAuthorID()));
        }
        request.setPageNo(pageNo);
        // Matches the paging that onLoad steps through using TotalPage.
        request.setPageSize(10);
        params = new RequestParams();
        params.setContentType("application/json");
        try {
            Log.v("tag", HuaApplication.gson.toJson(request));
            params.setBodyEntity(new StringEntity(HuaApplication.gson
                    .toJson(request), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The endpoint follows the same group "3" rule as the request field set above.
        if (HuaApplication.user.getGroupID().equals("3")) {
            ClientHttp.getInstance().post("http://api.example/groupapi/group/expert/answerlist?format=json", params,
                    handler, index);
        } else {
            ClientHttp.getInstance().post("http://api.example/groupapi/group/expert/asklist?format=json", params,
                    handler, index);
        }
    }

    @Override
    public void onLoad() {
        swipeLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                // With totalPage 3: pageNo 1 becomes 2 and page 2 is requested; once pageNo
                // reaches 3 the end-of-data toast shows and loading stops.
                if (pageNo >= totalPage) {
                    showShortToast("已加载全部数据！");
                    swipeLayout.setLoading(false);
                } else {
                    pageNo += 1;
                    searchData(3);
                }
            }
        }, 500);
    }

    @Override
    public void onRefresh() {
        swipeLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Resetting to 1 before searchData(1) makes the request and the clearing handler
                // case agree on starting again.
                pageNo = 1;
                searchData(1);
            }
        }, 500);
    }
}
