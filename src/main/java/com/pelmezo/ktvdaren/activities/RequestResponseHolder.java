/*
 * fastjson TypeReference subclass that captures REntity<List<ChorusRequestEntity>>, so the request
 * list parses into typed entities; it also stores the adapter.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.model.ChorusRequestEntity;
import com.pelmezo.ktvdarenlib.model.REntity;

import java.util.List;

class RequestResponseHolder extends com.alibaba.fastjson.TypeReference<REntity<List<ChorusRequestEntity>>> {
	final ChorusRequestActivity.ChorusRequestAdapter loader;
	
	RequestResponseHolder(ChorusRequestActivity.ChorusRequestAdapter loader){
		this.loader = loader;
	}
}
