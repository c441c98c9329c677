/*
 * Lists FriendInfo entries in friend_item rows and, unless type is 0, shows an add button on each
 * row that sends a friend request. getView binds the name, workplace, branch and photo, and stores
 * the row position in the add button's tag. A click copies that position into the shared index
 * field and opens a confirm dialog. Confirming posts a JSON body through ClientHttp with this
 * adapter's handler and message code 1. On a reply, the handler closes the progress dialog and, on
 * status 200, removes the entry at index. So index must still point at the requested row when the
 * reply arrives.
 */
package com.renravik.ehuatuodoc.adapter.friend;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.entity.chat.FriendInfo;
import com.renravik.ehuatuodoc.entity.learn.LearnMain;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.renravik.ehuatuodoc.view.ProgressDialogUtils;
import com.renravik.ehuatuodoc.view.RoundImageView;
import com.dornetia.zgxh.R;

import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class MyFriendAdapter extends BaseAdapter {
	private Context context;
	private List<FriendInfo> list;
	/**
	 * Holds the entry bound by the latest getView call, not the one belonging to a clicked row.
	 */
	private FriendInfo f;
	private int type;// 0：隐藏添加按钮  其他：显示添加按钮
	/**
	 * Written by an add-button click and read by the handler when the server replies, so a second
	 * click before the reply changes which row gets removed.
	 */
	private int index;// 用于上下文传递
	public MyFriendAdapter(Context context,List<FriendInfo> list,int type)
	{
		this.context=context;
		this.list=list;
		this.type=type;
	}
	@Override
	public int getCount() {
		// A null list counts as empty.
		return list!=null?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh= null;
		if(convertView==null)
		{
			vh=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.friend_item, null);
			vh.headimg=(RoundImageView)convertView.findViewById(R.id.img_frienditem_head);
			vh.tvName=(TextView)convertView.findViewById(R.id.tv_frienditem_name);
			vh.tvhospital=(TextView)convertView.findViewById(R.id.tv_frienditem_hospital);
			vh.tvfamily=(TextView)convertView.findViewById(R.id.tv_frienditem_family);
			vh.tvadd=(TextView)convertView.findViewById(R.id.tv_fi_add);
			convertView.setTag(vh);
		}else{
			vh=(ViewHolder)convertView.getTag();
		}
		f=list.get(position);
		if(f!=null)
		{
			vh.tvName.setText(f.getName());
			vh.tvName.setTag(f);
			vh.tvhospital.setText(f.getWorkplace());
			vh.tvfamily.setText(f.getBranch());
			// The photo path in the image tag stops a recycled row that already shows this photo
			// from downloading it again. A missing path counts as an empty one.
			String photo=f.getPhoto()==null?"":f.getPhoto();
			if(!photo.equals(vh.headimg.getTag()))
			{
				vh.headimg.setTag(photo);
				HuaApplication.imageLoader.displayImage("http://backend.example"+photo, new ImageViewAware(vh.headimg),HuaApplication.options);
			}
			if(type==0)
			{
				vh.tvadd.setVisibility(View.GONE);
			}else{
				// The position travels in the tag because the row view is recycled; each bind
				// writes the row's current position, so the click reads the right entry.
				vh.tvadd.setTag(position);
				vh.tvadd.setVisibility(View.VISIBLE);
				vh.tvadd.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(v.getTag()!=null)
						{
							index=Integer.parseInt(v.getTag().toString());
							FriendInfo fd=list.get(index);
							if(f!=null)
							{
								// The dialog is shown first, so that replacing its window content
								// with the custom dialog layout takes effect over the default
								// alert layout.
								AlertDialog mAlertDialog=new AlertDialog.Builder(context).create();
								mAlertDialog.show();
								 Window window = mAlertDialog.getWindow();
							     window.setContentView(R.layout.dialog);
							     TextView tv_no=(TextView) window.findViewById(R.id.tv_dialog_no);
							     TextView tv_ok=(TextView) window.findViewById(R.id.tv_dialog_ok);
							     TextView tv_content=(TextView)window.findViewById(R.id.tv_dialog_content);
							     tv_content.setText("确定添加为好友吗？");
							     tv_ok.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										mAlertDialog.dismiss();
										RequestParams params=new RequestParams();
										LearnMain addf=new LearnMain();
										// The user's site and author IDs are strings that must
										// parse as longs, and the target's author ID must not be
										// null; otherwise this click throws.
										addf.setJournalID(Long.parseLong(HuaApplication.user.getSiteID()));
										addf.setAuthorID(Long.parseLong(HuaApplication.user.getAuthorID()));
										addf.setToAuthorID(fd.getAuthorID().longValue());
										try {
											// If serialization fails, the error is only logged and
											// the request is still posted.
											params.setBodyEntity(new StringEntity(HuaApplication.gson.toJson(addf),"UTF-8"));
										} catch (Exception e) {
											e.printStackTrace();
										}
										params.setContentType("application/json");
										// This progress dialog is closed by the handler when any
										// message comes back.
										ProgressDialogUtils.getInstance().startProgressDialog(context);
										// Message code 1 lets the handler tell this reply apart.
										ClientHttp.getInstance().post("http://backend.example/groupapi/group/friends/add?format=json", params, handler, 1);
									}
							     });
							     tv_no.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											mAlertDialog.dismiss();
										}
							     });
							}
						}
					}
				});
			}
		}
		return convertView;
	}
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is closed before the message code is checked, so it also closes
			// for codes the handler ignores.
			ProgressDialogUtils.getInstance().stopProgressDialog(context);
			if(msg.what==1)// 加好友
			{
				String message=msg.obj.toString();
				// A reply equal to this fixed failure text is shown as a toast; any other reply is
				// parsed as JSON.
				if(message.equals("操作失败，请检查网络配置！"))
				{
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				}else{
					try {
						JSONObject json=new JSONObject(message);
						// Status 200 removes the requested entry and refreshes the list, and
						// status 400 reports that the person is already a friend. Any other status
						// gives no feedback, and a parse error is only logged.
						if(json.getInt("Status")==200)
						{
							list.remove(index);
							notifyDataSetChanged();
							Toast.makeText(context, "已发送，等待对方验证通过！", Toast.LENGTH_SHORT).show();
						}else if(json.getInt("Status")==400){
							Toast.makeText(context, "已经是好友，不能重复添加！", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	/**
	 * Caches a friend row's five views so that findViewById runs only when the row is inflated.
	 */
	private class ViewHolder{
		private RoundImageView headimg;
		private TextView tvName;
		private TextView tvhospital;
		private TextView tvfamily;
		private TextView tvadd;
	}
}
