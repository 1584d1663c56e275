/*
 * Applies the results of the family page's network tasks to FamilyActivityGroup. onResult
 * dispatches on the task id: 1 sets the theme banner image, 2 the notice text, and 3 the family
 * info. From the family info it derives the current user's role, then updates the title, the apply
 * button and the home tab. processItem accepts every batch and onTaskResult ignores text results,
 * so only onResult changes state.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.app.Activity;
import android.view.View;

import com.pelmezo.ktvdarenlib.model.family.FamilyBannerEntity;
import com.pelmezo.ktvdarenlib.model.family.FamilyNoticeEntity;
import com.pelmezo.ktvdarenlib.model.message.MessageGroup;
import com.pelmezo.ktvdarenlib.model.message.UserSummary;
import com.pelmezo.ktvdarenlib.network.ApiTask;
import com.pelmezo.ktvdarenlib.network.NetworkTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class FamilyDataCallback extends NetworkTask<ApiTask> {

    final FamilyActivityGroup group;

    FamilyDataCallback(FamilyActivityGroup group, Object... args) {
        super(args);
        this.group = group;
    }

    @Override
    public boolean processItem(ArrayList<ApiTask> items, int taskId, int batch,
            HashMap<String, Object> params, Object... args) throws Exception {
        return true;
    }

    @Override
    public void onResult(int taskId, Object result, HashMap<String, Object> params,
            Object... args) {
        super.onResult(taskId, result, params, args);
        switch (taskId) {
            case 1: {
                // Only the first entry of a non-empty list is used. A null, empty or non-list
                // result leaves the banner unchanged.
                if (null != result && result instanceof ArrayList
                        && ((ArrayList<?>) result).size() > 0) {
                    FamilyBannerEntity entity = (FamilyBannerEntity) ((ArrayList<?>) result).get(0);
                    if (null != entity && group.themeImage != null) {
                        group.themeImage.setImgaeBitmapByUrl(entity.getImage());
                    }
                }
            }
                break;
            // 公告
            case 2: {
                if (null != result && result instanceof ArrayList
                        && ((ArrayList<?>) result).size() > 0) {
                    FamilyNoticeEntity entity = (FamilyNoticeEntity) ((ArrayList<?>) result).get(0);
                    if (null != entity) {
                        // familyDesc is stored even when noticeText is null. The text is set only
                        // when the view exists.
                        group.familyDesc = entity.getContent();
                        if (null != group.noticeText) {
                            group.noticeText.setText("公告：" + group.familyDesc);
                        }
                    }
                }
            }
                break;
            // 家族信息
            case 3: {
                if (null != result && result instanceof MessageGroup) {
                    group.familyInfo = (MessageGroup) result;
                    if (null != group.familyInfo && null != group.currentUser) {
                        // The role is recomputed only when the current user has a non-empty
                        // encrypted id. Otherwise userRole keeps its earlier value.
                        String userId = group.currentUser.getEncryptuserid();
                        if (null != userId && !userId.equals("")) {
                            // The lists are checked in the order selected user (3), pending (2),
                            // members (1). Each later check runs only while the role is still 0,
                            // so the first list that contains the user decides. For example, a
                            // user listed in both pending and items gets 2.
                            group.userRole = 0;
                            UserSummary user = group.familyInfo.getSelected();
                            if (group.userRole == 0 && null != user && userId.equals(user.getId())) {
                                group.userRole = 3;
                            }
                            List<UserSummary> users = group.familyInfo.getPending();
                            if (group.userRole == 0 && null != users && users.size() > 0) {
                                for (int i = 0; i < users.size(); i++) {
                                    if (null != users.get(i) && userId.equals(users.get(i).getId())) {
                                        group.userRole = 2;
                                    }
                                }
                            }
                            users = group.familyInfo.getItems();
                            if (group.userRole == 0 && null != users && users.size() > 0) {
                                for (int i = 0; i < users.size(); i++) {
                                    if (null != users.get(i) && userId.equals(users.get(i).getId())) {
                                        group.userRole = 1;
                                    }
                                }
                            }
                        }
                        group.familyName = group.familyInfo.getTitle();
                        if (null != group.titleView) {
                            group.titleView.setText(group.familyName);
                        }
                    }
                    // The apply button is visible only for role 0, meaning the user is in no list.
                    // Any other role hides it with INVISIBLE, which keeps its space in the layout.
                    if (null != group.applyButton) {
                        if (group.userRole == 0) {
                            group.applyButton.setVisibility(View.VISIBLE);
                        } else {
                            group.applyButton.setVisibility(View.INVISIBLE);
                        }
                    }
                    // If the activity looked up by id 89 is the home tab, it receives the same
                    // family info, role and conversation id.
                    Activity activity = group.getActivityById(89);
                    if (null != activity && activity instanceof FamilyHomeTabActivity) {
                        FamilyHomeTabActivity aty = (FamilyHomeTabActivity) activity;
                        aty.updateFamilyInfo(group.familyInfo, group.getUserRole(), group.conversationId);
                    }
                }
            }
                break;
            default:
                break;
        }
    }

    @Override
    public void onTaskResult(int taskId, String txt, HashMap<String, Object> params,
            Object... args) {
    }

}
