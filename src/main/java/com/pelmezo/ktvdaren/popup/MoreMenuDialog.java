/*
 * Shows a full-screen, focusable menu at the top of the screen that offers to report the target
 * user or to add or remove them from the blacklist. A tap on the layout or the background closes
 * it. The report option opens a Dialog with a checkbox list built by buildReportItems and toggled
 * in place by toggleReportItem. On submit it joins the checked labels and any free text into one
 * string and sends it with ApiRequest. The blacklist option sends a ServiceRequest that adds or
 * removes depending on blacklistState, and each option closes the menu window first.
 */
package com.pelmezo.ktvdaren.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.InOutImgBtn;
import com.pelmezo.ktvdaren.model.KongjianPersonalInfoStyle3ItemView;
import com.pelmezo.ktvdarenlib.model.ChorusDetail;
import com.pelmezo.ktvdarenlib.model.UserInfo;
import com.pelmezo.ktvdarenlib.network.ApiRequest;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.util.RequestListener;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 空间主页面---更多---举报机加入黑名单
 * 
 */
public class MoreMenuDialog extends BasePopup{
	private PopupWindow popupWindow;
	private LayoutInflater inflater;
	private View contentView;
	private LinearLayout layoutView;
	private TextView reportView;
	private TextView blacklistView;
	private ImageView bgView;
	private ListView reportList;
	
	private String[] questions;
	/**
	 * Filled by buildReportItems; SimpleAdapter hands back these same maps from getItem, so
	 * toggles are seen by the submit loop.
	 */
	List<Map<String,Object>> reportItems;
	/**
	 * Accumulates the report text inside the submit handler; the handled response branches and the
	 * error callback reset it to empty.
	 */
	String reportContent = "";
	SimpleAdapter reportAdapter;
	Context context;
	InOutImgBtn inOutButton;
	int targetUserId;
	int operatorUserId;	
	/**
	 * -3 selects the remove action and its label; any other value selects add.
	 */
	int blacklistState;
	/**
	 * 4 is refused for blacklisting, and a successful add updates userInfo only when this equals
	 * UserInfo.USERTYPE_PERSON.
	 */
	int userType;
	BaseAdapter baseAdapter;
	ChorusDetail userInfo;
	KongjianPersonalInfoStyle3ItemView infoView;
	
	/**
	 * Stores every collaborator for use by the blacklist callbacks. The window is shown before
	 * bindViews, and update() applies focus to the window already on screen.
	 */
	public MoreMenuDialog(Context context, int targetUserId, int operatorUserId, int blacklistState, int userType,
			BaseAdapter baseAdapter, ChorusDetail userInfo, InOutImgBtn inOutButton, KongjianPersonalInfoStyle3ItemView infoView) {
		this.inOutButton = inOutButton;
		this.context = context;
		this.targetUserId = targetUserId;
		this.operatorUserId = operatorUserId;
		this.blacklistState = blacklistState;
		this.userType = userType;
		this.baseAdapter = baseAdapter;
		this.userInfo = userInfo;
		this.infoView = infoView;
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		contentView = inflater.inflate(R.layout.otherspacemore_popupwindow, null,false);
		
		popupWindow = new PopupWindow(contentView,LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(contentView, Gravity.TOP, 0, 0); 
		bindViews(contentView); 
		
		popupWindow.setFocusable(true);  
		popupWindow.update();  
	}
	
	public void bindViews(View contentView) {   
		layoutView = (LinearLayout) contentView.findViewById(R.id.otherspacemore_layout);
		layoutView.setOnClickListener(new OptionClickListener());
		
		reportView = (TextView) contentView.findViewById(R.id.otherspacemore_report);
		reportView.setOnClickListener(new OptionClickListener());
		
		blacklistView = (TextView) contentView.findViewById(R.id.otherspacemore_blacklist);
		blacklistView.setOnClickListener(new OptionClickListener());
		
		bgView = (ImageView) contentView.findViewById(R.id.otherspacemore_viewbg);
		bgView.setOnClickListener(new OptionClickListener());
		
		if (blacklistState == -3) {
			blacklistView.setText("移出黑名单");
		}
		else {
			blacklistView.setText("加入黑名单");
		}
		
	}
	
	
	class OptionClickListener implements OnClickListener {		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Taps on the layout or the background view only close the menu.
			case R.id.otherspacemore_layout:
			case R.id.otherspacemore_viewbg:
				dismiss();				
				break;				
				
			case R.id.otherspacemore_report:
				dismiss();				
				final Dialog dialog = new Dialog(context, R.style.edit_AlertDialog_style);
				dialog.setContentView(R.layout.report_dialog);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface d) {
					}
				});   
				reportList = (ListView) dialog.findViewById(R.id.report_listView);
				reportList.setOnItemClickListener(new ReportItemClickListener());
				questions = context.getResources().getStringArray(R.array.set_secretsafe_question);
				final EditText textInput = (EditText) dialog.findViewById(R.id.other_result);
				

				// The id array has two entries, so SimpleAdapter binds only text and img; state
				// stays in the maps for the submit loop.
				reportAdapter = new SimpleAdapter(context, buildReportItems(), R.layout.set_report_listitem, 
						new String[]{"text", "img", "state"}, 
						new int[] {R.id.set_report_listitem_text, R.id.set_report_listitem_radio});
				reportList.setAdapter(reportAdapter);
				dialog.show();
				// The window attributes are changed after show() and pushed back through
				// onWindowAttributesChanged.
				WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
				lp.x = 0;
				lp.y = -625;
				dialog.onWindowAttributesChanged(lp);
				((Button) dialog.findViewById(R.id.report_dialog_submit)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// An operator id of 0 stops the report before any text is gathered.
						if (operatorUserId == 0) {
							ToastUtils.showShort(context, "请先登录再举报");
							return;
						}
						String other = textInput.getText().toString().trim();
						// Each checked label is appended with a trailing comma, so checking the
						// first and fourth labels gives "A,D,".
						for (int i = 0; i < reportItems.size(); i++) {					
							if (reportItems.get(i).get("state").toString().equals("true")) {
								reportContent += reportItems.get(i).get("text").toString() + ",";
							}
						}
						// With no free text the trailing comma is cut, giving "A,D", and with
						// nothing checked either the report is refused. Free text follows the last
						// comma, as in "A,D,text".
						if (other.equals("")) {
							if (reportContent.length() > 0) {
								reportContent = reportContent.substring(0, reportContent.length() - 1);
							} else {
								ToastUtils.showShort(context, "举报内容不能为空");
								return;
							}
						} else {
							reportContent += other;
						}
						ApiRequest request = new ApiRequest(ApiRequests.insertReportInfo(operatorUserId, targetUserId, reportContent)) {
							@Override
							public void onSuccess(String responseStr) {
								if (responseStr != null) {
									// The status is the text between the tags; 11 is the length of
									// "<tagResult>", so "<tagResult>1</tagResult>" yields "1".
									String status = responseStr.substring(responseStr.indexOf("<tagResult>") + 11, responseStr.indexOf("</tagResult>"));
									// Only status 1 closes the dialog; 0 and -1 show a toast and
									// leave the dialog open.
									if (status.equals("1")) {
										ToastUtils.showShort(context, "举报成功");
										reportContent = "";
										dialog.dismiss();
									} else if (status.equals("0")) {
										reportContent = "";
										ToastUtils.showShort(context, "举报失败");
									} else if (status.equals("-1")) {
										reportContent = "";
										ToastUtils.showShort(context, "请先登录再举报");
									}
								} else {
									reportContent = "";
								}
							}

							@Override
							public void onError(VolleyError error) {
								reportContent = "";
							}
						};
						request.dispatch(getClass().getName());
					}
				});
				((Button) dialog.findViewById(R.id.report_dialog_cancel)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				break;
				
			case R.id.otherspacemore_blacklist:
				dismiss();
				// User type 4 is refused before any request is made.
				if (userType == 4) {
					ToastUtils.showShort(context, "无法将系统用户加入黑名单");
					return;
				}
				if (blacklistState == -3) {
					//1:表示获取被拉黑的userid ；2：表示获取当前用户的userid 
					String paramStr = "BlackUserID=" + targetUserId + "&UserID=" +operatorUserId;
					Log.d("OtherSpace", "paramStr" +paramStr);
					ServiceRequest request = new ServiceRequest("AttentionService.aspx","deleteblacklist",paramStr);
					RequestListener<String> listener = new RequestListener<String>() {
						@Override
						public void onError(String name, Throwable e) {}						
						@Override
						public void onComplete(String response) {
							if(response != null) {
								// Uses the same tag parsing as the report response, read as an
								// int; any value other than 1 shows the failure toast.
								int state = Integer.parseInt(response.substring(response.indexOf("<tagResult>") + 11, response.indexOf("</tagResult>")));
								if(state == 1) {
									ToastUtils.showShort(context,"移出黑名单");
								}
								else {
									ToastUtils.showShort(context,"移出黑名单失败");
									return;
								}
							}
						}
					};
					request.execute(listener);
				}
				else {
					//1:表示获取被拉黑的userid ；2：表示获取当前用户的userid 
					String paramStr = "UserID=" + targetUserId + "&OperaterID=" +operatorUserId;
					Log.d("OtherSpace", "paramStr" +paramStr);
					ServiceRequest request = new ServiceRequest("AttentionService.aspx","insertblacklist",paramStr);
					RequestListener<String> listener = new RequestListener<String>() {
						@Override
						public void onError(String name, Throwable e) {}
						
						@Override
						public void onComplete(String response) {
							if(response != null) {
								int state = Integer.parseInt(response.substring(response.indexOf("<tagResult>") + 11, response.indexOf("</tagResult>")));
								if(state == 1) {
									ToastUtils.showShort(context,"加入黑名单");
									// Only a person account has its local state switched to
									// blacklisted, so the like button and the list show it without
									// a reload.
									if (userType == UserInfo.USERTYPE_PERSON) {
										userInfo.setUserType(UserInfo.USERTYPE_BLACKLISTED);
										infoView.setLikeButtonState(UserInfo.USERTYPE_BLACKLISTED);
										baseAdapter.notifyDataSetChanged();			
									}
								}
								else {
									ToastUtils.showShort(context,"加入黑名单失败");
									return;
								}
							}
						}
					};
					request.execute(listener);
				}				
				break;				
			}	
		}
	}
	
	/**
	 * Builds five unchecked entries, each a fresh HashMap with the keys text, img and state, and
	 * stores the list in reportItems as well as returning it. Calling it again discards earlier
	 * choices.
	 */
	public List<Map<String,Object>> buildReportItems() {
		reportItems = new ArrayList<Map<String,Object>>();
		Map<String,Object> item = new HashMap<String,Object>();
		item.put("text", "恶意攻击");
		item.put("img", R.drawable.report_checkbox_false);
		item.put("state", false);
		reportItems.add(item);
		item = new HashMap<String,Object>();
		item.put("text", "不良信息");
		item.put("img", R.drawable.report_checkbox_false);
		item.put("state", false);
		reportItems.add(item);
		item = new HashMap<String,Object>();
		item.put("text", "垃圾广告");
		item.put("img", R.drawable.report_checkbox_false);
		item.put("state", false);
		reportItems.add(item);
		item = new HashMap<String,Object>();
		item.put("text", "辱骂");
		item.put("img", R.drawable.report_checkbox_false);
		item.put("state", false);
		reportItems.add(item);
		item = new HashMap<String,Object>();
		item.put("text", "违法");
		item.put("img", R.drawable.report_checkbox_false);
		item.put("state", false);
		reportItems.add(item);
		return reportItems;
	}
	
		
	class ReportItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			toggleReportItem(position);
		}		
	}
	
	private void toggleReportItem(int position) {
		// The cast holds because buildReportItems fills the list with HashMaps. The map is edited
		// in place, so reportItems sees the change.
		HashMap<String, Object> map = (HashMap<String, Object>) reportAdapter.getItem(position);
		// state holds a Boolean, so it is compared through its string form.
		if (map.get("state").toString().equals("true")) {
			map.put("state", false);
			map.put("img", R.drawable.report_checkbox_false);
		}
		else {
			map.put("state", true);
			map.put("img", R.drawable.report_checkbox_true);
		}
		reportAdapter.notifyDataSetChanged();
	}

	@Override
	public void dismiss() {
		// Closes only the menu window; a report Dialog already opened stays open.
		popupWindow.dismiss();
		super.dismiss();
	}
}
