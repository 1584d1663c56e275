/*
 * Captures the full generic type REntity<List<AccompanyVersionEntity>> for fastjson, so JSON
 * deserializes past erasure.
 */
package com.pelmezo.ktvdarenlib.network;

import com.pelmezo.ktvdarenlib.model.AccompanyVersionEntity;
import com.pelmezo.ktvdarenlib.model.REntity;

import java.util.List;

final class AccompanyVersionListTypeToken
  extends com.alibaba.fastjson.TypeReference<REntity<List<AccompanyVersionEntity>>>
{
}
