/*
 * Fastjson type token that keeps REntity<List<PresentEntity>> intact for deserialization.
 */
package com.pelmezo.ktvdarenlib.network;

import com.pelmezo.ktvdarenlib.model.PresentEntity;
import com.pelmezo.ktvdarenlib.model.REntity;

import java.util.List;

final class PresentListTypeToken
  extends com.alibaba.fastjson.TypeReference<REntity<List<PresentEntity>>>
{
}
