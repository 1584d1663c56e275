/*
 * Fastjson type token capturing REntity<GoodsEntityV1> for typed deserialization.
 */
package com.pelmezo.ktvdarenlib.network;

import com.pelmezo.ktvdarenlib.model.GoodsEntityV1;
import com.pelmezo.ktvdarenlib.model.REntity;

final class GoodsTypeToken
  extends com.alibaba.fastjson.TypeReference<REntity<GoodsEntityV1>>
{
}
