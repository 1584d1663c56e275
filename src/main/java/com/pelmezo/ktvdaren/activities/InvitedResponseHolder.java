/*
 * fastjson TypeReference subclass that captures REntity<List<ChorusRequestEntity>>, so the invited
 * list parses into typed entities; it also stores the adapter.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.model.ChorusRequestEntity;
import com.pelmezo.ktvdarenlib.model.REntity;

import java.util.List;

class InvitedResponseHolder extends com.alibaba.fastjson.TypeReference<REntity<List<ChorusRequestEntity>>> {
	final ChorusInvitedActivity.ChorusAdapter adapter;

	InvitedResponseHolder(ChorusInvitedActivity.ChorusAdapter adapter) {
		this.adapter = adapter;
	}
}
