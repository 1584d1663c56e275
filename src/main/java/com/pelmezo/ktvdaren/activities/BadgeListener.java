/*
 * Fastjson type token that lets the badge record reply parse as an REntity wrapping a Resolution.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.model.Resolution;

class BadgeListener extends com.alibaba.fastjson.TypeReference<REntity<Resolution>>
{
  final BadgeUpgradeTask owner;
  
  BadgeListener(BadgeUpgradeTask task)
  {
    owner = task;
  }
}
