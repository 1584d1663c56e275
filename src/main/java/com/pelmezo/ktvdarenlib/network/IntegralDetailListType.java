/*
 * Fastjson type token, keeping its generic argument via subclassing, for an REntity list of
 * IntegralReciveDetailInfoEntity; used by getGiftCount.
 */
package com.pelmezo.ktvdarenlib.network;

import com.pelmezo.ktvdarenlib.model.IntegralReciveDetailInfoEntity;
import com.pelmezo.ktvdarenlib.model.REntity;

import java.util.List;

final class IntegralDetailListType extends com.alibaba.fastjson.TypeReference<REntity<List<IntegralReciveDetailInfoEntity>>> {
}
