/*
 * Full-screen viewer for family album photos, built by filling in the hooks of
 * NewPhotoAlbumActivity. setupContent reads the photo position, album, user, role and family ids
 * from the intent. It adds the management bar only for roles that pass the permission check, then
 * opens the pager at the chosen photo. The other overrides supply family-specific XML parsing and
 * FamilyService request parameters for deleting, moving, adding and listing albums. They also send
 * requests that set the family head image or banner from a photo in AlbumCache.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.NewPhotoAlbumActivity;
import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdaren.util.AlbumCache;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.model.PhotoInfo;
import com.pelmezo.ktvdarenlib.model.UserPhotoAlbumEntity;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class FamilyImageViewerAty extends NewPhotoAlbumActivity {

    private String userNo;
    private String familyId;

    @Override
    protected void setupContent() {
        Intent extra =this.getIntent();
        if(extra != null)
        {
            selectedPosition = extra.getIntExtra("selectedposition", 0);
            photoType = extra.getIntExtra("phototype", 0);
            int albumId = extra.getIntExtra("albumid", 0);
            //需要传入
            int album = extra.getIntExtra("userid", 0);
            // The saved position holds the album id, and the current position holds the id from
            // the userid extra. buildDeleteParams, buildAddAlbumParams and changeTheme read these
            // back through the getters.
            setSavedPosition(albumId);
            setCurrentPosition(album);
            this.woStatus = extra.getIntExtra("wostatue", 1);
            photoCount = extra.getIntExtra("photocount",0);
            familyId = extra.getStringExtra("family_id_crypted");
            // The current account's encrypted uid, sent with delete, move and head-image requests.
            userNo = AccountManager.getInstance().getCurrentEncryptUid(this);
            // albumDialog holds the caller's FamilyRole. Every permission check below, and the one
            // in getViewMode, is made against it.
            this.albumDialog = (FamilyRole)extra.getSerializableExtra("Level");
            permissionChecker = FamilyPermissionChecker.getInstance();
        }

        // The management bar is added only when isLowerRole(albumDialog, FamilyRole.COMM_MEMBER)
        // holds. Otherwise the bottom panel is hidden entirely.
        if(permissionChecker.isLowerRole(albumDialog, FamilyRole.COMM_MEMBER)){
            ViewGroup view = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.new_photoalbum_activity, null);
            headSetView = (TextView)view.findViewById(R.id.new_photoalbum_head_set);
            themeSetView = (TextView)view.findViewById(R.id.new_photoalbum_theme_set);
            headSetView.setVisibility(View.GONE);
            themeSetView.setVisibility(View.GONE);
            // The head and theme buttons start hidden and are shown only to the creator. Move and
            // delete are wired for every role that reaches this branch.
            if(permissionChecker.isCreator(albumDialog)){
                headSetView.setText("设置族徽");
                headSetView.setOnClickListener(new ActionClickListener());
                themeSetView.setText("家族主题");
                headSetView.setVisibility(View.VISIBLE);
                themeSetView.setVisibility(View.VISIBLE);
                themeSetView.setOnClickListener(new ActionClickListener());
            }

            moveSetView = (TextView)view.findViewById(R.id.new_photoalbum_move_set);
            moveSetView.setOnClickListener(new ActionClickListener());
            deleteSetView = (TextView)view.findViewById(R.id.new_photoalbum_delete_set);
            deleteSetView.setOnClickListener(new ActionClickListener());

            // Inserted at index 1, so the bar sits above the first child of the bottomPanel.
            bottomPanel.addView(view, 1);
            bottomPanel.setOnClickListener(new ActionClickListener());

            topBar.setOnClickListener(new ActionClickListener());

            topBar.setVisibility(View.VISIBLE);
            bottomPanel.setVisibility(View.VISIBLE);
        }else{
            bottomPanel.setVisibility(View.GONE);
        }

        // Guards against an out-of-range index: with 4 photos cached, a selectedPosition of 4 or
        // more restarts the pager at 0.
        selectedPosition = selectedPosition >= AlbumCache.size() ? 0 :
                selectedPosition;
        // The title counts from 1 against the photo count from the intent, not the cache size.
        // Each number is padded to two characters, so index 2 of 10 reads " 3 / 10".
        titleView.setText(String.format("%2d / %2d", (selectedPosition + 1), photoCount));
        pagerAdapter = new PhotoPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(selectedPosition);
        currentItem = selectedPosition;
        viewPager.setOnPageChangeListener(new ImagePageChangeListener(this));

    }

    @Override
    protected int getViewMode(){
        // Uses the same check as setupContent, so the mode is 1 exactly when the management bar
        // was added.
        return permissionChecker.isLowerRole(albumDialog, FamilyRole.COMM_MEMBER) ? 1 :
                0;
    }

    @Override
    protected void parseAlbums(List<PhotoInfo> list, byte[] datas){
        XmlParser<com.pelmezo.ktvdarenlib.XMLHandler.FamilyAlbumHandler2> parser = new XmlParser<com.pelmezo.ktvdarenlib.XMLHandler.FamilyAlbumHandler2>();
        com.pelmezo.ktvdarenlib.XMLHandler.FamilyAlbumHandler2 handler = parser.parse(new com.pelmezo.ktvdarenlib.XMLHandler.FamilyAlbumHandler2(), datas);
        // Appends the parsed photos to the caller's list without clearing it first.
        list.addAll(((com.pelmezo.ktvdarenlib.XMLHandler.FamilyAlbumHandler2) handler).getAlbums());
    }

    @Override
    protected String[] buildDeleteParams(Object... params){
        // params[0] must be the picture id as an Integer, and the album id comes from
        // getSavedPosition. The third element is the query, for example
        // famid=F&userno=U&pid=7&albumid=12.
        int pid = (Integer)params[0];
        return new String[]{
               "FamilyService.aspx",
                "delpic",
               new StringBuilder("famid=").append(familyId)
                       .append("&userno=").append(userNo)
                       .append("&pid=").append(pid)
                       .append("&albumid=").append(getSavedPosition()).toString()
        };
    }

    @Override
    protected String[] buildMoveParams(Object... params){
        // Expects the source album id, the destination album id, then the picture id, all as
        // Integers. Any other type throws ClassCastException.
        int sablumid = (Integer)params[0];
        int dablumid = (Integer)params[1];
        int selectedPicture = (Integer)params[2];
        return new String[]{
               "FamilyService.aspx",
                "movepic",
               new StringBuilder("famid=").append(familyId)
                       .append("&userno=").append(userNo)
                       .append("&pid=").append(selectedPicture)
                       .append("&sablumid=").append(sablumid)
                       .append("&dablumid=").append(dablumid).toString()
        };

    }


    @Override
    protected String[] buildAddAlbumParams(String album){
        // The creating user is getCurrentPosition, the id from the userid extra.
        String[] params = new String[3];
        String id = familyId;
        int userId = this.getCurrentPosition();
        params[0] = "FamilyService.aspx";
        params[1] = "insertfamilyalbum";
        try {
            // The album name is URL-encoded as UTF-8, so "My Album" is sent as My+Album. If
            // encoding throws, params[2] stays null.
            params[2] = new StringBuilder("famid=").append(id)
                    .append("&albumname=").append(URLEncoder.encode(album, "UTF-8"))
                    .append("&cuser=").append(userId).toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return params;
    }
    
    @Override
    protected void changeHead(int selectedPicture){
        // selectedPicture indexes AlbumCache. When the cache returns null, no popup is shown and
        // no request is sent.
        UserPhotoAlbumEntity entity = AlbumCache.get(selectedPicture);
        if(entity != null){
            loadingDialog = new CommonPopupWindow(this);
            loadingDialog.showFor("正在上传，请稍后！", 500, 0, false, null);

            // The request carries the photo's cover path, and SetThemeCallback is dispatched under
            // this class's name.
            new SetThemeCallback(this, ApiRequests.insertFamilyHead(familyId, userNo,
                    entity.getCoverPath().toString())).dispatch(getClass().getName());
        }
    }

    @Override
    protected String[] buildAlbumListParams(int personelFlag){
        // The request depends only on familyId.
        return new String[]{
                "FamilyService.aspx",
                "getfamilyallalbums",
                "famid=" + familyId
        };
    }

    @Override
    protected void changeTheme(int selectedPicture){
        UserPhotoAlbumEntity entity = AlbumCache.get(selectedPicture);
        if (entity != null)
        {
            loadingDialog = new CommonPopupWindow(this);
            loadingDialog.showFor("正在添加家族主题，请稍后！", 500, 0, false, null);

            String path = entity.getCoverPath().toString();
            // Works like changeHead, but the banner request also carries getCurrentPosition, the
            // id from the userid extra.
            new SetThemeResultCallback(this, ApiRequests.insertFamilyBanner(familyId,
                    path, getCurrentPosition())).dispatch(this.getClass().getName());
        }
    }
}
