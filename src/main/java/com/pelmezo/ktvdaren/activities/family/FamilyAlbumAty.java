/*
 * Shows a family's photo albums, or the photos inside one album, by supplying the family-specific
 * requests and permission rules that the PhotoAlbumAllActivity2 superclass calls back into.
 * initAlbum has to run first: it reads the family id, album id, hierarchy and member level from
 * the launch intent and maps the level to a FamilyRole. It then asks familyHelper which bottom
 * buttons, camera button and album-creation option to show. Each build*Params method returns a
 * three-slot array of service page, operation name and query string for FamilyService.aspx, and
 * each one embeds familyId. handleOperationResult turns a request type and result code into a
 * loading-dialog dismissal and, for some types, broadcast messages. applyAlbumCover,
 * updateBottomBarState and setAvatar start banner, crest and photo-transfer requests.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.PhotoAlbumAllActivity2;
import com.pelmezo.ktvdaren.model.EdgeTask;
import com.pelmezo.ktvdaren.popup.AnimatedPopup;
import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdaren.util.ActivityStack;
import com.pelmezo.ktvdaren.util.FlagSwitch;
import com.pelmezo.ktvdarenlib.XMLHandler.FamilyAlbumHandler;
import com.pelmezo.ktvdarenlib.XMLHandler.FamilyAlbumHandler2;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.model.AlbumHolder;
import com.pelmezo.ktvdarenlib.model.CodeName;
import com.pelmezo.ktvdarenlib.model.PhotoInfo;
import com.pelmezo.ktvdarenlib.model.UserPhotoAlbumEntity;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.network.HttpRequester;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Subclass of the generic album screen that keeps familyId, userNo, userLevel and canAddAlbum as
 * per-screen state; the inherited familyRole and familyHelper drive every permission check.
 */
public class FamilyAlbumAty extends PhotoAlbumAllActivity2 {
    public static final String CLASS_NAME = FamilyAlbumAty.class.getName();

    /*
     * 家族成员的四种级别：创建者，管理员，普通成员，游客
     */
    public enum MemberRole {
        /**
         * initAlbum maps each constant to one FamilyRole, and a launch intent with no "Level"
         * extra falls back to PASSAGER.
         */
        CREATOR, MANAGER, COMMON_MEMBER, PASSAGER
    }

    /**
     * Recomputed in initAlbum and handleBack; takePhoto reads it to show or hide the cloud-album
     * row of the add-photo popup.
     */
    private boolean canAddAlbum = true;

    /**
     * CREATOR is only the starting value; initAlbum replaces it from the intent whenever a launch
     * intent exists.
     */
    private FamilyAlbumAty.MemberRole userLevel = FamilyAlbumAty.MemberRole.CREATOR;

    private String familyId;

    /**
     * Holds the encrypted uid from AccountManager and is sent as userno or userid in most
     * requests.
     */
    String userNo = null;

    /**
     * Registers an uploaded picture with the family album and reports success only when the
     * server's tagResult text is exactly "0". The params map must hold domainName, uploadyunpath
     * and size1280; a missing size1280 fails when the null is unboxed to int.
     */
    @Override
    protected boolean isUploadOk(HttpRequester requester, HashMap<String, Object> params) {
        String retVal = null;
        try {
            String url = ServerUrls.serviceV2Url + "FamilyService.aspx";

            List postParam = new ArrayList<BasicNameValuePair>();
            postParam.add(new BasicNameValuePair("op", "insertfamilypic"));
            postParam.add(new BasicNameValuePair("famid", familyId));

            int secondInd = getSecondIndex();
            // The album id comes from the second index set in initAlbum from the "albumid" extra.
            // The parameter key is spelled "ablumid" here, while buildUploadUrl uses "albumid" for
            // the same value.
            postParam.add(new BasicNameValuePair("ablumid", secondInd + ""));
            postParam.add(new BasicNameValuePair("userid", userNo + ""));

            String domainString = (String) params.get("domainName");
            String uploadPath = (String) params.get("uploadyunpath");
            // 1280大图
            int size1280 = (Integer) params.get("size1280");

            // picurl is the full path, domain plus "userdata/" plus the upload path, and it is
            // URL-encoded; buildUploadUrl sends only the upload path.
            String path = domainString + "userdata/" + uploadPath;
            postParam.add(new BasicNameValuePair("picurl", URLEncoder.encode(path, "UTF-8")));
            postParam.add(new BasicNameValuePair("picdesc", URLEncoder.encode("", "UTF-8")));
            postParam.add(new BasicNameValuePair("isbigpic", size1280 + ""));

            byte[] data = requester.post(url, postParam);
            retVal = new String(data);

            // The +11 skips the eleven characters of "<tagResult>". If either tag is absent or
            // the tags are out of order, retVal becomes null and the upload counts as failed.
            int start = retVal.indexOf("<tagResult>") + 11;
            int end = retVal.lastIndexOf("</tagResult>");
            retVal = (start >= 11 && end >= start) ? retVal.substring(start, end) : null;

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After an IOException retVal is still null, or holds the raw response, so the comparison
        // yields false instead of throwing.
        return "0".equals(retVal);
    }

    /**
     * Appends the parsed albums to the caller's list and returns {total count, picture count} from
     * the same FamilyAlbumHandler pass.
     */
    @Override
    protected int[] parseAlbumList(List<AlbumHolder> list, byte[] data) {
        XmlParser<FamilyAlbumHandler> parser = new XmlParser<FamilyAlbumHandler>();
        FamilyAlbumHandler handler = (FamilyAlbumHandler) parser
                .parse(new FamilyAlbumHandler(), data);
        list.addAll(handler.getAlbums());
        return new int[] {
                handler.getTotalCount(), handler.getPicCount()
        };
    }

    @Override
    protected String[] buildAlbumNameParams() {
        // Top-level album names use getfamilyallalbums with only the family id, unlike the paged
        // getfamilyalbums list.
        String[] result = new String[3];
        result[0] = "FamilyService.aspx";
        result[1] = "getfamilyallalbums";
        result[2] = "famid=" + familyId;

        return result;
    }

    @Override
    protected String[] buildDeletePictureParams(Object... args) {
        String[] result = new String[3];
        String id = (String) args[0];
        int albumid = (Integer) args[1];
        result[0] = "FamilyService.aspx";
        result[1] = "delpic";
        result[2] = "famid=" + familyId + "&userno=" + userNo + "&pid=" + id
                + "&albumid=" + albumid;
        return result;
    }

    @Override
    protected void handleOperationResult(CodeName result, int requestType) {
        switch (requestType) {
            case 1:
                if (result.getCode() == 0) {
                    if (loadingDialog != null)
                        loadingDialog.dismiss(2);
                } else if (result.getCode() == 1) {
                    if (loadingDialog != null)
                        loadingDialog.dismiss(1);
                } else if (result.getCode() == 2) {
                    if (loadingDialog != null)
                        loadingDialog.dismiss(16);
                } else if (result.getCode() == 3) {
                    if (loadingDialog != null)
                        loadingDialog.dismiss(3);
                }
                break;
            case 2:
                if (result.getCode() == 0) {
                    if (loadingDialog != null)
                        loadingDialog.dismiss(4);
                } else if (result.getCode() == 1) {
                    if (loadingDialog != null)
                        loadingDialog.dismiss(5);
                }
                break;
            case 3:
            case 4:
            case 9:
                if (result.getCode() == 0) {
                    if (loadingDialog != null)
                        loadingDialog.dismiss(7);
                    // On success, types 3, 4 and 9 also post message 30 to the shared
                    // BroadCastServer handler so that other listeners can react.
                    BroadCastServer.handler.sendEmptyMessage(30);
                } else if (result.getCode() == 1) {
                    if (loadingDialog != null)
                        loadingDialog.dismiss(6);
                }
                break;
            case 5:
                if (result.getCode() == 0) {
                    // Type 5 success posts messages 1 and 30 before dismissing, type 7 posts only
                    // 1, and type 8 posts 2 and 5.
                    BroadCastServer.handler.sendEmptyMessage(1);
                    BroadCastServer.handler.sendEmptyMessage(30);
                    if (loadingDialog != null)
                        loadingDialog.dismiss(11);
                } else if (result.getCode() == 1) {
                    if (loadingDialog != null)
                        loadingDialog.dismiss(10);
                }
                break;
            case 6:
                if (result.getCode() == 0) {
                    if (loadingDialog != null)
                        loadingDialog.dismiss(9);
                } else if (result.getCode() == 1) {
                    if (loadingDialog != null)
                        loadingDialog.dismiss(8);
                }
                break;
            case 7:
                if (result.getCode() == 0) {
                    BroadCastServer.handler.sendEmptyMessage(1);
                    if (loadingDialog != null)
                        loadingDialog.dismiss(13);
                } else if (result.getCode() == 1) {
                    if (loadingDialog != null)
                        loadingDialog.dismiss(12);
                }
                break;
            case 8:
                if (result.getCode() == 0) {
                    BroadCastServer.handler.sendEmptyMessage(2);
                    BroadCastServer.handler.sendEmptyMessage(5);
                    if (loadingDialog != null)
                        loadingDialog.dismiss(15);
                } else if (result.getCode() == 1) {
                    if (loadingDialog != null)
                        loadingDialog.dismiss(14);
                }
                break;
            case 10:
                if (result.getCode() == 0) {
                    if (loadingDialog != null)
                        loadingDialog.dismiss(17);
                } else if (result.getCode() == 1) {
                    if (loadingDialog != null)
                        loadingDialog.dismiss(18);
                }
                break;
        }
    }

    @Override
    protected String buildUploadUrl(HashMap<String, Object> params) {
        String puPath = null;
        try {
            puPath = ServerUrls.serviceV2Url + "FamilyService.aspx?op=insertfamilypic&famid="
                    + familyId + "&albumid="
                    + getSecondIndex() + "&userid="
                    + userNo
                    + "&picurl=" + URLEncoder.encode((String) params.get("uploadyunpath"), "UTF-8") + "&picdesc=";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return puPath;
    }

    @Override
    protected String[] buildDeleteAlbumParams(Object... args) {
        String[] result = new String[3];
        String albumid = (String) args[0];
        result[0] = "FamilyService.aspx";
        result[1] = "delalbum";
        result[2] = "famid=" + familyId + "&userno=" + userNo
                + "&ablumid=" + albumid + "&delpic=1&dablumid=";
        return result;
    }

    @Override
    protected String[] buildAddAlbumParams(String name) {
        String[] result = new String[3];

        // cuser is the first index, which initAlbum sets to the current plain uid rather than the
        // encrypted userNo.
        int uid = getFirstIndex();
        result[0] = "FamilyService.aspx";
        result[1] = "insertfamilyalbum";
        try {
            result[2] = "famid=" + familyId
                    + "&albumname=" + URLEncoder.encode(name, "UTF-8") + "&cuser="
                    + uid;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected String[] buildAlbumListParams(Object... args) {
        String[] result = new String[3];
        int page = getPageIndex();
        result[0] = "FamilyService.aspx";
        result[1] = "getfamilyalbums";
        result[2] = "famid=" + familyId
                + "&p=" + page + "&s=30";
        return result;
    }

    @Override
    protected String[] buildAlbumActionParams(Object... args) {
        String[] result = new String[3];
        String albumId = (String) args[0];
        if (args.length == 1) {
            result[0] = "FamilyService.aspx";
            result[1] = "delalbum";
            result[2] = "famid=" + familyId
                    + "&userno=" + userNo + "&ablumid="
                    + albumId + "&delpic=2&dablumid=0";
        } else {
            String oldAlbumId = (String) args[1];
            String pid = (String) args[2];
            result[0] = "FamilyService.aspx";
            result[1] = "movepic";
            result[2] = "famid=" + familyId + "&userno=" + userNo
                    + "&pid=" + pid + "&sablumid="
                    + oldAlbumId + "&dablumid=" + albumId;
        }
        return result;
    }

    @Override
    protected String[] buildRemoveAlbumParams(Object... args) {
        String[] result = new String[3];
        String targetAlbumId = (String) args[0];
        String albumId = (String) args[1];
        result[0] = "FamilyService.aspx";
        result[1] = "delalbum";
        result[2] = "famid=" + familyId + "&userno=" + userNo
                + "&ablumid=" + albumId + "&delpic=2&dablumid=" + targetAlbumId;
        return result;
    }

    @Override
    protected String[] buildPhotoListParams(Object... args) {
        String[] result = new String[3];
        int pageIndex = (Integer) args[0];
        result[0] = "FamilyService.aspx";
        result[1] = "getfamilybyalbumid";
        result[2] = "famid=" + familyId + "&ablumid=" + getSecondIndex() + "&p="
                + pageIndex + "&s=30";
        return result;
    }

    @Override
    protected ArrayList<PhotoInfo> parseAlbumItems(byte[] b) {
        XmlParser<FamilyAlbumHandler2> parser = new XmlParser<FamilyAlbumHandler2>();
        FamilyAlbumHandler2 handler = (FamilyAlbumHandler2) parser.parse(new FamilyAlbumHandler2(), b);
        return handler.getAlbums();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && isMenuOpen()) {
            container.setTopTolerance(topTolerance);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /*
     * 相比PhotoAlbumAllActivity多加了一个familyId
     */
    @Override
    protected void initAlbum() {
        // Without a launch intent, familyId, userNo, familyHelper and familyRole are never
        // set here, so the canPerform calls below depend on values the superclass may already
        // hold.
        if (launchIntent2 != null) {
            familyId = launchIntent2.getStringExtra("family_id");

            int fi = AccountManager.getInstance().getCurrentUid(this);
            userNo =  AccountManager.getInstance().getCurrentEncryptUid(this);
            setFirstIndex(fi);
            setSecondIndex(launchIntent2.getIntExtra("albumid", 0));
            hierarchy = launchIntent2.getIntExtra("hierarchy", 0);
            albumTitle = launchIntent2.getStringExtra("albumname");
            if (albumTitle == null || "".equals(albumTitle))
                albumTitle = "家族";
            launchIntent2.getIntExtra("phototype", 3);
            userLevel = (FamilyAlbumAty.MemberRole) launchIntent2.getSerializableExtra("Level");
            if (userLevel == null) {
                userLevel = FamilyAlbumAty.MemberRole.PASSAGER;
            }
            // Translates the intent's MemberRole into the FamilyRole that familyHelper
            // understands: CREATOR becomes CREATOR, MANAGER becomes ADMINISRATOR, COMMON_MEMBER
            // becomes COMM_MEMBER and PASSAGER becomes VISITOR.
            if (userLevel == FamilyAlbumAty.MemberRole.CREATOR) {
                familyRole = FamilyRole.CREATOR;
            } else if (userLevel == FamilyAlbumAty.MemberRole.MANAGER) {
                familyRole = FamilyRole.ADMINISRATOR;
            } else if (userLevel == FamilyAlbumAty.MemberRole.COMMON_MEMBER) {
                familyRole = FamilyRole.COMM_MEMBER;
            } else if (userLevel == FamilyAlbumAty.MemberRole.PASSAGER) {
                familyRole = FamilyRole.VISITOR;
            }

            setPhotoType(-1);
            familyHelper = FamilyPermissionChecker.getInstance();
        }

        LinearLayout opLayout = (LinearLayout)LayoutInflater.from(this)
                .inflate(R.layout.kong_jian_bottom_options, null);
        // Both header buttons start GONE and become VISIBLE only when SET_HEAD or SET_THEME is
        // permitted, respectively.
        settingButton = (TextView) opLayout.findViewById(R.id.photoalbum_bottom_setting);
        addAlbumButton = (TextView) opLayout.findViewById(R.id.tv_family_banner_set);
        settingButton.setVisibility(View.GONE);
        addAlbumButton.setVisibility(View.GONE);

        if (familyHelper.canPerform(familyRole, AlbumAction.SET_HEAD)) {
            settingButton.setVisibility(View.VISIBLE);
            Drawable top = getResources().getDrawable(R.drawable.new_photoalbum_head);
            top.setBounds(0, 0, top.getIntrinsicWidth(), top.getIntrinsicHeight());
            settingButton.setCompoundDrawables(null, top, null, null);
            settingButton.setText("设置族徽");
            settingButton.setOnClickListener(new AlbumAtyActionClickListener(this));
        }

        if (familyHelper.canPerform(familyRole, AlbumAction.SET_THEME)) {
            addAlbumButton.setVisibility(View.VISIBLE);
            addAlbumButton.setOnClickListener(new AlbumActionClickListener(this));
        }

        // The move and delete buttons get listeners only when permitted; their visibility is set
        // later in setBottomButtonsVisible.
        moveButton = (TextView) opLayout.findViewById(R.id.photoalbum_bottom_move);
        if (familyHelper.canPerform(familyRole, AlbumAction.MOVE_PHOTO)) {
            moveButton.setOnClickListener(new BottomBarClickListener());
        }

        deleteButton = (TextView) opLayout.findViewById(R.id.photoalbum_bottom_delete);
        if (familyHelper.canPerform(familyRole, AlbumAction.DELETE_ALL)) {
            deleteButton.setOnClickListener(new BottomBarClickListener());
        }

        // Inserts the options row at index 1 of the bottom bar.
        bottomBar.addView(opLayout, 1);

        backButton.setOnClickListener(new AlbumSecondActionClickListener(this));

        // Only the top level (hierarchy 0) gets the album suffix on its title; child screens
        // opened by openAlbum use hierarchy 1.
        if (hierarchy == 0) {
            albumTitle = albumTitle + "相册";
        } else {
            canAddAlbum = false;
        }
        setTitlePadding(0, 0, 0, 0);
        setTitle(albumTitle);

        // 仅在顶层且有添加相册权限时才能新建相册
        if (familyHelper.canPerform(familyRole, AlbumAction.ADD_ALBUM) && hierarchy == 0) {
            canAddAlbum = true;
        } else {
            canAddAlbum = false;
        }

        // 能添加照片才能拍摄
        if (familyHelper.canPerform(familyRole, AlbumAction.ADD_PHOTO)) {
            takePhotoButton.setVisibility(View.VISIBLE);
        } else {
            takePhotoButton.setVisibility(View.INVISIBLE);
        }

        adapter = new AlbumGridAdapter();
        listView.setAdapter(adapter);

        // Pulling from the top edge runs a RenqiRefreshTask on this container.
        RenqiRefreshTask task = new RenqiRefreshTask(this, EdgeTask.Edge.TOP);
        container.setTopTask(task);
        FlagSwitch.setFlag(16, true);

        footerView.setOnClickListener(new LoadMoreClickListener2(this));

        if (loadingView != null && loadingView.isLoadingEnabled())
            loadingView.showLoading("移动练歌房", 0);

        refreshAlbumList();

        // An existing receiver is reused; the same instance is registered for both album-update
        // actions.
        if (albumUpdateReceiver == null) {
            albumUpdateReceiver = new AlbumUpdateReceiver();
        }
        IntentFilter filter = new IntentFilter("BC_Update_PhotoAlbum");
        filter.addAction("UPDATEPHOTOALBUMDATALIST");
        ActivityStack.add(this);
        this.registerReceiver(albumUpdateReceiver, filter);
    }

    @Override
    protected void showCreateAlbumDialog() {
        @SuppressWarnings("unused")
        AlbumNameInputCallback callback = new AlbumNameInputCallback(this, this);
    }

    @Override
    protected void takePhoto() {
        ViewGroup container = (ViewGroup) LayoutInflater.from(getBaseContext())
                .inflate(R.layout.family_add_photo_popwindow_new, null);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        AnimatedPopup popup = new AlbumPopupWindow(this, getBaseContext(), container, params,
                R.anim.trans_up_in_new, R.anim.trans_down_out_new);
        RelativeLayout clickView = (RelativeLayout) container.findViewById(R.id.btn_camera);
        clickView.setOnClickListener(new OpenCameraClickListener(this, popup));

        clickView = (RelativeLayout) container.findViewById(R.id.btn_local_img);
        clickView.setOnClickListener(new OpenLocalImageClickListener(this, popup));

        clickView = (RelativeLayout) container.findViewById(R.id.btn_from_kongjian);
        clickView.setOnClickListener(new OpenPhotoAlbumClickListener(this, popup));

        if (canAddAlbum) {
            clickView = (RelativeLayout) container.findViewById(R.id.addphoto_cloud_album);
            clickView.setOnClickListener(new ActionThenDismissClickListener(this, popup));
        } else {
            clickView = (RelativeLayout) container.findViewById(R.id.addphoto_cloud_album);
            clickView.setVisibility(View.GONE);
        }

        popup.showAsDropDown(getMenuBar(), 0, 0);

        animateBottomBar(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("Test", requestCode + "/" + resultCode);
        if (resultCode == 3
                || resultCode == 4) {
            if (data == null) {
                return;
            }
            String albumid = data.getStringExtra("from_kongjian");
            setAvatar(albumid);
        }
    }

    /**
     * Asks any earlier dialog to dismiss before replacing it, URL-encodes the album id, shows a
     * progress popup, and builds a move request into the current family album. albumid1 must be
     * non-null, because URLEncoder.encode throws on null.
     */
    private void setAvatar(String albumid1) {
        if (loadingDialog != null) {
            loadingDialog.scheduleTryDismiss();
        }
        String albumid = null;
        try {
            albumid = URLEncoder.encode(albumid1, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        loadingDialog = new CommonPopupWindow(this);
        loadingDialog.showFor("正在上传，请稍后！", 500, 0, false, null);
        TransferAlbumCallback callback = new TransferAlbumCallback(this,
                ApiRequests.moveFamilyPicture(familyId, getSecondIndex(), userNo, albumid));
    }

    @Override
    protected String getUploadFileUrl(Object... args) {
        return ApiRequests.getUploadFileToUpyun(getFirstIndex(), 1).getUrl();
    }

    @Override
    protected boolean isSelectable(AlbumHolder holder) {
        return familyHelper.isLowerRole(familyRole, FamilyRole.COMM_MEMBER);
    }

    @Override
    protected boolean isLongPressSelectable(AlbumHolder holder) {
        return familyHelper.isLowerRole(familyRole, FamilyRole.COMM_MEMBER);
    }

    @Override
    protected void openAlbum(int position, String albumName) {
        Intent intent = new Intent(this, this.getClass());
        intent.putExtra("hierarchy", 1);
        intent.putExtra("albumid", position);
        intent.putExtra("userid", getFirstIndex());
        intent.putExtra("albumname", albumName);
        intent.putExtra("phototype", getPhotoType());
        intent.putExtra("family_id", familyId);
        intent.putExtra("Level", userLevel);
        startActivity(intent);
    }

    @Override
    protected void handleBack() {
        if (selectionMode == 0) {
            finish();
        } else if (selectionMode == 1) {
            selectionMode = 0;
            clearSelectedPhotos();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            applyV3Topbar();
            // At the top level, roles below COMM_MEMBER get the camera and album creation,
            // COMM_MEMBER gets only the camera, and any other role gets neither. In a child album,
            // only roles below VISITOR have the camera re-shown, and other roles keep the current
            // visibility.
            if (hierarchy == 0) {
                if (familyHelper.isLowerRole(familyRole, FamilyRole.COMM_MEMBER)) {
                    takePhotoButton.setVisibility(View.VISIBLE);
                    canAddAlbum = true;
                } else if (familyHelper.isSameRole(familyRole, FamilyRole.COMM_MEMBER)) {
                    takePhotoButton.setVisibility(View.VISIBLE);
                    canAddAlbum = false;
                } else {
                    takePhotoButton.setVisibility(View.INVISIBLE);
                    canAddAlbum = false;
                }
            } else if (familyHelper.isLowerRole(familyRole, FamilyRole.VISITOR)) {
                takePhotoButton.setVisibility(View.VISIBLE);
                canAddAlbum = false;
            }

            setTitle(albumTitle);
        }
    }

    @Override
    protected void openPhotoPage(int position) {
        Intent intent = new Intent(this, FamilyImageViewerAty.class);
        intent.putExtra("selectedposition", position);
        intent.putExtra("phototype", 3);
        intent.putExtra("userid", getFirstIndex());
        intent.putExtra("albumid", getSecondIndex());
        intent.putExtra("photocount", adapter.getSelectedPhotoIndex());
        intent.putExtra("family_id_crypted", familyId);
        intent.putExtra("Level", familyRole);
        startActivity(intent);

    }

    @Override
    protected void setBottomButtonsVisible(boolean showDelete, boolean showMove, boolean showSetting) {
        if (settingButton != null) {
            if (showSetting && familyHelper.canPerform(familyRole, AlbumAction.SET_HEAD)
                    && familyHelper.canPerform(familyRole, AlbumAction.SET_THEME)) {
                settingButton.setVisibility(View.VISIBLE);
                addAlbumButton.setVisibility(View.VISIBLE);
            } else {
                settingButton.setVisibility(View.GONE);
                addAlbumButton.setVisibility(View.GONE);
            }
        }
        if (moveButton != null) {
            moveButton.setVisibility(showMove && familyHelper.canPerform(familyRole,
                    AlbumAction.MOVE_PHOTO) ? View.VISIBLE : View.GONE);
        }
        if (deleteButton != null) {
            deleteButton.setVisibility(showDelete && familyHelper.canPerform(familyRole,
                    AlbumAction.DELETE_ALL) ? View.VISIBLE : View.GONE);
        }
        // The bar is hidden only when all three flags are false. For example, if showDelete is
        // true but DELETE_ALL is denied, the delete button is GONE but the bar stays VISIBLE and
        // empty.
        if (!showDelete && !showMove && !showSetting) {
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This analytics pause call pairs with the resume call in onResume.
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    /**
     * Uses the first selected item, only when its type is 1, as the family banner. The entity is
     * read before handleBack, which calls clearSelectedPhotos. The bottom bar is hidden after
     * handleBack because handleBack does not change it. The request is dispatched under this
     * class's name.
     */
    final void applyAlbumCover() {
        // 取选中的第一张照片设为家族主题
        if (selectedPhotoList != null && selectedPhotoList.size() > 0
                && selectedPhotoList.get(0).getType() == 1) {
            UserPhotoAlbumEntity entity = selectedPhotoList.get(0).getAlbum();

            applyV3Topbar();
            handleBack();
            bottomBar.setVisibility(View.GONE);
            loadingDialog = new CommonPopupWindow(this);
            loadingDialog.showFor("正在设置家族主题，请稍后！", 500, 0, false, null);

            ThemeImageSetCallback callback = new ThemeImageSetCallback(this,
                    ApiRequests.insertFamilyBanner(familyId, entity.getCoverPath().toString(), getFirstIndex()));
            callback.dispatch(getClass().getName());
        }
    }

    /**
     * Follows the same flow as applyAlbumCover, but sends the first selected album's cover as the
     * family crest, passing userNo instead of the first index.
     */
    final void updateBottomBarState() {
        if (selectedPhotoList != null && selectedPhotoList.size() > 0
                && selectedPhotoList.get(0).getType() == 1) {
            UserPhotoAlbumEntity entity = selectedPhotoList.get(0).getAlbum();

            applyV3Topbar();
            handleBack();
            bottomBar.setVisibility(View.GONE);

            loadingDialog = new CommonPopupWindow(this);
            loadingDialog.showFor("正在设置族徽，请稍后！", 500, 0, false, null);

            SetResultCallback callback = new SetResultCallback(this,
                    ApiRequests.insertFamilyHead(familyId, userNo, entity.getCoverPath().toString()));
            callback.dispatch(getClass().getName());
        }
    }
}
