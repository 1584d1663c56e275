/*
 * Shows a report dialog where the user ticks one or more fixed reasons and may type another.
 * showDialog builds the Dialog, fills a ListView from createReportItems, and wires the submit,
 * cancel and dismiss listeners. The item maps in buildReportItems are shared: the adapter displays
 * them, toggleItem flips them, and ReportSubmitListener2 reads them to build reason.
 * ReportCallback later clears reason.
 */
package com.pelmezo.ktvdaren.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.pelmezo.ktvdaren.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportDialog{

	private ListView listView;
	/**
	 * Report text built by the submit listener and reset to empty by ReportCallback.
	 */
	String reason = "";
	Context context;
	private SimpleAdapter adapter;
	/**
	 * Replaced by a fresh list on each createReportItems call, so every showDialog starts with all
	 * boxes unticked.
	 */
	ArrayList<Map<String, Object>> buildReportItems;
	/**
	 * The submit listener treats zero as not logged in.
	 */
	int userId;
	int targetId;
	public ReportDialog(Context context, int userId, int targetId){
		
		this.context = context;
		this.userId = userId;
		this.targetId = targetId;
	}
	
	/**
	 * Builds five reason items, each a map holding its label, an unticked checkbox drawable and a
	 * false state.
	 */
	public List<Map<String, Object>> createReportItems(){
		buildReportItems = new ArrayList<Map<String,Object>>();
		Map<String, Object> attackItem = new HashMap<String, Object>();
		attackItem.put("text", "恶意攻击");
		attackItem.put("img", R.drawable.report_checkbox_false);
		attackItem.put("state", false);
		buildReportItems.add(attackItem);
		
		Map<String, Object> badInfoItem = new HashMap<String, Object>();
		badInfoItem.put("text", "不良信息");
		badInfoItem.put("img", R.drawable.report_checkbox_false);
		badInfoItem.put("state", false);
		buildReportItems.add(badInfoItem);
		
		Map<String, Object> spamItem = new HashMap<String, Object>();
		spamItem.put("text", "垃圾广告");
		spamItem.put("img", R.drawable.report_checkbox_false);
		spamItem.put("state", false);
		buildReportItems.add(spamItem);
		
		Map<String, Object> insultItem = new HashMap<String, Object>();
		insultItem.put("text", "辱骂");
		insultItem.put("img", R.drawable.report_checkbox_false);
		insultItem.put("state", false);
		buildReportItems.add(insultItem);
		
		Map<String, Object> illegalItem = new HashMap<String, Object>();
		illegalItem.put("text", "违法");
		illegalItem.put("img", R.drawable.report_checkbox_false);
		illegalItem.put("state", false);
		buildReportItems.add(illegalItem);
		
		return buildReportItems;
	}
	
	public void showDialog(){
		Dialog dialog = new Dialog(context, R.style.edit_AlertDialog_style);
		dialog.setContentView(R.layout.report_dialog);

		dialog.setOnDismissListener(new ReportDismissListener2(this));
		
		listView = (ListView) dialog.findViewById(R.id.report_listView);
		listView.setOnItemClickListener(new ItemClickHandler());
		
		context.getResources().getStringArray(R.array.set_secretsafe_question);
		
		final EditText reasonInput = (EditText) dialog.findViewById(R.id.other_result);
		
		// With only two target ids, SimpleAdapter binds just "text" and "img"; "state" stays in
		// the map for toggling and submission.
		adapter = new SimpleAdapter(context,  createReportItems(),
				R.layout.set_report_listitem, new String[] { "text", "img", "state"},
				new int[] { R.id.set_report_listitem_text, R.id.set_report_listitem_radio});
		listView.setAdapter(adapter);
		
		dialog.show();
		// The window position is changed after show(), through the dialog window's own attributes.
		WindowManager.LayoutParams params = dialog.getWindow()
				.getAttributes();
		params.x = 0;
		params.y = -625;
		dialog.onWindowAttributesChanged(params);
		
		Button yes = (Button) dialog.findViewById(R.id.report_dialog_submit);
		// The submit listener gets the Dialog so that ReportCallback can dismiss it on success.
		yes.setOnClickListener(new ReportSubmitListener2(this, reasonInput, dialog));
		Button cancel = (Button) dialog.findViewById(R.id.report_dialog_cancel);
		cancel.setOnClickListener(new ReportCancelListener2(this, dialog));
	}
	
	class ItemClickHandler implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			toggleItem(position);
		}
	}
	
	/**
	 * Flips one item's state and checkbox drawable in place. The map from getItem is the same
	 * object held in buildReportItems, so the submit listener sees the change, and
	 * notifyDataSetChanged redraws the row.
	 */
	private void toggleItem(int position) {
		HashMap<String, Object> item = (HashMap<String, Object>) adapter.getItem(position);
		String state = item.get("state").toString();
		
		if (state.equals("true")) {
			item.put("state", false);
			item.put("img", R.drawable.report_checkbox_false);
		}
		else {
			item.put("state", true);
			item.put("img", R.drawable.report_checkbox_true);
		}
		adapter.notifyDataSetChanged();
	}
}
