/*
 * Unlocks a paid expert answer. onCreate places an order for the passed answer at once, and the
 * what 1 reply shows the amount and reveals the pay row. A tap runs the payment SDK, and a success
 * status leads to a server confirmation. A successful confirmation opens ReplyDetailsActivity and
 * closes this screen. BuyPointsActivity also uses the static pay and confirm methods, so each
 * caller's Handler must treat what 2 and what 3 the same way.
 */
package com.renravik.ehuatuodoc.home.expert;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.entity.Change;
import com.renravik.ehuatuodoc.entity.expert.ExpertAdviceAskList;
import com.renravik.ehuatuodoc.entity.expert.OpinionsPayStatusRequest;
import com.renravik.ehuatuodoc.utils.FinancedMD5Utils;
import com.dornetia.zgxh.R;

import org.json.JSONObject;

/**
 * 付费查看专家回答：服务器下单给出金额，支付宝支付，服务器确认后才能查看回答
 */
public class FinancedActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.img_back)
	private LinearLayout linBack;
	@ViewInject(R.id.tv_head_title)
	private TextView headtitle;
	@ViewInject(R.id.tv_af_money)
	private TextView tvMoney;
	@ViewInject(R.id.lin_af)
	private LinearLayout linPay;
	private ExpertAdviceAskList ea;
	/**
	 * billNo and orderInfo are filled by the what 1 reply and read by the pay tap and by the
	 * confirmation.
	 */
	private String billNo;
	private String orderInfo;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			message = msg.obj.toString();
			if (msg.what == 2) {
				// 支付渠道的结果
				if ("9000".equals(message)) {
					confirm(FinancedActivity.this, handler, billNo);
				} else {
					endView();
					showShortToast("支付未完成，回答仍未解锁！");
				}
				return;
			}
			endView();
			if (message.equals("操作失败，请检查网络配置！")) {
				showShortToast(message);
				return;
			}
			try {
				JSONObject json = new JSONObject(message);
				if (msg.what == 1) {
					if (json.getInt("Status") == 200) {
						billNo = json.getString("BillNo");
						orderInfo = json.getString("OrderInfo");
						tvMoney.setText(getString(R.string.alipay) + "  ¥" + json.getString("Amount"));
						linPay.setVisibility(View.VISIBLE);
					} else {
						showShortToast("下单失败，请稍后再试！");
					}
				} else if (msg.what == 3) {
					if (json.getInt("Status") == 200) {
						bundle = new Bundle();
						// The same answer object is passed on, so the detail screen can show it
						// without another request.
						bundle.putSerializable("ea", ea);
						startActivity(ReplyDetailsActivity.class, bundle);
						finish();
					} else {
						showShortToast("订单未支付，回答仍未解锁！");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_financed);
		HuaApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		headtitle.setText(R.string.finance);
		linBack.setOnClickListener(this);
		linPay.setOnClickListener(this);
		bundle = getIntent().getExtras();
		if (bundle != null) {
			ea = (ExpertAdviceAskList) bundle.getSerializable("ea");
			Change change = new Change();
			change.setJournalID(Long.parseLong(HuaApplication.user.getSiteID()));
			change.setAuthorID(Long.parseLong(HuaApplication.user.getAuthorID()));
			change.setPayObjID(ea.getAdviceID());
			// The business type comes from the "type" extra, and getInt gives 0 when it is absent.
			// The quantity is one unit of the answer identified by its AdviceID.
			change.setBizType(bundle.getInt("type"));
			change.setQty(1);
			change.setPayChannel("1");
			postJson("http://api.example/groupapi/pay/order?format=json", change, handler, 1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.lin_af:
			loadView();
			pay(this, handler, orderInfo);
			break;
		}
	}

	/** 支付宝支付会阻塞，放在子线程；支付渠道的结果以 what=2 发给 handler */
	public static void pay(final Activity activity, final Handler handler, final String orderInfo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// payV2 blocks until the payment ends, so it runs off the main thread.
				// String.valueOf turns a missing resultStatus into "null", which the Handler then
				// treats as not paid.
				String status = new PayTask(activity).payV2(orderInfo, true).get("resultStatus");
				// The Handler was created on the main thread, so the message is delivered there.
				handler.obtainMessage(2, String.valueOf(status)).sendToTarget();
			}
		}).start();
	}

	/** 支付成功后向服务器确认订单，结果 what=3 */
	public static void confirm(BaseActivity activity, Handler handler, String billNo) {
		OpinionsPayStatusRequest request = new OpinionsPayStatusRequest();
		request.setBillNo(billNo);
		request.setPayChannel(1);
		// The sign is the MD5 of the bill number followed by a fixed suffix. Channel 1 must match
		// the channel "1" sent when ordering.
		request.setSign(FinancedMD5Utils.getIntesen().GetMD5Code(billNo + "YOUR_SIGN_KEY"));
		activity.postJson("http://api.example/groupapi/pay/status?format=json", request, handler, 3);
	}
}
