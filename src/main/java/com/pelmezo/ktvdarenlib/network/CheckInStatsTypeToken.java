/*
 * Fastjson type token capturing REntity<CheckInStatsEntity> for generic-aware deserialization.
 */
package com.pelmezo.ktvdarenlib.network;

import com.pelmezo.ktvdarenlib.model.CheckInStatsEntity;
import com.pelmezo.ktvdarenlib.model.REntity;

final class CheckInStatsTypeToken
  extends com.alibaba.fastjson.TypeReference<REntity<CheckInStatsEntity>>
{
}
