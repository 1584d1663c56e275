/*
 * Captures the full generic type REntity<List<ReceivedPresentRecordEntity>> for fastjson, so JSON
 * deserializes past erasure.
 */
package com.pelmezo.ktvdarenlib.network;

import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.model.ReceivedPresentRecordEntity;

import java.util.List;

final class ReceivedPresentRecordListTypeToken
  extends com.alibaba.fastjson.TypeReference<REntity<List<ReceivedPresentRecordEntity>>>
{
}
