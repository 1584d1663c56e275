/*
 * Backs the account-management list: one row per stored user, followed by one trailing add row.
 * getView builds every row from scratch and compares each user with AccountManager's current uid
 * and the editMode field; together these decide whether the cross label, the delete button or the
 * password button shows. The current user's row never gets a delete listener. Row buttons pass
 * work to this package's listener classes, which reach back through the activity and users fields,
 * and setEditMode redraws the whole list.
 */
package com.pelmezo.ktvdaren.adapter;

import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.ManageUserAccountActivity;
import com.pelmezo.ktvdaren.model.BaseImageView;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;

import java.util.List;

public class ManageUserAccountAdapter extends BaseAdapter {

	/**
	 * The user rows use view type 0 and the add row uses 1, which fits getViewTypeCount returning
	 * 2.
	 */
	private final int itemViewTypeId = 0;
	private final int addViewTypeId = 1;

	ManageUserAccountActivity activity;
	List<UserInfoEntity> users;

	/**
	 * These view fields are overwritten on each getView call and only refer to the last row built.
	 */
	private TextView itemIconView;
	private TextView crossView;
	private TextView usernameView;
	private TextView nicknameView;
	private ImageButton deleteButton;
	private ImageButton passwordButton;
	private BaseImageView headerImage;
	private int editMode = 0;// 0 普通模式 1 编辑模式2 第三方绑定模式

	// 构造函数
	public ManageUserAccountAdapter(List<UserInfoEntity> userInfoEntity,
			ManageUserAccountActivity activity) {
		this.users = userInfoEntity;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// The extra item is the add row; for example, 3 users give 4 items, and a null list gives
		// 1.
		return users == null ? 1 : users.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// The add row sits at index users.size(); with 3 users, position 3 is the add row.
		return position == users.size() ? addViewTypeId : itemViewTypeId;
	}

	/**
	 * Does not call notifyDataSetChanged, so callers must refresh the list themselves.
	 */
	public void setUsers(List<UserInfoEntity> users) {
		this.users = users;
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions, including the add row's, return null.
		return position < 0 || position >= users.size() ? null : users
				.get(position);
	}

	private void setHtmlImage(TextView textView, int resourceId) {
		// The resource id becomes the img src, which HtmlResourceImageGetter parses back to an int
		// to load the drawable.
		String html = "<img src=\"" + resourceId + "\" />";
		HtmlResourceImageGetter imageGetter = new HtmlResourceImageGetter(this);
		Spanned span = Html.fromHtml(html, imageGetter, null);
		textView.setText(span);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;
		int viewtype = getItemViewType(position);
		// Read once per call so the current user's row can be told apart from the others.
		int currUid = AccountManager.getInstance().getCurrentUid(activity);
		switch (viewtype) {

		case itemViewTypeId:

			UserInfoEntity itemInfo = users.get(position);
			// convertView is not used, so a new row is inflated on every call.
			view = LayoutInflater.from(activity).inflate(
					R.layout.manage_user_account_item, parent, false);
			// ---------文字内容
			usernameView = (TextView) view
					.findViewById(R.id.edit_user_id_m);
			usernameView.setText(itemInfo.getUsername());
			nicknameView = (TextView) view
					.findViewById(R.id.edit_user_nickname_m);
			nicknameView.setText(itemInfo.getUsernick());
			// 头像
			headerImage = (BaseImageView) view
					.findViewById(R.id.img_header);
			headerImage.loadUrlWithResource(itemInfo.getUserhead(),
					R.drawable.personalinfo_defaultheadimage_style2);
			// 按钮
			itemIconView = (TextView) view
					.findViewById(R.id.edit_user_item_ico);
			itemIconView.setTag(users.get(position));
			deleteButton = (ImageButton) view
					.findViewById(R.id.edit_delete_user);
			passwordButton = (ImageButton) view
					.findViewById(R.id.edit_modify_password);
			deleteButton.setTag(users.get(position));
			crossView = (TextView) view
					.findViewById(R.id.edit_item_cross);
			final int userId = itemInfo.getUserid();
			if (userId == currUid) {// 当前用户, 没有删除按钮
				// The listener and background are cleared first, so the current user's cross view
				// starts as a plain label in every mode.
				crossView.setOnClickListener(null);
				crossView.setBackgroundDrawable(null);
				switch (editMode) {
				case 0:
					passwordButton.setVisibility(View.GONE);
					deleteButton.setVisibility(View.GONE);
					crossView.setVisibility(View.VISIBLE);
					crossView.setBackgroundDrawable(null);
					// An invalid session shows the disabled current-user icon instead of the
					// normal one.
					if (!itemInfo.isSessionInfoValid()) {
						setHtmlImage(crossView,
								R.drawable.current_user_ico_unenable);
					} else {
						setHtmlImage(crossView, R.drawable.current_user_ico);
					}
					
					break;
				case 1:
					deleteButton.setVisibility(View.GONE);
					passwordButton.setVisibility(View.GONE);
					crossView.setVisibility(View.VISIBLE);
					if (!itemInfo.isSessionInfoValid()) {
						setHtmlImage(crossView,
								R.drawable.current_user_ico_unenable);
					} else {
						setHtmlImage(crossView, R.drawable.current_user_ico);
					}
					break;
						
				case 2:
					deleteButton.setVisibility(View.GONE);
					passwordButton.setVisibility(View.GONE);
					crossView.setBackgroundDrawable(null);
					// A null or empty oauth collection counts as unbound; the current user's label
					// still gets no click listener, unlike other rows in mode 2.
					if(itemInfo.getOauth() == null || itemInfo.getOauth().size() == 0){
						crossView.setText("点击绑定");
					}else{
						crossView.setText("已绑定");
					}
					crossView.setOnClickListener(null);
					crossView.setVisibility(View.VISIBLE);
					break;
						}
			} else {
				// Text, listener and background are reset before the mode switch, so each case
				// starts from a blank cross view.
				crossView.setText(null);
				crossView.setOnClickListener(null);
				crossView.setBackgroundDrawable(null);
				switch (editMode) {
				case 0:
					passwordButton.setVisibility(View.GONE);
					deleteButton.setVisibility(View.GONE);
					crossView.setVisibility(View.VISIBLE);
					setHtmlImage(crossView, R.drawable.edit_cross);
					break;
				case 1:
					deleteButton.setVisibility(View.VISIBLE);
					passwordButton.setVisibility(View.GONE);
					// INVISIBLE, unlike GONE, keeps the cross view's space in the row.
					crossView.setVisibility(View.INVISIBLE);
					// Only non-current users in mode 1 get a delete listener, keyed by their user
					// id.
					deleteButton
							.setOnClickListener(new DeleteUserClickListener(
									this, userId));
					break;
				case 2:
					crossView.setOnClickListener(null);
					deleteButton.setVisibility(View.GONE);
					passwordButton.setVisibility(View.GONE);
					// An unbound user gets an outlined bind button that reports its entity to the
					// activity; a bound user gets a static label.
					if(itemInfo.getOauth() == null || itemInfo.getOauth().size() == 0){
						crossView.setText("绑定");
						crossView.setBackgroundResource(R.drawable.corner_pink_strock_selector);
						crossView.setOnClickListener(new BindAccountClickListener(this, itemInfo));
					}else{
						crossView.setText("已绑定");
						crossView.setBackgroundDrawable(null);
						crossView.setOnClickListener(null);
					}
					crossView.setVisibility(View.VISIBLE);
					break;
				}
			}
			

			break;
		case addViewTypeId:
			view = LayoutInflater.from(activity).inflate(
					R.layout.manage_user_account_add, null);
			// The add row's position equals the user count, so it is hidden once five or more
			// users are listed.
			if (position >= 5) {
				view.setVisibility(View.GONE);
			}
			// This runs after the position check, so in mode 1 a row set to GONE is turned
			// INVISIBLE.
			if(editMode == 1){
				view.setVisibility(View.INVISIBLE);
			}
			view.setOnClickListener(new AddAccountClickListener(this));
			break;
		}

		return view;
	}


	public List<UserInfoEntity> getUsers() {
	    return users;
	}
	public int getEditMode() {
		return editMode;
	        }
	

	/**
	 * A value other than 0, 1 or 2 matches no case, so rows keep only the settings made before the
	 * mode switch.
	 */
	public void setEditMode(int editMode) {
	    this.editMode = editMode;
	    // A redraw is needed because getView reads editMode for every row.
	    this.notifyDataSetChanged();
	        }

}
