/*
 * Parses the JSON family list for FamilyActivityGroup and closes its progress dialog with a code
 * for the outcome. onParse stores the items and the total. onResponse then dismisses with -1 when
 * the total is positive and the list is non-empty, and with 2 otherwise. onTimeout dismisses with
 * 3.
 */
package com.pelmezo.ktvdaren.activities.family;

import java.util.ArrayList;

import com.pelmezo.ktvdarenlib.model.family.FamilyStatistics;
import com.pelmezo.ktvdarenlib.response.FamilyListResponse;
import com.pelmezo.ktvdarenlib.util.AbstractCallback;
import com.pelmezo.ktvdarenlib.util.JsonMapper;

class FamilyMembersCallback extends AbstractCallback {

    final FamilyActivityGroup owner;
    /**
     * Starts at -1, so a response with no stored parse result counts as empty and dismisses with
     * 2.
     */
    private int totalCount = -1;
    private ArrayList<FamilyStatistics> items;

    FamilyMembersCallback(FamilyActivityGroup group) {
        super();
        this.owner = group;
    }

    @Override
    public void onResponse(byte[] response, Object... args) {
        if (totalCount > 0 && null != items && items.size() > 0) {
            if (null != owner.progressDialog) {
                owner.progressDialog.dismiss(-1);
            }
        } else {
            if (null != owner.progressDialog) {
                owner.progressDialog.dismiss(2);
            }
        }
    }

    @Override
    public void onParse(byte[] response, Object... args) {
        JsonMapper<FamilyListResponse> mapper;
        FamilyListResponse familyinfo;
        mapper = new JsonMapper<FamilyListResponse>();
        familyinfo = new FamilyListResponse();
        mapper.parse(familyinfo, new String(response));
        items = familyinfo.getFamilies();
        totalCount = familyinfo.getTotal();
    }

    @Override
    public void onTimeout(Object... args) {
        if (null != owner.progressDialog) {
            owner.progressDialog.dismiss(3);
        }
    }

}
