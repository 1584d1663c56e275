/*
 * Shows a focusable popup centred on screen with a text field, a submit button and a cancel
 * button, and hands the outcome to a subclass through onSubmit and onCancel. Each constructor
 * inflates the layout, shows the window, then binds the views. Only the three-argument form sets
 * the title and the input hint. Neither button closes the window here, so a subclass closes it
 * with dismiss.
 */
package com.pelmezo.ktvdaren.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;

public abstract class InputDialogBase extends BasePopup {
	private PopupWindow popupWindow;
	private LayoutInflater inflater;
	private View contentView;
	private EditText inputEdit;		
	private Button submitButton;
	private Button cancelButton;
	private Context context;
	
	public abstract void onSubmit(String input);
	public abstract void onCancel();
	
	public InputDialogBase (Context c, String title, String placeholder) {
		context = c;
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		contentView = inflater.inflate(R.layout.album_new_add_popup, null,false);
		
		((TextView)contentView.findViewById(R.id.new_album_titile)).setText(title);
		
		popupWindow = new PopupWindow(contentView,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
		popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0); 
		
		bindViews(contentView); 
		// This must follow bindViews, because bindViews is what assigns inputEdit.
		inputEdit.setHint(placeholder);
		
		popupWindow.setFocusable(true);  
		popupWindow.update();  
	}
	
	/**
	 * Spans the screen width and leaves the title and hint as the layout defines them.
	 */
	public InputDialogBase (Context c) {
		context = c;
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		contentView = inflater.inflate(R.layout.album_new_add_popup, null,false);

		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0); 
		
		bindViews(contentView); 
		
		popupWindow.setFocusable(true);  
		popupWindow.update();  
	}
	
	public void bindViews(View contentView) { 
		inputEdit = (EditText) contentView.findViewById(R.id.new_album_input);
		
		submitButton = (Button) contentView.findViewById(R.id.new_album_submit);
		submitButton.setOnClickListener(new ButtonClickListener());
		
		cancelButton = (Button) contentView.findViewById(R.id.new_album_cancel);
		cancelButton.setOnClickListener(new ButtonClickListener());
	}
	
	@Override
	public void dismiss() {
		popupWindow.dismiss();
		super.dismiss();
	}
	
	class ButtonClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.new_album_submit:					
				// The text is trimmed before it is passed on, so input made only of whitespace
				// arrives as an empty string.
				onSubmit(inputEdit.getText().toString().trim());				
				break;
			
			case R.id.new_album_cancel:				
				onCancel();				
				break;
			}			
		}
	}
}
