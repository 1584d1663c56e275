/*
 * Fastjson type token that keeps REntity<List<SongNewTopInfoEntity>> intact for deserialization.
 */
package com.pelmezo.ktvdarenlib.network;

import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.model.SongNewTopInfoEntity;

import java.util.List;

final class SongNewTopInfoListTypeToken
  extends com.alibaba.fastjson.TypeReference<REntity<List<SongNewTopInfoEntity>>>
{
}
