/*
 * Fastjson type token that keeps REntity<List<OAuthInfoEntity>> intact for deserialization.
 */
package com.pelmezo.ktvdarenlib.network;

import com.pelmezo.ktvdarenlib.model.OAuthInfoEntity;
import com.pelmezo.ktvdarenlib.model.REntity;

import java.util.List;

final class OAuthInfoListTypeToken
  extends com.alibaba.fastjson.TypeReference<REntity<List<OAuthInfoEntity>>>
{
}
