/*
 * Copies each network result, identified by its sign, into the family home tab's adapter and
 * redraws the list. A result of an unexpected type, or one that arrives while the adapter is null,
 * is dropped without any change.
 */
package com.pelmezo.ktvdaren.activities.family;

import com.pelmezo.ktvdarenlib.model.message.MessageGroup;
import com.pelmezo.ktvdarenlib.model.message.UserSummary;
import com.pelmezo.ktvdarenlib.network.ApiTask;
import com.pelmezo.ktvdarenlib.network.NetworkTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Applies network results to the home adapter; sign 1 loads the family info and its members, 2
 * only the music albums, 3 only the photo albums.
 */
class FamilyHomeHandler extends NetworkTask<ApiTask> {
    final FamilyHomeTabActivity owner;

    FamilyHomeHandler(FamilyHomeTabActivity activity, Object... context) {
        super(context);
        this.owner = activity;
    }

    @Override // com.pelmezo.ktvdarenlib.network.NetworkTask
    public boolean processItem(ArrayList<ApiTask> tasks, int sign, int index, HashMap<String, Object> res_obj, Object... context) throws Exception {
        return true;
    }

    @Override // com.pelmezo.ktvdarenlib.network.NetworkTask
    public void onResult(int sign, Object result, HashMap<String, Object> res_obj, Object... context) {
        // The superclass handling runs before the adapter is updated.
        super.onResult(sign, result, res_obj, context);
        switch (sign) {
            case 1:
                // For sign 1, the group's description becomes the introduction, getSelected the
                // manager, getPending the managers list and getItems the members.
                // notifyDataSetChanged runs once after all four setters, so the list redraws a
                // single time.
                if (result != null && (result instanceof MessageGroup)) {
                    String description = ((MessageGroup) result).getDescription();
                    UserSummary selected = ((MessageGroup) result).getSelected();
                    List<UserSummary> pending = ((MessageGroup) result).getPending();
                    List<UserSummary> items = ((MessageGroup) result).getItems();
                    if (this.owner.adapter != null) {
                        this.owner.adapter.setIntroduce(description);
                        this.owner.adapter.setManager(selected);
                        this.owner.adapter.setManagers(pending);
                        this.owner.adapter.setMembers(items);
                        this.owner.adapter.notifyDataSetChanged();
                        return;
                    }
                    return;
                }
                return;
            case 2:
                // Replaces the music albums only; the family info and photos stay as they were.
                if (result != null && (result instanceof ArrayList) && this.owner.adapter != null) {
                    this.owner.adapter.setAlbums((ArrayList) result);
                    this.owner.adapter.notifyDataSetChanged();
                    return;
                }
                return;
            case 3:
                // Replaces the photo albums only.
                if (result != null && (result instanceof ArrayList) && this.owner.adapter != null) {
                    this.owner.adapter.setPhotos((ArrayList) result);
                    this.owner.adapter.notifyDataSetChanged();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override // com.pelmezo.ktvdarenlib.network.NetworkTask
    public void onTaskResult(int sign, String response, HashMap<String, Object> res_obj, Object... context) {
    }
}
