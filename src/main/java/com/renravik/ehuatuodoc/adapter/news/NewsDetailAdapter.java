/*
 * Lists a user's messages and lets the user accept or reject friend requests from the row itself.
 * Each row shows the message body; once the message status is 1 the text turns grey and a done
 * icon appears. Pending rows of message type 5 show accept and reject buttons. A click stores the
 * row position in index, opens a progress dialog and posts a FriendAgreeRequest with status 1 or
 * 2. On a 200 reply (handler code 1), a SetMessageStatusRequest follows for that message. Its
 * reply (code 2) marks the row handled in place.
 */
package com.renravik.ehuatuodoc.adapter.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.entity.news.FriendAgreeRequest;
import com.renravik.ehuatuodoc.entity.news.MyMessages;
import com.renravik.ehuatuodoc.entity.news.SetMessageStatusRequest;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.renravik.ehuatuodoc.view.ProgressDialogUtils;
import com.dornetia.zgxh.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailAdapter extends BaseAdapter {

    private Context context;
    private List<MyMessages> list;
    private MyMessages mymessage;
    /**
     * Position of the row whose button was clicked last. The handler reads it in both steps, so it
     * must still point at that row when each reply arrives.
     */
    private int index;
    /**
     * Bound to the looper of the thread that creates the adapter. ClientHttp hands each response
     * body over in msg.obj, with what set to the code passed to post: 1 for the friend reply and 2
     * for the status update.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String message = msg.obj.toString();
            if (msg.what == 1) {
                // ClientHttp reports a network failure as this exact text, not as JSON, so it is
                // shown as is, and the progress dialog closes.
                if(message.equals("操作失败，请检查网络配置！")){
                    ProgressDialogUtils.getInstance().stopProgressDialog(context);
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }else{
                    JSONObject object;
                    try {
                        object = new JSONObject(message);
                        int createStatus = object.getInt("Status");
                        // Any Status other than 200 only closes the dialog. On 200 the dialog
                        // stays open while the second request runs and is closed in the code-2
                        // branch.
                        if(createStatus==200){
                            SetMessageStatusRequest smsr = new SetMessageStatusRequest();
                            smsr.setJournalID(Long.valueOf(HuaApplication.user.getSiteID()));
                            List<Long> messageIds = new ArrayList<Long>();
                            // The status update wraps the message ID at index in a one-element
                            // list and takes the journal ID from the current user's site ID.
                            messageIds.add( Long.valueOf(list.get(index).getMessageID()) );
                            smsr.setMessageID(messageIds);
                            smsr.setMsgStatus(1);
                            RequestParams params = new RequestParams();
                            params.setContentType("application/json");
                            try
                            {
                                params.setBodyEntity(new StringEntity(HuaApplication.gson.toJson(smsr),"UTF-8"));
                            }catch(Exception e){e.printStackTrace();}
                            ClientHttp.getInstance().post("http://api.example/groupapi/group/messages/setstatus?format=json", params, handler,2);
                        }else{
                            ProgressDialogUtils.getInstance().stopProgressDialog(context);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else if(msg.what == 2){
                JSONObject obj;
                try {
                    // The dialog closes before the reply is parsed, so every reply to the second
                    // request ends the progress state.
                    ProgressDialogUtils.getInstance().stopProgressDialog(context);
                    obj = new JSONObject(message);
                    int state = obj.getInt("Status");
                    if(state==200){
                        // Only the local copy is marked handled. notifyDataSetChanged then redraws
                        // it greyed and without buttons.
                        list.get(index).setMsgStatus(1);
                        notifyDataSetChanged();
                        Toast.makeText(context, "已处理该请求！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    public NewsDetailAdapter(Context context,List<MyMessages> list){
        this.context = context;
        this.list = list;
    }
    @Override
    public int getCount() {
        return list != null ?list.size():0;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder hoder;
        if (view == null) {
            hoder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.news_detail_item, null);
            hoder.tvnewsdetail = (TextView) view.findViewById(R.id.tv_newsitem_newsdetail);
            hoder.tvok = (TextView) view.findViewById(R.id.tv_newsdetail_joinok);
            hoder.tvcancle = (TextView) view.findViewById(R.id.tv_newsdetail_joinno);
            hoder.img = (ImageView) view.findViewById(R.id.img_newsitem_newsdetail);
            view.setTag(hoder);
        } else
            hoder = (ViewHolder) view.getTag();
        mymessage = list.get(position);
        if(mymessage!=null){
            hoder.tvnewsdetail.setText(mymessage.getMessageBody());
            // Status 1 means handled and gets grey text and the done icon. Any other status gets
            // darker text and the default icon.
            if(mymessage.getMsgStatus()==1){
                hoder.img.setImageResource(R.drawable.new_yes);
                hoder.tvnewsdetail.setTextColor(Color.parseColor("#B4B4B4"));
            }
            else
            {
                hoder.img.setImageResource(R.drawable.newsdetail);
                hoder.tvnewsdetail.setTextColor(Color.parseColor("#696969"));
            }
            // Only type-5 messages with status 0 get the buttons. Every other non-null row hides
            // them, which also clears buttons left over on a recycled row.
            if(mymessage.getMessageType() == 5 && mymessage.getMsgStatus() == 0){
                hoder.tvok.setVisibility(View.VISIBLE);
                hoder.tvcancle.setVisibility(View.VISIBLE);
                // The position is kept in each button's tag so the click listener can recover it.
                // Tags and listeners are reset on every bind, so a recycled button follows the row
                // it now shows.
                hoder.tvok.setTag(position);
                hoder.tvcancle.setTag(position);
                // Built anew on each bind from this message's author IDs. Both listeners share it
                // and the params and only change the status byte: 1 to accept, 2 to reject.
                final FriendAgreeRequest far = new FriendAgreeRequest();
                far.setJournalID(Long.valueOf(HuaApplication.user.getSiteID()));
                far.setAuthorID(mymessage.getAuthorID());
                far.setToAuthorID(mymessage.getToAuthorID());
                final RequestParams params = new RequestParams();
                params.setContentType("application/json");
                hoder.tvok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(view.getTag()!=null){
                            // The tag holds an Integer, which is parsed back from its string form
                            // into index before the request is sent.
                            index = Integer.parseInt(view.getTag().toString());
                            far.setStatus((byte)1);
                            try
                            {
                                params.setBodyEntity(new StringEntity(HuaApplication.gson.toJson(far),"UTF-8"));
                            }catch(Exception e){e.printStackTrace();}
                            ProgressDialogUtils.getInstance().startProgressDialog(context);
                            ClientHttp.getInstance().post("http://api.example/groupapi/group/friends/agree?format=json", params, handler,1);
                        }
                    }
                });
                hoder.tvcancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(view.getTag()!=null){
                            index = Integer.parseInt(view.getTag().toString());
                            far.setStatus((byte)2);
                            try
                            {
                                params.setBodyEntity(new StringEntity(HuaApplication.gson.toJson(far),"UTF-8"));
                            }catch(Exception e){e.printStackTrace();}
                            ProgressDialogUtils.getInstance().startProgressDialog(context);
                            ClientHttp.getInstance().post("http://api.example/groupapi/group/friends/agree?format=json", params, handler,1);
                        }
                    }
                });
            }else{
                hoder.tvok.setVisibility(View.GONE);
                hoder.tvcancle.setVisibility(View.GONE);
            }
        }
        return view;
    }
    /**
     * Caches a row's message text, its two action buttons and its status icon.
     */
    private class ViewHolder{
        private TextView tvnewsdetail,tvok,tvcancle;
        private ImageView img;
    }

}
