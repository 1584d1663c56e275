/*
 * A fastjson TypeReference that captures the hot list's generic response type, REntity of a List
 * of ChorusRequestEntity, for parsing.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.model.ChorusRequestEntity;
import com.pelmezo.ktvdarenlib.model.REntity;

import java.util.List;

class ChorusRequestHotRequest extends com.alibaba.fastjson.TypeReference<REntity<List<ChorusRequestEntity>>> {

  final ChorusRequestHotActivity.ChorusRequestAdapter owner;

  ChorusRequestHotRequest(ChorusRequestHotActivity.ChorusRequestAdapter owner) {
    this.owner = owner;
  }

}
