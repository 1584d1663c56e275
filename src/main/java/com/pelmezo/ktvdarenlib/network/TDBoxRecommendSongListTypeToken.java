/*
 * Captures the full generic type REntity<List<TDBoxRecommendSongEntity>> for fastjson, so JSON
 * deserializes past erasure.
 */
package com.pelmezo.ktvdarenlib.network;

import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.model.TDBoxRecommendSongEntity;

import java.util.List;

final class TDBoxRecommendSongListTypeToken
  extends com.alibaba.fastjson.TypeReference<REntity<List<TDBoxRecommendSongEntity>>>
{
}
