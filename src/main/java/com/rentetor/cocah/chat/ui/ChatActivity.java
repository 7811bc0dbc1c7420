/*
 * Shows and sends text messages in one chat with the user named by the userId extra. getData reads
 * the extras, and initView uses them to color and title the bar, open the SDK conversation and
 * attach an empty MessageAdapter. refresh marks everything read and copies all of the
 * conversation's messages into the adapter's list. Each send goes through the SDK before refresh
 * runs again.
 */
package com.rentetor.cocah.chat.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.rentetor.cocah.R;
import com.rentetor.cocah.adapter.BaseListAdapter;
import com.rentetor.cocah.adapter.ViewHolder;
import com.rentetor.cocah.chat.DemoHelper;
import com.rentetor.cocah.ui.Base.BaseActivity;
import com.rentetor.cocah.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 与一个学员的聊天：extras "userId"（学员手机号）和"titlecolor"（标题栏颜色，如"#faa24b"）
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(id = R.id.lv_chat_msg)
    private ListView lv_chat_msg;
    @ViewInject(id = R.id.edit_chat_msg)
    private EditText edit_chat_msg;
    @ViewInject(id = R.id.btn_chat_send)
    private Button btn_chat_send;

    private String userId;
    private String titlecolor;
    private EMConversation conversation;
    private MessageAdapter adapter;

    public ChatActivity() {
        super(R.layout.act_chat, true);
    }

    @Override
    protected void getData() {
        userId = getIntent().getStringExtra("userId");
        titlecolor = getIntent().getStringExtra("titlecolor");
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        leftIv.setVisibility(View.VISIBLE);
        // parseColor throws on a missing or malformed value, so this extra must be present and
        // must be a valid color string.
        rl_title.setBackgroundColor(Color.parseColor(titlecolor));
        // Shows the nickname DemoHelper has cached for this phone, or else the phone itself.
        titleTv.setText(DemoHelper.getInstance().getUserNick(userId));
        titleTv.setVisibility(View.VISIBLE);
        // The true argument asks the SDK to create the conversation when none exists yet.
        conversation = EMClient.getInstance().chatManager().getConversation(userId, true);
        // The adapter keeps this list; refresh changes it through getData instead of building a
        // new adapter.
        adapter = new MessageAdapter(new ArrayList<EMMessage>(), this);
        lv_chat_msg.setAdapter(adapter);
        btn_chat_send.setOnClickListener(this);
        refresh();
    }

    /** 重新显示会话的全部消息并标为已读 */
    private void refresh() {
        conversation.markAllMessagesAsRead();
        adapter.getData().clear();
        adapter.getData().addAll(conversation.getAllMessages());
        adapter.notifyDataSetChanged();
        // Scrolls to the last row so the newest message is in view; with 12 messages this selects
        // position 11.
        lv_chat_msg.setSelection(adapter.getCount() - 1);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_chat_send) {
            String text = edit_chat_msg.getText().toString().trim();
            // The text is trimmed first, so input of only spaces is refused as empty.
            if (text.length() <= 0) {
                ToastUtil.showToast("消息不能为空");
                return;
            }
            EMMessage message = EMMessage.createTxtSendMessage(text, userId);
            EMClient.getInstance().chatManager().sendMessage(message);
            // The input is cleared after the send call, and refresh re-reads the conversation to
            // show the result.
            edit_chat_msg.setText("");
            refresh();
        }
    }

    /**
     * 消息行：内容和时间，自己发的靠右
     */
    private static class MessageAdapter extends BaseListAdapter {
        /**
         * Month-day and 24-hour time with no year; one instance per adapter, used only from
         * getView.
         */
        private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

        MessageAdapter(List mList, Context mContext) {
            super(mList, mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_msg, null);
            }
            TextView tv_chat_msg_text = ViewHolder.get(convertView, R.id.tv_chat_msg_text);
            TextView tv_chat_msg_time = ViewHolder.get(convertView, R.id.tv_chat_msg_time);
            // Sent messages align right and received ones left; the root of the item layout must
            // be a LinearLayout for this cast.
            EMMessage message = (EMMessage) getItem(position);
            ((LinearLayout) convertView).setGravity(
                    message.direct() == EMMessage.Direct.SEND ? Gravity.RIGHT : Gravity.LEFT);
            // Expects a text body, as the notifier in DemoHelper does.
            tv_chat_msg_text.setText(((EMTextMessageBody) message.getBody()).getMessage());
            tv_chat_msg_time.setText(format.format(new Date(message.getMsgTime())));
            return convertView;
        }
    }
}
