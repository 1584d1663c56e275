/*
 * Screen for composing barrage messages for a room and listing the ones sent in this session.
 * onCreate builds the views and then loads the signed-in user, the room info and request URL from
 * the launching Intent, and the room callback adapter; onClick relies on all of these being set. A
 * send goes through the callback adapter when one exists. Otherwise it goes through an HTTP
 * dispatcher with a JSON request built by buildBarrageRequest. The text is then appended to the
 * shared messages list that BarrageAdapter renders, and the color and fontSize fields carry the
 * style of each send.
 */
package com.pelmezo.ktvdaren.box;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelmezo.command.CallbackAdapter;
import com.pelmezo.command.HttpDispatcher;
import com.pelmezo.command.ServiceBridge;
import com.pelmezo.protocol.request.HttpRequest;
import com.pelmezo.protocol.request.JsonBody;
import com.pelmezo.net.HttpHelper;
import com.pelmezo.util.HashUtils;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.model.CircleImageView;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.model.TabLayout;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BarrageActivity extends Activity implements View.OnClickListener{
	
	private ImageButton backButton;
	private TextView titleView;
	private RadioGroup radioGroup;
	TabLayout tabLayout;

	private EditText contentEdit;
	private ImageButton sendButton;
	private PullToRefreshListView listView;
	
	private BarrageAdapter adapter;
	private List<String> messages;

	private UserInfoEntity user;
	private String roomInfo, nick, requestUrl;
	/**
	 * Dispatcher this activity creates when the bridge offers none; it is reused across sends and
	 * kept so onDestroy can stop it.
	 */
	private HttpDispatcher pendingSender;
	private CallbackAdapter sender;
	/**
	 * Style applied to every send: color is 0xRRGGBB with no alpha, so the default is white, and
	 * fontSize starts at 32.
	 */
	int color = 0xFFFFFF, fontSize = 32;
	private String headUrl = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_barrage);
		
		// Views must exist before loadUserAndRoom, which attaches the adapter to listView.
		initViews();
		loadUserAndRoom();
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Only the dispatcher this activity made is stopped; one obtained from ServiceBridge is
	    // never stored, so it is left alone.
	    if (pendingSender != null) {
	        pendingSender.stop();
	        pendingSender = null;
	    }
	}
	
	public void initViews(){
		backButton = (ImageButton)findViewById(R.id.topbar_btn_back);
		backButton.setOnClickListener(this);
		titleView = (TextView)findViewById(R.id.topbar_txt_title);
		titleView.setText("发弹幕");

		radioGroup = (RadioGroup)findViewById(R.id.barrage_radiogroup);
		radioGroup.setOnCheckedChangeListener(new BarrageColorListener(this));
		tabLayout = (TabLayout)findViewById(R.id.barrage_tab_layout);
		String text[] = new String[]{"小","中","大"};
		tabLayout.setItems(text);
		tabLayout.setOnItemClickListener(new BarrageSpeedTabListener(this));
		tabLayout.setSelected(0);
		/*Default font size is Small*/
		
		contentEdit = (EditText)findViewById(R.id.barrage_edit_content);
		contentEdit.setOnClickListener(this);
		contentEdit.setFocusable(true);
		// Focus is requested once at startup and again on each tap of the field in onClick.
		contentEdit.requestFocus();
		contentEdit.requestFocusFromTouch();
		
		sendButton = (ImageButton)findViewById(R.id.barrage_bttn_send);
		sendButton.setOnClickListener(this);
		listView = (PullToRefreshListView)findViewById(R.id.barrage_listview);
	}
	
	private void loadUserAndRoom() {
		// With no signed-in user, nick and headUrl are not set from it, and onClick ignores every
		// click.
		user = AccountManager.getInstance().getCurrentUser(this);
		if(user != null) {
			headUrl = user.getUserhead();
			nick = user.getUsernick();
		}
		
		Intent intent = getIntent();
		roomInfo = intent.getStringExtra("roominfo");
		requestUrl = intent.getStringExtra("requesturl");
		// messages starts empty each time the screen is created and is the adapter's only data
		// source.
		messages = new ArrayList<String>();
		
		adapter = new BarrageAdapter();
		listView.setAdapter(adapter);
		// May be null, in which case onClick sends over HTTP instead.
		sender = ServiceBridge.getInstance(KtvDarenApplication.application).getCallbackAdapter();
	}

	
	private HttpRequest buildBarrageRequest(int pid, String content, int size, int color) {
	    // Unix time in whole seconds, e.g. 1500 ms becomes 1; the same value goes into both the
	    // time field and the signature.
	    long ts = System.currentTimeMillis() / 1000;

	    JSONObject json = new JSONObject();
	    JSONArray array = new JSONArray();
	    JSONObject item = new JSONObject();
	    try {
	        item.put("txt", content);
	        item.put("size", size);
	        // Renders the low 24 bits as six hex digits and drops any alpha bits, e.g. 0x12AB34
	        // gives 12, AB and 34, so the field becomes #12AB34.
	        String c = String.format("%02X", (color >> 16) & 0xFF) 
	                 + String.format("%02X", (color >> 8) & 0xFF) 
	                 + String.format("%02X", color & 0xFF);
	        item.put("color", "#" + c);
	        array.put(item);

	        int uid = AccountManager.getInstance().getCurrentUid(this);
	        json.put("appid", "YOUR_APP_ID");
	        json.put("roominfo", roomInfo);
	        json.put("userid", "" + uid);
	        json.put("pid", pid);
	        json.put("times", 0);
	        json.put("content", array);
	        json.put("time", ts);
	        json.put("recid ", 0);
	        // The signature covers roominfo, uid and the same ts, so changing any of those fields
	        // also changes sign.
	        json.put("sign", HashUtils.digestJoined("YOUR_SIGN_KEY", roomInfo, uid, Long.toString(ts)));
	    } catch (JSONException e) {
	        e.printStackTrace();
	        // Callers get null if any put fails.
	        return null;
	    }

	    // Posts to the /room/fan path on the base URL taken from the launching Intent.
	    return new HttpRequest(HttpHelper.HttpMethod.POST, requestUrl, "/room/fan", null, new JsonBody(json));
	}
	

	@Override
	public void onClick(View v) {
		// Without a signed-in user every click is ignored, including the back button.
		if(user == null)
			return ;
		
		switch(v.getId()){
		case R.id.topbar_btn_back:
			finish();
			break;
		case R.id.barrage_edit_content:
            contentEdit.setFocusable(true);
			contentEdit.requestFocus();
			contentEdit.requestFocusFromTouch();
			break;
		case R.id.barrage_bttn_send:		
		    contentEdit.setFocusable(true);
			String content = contentEdit.getText().toString();
			// Whitespace-only text is rejected, but non-blank text is sent untrimmed.
			if(TextUtils.isEmpty(content.trim())) {
				ToastUtils.showShort(this, "不能发送空消息");
				break;
			}

			if(sender == null) {				
			    // no room connection: send the barrage over HTTP instead
			    HttpDispatcher dispatcher = ServiceBridge.getInstance(this).getHttpDispatcher();
			    if(dispatcher == null) {
			        // Created lazily on the first HTTP send and reused on later ones.
			        if(pendingSender == null) {
			            pendingSender = new HttpDispatcher();
			        }  
			        dispatcher = pendingSender;
			    }
			    if(dispatcher != null) {
			        dispatcher.execute(buildBarrageRequest(0, content, fontSize, color), null);
			    }
			} else {
			    // Room connection path: the text, color and size go straight to the callback
			    // adapter.
			    sender.sendTimed(content, color, fontSize);
			}
			// The text is listed locally right after dispatch, without waiting for any reply.
			messages.add(content);
			adapter.notifyDataSetChanged();
			listView.setSelection(messages.size());
			contentEdit.setText("");
			break;
		}
		
	}
	
	/**
	 * Renders messages; every row shows the current user's avatar and nick, and only the text
	 * differs between rows.
	 */
	class BarrageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    BarrageViewHolder holder = null;
		    
		    // Only a new row is inflated and tagged; a recycled row reuses the holder from its
		    // tag, so findViewById runs once per inflated view.
		    if(convertView == null) {
		        convertView = LayoutInflater.from(BarrageActivity.this).inflate(R.layout.barrage_item, null);
		        holder = new BarrageViewHolder();
                holder.avatar = (CircleImageView)convertView.findViewById(R.id.barrage_image);
                holder.usernameView = (TextView)convertView.findViewById(R.id.barrage_username);
                holder.contentView = (TextView)convertView.findViewById(R.id.barrage_content);
                
                convertView.setTag(holder);
		    } else {
		        holder = (BarrageViewHolder)convertView.getTag();
		    }
		    
            holder.avatar.loadUrlWithResource(headUrl, R.drawable.personalinfo_defaultheadimage_style2);
            holder.usernameView.setText(nick);
		    holder.contentView.setText(messages.get(position));
			
			return convertView;
		}
		
        class BarrageViewHolder {
		    CircleImageView avatar;
		    TextView usernameView;
		    TextView contentView;
		}
	}

}
