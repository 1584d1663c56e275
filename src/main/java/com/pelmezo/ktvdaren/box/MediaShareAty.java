/*
 * Media picker that lets the user choose local videos or images and push them to a room device
 * over WiFi, or publish images together with a song. The Intent's flag selects the mode: 0 for
 * videos, 1 and 2 for images, and 3 for image publishing through a top-right button. setupContent
 * adds the matching fragment and starts MediaShareHttpService. The fragment reports picks through
 * the SongListener methods, which maintain selectedItems. onClick checks storage, the selection
 * count, the WiFi address, and that the phone's SSID equals the room binding's. It then sends file
 * URLs on port 8080 through the room callback adapter.
 */
package com.pelmezo.ktvdaren.box;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelmezo.command.CallbackAdapter;
import com.pelmezo.command.ServiceBridge;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.BaseFragmentActivity;
import com.pelmezo.ktvdaren.fragments.box.ShareImagesFragment;
import com.pelmezo.ktvdaren.fragments.box.ShareVideosFragment;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.services.MediaShareHttpService;
import com.pelmezo.ktvdarenlib.model.DownloadTask;
import com.pelmezo.ktvdarenlib.model.song.SongInfo;
import com.pelmezo.ktvdarenlib.model.song.SongListener;
import com.pelmezo.ktvdarenlib.network.NetworkManager;
import com.pelmezo.ktvdarenlib.util.MiscUtils;
import com.pelmezo.ktvdarenlib.util.StorageUtils;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MediaShareAty extends BaseFragmentActivity implements View.OnClickListener, SongListener{

    private View windowContainer;
    /**
     * Created in setupContent; onItemChanged and onClick use it, so they rely on setupContent
     * having run first.
     */
    List<DownloadTask> selectedItems;
    SongListener listener;
    Button shareButton;
    private View container;
    /**
     * Mode from the Intent extra flag; it is -1 if the extra is absent, which matches no case in
     * setupContent.
     */
    private int flag;
    Button rightButton;
    private boolean paused = false;
    private boolean active = true;
    private SongListener fragment = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NetworkManager.getInstance().getImageCache().clear();;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any toast still showing so it does not outlive the screen.
        ToastUtils.cancel();
    }

    @Override
    protected void initData() {
        // The layout has to be set here, before initViews looks up its views.
        setContentView(R.layout.activity_media_share_aty);
    }

    @Override
    protected void initViews() {
        TextView title = (TextView) findViewById(R.id.topbar_txt_title);
        flag = getIntent().getIntExtra("flag", -1);
        title.setText(getIntent().getStringExtra("title"));
        title.setTextSize(20);
        windowContainer = findViewById(R.id.container_window);
        shareButton = (Button)findViewById(R.id.btn_public_share);
        shareButton.setText(getIntent().getStringExtra("share_txt"));
        container = findViewById(R.id.container);
        rightButton = (Button)findViewById(R.id.topbar_txtbtn_right);
        Drawable d = getResources().getDrawable(R.drawable.td_box_btn_public_bg);
        // setBackground exists only from API 16, so older devices use the deprecated setter.
        if (Build.VERSION.SDK_INT < 16)
        {
            rightButton.setBackgroundDrawable(d);
        }
        else
        {
            rightButton.setBackground(d);
        }
    }

    @Override
    protected void initListeners() {
        shareButton.setOnClickListener(this);
        findViewById(R.id.topbar_btn_back).setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        
    }

    @Override
    protected void setupContent() {
      // Without external storage the screen closes before any fragment is added or the service is
      // started.
      if (!StorageUtils.isExternalStorageMounted()){
          ToastUtils.showShort(this, "请检查SD卡状态");
		  finish();
		  return;
	  }
      switch (flag) {
      case 0:
          // Video mode passes no arguments, while the image modes pass the flag as the first
          // argument.
          fragment = ShareVideosFragment.newInstance(null, null);
          rightButton.setVisibility(View.INVISIBLE);
          break;
      
      case 1:
          fragment = ShareImagesFragment.newInstance(1, null);
          rightButton.setVisibility(View.INVISIBLE);
          ToastUtils.showShort(MediaShareAty.this, "最多选择20张图片");
          break;
      case 2:
          fragment = ShareImagesFragment.newInstance(2, null);
          rightButton.setVisibility(View.INVISIBLE);
          ToastUtils.showShort(MediaShareAty.this, "最多选择20张图片");
          break;
      case 3:
          fragment = ShareImagesFragment.newInstance(3, null);
          // Publish mode hides the bottom share area, removes the container padding and turns the
          // right button into the publish action; no other mode listens to that button.
          windowContainer.setVisibility(View.GONE);
          container.setPadding(0, 0, 0, 0);
          rightButton.setText("发布");
          rightButton.setOnClickListener(this);
          ToastUtils.showLong(MediaShareAty.this, "为了达到更好的效果，建议最少1张，但最多选择20张图片");
          break;
      default:
          break;
      }
        
        // The same object is added to the container and kept as the listener, so it must also be a
        // Fragment for the cast below.
        listener = fragment;
        getSupportFragmentManager().beginTransaction().add(R.id.container, (Fragment) fragment).commit();
        selectedItems = new ArrayList<DownloadTask>();
        
        // 启动http服务
        Intent intent = new Intent(this, MediaShareHttpService.class);
        intent.setAction("com.pelmezo.ktvdaren.action.start_http");
        startService(intent);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_public_share:
            if (!StorageUtils.isExternalStorageMounted()){
                ToastUtils.showShort(this, "请检查SD卡状态");
                return;
            }
            // Modes 0 and 1 push the selection to the room, while mode 2 opens MakeMVAty instead.
            switch (flag) {
            case 0:
            case 1:
                if (selectedItems.size()<1) {
                    ToastUtils.showShort(this, "没有选择任何资源");
                    return;
                }
                // The SSID the room binding expects; it is also shown in the error toasts.
                String ssid = ServiceBridge.getInstance(this).getHttpBinding().getSsid();
                String ip = MiscUtils.getWifiIpAddress(this);
                if (TextUtils.isEmpty(ip)) {
                    ToastUtils.showShort(this, "需要连接到包房WiFi("+ssid+")才能推送");
                    return;
                }
                
                String phoneSsid = MiscUtils.getWifiInfo(this).getSSID();
                if(TextUtils.isEmpty(ssid) || TextUtils.isEmpty(phoneSsid)) {
                    ToastUtils.showShort(this, "需要连接到包房WiFi("+ssid+")才能推送");
                    return;
                }
                // the system reports the SSID wrapped in quotes
                String tmpSsid = phoneSsid.trim();
                // Removes double and single quotes, e.g. "Room1" becomes Room1, before comparing
                // with the binding's SSID.
                tmpSsid = tmpSsid.replaceAll("\"", "");
                tmpSsid = tmpSsid.replaceAll("'", "");
                if(TextUtils.isEmpty(tmpSsid) || !tmpSsid.equals(ssid)) {
                    ToastUtils.showShort(this, "需要连接到包房WiFi("+ssid+")才能推送");
                    return;
                }

                String url = "http://"+ ip+":8080/";
                CallbackAdapter sender = ServiceBridge.getInstance(KtvDarenApplication.application).getCallbackAdapter();
                // If there is no callback adapter, nothing is sent and no message is shown.
                if(sender != null) {
                    // Disabled before sending so a second tap cannot start another push; this
                    // method never re-enables it.
                    shareButton.setEnabled(false);
                    
                    List<String> paths = new LinkedList<String>();
                    for (DownloadTask task: selectedItems) {
                        paths.add(task.getPath());
                    }
                    String urls = buildUrls(url, paths);
                    // One size per file, in the same order as the URLs.
                    String sizes = buildFileSizes(paths);
                    showProgressDialog("正在推送，请稍后", true);
                    sender.sendWithCallback(urls, sizes, flag, new PushResultCallbackRefresh(this));
                }
                break;

            case 2:
                startActivity(new Intent(MediaShareAty.this, MakeMVAty.class));
                break;
            default:
                break;
            }
            break;
        case R.id.topbar_btn_back:
            // Reports RESULT_CANCELED to the caller when leaving the publish mode.
            if(flag==3){
                setResult(RESULT_CANCELED);
            }
            finish();
            break;
            
        case R.id.topbar_txtbtn_right:
            if (!StorageUtils.isExternalStorageMounted()){
                ToastUtils.showShort(this, "请检查SD卡状态");
                return;
            }
            // The right button is wired only in mode 3, and the flag is checked again here.
            if(flag==3){
                if(selectedItems.size()<1){
                    ToastUtils.showShort(this, "至少选择1张图片");
                    return;
                }
                
                String ip = MiscUtils.getWifiIpAddress(this);
                if (TextUtils.isEmpty(ip)) {
                    ToastUtils.showShort(this, "需要连接到包房WiFi才能推送");
                    return;
                }
                String phoneSsid = MiscUtils.getWifiInfo(this).getSSID();
                String ssid = ServiceBridge.getInstance(this).getHttpBinding().getSsid();  
                String key = ServiceBridge.getInstance(this).getHttpBinding().getRoomKey();
                if(TextUtils.isEmpty(ssid) || TextUtils.isEmpty(phoneSsid)) {
                    ToastUtils.showShort(this, "需要连接到包房WiFi才能推送");
                    return;
                }
                String tmpSsid = phoneSsid.trim();
                tmpSsid = tmpSsid.replaceAll("\"", "");
                tmpSsid = tmpSsid.replaceAll("'", "");
                if(TextUtils.isEmpty(tmpSsid) || !tmpSsid.equals(ssid)) {
                    ToastUtils.showShort(this, "需要连接到包房WiFi才能推送");
                    return;
                }
                
                String url = "http://"+ ip+":8080/";
                CallbackAdapter sender = ServiceBridge.getInstance(KtvDarenApplication.application).getCallbackAdapter();
                if(sender != null) {
                    rightButton.setEnabled(false);
                    
                    List<String> paths = new LinkedList<String>();
                    for (DownloadTask task: selectedItems) {
                        paths.add(task.getPath());
                    }
                    String urls = buildUrls(url, paths);
                    // The song comes from the Intent extra make_mv_song; its id, name and singer
                    // go into the request with the URLs and room key.
                    SongInfo song = (SongInfo) getIntent().getSerializableExtra("make_mv_song");
                    showProgressDialog("正在推送，请稍后", true);
                    sender.sendFull(key, urls, song.getSongID(), song.getSongName(), song.getSingerName(), new PushResultCallbackFinish(this));
                }
            }
            break;
        }
    }
    
    private String buildUrls(String host, List<String> paths) {
        StringBuilder sb = new StringBuilder();
        int root = "/".length();
        int count = paths.size();
        for (int i=0; i<count; i++) {
            sb.append(host + paths.get(i).substring(root));
            sb.append("|");
        }
        // Drops the trailing pipe; with an empty list this throws, so callers check for at least
        // one item first.
        sb.deleteCharAt(sb.length()-1);
        
        return sb.toString();
    }
    
    private String buildFileSizes(List<String> paths) {
        StringBuilder sb = new StringBuilder();
        int count = paths.size();
        for (int i=0; i<count; i++) {
            // File.length gives bytes, or 0 for a missing file, e.g. files of 2048 and 5120 bytes
            // give 2048|5120.
            sb.append(new File(paths.get(i)).length());
            sb.append("|");
        }
        sb.deleteCharAt(sb.length()-1);
        return sb.toString();
    }


    @Override
    public boolean onItemChanged(DownloadTask item, boolean selected) {
        boolean result = true;
        // Image modes hold at most 20 items: with 20 already held, a 21st pick is refused.
        if (flag != 0) {
            if (selected) {
                if (selectedItems.size() < 20) {
                    selectedItems.add(item);
                } else {
                    ToastUtils.showShort(this, "最多支持20张图片");
                    result =  false;
                }
            } else {
                // List.remove matches by equals and removes the first matching task.
                selectedItems.remove(item);
            }
        } else {
            if (flag == 0) {
                // Video mode holds at most one item: any change clears the list, and a selection
                // then adds only the new item.
                selectedItems.clear();
                if (selected) {
                    selectedItems.add(item);
                }
            } else {
                result =  false;
            }
        }
        return result;
    }

    @Override
    public boolean onItemSelected(DownloadTask item) {
        // Lets the fragment ask whether a task is currently picked, matched by equals.
        return selectedItems.contains(item);
    }

	@Override
	public void onRefresh() {
	}

}
