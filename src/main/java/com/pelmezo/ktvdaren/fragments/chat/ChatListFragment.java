/*
 * Shows the user's IM conversation list and sends taps on its rows to the screen for each chat
 * type. Each onResume starts a ChatLoadTask that reads every session from IMDatabaseHelper and
 * drops those whose type is invalid or not shown. On a soft reset the task also asks IMService to
 * refresh the info of chats that report needsUpdate. Its onPostExecute then hands the list to
 * ChatAdapter. A long press opens a bottom popup whose buttons share one ChatOperateListener:
 * delete removes the session from the database and the adapter, while clear runs a local delete
 * service and finishes in DeleteConversationCallback, which reloads the list.
 */
package com.pelmezo.ktvdaren.fragments.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.IMConversationActivity;
import com.pelmezo.ktvdaren.activities.IMFootprintsActivity;
import com.pelmezo.ktvdaren.activities.IMNotificationActivity;
import com.pelmezo.ktvdaren.activities.MsgNotificationsTabActivity;
import com.pelmezo.ktvdaren.activities.MsgSystemTabActivity;
import com.pelmezo.ktvdaren.activities.family.FamilyActivityGroup;
import com.pelmezo.ktvdaren.adapter.ChatAdapter;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.im.IMService;
import com.pelmezo.ktvdaren.model.ChatItemView;
import com.pelmezo.ktvdaren.popup.AnimatedPopup;
import com.pelmezo.ktvdaren.popup.LoadingDialog;
import com.pelmezo.ktvdaren.util.CompatAsyncTask;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.database.LocalDataLoader;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;
import com.pelmezo.ktvdarenlib.model.message.FamilyMessage;
import com.pelmezo.ktvdarenlib.model.message.IMTextSession;
import com.pelmezo.ktvdarenlib.model.message.MessageFactory2;
import com.pelmezo.ktvdarenlib.model.message.Playlist;

import java.util.Iterator;
import java.util.List;

/**
 * Serves as the list's click and long-click listener, and is handed to ChatAdapter when the
 * adapter is created; onMessageClick is its ItemClickDelegate callback.
 */
public class ChatListFragment extends Fragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, ChatItemView.ItemClickDelegate {
    private ListView listView;
    private View emptyView;
    private View rootView;
    /**
     * Set on each long press that shows the menu, and set back to null by ChatOperateListener once
     * a menu button is tapped.
     */
    private AnimatedPopup popupWindow;
    private Activity activity;
    private ChatAdapter adapter;
    /**
     * Package-private so that DeleteConversationCallback can dismiss and clear the dialog shown
     * while a conversation is being cleared.
     */
    LoadingDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned again on later calls, so the list, the empty view
        // and the adapter are built once per fragment instance and survive view recreation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.im_chats_fragment, container, false);
            listView = (ListView) rootView.findViewById(R.id.listview);
            emptyView = rootView.findViewById(R.id.im_chats_txt_no_chat);
            // The list switches to the no-chat text whenever the adapter is empty.
            listView.setEmptyView(emptyView);
            adapter = new ChatAdapter(getActivity(), this);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            listView.setOnItemLongClickListener(this);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume with a soft reset, so returning from a conversation refreshes
        // the list and re-requests info for chats that need it.
        loadChats(true);
    }

    public void setActivity(Activity a) {
        activity = a;
    }

    /**
     * 当头像被点击时，家族聊天进入家族信息界面。
     * */
    @Override
    public void onMessageClick(ChatMessage entity, View view) {
        if (entity == null)
            return;
        // Only taps on the avatar image are handled; any other view id, and any chat type but 6,
        // does nothing.
        switch (view.getId()) {
        case R.id.chat_list_item_img:
            switch (entity.getChatType()) {
            case 6: // 家族聊天，点击头像，浏览家族信息界面
            {
                // The instanceof check guards the cast, so a type-6 entry of another class does
                // nothing; the family id is the target id and the shown name is the title.
                if (entity instanceof FamilyMessage) {
                    FamilyMessage msg = (FamilyMessage) entity;
                    String familyid = msg.getTargetId();
                    String familyname = msg.getTitle();

                    Intent intent = new Intent(getActivity(), FamilyActivityGroup.class);
                    FamilyActivityGroup.startFamilyGroup(intent, familyname, familyid, false);
                    startActivity(intent);
                }
                break;
            }
            default:
                break;
            }
            break;
        default:
            break;
        }
    }

    /**
     * The chat types this list shows: every type but 7, 8, 5 (invitations) and 3 (system
     * notices).
     */
    boolean showsChatType(int type) {
        return type != 7 && type != 8 && type != 5 && type != 3;
    }

    public void loadChats(boolean softReset) {
        // Each call makes a new task, and every task's onPostExecute replaces the adapter items,
        // so when loads overlap the one that finishes last decides what is shown.
        ChatLoadTask task = new ChatLoadTask();
        task.executeParallel(softReset);
    }

    /**
     * 当此fragment中的列表中item被点击时，开始到相应的action进行响应。
     * */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int iPosition, long id) {
        // ListView positions count header rows, so the header count is subtracted to get the
        // adapter index; with one header, position 3 is entry 2.
        int pos = iPosition - listView.getHeaderViewsCount();
        ChatMessage chat = adapter.getEntityAt(pos);
        if (chat != null) {
            Intent intent = new Intent();
            // Each case casts to the class its type code belongs to (6 FamilyMessage, 1
            // IMTextSession, 2 Playlist), so an entry whose class does not match its type would
            // throw ClassCastException; types 9, 4 and 5 pass only the session id, type 3 passes
            // nothing, and other types open nothing.
            switch (chat.getChatType()) {
            case 6:// 家族聊天
            {
                IMConversationActivity.putConversationExtras(intent, ((FamilyMessage)chat).getSessionId(), ((FamilyMessage)chat).getChatType(),
                        ((FamilyMessage)chat).getTitle(), ((FamilyMessage)chat).getTargetId(), 0);
                intent.setClass(getActivity(), IMConversationActivity.class);
                startActivity(intent);
                break;
            }
            case 1: // 一般单聊，发出start conversation指令
            {
                IMConversationActivity.putConversationExtras(intent, ((IMTextSession)chat).getSessionId(), ((IMTextSession)chat).getChatType(),
                        ((IMTextSession)chat).getTargetName(), ((IMTextSession)chat).getTargetId(), 0);
                intent.setClass(getActivity(), IMConversationActivity.class);
                startActivity(intent);
                break;
            }
            case 2:// 播放列表，发出start conversation指令
            {
                IMConversationActivity.putConversationExtras(intent, ((Playlist)chat).getSessionId(), ((Playlist)chat).getChatType(),
                        ((Playlist)chat).getTitle(), ((Playlist)chat).getTargetId(), 0);
                intent.setClass(getActivity(), IMConversationActivity.class);
                startActivity(intent);
                break;
            }
            case 9: // 足迹
            {
                intent.setClass(getActivity(), IMFootprintsActivity.class);
                intent.putExtra("sessionId", chat.getSessionId());
                startActivity(intent);
                break;
            }
            case 4: // 通知消息，启动进入该参数标识的通知消息列表
            {
                intent.setClass(getActivity(), MsgNotificationsTabActivity.class);
                intent.putExtra("sessionId", chat.getSessionId());
                startActivity(intent);
                break;
            }
            case 3: // 系统通知消息，启动进入该参数标识的系统消息列表
            {
                intent.setClass(getActivity(), MsgSystemTabActivity.class);
                startActivity(intent);
                break;
            }
            case 5: // 排名信息转入排名消息界面
            {
                intent.setClass(getActivity(), IMNotificationActivity.class);
                intent.putExtra("sessionId", chat.getSessionId());
                startActivity(intent);
                break;
            }
            default:
                break;
            }
        }
    }

    /**
     * 实现长按列表item，列表将显示操作选项，操作包括：清空聊天记录、删除会话、置顶
     * */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int iPosition, long id) {
        // Same header adjustment as in onItemClick.
        int pos = iPosition - listView.getHeaderViewsCount();
        ChatMessage chat = adapter.getEntityAt(pos);
        if (chat != null) {
            if (null != chat && chat instanceof ChatMessage) {
                switch (chat.getChatType()) {
                // Notification and system-notice sessions get no menu, but the long press is still
                // consumed.
                case 3: // 系统通知消息
                case 4: // 通知消息
                    break;
                default:
                    // inflate the layout of the popup window
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    LinearLayout menuView = (LinearLayout) inflater.inflate(R.layout.chat_operate_popup, null);
                    // create the popup window
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
                    // The layout params created above give the menu full width and bottom gravity,
                    // and the two animation resources are used for showing and hiding it.
                    this.popupWindow = new AnimatedPopup(getActivity(), menuView, params, R.anim.trans_up_in,
                            R.anim.trans_down_out);
                    TextView stick = (TextView)menuView.findViewById(R.id.im_chat_list_bottom_stick);
                    TextView clear = (TextView)menuView.findViewById(R.id.im_chat_list_bottom_clear);
                    TextView delete = (TextView)menuView.findViewById(R.id.im_chat_list_bottom_delete);
                    TextView shield = (TextView)menuView.findViewById(R.id.im_chat_list_bottom_shield);
                    // All menu buttons share one listener bound to this chat, and that listener
                    // branches on the id of the clicked view.
                    final ChatOperateListener listener = new ChatOperateListener(chat);
                    shield.setOnClickListener(listener);
                    clear.setOnClickListener(listener);
                    delete.setOnClickListener(listener);
                    stick.setOnClickListener(listener);

                    // Shown over the activity's decor view rather than the pressed row, so the
                    // menu's position does not depend on where the row is.
                    popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                    break;
                }
            }
        }
        // Returning true marks the long press as handled, so ListView does not also deliver an
        // item click for it; this holds even for types 3 and 4, which show no menu.
        return true;
    }

    /**
     * The loaded list is passed from doInBackground to onPostExecute through the chats field, not
     * through the return value, which is always null.
     */
    class ChatLoadTask extends CompatAsyncTask {
        private List<ChatMessage> chats;

        @Override
        protected Object doInBackground(Object... params) {
            // The soft-reset flag comes from loadChats; a missing argument means false, and then
            // no update requests are sent.
            boolean softRst = false;
            if (params != null && params.length > 0) {
                softRst = ((Boolean)params[0]).booleanValue();
            }
            // Nothing is queried while the fragment is detached.
            if (isAdded()) {
                // 得到会话列表
                chats = IMDatabaseHelper.getContactsByName(KtvDarenApplication.application, null, 0d, 0);
                if (chats != null) {
                    // 本地得到的会话列表是针对全部聊天类型，必须进行筛选
                    Iterator<ChatMessage> iter = chats.iterator();
                    while (iter.hasNext()) {
                        ChatMessage chat = iter.next();
                        int type = chat.getChatType();
                        // Removes invalid types and the types this list does not show. Note that
                        // getChatType is called before the null check, so a null entry would throw.
                        if (!(chat != null &&
                                MessageFactory2.isValidType(type) &&
                                showsChatType(type))) {
                            iter.remove();
                        }
                    }

                    // 调用会话更新接口，刷新会话信息
                    if (getActivity() != null &&
                            softRst &&
                            isAdded()) {
                        // Update requests go out only on a soft reset, so the reload after
                        // clearing a conversation, which passes false, skips them; attachment is
                        // checked again before getActivity is used to start the service.
                        int size = chats.size();
                        for (int i = 0; i < size; i++) {
                            ChatMessage chat = chats.get(i);
                            // Each chat that needs an update becomes one separate IMService start
                            // request; the other chats send nothing.
                            if (chat.needsUpdate()) {
                                Intent intent = new Intent(getActivity(), IMService.class);
                                intent.setAction(IMService.ACTION_UPDATE_CHAT_INFO);
                                intent.putExtra("chatForm", chat.getChatType());
                                switch (chat.getChatType()) {
                                case 6: // 家族聊天
                                {
                                    // For each type, chatTargetId is filled from that type's target
                                    // id (a family's number is its title). Other types send only
                                    // chatForm and chatId.
                                    intent.putExtra("chatTargetId", ((FamilyMessage)chat).getTitle());
                                    break;
                                }
                                case 1: // 一般单聊
                                {
                                    intent.putExtra("chatTargetId", ((IMTextSession)chat).getTargetId());
                                    break;
                                }
                                case 2: // 播放列表
                                {
                                    intent.putExtra("chatTargetId", ((Playlist)chat).getTargetId());
                                    break;
                                }
                                default: {
                                    break;
                                }
                                }
                                intent.putExtra("chatId", chat.getSessionId());
                                getActivity().startService(intent);
                            }
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // chats stays null if isAdded() was false or the query returned null; in that case the
            // adapter keeps its old items.
            if (chats != null) {
                // The adapter takes the filtered list, and notifyDataSetChanged redraws the rows
                // or shows the empty view when the list is empty.
                adapter.setItems(chats);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Handles taps on the long-press menu for one chat and keeps that chat, so that
     * DeleteConversationCallback can later act on the same session.
     */
    class ChatOperateListener implements View.OnClickListener {
        /**
         * Gives DeleteConversationCallback, which is not an inner class, access to the enclosing
         * fragment.
         */
        final ChatListFragment fragment = ChatListFragment.this;
        ChatMessage chat;
        public ChatOperateListener(ChatMessage chat) {
            this.chat = chat;
        }

        @Override
        public void onClick(View v) {
            // Every menu tap first closes the popup and drops the reference to it, whatever the
            // button.
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }

            int viewId = v.getId();
            if (viewId == R.id.im_chat_list_bottom_clear) {
                progressDialog = LoadingDialog.create(getActivity());
                progressDialog.setMessage("正在清空，请稍候...");
                progressDialog.show();

                // The local service receives the session as a single prefixed string; a session id
                // of 42 gives "SessionId:42".
                String sessionID = "SessionId:" + chat.getSessionId();
                // 通过本地服务删除会话记录
                new LocalDataLoader<ChatMessage2>(getActivity(), "LocalService_IM_DeleteConversation", sessionID)
                        .execute(new DeleteConversationCallback(this));
            } else if (viewId == R.id.im_chat_list_bottom_delete) {
                if (getActivity() != null) {
                    // 从数据库中，删除该会话
                    if (IMDatabaseHelper.deleteContact(getActivity(), chat.getSessionId())) {
                        if (adapter.removeEntity(chat)) {
                            adapter.notifyDataSetChanged();

                        }
                    }
                }
            }
        }

    }
}
