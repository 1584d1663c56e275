/*
 * Fastjson type token for REntity<String>, the same type as StringResultTypeToken.
 */
package com.pelmezo.ktvdarenlib.network;

import com.pelmezo.ktvdarenlib.model.REntity;

final class StringResultTypeToken2
  extends com.alibaba.fastjson.TypeReference<REntity<String>>
{
}
