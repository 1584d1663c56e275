/*
 * Shows a centered popup with a toggle and an album drop-down, and reports the chosen folder
 * through the abstract onConfirm, or reports onCancel. The constructor inflates the layout, shows
 * the window and wires the views in bindViews. ButtonClickListener flips albumUnselected and opens
 * or hides the list. FileListAdapter fills the list from the ItemCache singleton with a fixed
 * first row, and ItemClickListener writes the picked album back into selectedAlbumId and
 * folderNameText. These package-private fields are the state the listeners share.
 */
package com.pelmezo.ktvdaren.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.util.ItemCache;
import com.pelmezo.ktvdarenlib.model.PhotoInfo;

/**
 * 删除相册弹出框
 */
public abstract class AlbumDeletePopup extends BasePopup {

  private LayoutInflater inflater;

  private PopupWindow popupWindow;

  private View rootView;

  private Context context;

  /**
   * True while the toggle is in its first state, where the drop-down is drawn disabled and will
   * not open; bindViews and the toggle click both branch on it, and it is passed to onConfirm as
   * its first argument.
   */
  private boolean albumUnselected = true;

  TextView folderNameText;

  private Button submitButton;

  private Button cancelButton;

  private ImageView moreIcon;

  private TextView moreMsgText;

  private LinearLayout fileChooseItem;

  ListView fileList;

  private ImageView fileChooseIcon;

  private FileListAdapter adapter;

  /**
   * Id of the album picked in the list, or -1 for none or for the fixed first row;
   * ItemClickListener reads it from PhotoInfo.getHeight, and it is reset to -1 whenever the toggle
   * returns to the unselected state.
   */
  int selectedAlbumId = -1;

  public AlbumDeletePopup(Context context) {
    this.context = context;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    rootView = inflater.inflate(R.layout.album_deleted_popup, null, false);
    popupWindow = new PopupWindow(rootView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
        true);
    popupWindow.setBackgroundDrawable(new BitmapDrawable());
    // The window is shown before bindViews runs, so the views are wired after it is already on
    // screen; the focusable flag set afterwards only reaches the showing window through the update
    // call.
    popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    bindViews(rootView);
    popupWindow.setFocusable(true);
    popupWindow.update();
  }

  /**
   * Looks up every view, attaches a new ButtonClickListener to each clickable one and the item
   * listener to the list, then draws the state held in albumUnselected; that flag is true at
   * construction, so the popup opens with the drop-down disabled.
   */
  public void bindViews(View rootView) {
    moreIcon = (ImageView) rootView.findViewById(R.id.delete_album_more);
    moreIcon.setOnClickListener(new ButtonClickListener());
    moreMsgText = (TextView) rootView.findViewById(R.id.delete_album_moremsg);
    moreMsgText.setOnClickListener(new ButtonClickListener());
    submitButton = (Button) rootView.findViewById(R.id.delete_album_submit);
    submitButton.setOnClickListener(new ButtonClickListener());
    cancelButton = (Button) rootView.findViewById(R.id.delete_album_cancel);
    cancelButton.setOnClickListener(new ButtonClickListener());
    fileChooseItem = (LinearLayout) rootView.findViewById(R.id.delete_album_filechoose_listitem);
    fileChooseItem.setOnClickListener(new ButtonClickListener());
    folderNameText = (TextView) rootView.findViewById(R.id.delete_album_filechoose_name);
    fileChooseIcon = (ImageView) rootView.findViewById(R.id.delete_album_filechoose_icon);
    fileList = (ListView) rootView.findViewById(R.id.selete_album_filelist);
    adapter = new FileListAdapter();
    fileList.setAdapter(adapter);
    fileList.setOnItemClickListener(new ItemClickListener(this));

    if (albumUnselected) {
      moreIcon.setImageResource(R.drawable.album_file_selected);
      fileChooseIcon.setImageResource(R.drawable.album_filechoose_pulldown_disable);
      fileChooseIcon.setVisibility(View.VISIBLE);
      fileChooseItem.setBackgroundResource(R.drawable.new_album_input_disable);
      // Padding scales with screen density relative to 1.5: density 1.5 gives 20 px and density
      // 3.0 gives 40 px. It is set after the background because setting a background resource can
      // replace the padding with the drawable's own.
      int padding = (int) (20 * context.getResources().getDisplayMetrics().density / 1.5);
      fileChooseItem.setPadding(padding, 0, padding, 0);
      folderNameText.setText("请选择一个相册");
    } else {
      moreIcon.setImageResource(R.drawable.album_file_unselected);
      fileChooseIcon.setImageResource(R.drawable.album_filechoose_pulldown);
      fileChooseIcon.setVisibility(View.VISIBLE);
      fileChooseItem.setBackgroundResource(R.drawable.new_album_input);
      int padding = (int) (20 * context.getResources().getDisplayMetrics().density / 1.5);
      fileChooseItem.setPadding(padding, 0, padding, 0);
      folderNameText.setText("相册首页(默认)");
    }
  }

  @Override
  public void dismiss() {
    popupWindow.dismiss();
    super.dismiss();
  }

  /**
   * Called on submit with albumUnselected as the first argument, then selectedAlbumId, then the
   * trimmed label on screen, which is the placeholder prompt, the default-album text or a picked
   * album name.
   */
  public abstract void onConfirm(boolean isDefaultFolder, int folderId, String folderName);

  public abstract void onCancel();

  /**
   * Handles every click in the popup by view id; each view gets its own instance, but all of them
   * read and write the outer popup's state.
   */
  class ButtonClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.delete_album_more:
        case R.id.delete_album_moremsg:
          // Leaving the unselected state enables the drop-down and labels it as the default album,
          // leaving selectedAlbumId untouched; returning to that state clears the id to -1 and
          // restores the placeholder prompt.
          if (albumUnselected) {
            albumUnselected = false;
            moreIcon.setImageResource(R.drawable.album_file_unselected);
            fileChooseIcon.setImageResource(R.drawable.album_filechoose_pulldown);
            fileChooseIcon.setVisibility(View.VISIBLE);
            fileChooseItem.setBackgroundResource(R.drawable.new_album_input);
            int padding = (int) (20 * context.getResources().getDisplayMetrics().density / 1.5);
            fileChooseItem.setPadding(padding, 0, padding, 0);
            folderNameText.setText("相册首页(默认)");
          } else {
            albumUnselected = true;
            selectedAlbumId = -1;
            moreIcon.setImageResource(R.drawable.album_file_selected);
            fileChooseIcon.setImageResource(R.drawable.album_filechoose_pulldown_disable);
            fileChooseIcon.setVisibility(View.VISIBLE);
            fileChooseItem.setBackgroundResource(R.drawable.new_album_input_disable);
            int padding = (int) (20 * context.getResources().getDisplayMetrics().density / 1.5);
            fileChooseItem.setPadding(padding, 0, padding, 0);
            folderNameText.setText("请选择一个相册");
          }
          break;
        case R.id.delete_album_submit:
          onConfirm(albumUnselected, selectedAlbumId,
              folderNameText.getText().toString().trim());
          break;
        case R.id.delete_album_cancel:
          onCancel();
          break;
        case R.id.delete_album_filechoose_listitem:
          // The drop-down only opens or closes when the toggle is out of its unselected state;
          // otherwise the click does nothing.
          if (fileList != null && !albumUnselected) {
            if (fileList.getVisibility() == View.INVISIBLE
                || fileList.getVisibility() == View.GONE) {
              fileList.setVisibility(View.VISIBLE);
              // The cast requires the list's parent to be a FrameLayout, otherwise it throws
              // ClassCastException.
              android.widget.FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fileList.getLayoutParams();
              ItemCache cache = ItemCache.getInstance();
              // The height covers at most three rows of 75 units, scaled by density over 1.5, and
              // counts cached albums only. With 5 cached albums at density 3.0, count is 3 and the
              // height is 75*3*3.0/1.5 = 450 px; with an empty cache it is 0.
              int count = cache.size() < 3 ? cache.size() : 3;
              params.height = (int) (75 * count * context.getResources().getDisplayMetrics().density / 1.5);
              fileList.setLayoutParams(params);
              fileChooseIcon.setImageResource(R.drawable.album_filechoose_pullup);
            } else {
              fileList.setVisibility(View.INVISIBLE);
              fileChooseIcon.setImageResource(R.drawable.album_filechoose_pulldown);
            }
          }
          break;
      }
    }

  }

  /**
   * Lists a fixed default entry at position 0 followed by every ItemCache entry, so positions past
   * 0 map to cache index position-1 and the count is the cache size plus one.
   */
  private class FileListAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      return ItemCache.getInstance().size() + 1;
    }

    @Override
    public Object getItem(int position) {
      PhotoInfo info;
      if (position == 0){
        // A synthetic PhotoInfo stands for the default album: its name is kept in thumbUrl and its
        // height, which ItemClickListener reads as the album id, is -1, the same as
        // selectedAlbumId's empty value.
        info = new PhotoInfo();
        info.setThumbUrl("相册首页(默认)");
        info.setLikes(-1);
        info.setHeight(-1);
      }else {
        info = ItemCache.getInstance().get(position-1);
      }
      return info;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      // Rows are inflated once and then reused through the ViewHolder stored as the view's tag;
      // only the name text changes per position, and a null name shows as empty.
      if (convertView == null) {
        convertView = LayoutInflater.from(context).inflate(R.layout.album_filechoose_listitem, null);
        holder = new ViewHolder();
        holder.setItemLayout((LinearLayout) convertView.findViewById(R.id.delete_album_filechoose_listitem));
        holder.setNameText((TextView) convertView.findViewById(R.id.delete_album_filechoose_name));
        holder.setIconView((ImageView) convertView.findViewById(R.id.delete_album_filechoose_icon));
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      PhotoInfo photo = (PhotoInfo) getItem(position);
      if (holder != null && photo != null) {
        String title = photo.getThumbUrl() == null ? "" : photo.getThumbUrl();
        holder.getNameText().setText(title);
      }
      return convertView;
    }

    class ViewHolder {

      LinearLayout itemLayout;

      TextView nameText;

      ImageView iconView;

      public void setItemLayout(LinearLayout layout) {
        this.itemLayout = layout;
      }

      public TextView getNameText() {
        return nameText;
      }

      public void setNameText(TextView nameText) {
        this.nameText = nameText;
      }

      public void setIconView(ImageView iconView) {
        this.iconView = iconView;
      }

    }

  }

}
