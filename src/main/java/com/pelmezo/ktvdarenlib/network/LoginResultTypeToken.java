/*
 * Fastjson type token capturing REntity<LoginResultEntity> for typed deserialization.
 */
package com.pelmezo.ktvdarenlib.network;

import com.pelmezo.ktvdarenlib.model.LoginResultEntity;
import com.pelmezo.ktvdarenlib.model.REntity;

final class LoginResultTypeToken
  extends com.alibaba.fastjson.TypeReference<REntity<LoginResultEntity>>
{
}
