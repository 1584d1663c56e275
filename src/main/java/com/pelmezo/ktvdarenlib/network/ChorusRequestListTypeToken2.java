/*
 * Fastjson type token for REntity<List<ChorusRequestEntity>>, the same type as
 * ChorusRequestListTypeToken.
 */
package com.pelmezo.ktvdarenlib.network;

import com.pelmezo.ktvdarenlib.model.ChorusRequestEntity;
import com.pelmezo.ktvdarenlib.model.REntity;

import java.util.List;

final class ChorusRequestListTypeToken2
  extends com.alibaba.fastjson.TypeReference<REntity<List<ChorusRequestEntity>>>
{
}
