// Stand-in for Alipay's PayTask (the payment channel): no payment is ever made, so it answers unpaid unless a test sets another result.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
	private static String resultStatus = "6001";

	public PayTask(Activity activity) {
	}

	/**
	 * Shows no payment page, unlike Alipay; only returns the status set.
	 */
	public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", resultStatus);
		result.put("memo", "9000".equals(resultStatus) ? "" : "用户中途取消");
		result.put("result", "9000".equals(resultStatus) ? orderInfo : "");
		return result;
	}

	/** Test only: the resultStatus the next payments answer ("9000" = paid). */
	public static void setTestResultStatus(String status) {
		resultStatus = status;
	}
}
