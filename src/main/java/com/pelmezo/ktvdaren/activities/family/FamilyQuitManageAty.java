/*
 * Family information screen. It shows the family name plus rows for photos, chat, album and
 * members, a message switch and a leave button. All of these live in one header view, which a
 * single-row adapter places inside a pull-to-refresh list. onCreate reads the family id, name and
 * member role from the intent, builds and wires the views, and starts a decrypt request. One
 * shared QuitActionListener routes every click by view id. Leaving goes through a password-confirm
 * dialog, and deleteMember sends the member removal with a FamilyQuitCallback.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.IMConversationActivity;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog.ConfirmPwBuilder;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.model.SlidingSwitch;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage;
import com.pelmezo.ktvdarenlib.model.message.FamilyMessage;
import com.pelmezo.ktvdarenlib.model.message.MessageFactory2;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;

import java.util.Calendar;

public class FamilyQuitManageAty extends Activity {
	
	private View backButton;
	private PullToRefreshListView familyList;
	private Button quitButton;
	/**
	 * Family id from the intent. It is sent as the decrypt request value and passed to the photo,
	 * album and member screens.
	 */
	String familyId;
	private View photoLayout;
	private View chatLayout;
	private View albumLayout;
	private View memberLayout ; 
	private View  reportLayout;
	/**
	 * Package-visible, so other classes in this package holding the activity can set it; initViews
	 * clears it to empty.
	 */
	TextView familyNumberView;
	private TextView familyNameView;
	private String   albumName;
	private SlidingSwitch  messageSwitch ;
	/**
	 * Member role from the intent. PASSAGER hides chat and the leave button, and the role is
	 * forwarded to every child screen opened from here.
	 */
	private FamilyAlbumAty.MemberRole level;
	/**
	 * Handle of the last decrypt request, kept so a new load cancels the previous one.
	 */
	private com.pelmezo.ktvdarenlib.util.ServiceRequest.RequestHandle requestTask;
	/**
	 * Updated on each click in QuitActionListener, but only when the current account has a
	 * non-empty encrypted id; otherwise it keeps its previous value.
	 */
	String encryptedUserId ="";
	/**
	 * Inflated once and holds every control of the screen; MemberHeaderAdapter returns it as the
	 * list's only row.
	 */
	private ViewGroup headerView ; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.family_manage_aty);
		Intent intent = getIntent();
		familyId = intent.getStringExtra("family_id");
		albumName = intent.getStringExtra("albumname");
		// getSerializableExtra returns null when the extra is missing, and then level matches no
		// role check below.
		level = (FamilyAlbumAty.MemberRole) intent.getSerializableExtra("Level");
		
		initViews();
		bindClicks();
		setupList();
		loadFamilyInfo();
	}

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.topbar_btn_back);
		((TextView) findViewById(R.id.topbar_txt_title)).setText("家族信息");
		familyList  = (PullToRefreshListView) this.findViewById(R.id.lv_family_info);
		// Inflated without a parent; the list supplies its layout params when the adapter returns
		// it.
		headerView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.family_quit_manage_item, null);
		familyList.setTopHeadHeight(ScreenUtil2.getTopBarFullHeight(this)); 
		quitButton = (Button) headerView.findViewById(R.id.btn_quit_family);
		familyNumberView  = (TextView) headerView.findViewById(R.id.tv_family_number); 
		familyNameView = (TextView) headerView.findViewById(R.id.tv_family_name);
		messageSwitch = (SlidingSwitch) headerView.findViewById(R.id.sliding_switch_receive_family_msg);
		 reportLayout = headerView.findViewById(R.id.report_family);
		photoLayout = headerView.findViewById(R.id.layout_family_photo);
		chatLayout = headerView.findViewById(R.id.layout_family_chat);
		albumLayout = headerView.findViewById(R.id.layout_family_album);
		memberLayout = headerView.findViewById(R.id.layout_family_mumber);  
		familyNumberView.setText("");
		familyNameView.setText(albumName);
		// Visitors with the PASSAGER role get neither a chat entry nor a leave button.
		if(level ==FamilyAlbumAty.MemberRole.PASSAGER){
			chatLayout.setVisibility(View.GONE);
			quitButton.setVisibility(View.GONE);
		}
		UserInfoEntity entity = AccountManager.getInstance().getCurrentUser(this);
		// Chat also requires a signed-in account with a family number. With no account or an empty
		// number the row is hidden, whatever the role.
		if(entity == null || TextUtils.isEmpty(entity.getFamilyNo())){
			chatLayout.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Opens FamilyAlbumAty for this family with hierarchy 0, phototype 3 and the viewer's role. It
	 * uses the family_id and albumname keys, unlike the familyid and familyname keys used for the
	 * album and member screens.
	 */
	private void openFamilyAlbum() {
		Intent intent = new Intent(this, FamilyAlbumAty.class);
		intent.putExtra("family_id", familyId);
		intent.putExtra("hierarchy", 0);
		intent.putExtra("albumname", albumName);
		intent.putExtra("Level", level);
		intent.putExtra("phototype", 3);
		startActivity(intent);
	}

	private void bindClicks() {
		 // A single listener instance serves all six clickable views and tells them apart by id.
		 final QuitActionListener quitListener = new QuitActionListener();
		 photoLayout.setOnClickListener(quitListener);
		 chatLayout.setOnClickListener(quitListener);
		 albumLayout.setOnClickListener(quitListener);
		 memberLayout.setOnClickListener(quitListener);
		 backButton.setOnClickListener(quitListener);
		 quitButton.setOnClickListener(quitListener);
	}
	
	/**
	 * Click router for the header rows and top bar. Before switching on the id, it refreshes
	 * encryptedUserId from the current account.
	 */
	class QuitActionListener implements View.OnClickListener{
		/**
		 * Package-visible reference to the enclosing screen, reachable by anything given this
		 * listener, such as the FamilyQuitListener built below.
		 */
		final FamilyQuitManageAty activity = FamilyQuitManageAty.this;
 
		private QuitActionListener() {}
		
		@Override
		public void onClick(View v) {
			UserInfoEntity entity = AccountManager.getInstance().getCurrentUser(FamilyQuitManageAty.this);
			if(entity != null&& !TextUtils.isEmpty(entity.getEncryptuserid())){						
				encryptedUserId = entity.getEncryptuserid();
			}
				switch (v.getId()) {
				case R.id.layout_family_photo:
					openFamilyAlbum();
					break;
				case R.id.layout_family_album:
					Intent in = new Intent(FamilyQuitManageAty.this, FamilyAlbumActivity.class);
					in.putExtra("familyid", familyId);
					in.putExtra("familyname", albumName);
					in.putExtra("Level", level);
					startActivity(in);
					break;
				case R.id.layout_family_mumber:
					Intent intent = new Intent(FamilyQuitManageAty.this, FamilyMembersActivity.class);
					intent.putExtra("familyid", familyId);
					intent.putExtra("familyname", albumName);
					intent.putExtra("Level", level);
					startActivity(intent);
					break;
				case R.id.topbar_btn_back:
					FamilyQuitManageAty.this.finish();
					break;
				case R.id.layout_family_chat:
					// The account is read again because chat needs a family number; without one
					// the click does nothing.
					UserInfoEntity currentUser =  AccountManager.getInstance().getCurrentUser(FamilyQuitManageAty.this);
					if(currentUser == null|| TextUtils.isEmpty(currentUser.getFamilyNo())){
						return;
					}
					// Builds a type 6 family message for the user's family number, then saves a
					// type 6 contact for that number with the message JSON and the current time.
					FamilyMessage familyMsg = (FamilyMessage) MessageFactory2.create(0, 6,  currentUser.getFamilyNo(), null, 0.0);
					ChatMessage mes =  IMDatabaseHelper.saveContact(FamilyQuitManageAty.this, 6, currentUser.getFamilyNo(), "", currentUser.getFamilyName(), familyMsg.toJson(), "", Calendar.getInstance().getTimeInMillis());
						 // The conversation opens only when saveContact returns a FamilyMessage;
						 // any other result, null included, leaves the click without effect.
						 if( mes instanceof FamilyMessage){
						FamilyMessage message = (FamilyMessage) mes;								
						Intent i = new Intent();
						// Conversation type, id, name and avatar are read from the saved message,
						// not from the account.
						IMConversationActivity.putConversationExtras(i, message.getConversationType(), message.getConversationId(), message.getConversationName(), message.getConversationAvatar(), 1);
						i.setClass(FamilyQuitManageAty.this, IMConversationActivity.class);
						startActivity(i);
					}			
					break;
				case R.id.btn_quit_family:
          
            		// The confirm-password dialog receives a FamilyQuitListener built from this
            		// listener; no removal request is sent from this method.
            		ConfirmPwBuilder builder = new ConfirmPwBuilder(FamilyQuitManageAty.this,new  FamilyQuitListener(this));
            		builder.setMessage("确认要退出家族吗?").build().show();				
            	    break;
				default:
					break;
				}

		}	
		
	}
	
 
	 /**
	  * Single-row adapter that exists only to place headerView inside the pull-to-refresh list, so
	  * the whole screen scrolls as one item.
	  */
	 private class MemberHeaderAdapter  extends BaseAdapter{
		
		
		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {		
			// With one row of one type, a recycled view can only be headerView itself.
			return convertView == null ? headerView : convertView;
		}
		
		
	}

	private void setupList() {
		familyList.setAdapter(new MemberHeaderAdapter());
	
	}


/**
 * Cancels any pending decrypt call first, so only the latest reply arrives. It then calls
 * getdecrypt on AgreementService with the family id as val and hands the reply to
 * DecryptXmlCallback with this activity.
 */
private void loadFamilyInfo() {
		
		if (requestTask != null) {
			requestTask.cancel();
		}
		
		String val = "val=" + familyId ;
		requestTask = new ServiceRequest("AgreementService.aspx","getdecrypt", val)
		.execute(new DecryptXmlCallback(this));
	}
/**
 * Sends deletefamuser for the given family and user ids and leaves the result to
 * FamilyQuitCallback. Unlike loadFamilyInfo, it keeps no handle, so the request cannot be
 * cancelled from here.
 */
final void deleteMember( String userId,String famId ){
	String val= "famid=" +famId+ "&userid=" + userId;
	ServiceRequest request = new ServiceRequest("FamilyService.aspx","deletefamuser",val);
	request.execute(new FamilyQuitCallback(this));
}

}
