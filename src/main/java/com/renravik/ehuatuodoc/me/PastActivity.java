/*
 * Runs the sign-in calendar. It loads the dates already signed in the displayed month, marks them
 * on SignCalendar and shows point totals. It also lets the user sign in for today or fill in the
 * earliest unsigned day after confirming, and asks for the monthly reward once every day of the
 * month is signed. Each request goes through ClientHttp.get with the shared handler and a code
 * from 1 to 4; the handler parses the JSON reply and updates the list, the counters and the views.
 * Switching months, by arrow or by tapping a day of a neighbouring month, fires the date-changed
 * callback, which reloads the list.
 */
package com.renravik.ehuatuodoc.me;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.renravik.ehuatuodoc.view.SignCalendar;
import com.dornetia.zgxh.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PastActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.img_back)
	private LinearLayout linBack;
	@ViewInject(R.id.lin_ap_left)
	private LinearLayout linLeft;
	@ViewInject(R.id.lin_ap_right)
	private LinearLayout linRight;
	@ViewInject(R.id.tv_head_title)
	private TextView headtitle;
	@ViewInject(R.id.tv_ap_time)
	private TextView tvTime;
	@ViewInject(R.id.tv_siginin)
	private TextView tvSiginin;
	@ViewInject(R.id.calendar)
	private SignCalendar calendar;
	@ViewInject(R.id.tv_ap_mark)
	private TextView tvMark;
	@ViewInject(R.id.tv_ap_days)
	private TextView tvDays;
	@ViewInject(R.id.tv_ap_RewardPoint)
	private TextView tvRewardPoint;
	@ViewInject(R.id.tv_ap_FillPoint)
	private TextView tvFillPoint;
	@ViewInject(R.id.tv_ap_Retroactive)
	private TextView tvRetroactive;
	
	/**
	 * Signed dates of the displayed month as "yyyy-MM-dd" strings, filled from reply 1 and
	 * extended locally after a successful sign-in or fill-in; the fill-in search and the reward
	 * check both read it.
	 */
	private List<String> list = new ArrayList<String>();
	/**
	 * Kept in a field because it is built when the confirmation dialog opens but read again in the
	 * confirm click and in reply 3.
	 */
	private String fillTime;
	/**
	 * Its pattern matches the server's DateTime strings, so plain string equality against today's
	 * formatted date works in the reply handler.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sim=new SimpleDateFormat("yyyy-MM-dd"); 
	//日历当前显示的年月
	private  int year;
	private  int month;
	/**
	 * Taken from the most recent list reply, then adjusted locally by sign-in, fill-in and reward
	 * replies without refetching.
	 */
	private int signPoint,totalDay,totalPoint,rewardPoint;
	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		HuaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_past);
		initView();
	}

	private void initView() {
		ViewUtils.inject(this);
		headtitle.setText("签到");
		tvMark.setText("当前奖励：0学米");
		
		year = calendar.getCalendarYear();
		month = calendar.getCalendarMonth();
		tvTime.setText(year+"-"+month);
		
		linBack.setOnClickListener(this);
		linLeft.setOnClickListener(this);
		linRight.setOnClickListener(this);
		tvSiginin.setOnClickListener(this);
		tvRetroactive.setOnClickListener(this);
		
		//初始化当月的数据
		getPast(calendar.getCalendarYear(),calendar.getCalendarMonth(),1);
		
		calendar.setOnCalendarClickListener(new SignCalendar.OnCalendarClickListener() {

			@Override
			public void onCalendarClick(int row, int col, String dateFormat) {
				// The clicked date arrives as "yyyy-MM-dd"; the month is the text between the
				// first and last dash.
				int month = Integer.parseInt(dateFormat.substring(
						dateFormat.indexOf("-") + 1, dateFormat.lastIndexOf("-")));
				
				// A difference of 1 means the clicked cell belongs to the previous month; -11
				// covers the year boundary, e.g. January displayed (1) and December clicked (12)
				// gives 1 - 12 = -11.
				if (calendar.getCalendarMonth() - month == 1// 如果是跨月了
						|| calendar.getCalendarMonth() - month == -11) {// 如果是跨年了
					//切换至上个月
					calendar.lastMonth();

				} else if (month - calendar.getCalendarMonth() == 1 // 如果是跨月了
						|| month - calendar.getCalendarMonth() == -11) {// 如果是跨年了
					//切换至下个月
					calendar.nextMonth();

				} else {
					calendar.removeAllBgColor();
					dateFormat.split("-");
				}
			}
		});
		
		//日期切换回调
		calendar.setOnCalendarDateChangedListener(new SignCalendar.OnCalendarDateChangedListener() {
			@Override
			public void onCalendarDateChanged(int newYear, int newMonth) {
				year = newYear;
				month = newMonth;
				tvTime.setText(newYear+"-"+newMonth);
				getPast(newYear,newMonth,1);
			}
		});
	}
	
	//计算当月累计签到是否满一个月给予奖励
	private void checkMonthReward(){
		// Compares the count of recorded dates with the month's length, e.g. 30 entries in a
		// 30-day month triggers the reward request.
		if(list.size() == getTotalDay(year,month)){
			loadView();
			ClientHttp.getInstance().get("http://api.clinic.example/common/app/AuthorReward/?SiteID="+HuaApplication.user.getSiteID()+"&AuthorId="+HuaApplication.user.getAuthorID(), handler,4);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back://返回
			this.finish();
			break;
		case R.id.lin_ap_left:
			//切换至上个月
			calendar.lastMonth();
			break;
		case R.id.lin_ap_right:
			//切换至下个月
			calendar.nextMonth();
			break;
		case R.id.tv_siginin://签到
			loadView();
				ClientHttp.getInstance().get("http://api.clinic.example/common/app/AuthorSign/?SiteID="+HuaApplication.user.getSiteID()+"&AuthorId="+HuaApplication.user.getAuthorID(), handler,2);
			break;
		case R.id.tv_ap_Retroactive://补签
			int day = 1;
			boolean missing = true;
			// Finds the smallest day of the displayed month with no entry in the list; each
			// entry's third dash-separated part is read as the day number.
			for(int i = 1 ; i <= getTotalDay(year,month); i++){
				missing=true;
				for(int j=0; j<list.size() ;j++){
					if(Integer.parseInt(list.get(j).split("-")[2])==i){
						missing=false;
						break;
					}
				}
				if(missing){
					day = i;break;
				}
			}
			// missing stays true only when a gap was found; e.g. with days 1, 2 and 4 present, day
			// becomes 3 and fillTime becomes year-03-03 after zero-padding.
			if(missing){
				String mon,days;
				if(month <10){
					mon = "0" + month;
				}else{
					mon = String.valueOf(month);
				}
				if(day <10){
					days = "0" + day;
				}else{
					days = String.valueOf(day);
				}
				fillTime = year+"-"+mon+"-"+days;
				// A dialog appears only when today is later than the gap; a later gap gives a
				// toast, and a gap equal to today shows nothing.
				if(compareDate(sim.format(new Date()), fillTime)==1){
					final AlertDialog dialog = new AlertDialog.Builder(this).create();
					dialog.show();
					Window win = dialog.getWindow();
					win.setContentView(R.layout.dialog);
					TextView close = (TextView) win.findViewById(R.id.tv_dialog_no);
					TextView makesure = (TextView) win.findViewById(R.id.tv_dialog_ok);
					TextView tvContent = (TextView) win.findViewById(R.id.tv_dialog_content);
					tvContent.setText("确定补签"+year+"-"+month+"-"+day+"吗？");
					makesure.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							loadView();
							ClientHttp.getInstance().get("http://api.clinic.example/common/app/AuthorSignFill/?SiteID="+HuaApplication.user.getSiteID()+"&AuthorID="+HuaApplication.user.getAuthorID()+"&time="+fillTime, handler,3);
						}
					});
					close.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}else if(compareDate(sim.format(new Date()), fillTime)==-1){
					showShortToast("没有需要补签的日期！");
				}
			}
			if(!missing){
				showShortToast("当月没有要补签的日期！");
			}
			break;
		default:
			break;
		}
	}
	
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Each request is preceded by loadView, so every reply begins by calling endView.
			endView();
			message = msg.obj.toString();
			switch (msg.what) {
			case 1://获取当月已签到天数
				// The HTTP helper delivers this fixed text instead of JSON when the request fails.
				if (message.equals("操作失败，请检查网络配置！")) {
					showShortToast(message);
				}else{
					try {
						// The list is cleared before parsing so that reloading a month replaces
						// the previous month's dates.
						list.clear();
						JSONObject json = new JSONObject(message);
						// The point figures and labels are refreshed before code is checked, so
						// they update even when the date list is refused.
						signPoint = json.getInt("SignPoint");//签到奖励的本币
						totalDay = json.getInt("Days");//累计签到天数
						totalPoint = json.getInt("TotalPoint");//累计签到奖励的本币
						rewardPoint = json.getInt("RewardPoint");//月累计签到奖励
						tvDays.setText("已签到"+totalDay+"天，累计签到"+totalPoint+"学米");
						tvRewardPoint.setText("1：累计签到一个月奖励"+rewardPoint+"学米");
						tvFillPoint.setText("2：补签一次扣"+json.getInt("FillPoint")+"学米");
						tvRetroactive.setText(getString(R.string.Retroactive)+"-"+json.getInt("FillPoint"));
						if(json.getInt("code")==1){
							// The msg field holds a JSON array string of objects, each carrying a
							// DateTime.
							JSONArray ja = new JSONArray(json.getString("msg"));
							int len = ja.length();
							for(int i=0;i<len;i++){
								JSONObject o = ja.getJSONObject(i);
								list.add(o.getString("DateTime"));
								// If today is among the signed dates, the current reward label
								// shows the per-day points.
								if(sim.format(new Date()).equals(o.getString("DateTime"))){
									tvMark.setText("当前奖励："+json.getInt("SignPoint")+"学米");
								}
							}
							calendar.addMarks(list, 0);
						}else{
							showShortToast(json.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 2://签到
				if(message.equals("操作失败，请检查网络配置！")){
					showShortToast(message);
				}else{
					try {
						JSONObject json = new JSONObject(message);
						if(json.getInt("code")==1){
							// On success, today's date is appended and marked, and the counters
							// are advanced locally using the per-day points from the last list
							// reply.
							list.add(sim.format(new Date()));
							calendar.addMarks(list, 0);
							totalDay = totalDay + 1;
							totalPoint = totalPoint + signPoint;
							tvDays.setText("已签到"+totalDay+"天，累计签到"+totalPoint+"分");
							checkMonthReward();
						}
						// The server's message is shown whether or not the request succeeded.
						showShortToast(json.getString("msg"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 3://补签
				if(message.equals("操作失败，请检查网络配置！")){
					showShortToast(message);
				}else{
					try {
						JSONObject json = new JSONObject(message);
						if(json.getInt("code")==1){
							// The date chosen in the dialog is recorded; totalPoint is left as it
							// is here.
							list.add(fillTime);
							calendar.addMarks(list, 0);
							totalDay = totalDay + 1;
							tvDays.setText("已签到"+totalDay+"天，累计签到"+totalPoint+"分");
							checkMonthReward();
						}
						showShortToast(json.getString("msg"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 4://月累计签到奖励
				if(message.equals("操作失败，请检查网络配置！")){
					showShortToast(message);
				}else{
					try {
						JSONObject json = new JSONObject(message);
						if(json.getInt("code")==1){
							// Adds the monthly reward amount from the last list reply.
							totalPoint = totalPoint + rewardPoint;
							tvDays.setText("已签到"+totalDay+"天，累计签到"+totalPoint+"分");
						}
						showShortToast(json.getString("msg"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	};
		
		/**
		 * 获取当月签到日期
		 */
		public void getPast(int year,int month,int index) {
			// The year and month are sent as query parameters, in the same form in which the
			// calendar reports them.
			loadView();
			ClientHttp.getInstance().get("http://api.clinic.example/common/app/AuthorSignList/?SiteID="+
					HuaApplication.user.getSiteID()+"&AuthorId="+HuaApplication.user.getAuthorID()+"&Year="+year+"&Mon="+month, handler,1);
		}
		
		/**
		 * 通过年，月 获取每月有多少天 .
		 * 
		 * @param year
		 *            the year
		 * @param month
		 *            the month
		 * @return the total day
		 */
		private int getTotalDay(int year, int month) {
			Calendar cal = Calendar.getInstance();
			// Clearing first resets the day field to 1, so the current day cannot roll the date
			// forward; without it, day 31 with February would become March and report 31.
			cal.clear();
			cal.set(Calendar.YEAR, year);
			// Example: month 2 sets MONTH to 1 (February), and getActualMaximum returns 29 in a
			// leap year and 28 otherwise.
			cal.set(Calendar.MONTH, month - 1);// 设置月，默认从0开始，所以要减一
			return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		}
		
		// 比较两个时间的大小
		private int compareDate(String date1, String date2) {
			// The method returns 1 when date1 is later and -1 when it is earlier; it stays 0 when
			// the two dates are equal or when either one fails to parse.
			int i = 0;
			try {

				Date dt1 = sim.parse(date1);
				Date dt2 = sim.parse(date2);

				if (dt1.getTime() > dt2.getTime()) {
					i = 1;
				} else if (dt1.getTime() < dt2.getTime()) {
					i = -1;
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			return i;
		}
}
