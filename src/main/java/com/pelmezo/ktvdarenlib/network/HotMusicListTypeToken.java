/*
 * Fastjson type token that keeps REntity<List<HotMusicNewEntity>> intact for deserialization.
 */
package com.pelmezo.ktvdarenlib.network;

import com.pelmezo.ktvdarenlib.model.HotMusicNewEntity;
import com.pelmezo.ktvdarenlib.model.REntity;

import java.util.List;

final class HotMusicListTypeToken
  extends com.alibaba.fastjson.TypeReference<REntity<List<HotMusicNewEntity>>>
{
}
