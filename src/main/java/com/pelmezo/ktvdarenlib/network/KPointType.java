/*
 * Fastjson type token for REntity<KPointEntity>, decoding getUserPoint replies.
 */
package com.pelmezo.ktvdarenlib.network;

import com.pelmezo.ktvdarenlib.model.KPointEntity;
import com.pelmezo.ktvdarenlib.model.REntity;

final class KPointType extends com.alibaba.fastjson.TypeReference<REntity<KPointEntity>> {
}
