/*
 * Screen for buying points: six packs from two parallel arrays appear as selectable rows, and the
 * pay button drives a three-step flow through one Handler. Paying posts an order (what 1). A
 * successful order starts the payment SDK via FinancedActivity.pay (what 2). A success status from
 * the SDK triggers FinancedActivity.confirm (what 3), and a successful confirmation updates the
 * user's points, saves the user and closes the screen. The fields index and billNo carry the
 * selection and the order number between these steps.
 */
package com.renravik.ehuatuodoc.home;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.entity.Change;
import com.renravik.ehuatuodoc.home.expert.FinancedActivity;
import com.renravik.ehuatuodoc.utils.Shared;
import com.dornetia.zgxh.R;

import org.json.JSONObject;

/**
 * 购买学米：选择套餐，支付宝支付，支付成功后由服务器确认订单并加学米
 */
public class BuyPointsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * POINTS[i] and PRICES[i] together describe pack i, and both must have as many entries as
	 * there are rows. For example, index 3 means 1000 points priced 100.
	 */
	private static final int[] POINTS = { 100, 200, 500, 1000, 2000, 5000 };
	private static final int[] PRICES = { 10, 20, 50, 100, 200, 500 };

	@ViewInject(R.id.img_back)
	private LinearLayout linBack;
	@ViewInject(R.id.tv_head_title)
	private TextView headtitle;
	@ViewInject(R.id.lin_abp_1)
	private LinearLayout lin1;
	@ViewInject(R.id.lin_abp_2)
	private LinearLayout lin2;
	@ViewInject(R.id.lin_abp_3)
	private LinearLayout lin3;
	@ViewInject(R.id.lin_abp_4)
	private LinearLayout lin4;
	@ViewInject(R.id.lin_abp_5)
	private LinearLayout lin5;
	@ViewInject(R.id.lin_abp_6)
	private LinearLayout lin6;
	@ViewInject(R.id.lin_af)
	private LinearLayout linPay;
	@ViewInject(R.id.tv_af_money)
	private TextView tvMoney;
	private LinearLayout[] packs;
	private int index;
	/**
	 * Order number from the what 1 reply, kept so that the what 2 success branch confirms that
	 * same order.
	 */
	private String billNo;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			message = msg.obj.toString();
			if (msg.what == 2) {
				// 支付渠道的结果
				if ("9000".equals(message)) {
					FinancedActivity.confirm(BuyPointsActivity.this, handler, billNo);
				} else {
					endView();
					showShortToast("6001".equals(message) ? "支付已取消，未购买学米！" : "支付未完成，未购买学米！");
				}
				return;
			}
			// Reached for what 1 and what 3: the loading view is dismissed before parsing, and a
			// reply equal to the fixed network failure text is only toasted.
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
						// Loading is shown again because the payment runs on a worker thread and
						// its result comes back later as what 2.
						loadView();
						FinancedActivity.pay(BuyPointsActivity.this, handler, json.getString("OrderInfo"));
					} else {
						showShortToast("下单失败，请稍后再试！");
					}
				} else if (msg.what == 3) {
					if (json.getInt("Status") == 200) {
						// The server's Points value replaces the user's total, and the whole user
						// is then written back as JSON so the stored copy matches the new balance.
						HuaApplication.user.setPoints(json.getString("Points"));
						Shared.writeString(getApplicationContext(), "user", HuaApplication.gson.toJson(HuaApplication.user));
						showShortToast("购买成功，当前学米：" + json.getString("Points"));
						finish();
					} else {
						showShortToast("订单未支付，未购买学米！");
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
		setContentView(R.layout.activity_buy_points);
		HuaApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		headtitle.setText(R.string.buy_points);
		// Array order pairs each row with POINTS and PRICES. Each row's first two children must be
		// TextViews for the amount and the price, and the row's tag holds its index for onClick.
		packs = new LinearLayout[] { lin1, lin2, lin3, lin4, lin5, lin6 };
		for (int i = 0; i < packs.length; i++) {
			((TextView) packs[i].getChildAt(0)).setText(POINTS[i] + "学米");
			((TextView) packs[i].getChildAt(1)).setText("¥" + PRICES[i]);
			packs[i].setTag(i);
			packs[i].setOnClickListener(this);
		}
		linPay.setOnClickListener(this);
		linBack.setOnClickListener(this);
		select(0);
	}

	private void select(int i) {
		index = i;
		for (int j = 0; j < packs.length; j++) {
			packs[j].setBackgroundColor(j == i ? Color.parseColor("#2AB4C1") : Color.WHITE);
			((TextView) packs[j].getChildAt(0)).setTextColor(j == i ? Color.WHITE : Color.parseColor("#333333"));
			((TextView) packs[j].getChildAt(1)).setTextColor(j == i ? Color.WHITE : Color.parseColor("#FF6600"));
		}
		tvMoney.setText(getString(R.string.alipay) + "  ¥" + PRICES[i]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.lin_af:
			// 先向服务器下单
			Change change = new Change();
			change.setJournalID(Long.parseLong(HuaApplication.user.getSiteID()));
			change.setAuthorID(Long.parseLong(HuaApplication.user.getAuthorID()));
			// Business type 2 uses the points count as the quantity and the price as the amount,
			// so index 4 gives 2000 points for 200.0. Pay channel "1" matches the channel 1 that
			// confirm sends.
			change.setBizType(2);
			change.setQty(POINTS[index]);
			change.setAmount((double) PRICES[index]);
			change.setPayChannel("1");
			postJson("http://api.example/groupapi/pay/order?format=json", change, handler, 1);
			break;
		default:
			// Any other clicked view is a pack row, whose Integer tag is its index.
			select((Integer) v.getTag());
			break;
		}
	}
}
