/*
 * Fastjson type token that keeps REntity<List<PayProductEntity>> intact for deserialization.
 */
package com.pelmezo.ktvdarenlib.network;

import com.pelmezo.ktvdarenlib.model.PayProductEntity;
import com.pelmezo.ktvdarenlib.model.REntity;

import java.util.List;

final class PayProductListTypeToken
  extends com.alibaba.fastjson.TypeReference<REntity<List<PayProductEntity>>>
{
}
