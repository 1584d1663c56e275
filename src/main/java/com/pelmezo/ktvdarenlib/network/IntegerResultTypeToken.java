/*
 * Fastjson type token capturing REntity<Integer> for typed deserialization.
 */
package com.pelmezo.ktvdarenlib.network;

import com.pelmezo.ktvdarenlib.model.REntity;

final class IntegerResultTypeToken
  extends com.alibaba.fastjson.TypeReference<REntity<Integer>>
{
}
