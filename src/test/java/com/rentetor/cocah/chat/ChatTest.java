/*
 * Chat screen tests reached from the app's own screens: order detail to chat, the chat list to a
 * conversation, and logout followed by login, checked against both the views and EMClient's stored
 * state. The helpers find the next started intent that names a component, read a TextView from
 * either an activity or a row, and send text through the input box. The count that send() returns
 * is the list's row count, which the tests compare to tell whether a message was added.
 */
package com.rentetor.cocah.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.rentetor.cocah.R;
import com.rentetor.cocah.TestSupport;
import com.rentetor.cocah.chat.ui.ChatActivity;
import com.rentetor.cocah.fragments.ProjectApplication;
import com.rentetor.cocah.ui.interaction.ChatListActivity;
import com.rentetor.cocah.ui.login.LoginActivity;
import com.rentetor.cocah.ui.main.MainActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Chat with students through the chat stand-in. */
public class ChatTest extends TestSupport {

    /**
     * Skips started intents that have no component. Returns null once none is left, so a caller
     * that opens the result fails if nothing was started.
     */
    private static Intent started() {
        Intent i;
        do {
            i = nextStarted();
        } while (i != null && i.getComponent() == null);
        return i;
    }

    private static String text(Object o, int id) {
        // Takes an Activity (searching its decor view) or a View such as a list row. Any other
        // type fails the cast.
        View v = o instanceof Activity ? ((Activity) o).getWindow().getDecorView() : (View) o;
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String lastMessage(ChatActivity chat) {
        ListView lv = chat.findViewById(R.id.lv_chat_msg);
        // populateItems builds the ListView's child rows from its adapter without a layout pass,
        // so getChildAt can see them.
        shadowOf(lv).populateItems();
        return text(lv.getChildAt(lv.getChildCount() - 1), R.id.tv_chat_msg_text);
    }

    private static int send(ChatActivity chat, String s) {
        ((EditText) chat.findViewById(R.id.edit_chat_msg)).setText(s);
        chat.findViewById(R.id.btn_chat_send).performClick();
        // The count is read right after the click, so a send that was refused returns the same
        // count as before.
        return ((ListView) chat.findViewById(R.id.lv_chat_msg)).getCount();
    }

    @Test
    public void orderDetailChatSendsText() throws Exception {
        // Main's order tile opens the order list, and its first row leads to the order detail,
        // which has a chat entry.
        Activity orders = clickOpen(openMain(COACH_SLOTS).findViewById(R.id.tv_main_order));
        waitForLoading();
        clickRow(orders.findViewById(R.id.lv_common), 0);
        Activity detail = open(started());
        waitForLoading();
        detail.findViewById(R.id.tv_order_chat).performClick();
        Intent intent = started();
        String student = intent.getStringExtra("userId");
        // The chat is opened only once the student's nickname is known, because the next assert
        // expects its title to equal the name shown on the order detail.
        waitFor(() -> !DemoHelper.getInstance().getUserNick(student).equals(student));
        ChatActivity chat = open(intent);
        assertEquals(text(detail, R.id.tv_order_name), text(chat, R.id.tv_title));
        assertEquals(Color.parseColor("#faa24b"), ((ColorDrawable) chat.findViewById(R.id.rl_title).getBackground()).getColor());
        int count = send(chat, "明天八点训练场见");
        assertEquals("明天八点训练场见", lastMessage(chat));
        // A successful send clears the input box.
        assertEquals("", text(chat, R.id.edit_chat_msg));
        // A message made only of spaces adds no row and shows the toast checked on the next line.
        assertEquals(count, send(chat, "  "));
        assertEquals("消息不能为空", ShadowToast.getTextOfLatestToast());
        // The stored conversation holds exactly as many messages as the list has rows, so the
        // blank send reached neither the list nor the chat store.
        assertEquals(count, EMClient.getInstance().chatManager().getConversation(student).getAllMessages().size());
    }

    @Test
    public void chatListShowsConversationAndOpensIt() throws Exception {
        MainActivity main = openMain(COACH_SLOTS);
        // Sending to the student's id before the list opens creates the conversation, with this
        // text as its newest message.
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("记得带身份证", "13700000016"));
        main.findViewById(R.id.tv_teach_interac).performClick();
        ActivityController<ChatListActivity> list = Robolectric.buildActivity(ChatListActivity.class, started()).setup();
        ListView lv = list.get().findViewById(R.id.lv_chat_list);
        shadowOf(lv).populateItems();
        View row = lv.getChildAt(0);
        // Either the nickname or the raw id is accepted, because the nickname lookup may not have
        // finished yet.
        assertTrue(Arrays.asList("周敏", "13700000016").contains(text(row, R.id.tv_chat_name)));
        assertEquals("记得带身份证", text(row, R.id.tv_chat_last));
        // The only message was sent by this user, so the unread badge stays hidden.
        assertEquals(View.GONE, row.findViewById(R.id.tv_chat_unread).getVisibility());
        clickRow(lv, 0);
        ChatActivity chat = open(started());
        assertEquals("记得带身份证", lastMessage(chat));
        send(chat, "好的");
        chat.finish();
        // Pausing and resuming the list screen must refresh its rows, so the first row then shows
        // the reply sent from the chat.
        list.pause().resume();
        shadowOf(lv).populateItems();
        assertEquals("好的", text(lv.getChildAt(0), R.id.tv_chat_last));
    }

    @Test
    public void logoutAndLoginGoThroughChat() throws Exception {
        Activity coach = clickOpen(openMain(COACH_SLOTS).findViewById(R.id.iv_coach_infor));
        // openMain's login also logs the chat client in as the coach's phone number.
        assertEquals(COACH_SLOTS, EMClient.getInstance().getCurrentUser());
        coach.findViewById(R.id.tv_coach_exit).performClick();
        // Chat logout takes effect at once, while the stored user is cleared only after the logout
        // request's loading dialog is dismissed, as the next three lines check in that order.
        assertFalse(EMClient.getInstance().isLoggedInBefore());
        assertNotNull(ProjectApplication.getUserData());
        waitForLoading();
        assertNull(ProjectApplication.getUserData());
        LoginActivity login = open(started());
        ((EditText) login.findViewById(R.id.edit_login_phone)).setText(COACH_TRADITION);
        login.findViewById(R.id.tv_login_getcode).performClick();
        waitForLoading();
        ((EditText) login.findViewById(R.id.edit_login_vercode)).setText(server.lastCode(COACH_TRADITION));
        login.findViewById(R.id.btn_sure_login).performClick();
        waitForLoading();
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(COACH_TRADITION, EMClient.getInstance().getCurrentUser());
        // After the second coach logs in, the chat helper resolves that coach's nickname from the
        // server's data.
        waitFor(() -> "李秀兰".equals(DemoHelper.getInstance().getUserNick(COACH_TRADITION)));
    }
}
