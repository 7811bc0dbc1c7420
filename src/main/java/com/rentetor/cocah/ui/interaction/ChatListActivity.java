/*
 * Lists the coach's chat conversations from the Hyphenate EMClient chat manager, newest last
 * message first, and opens ChatActivity for the tapped one. initView attaches an empty adapter and
 * the empty view once. onResume then replaces the adapter's rows with a freshly sorted snapshot of
 * all conversations. Each row shows the peer's nickname from DemoHelper, the last message text and
 * an unread badge. The title colour constant is passed on, so the chat screen shares this page's
 * colour.
 */
package com.rentetor.cocah.ui.interaction;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.rentetor.cocah.chat.ui.ChatActivity;
import com.rentetor.cocah.ui.Base.BaseActivity;
import com.rentetor.cocah.util.IntentUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 教学互动：教练与学员的会话列表，最近的在前
 */
public class ChatListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Title-bar colour of this page, also handed to ChatActivity under the "titlecolor" extra.
     */
    private static final String TITLE_COLOR = "#03b8cd";

    @ViewInject(id = R.id.lv_chat_list)
    private ListView lv_chat_list;
    @ViewInject(id = R.id.tv_chat_empty)
    private TextView tv_chat_empty;
    private ConversationAdapter adapter;

    public ChatListActivity() {
        super(R.layout.act_chat_list, true);
    }

    @Override
    protected void getData() {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        leftIv.setVisibility(View.VISIBLE);
        rl_title.setBackgroundColor(Color.parseColor(TITLE_COLOR));
        titleTv.setText("教学互动");
        titleTv.setVisibility(View.VISIBLE);
        // The adapter starts with an empty list, so the ListView has an adapter before onResume
        // fills it; while it has no rows the ListView shows tv_chat_empty.
        adapter = new ConversationAdapter(new ArrayList<EMConversation>(), this);
        lv_chat_list.setAdapter(adapter);
        lv_chat_list.setEmptyView(tv_chat_empty);
        lv_chat_list.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so a conversation just read or written shows its new state.
        List<EMConversation> list = new ArrayList<EMConversation>(
                EMClient.getInstance().chatManager().getAllConversations().values());
        // Sorts descending by last-message time because b is compared to a: times 500 and 300 come
        // out as 500, 300. A conversation with no messages counts as time 0 and so sinks to the
        // end.
        Collections.sort(list, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                return Long.compare(lastTime(b), lastTime(a));
            }
        });
        // Clearing and refilling the adapter's own list, then notifying it, keeps the same adapter
        // attached to the ListView.
        adapter.getData().clear();
        adapter.getData().addAll(list);
        adapter.notifyDataSetChanged();
    }

    private static long lastTime(EMConversation conversation) {
        EMMessage last = conversation.getLastMessage();
        // 0 stands for an empty conversation, so it compares as the oldest.
        return last == null ? 0 : last.getMsgTime();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ChatActivity.class);
        // The conversation id is passed as the chat peer's user id; position indexes the adapter's
        // sorted data.
        intent.putExtra("userId", ((EMConversation) adapter.getItem(position)).conversationId());
        intent.putExtra("titlecolor", TITLE_COLOR);
        IntentUtil.startIntent(this, intent);
    }

    /**
     * 会话行：学员昵称或手机号、最后一条消息、未读数（0时隐藏）
     */
    private static class ConversationAdapter extends BaseListAdapter {

        ConversationAdapter(List mList, Context mContext) {
            super(mList, mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when there is none to reuse; every field is set again below
            // on each call, so a recycled row never keeps the values of another conversation.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_list, null);
            }
            TextView tv_chat_name = ViewHolder.get(convertView, R.id.tv_chat_name);
            TextView tv_chat_last = ViewHolder.get(convertView, R.id.tv_chat_last);
            TextView tv_chat_unread = ViewHolder.get(convertView, R.id.tv_chat_unread);
            EMConversation conversation = (EMConversation) getItem(position);
            tv_chat_name.setText(DemoHelper.getInstance().getUserNick(conversation.conversationId()));
            EMMessage last = conversation.getLastMessage();
            // The body is cast to EMTextMessageBody to read its text; a conversation with no
            // messages shows an empty string.
            tv_chat_last.setText(last == null ? "" : ((EMTextMessageBody) last.getBody()).getMessage());
            int unread = conversation.getUnreadMsgCount();
            // A count of 0 hides the badge with GONE, which also clears a badge left over on a
            // recycled row.
            if (unread > 0) {
                tv_chat_unread.setText(String.valueOf(unread));
                tv_chat_unread.setVisibility(View.VISIBLE);
            } else {
                tv_chat_unread.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
