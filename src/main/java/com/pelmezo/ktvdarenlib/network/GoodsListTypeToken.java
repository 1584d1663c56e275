/*
 * Fastjson type token capturing REntity<List<GoodsEntityV1>> for typed deserialization.
 */
package com.pelmezo.ktvdarenlib.network;

import com.pelmezo.ktvdarenlib.model.GoodsEntityV1;
import com.pelmezo.ktvdarenlib.model.REntity;

import java.util.List;

final class GoodsListTypeToken
  extends com.alibaba.fastjson.TypeReference<REntity<List<GoodsEntityV1>>>
{
}
