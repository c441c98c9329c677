// Stand-in for ShareSDK OneKeyShare's library R: its cancel string is the app's merged one.
package cn.sharesdk.onekeyshare;

public final class R {
	public static final class string {
		public static final int cancel = com.dornetia.zgxh.R.string.cancel;
	}
}
