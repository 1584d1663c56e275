/*
 * Fastjson type token for REntity<Resolution>, decoding getUserKdotRecord replies.
 */
package com.pelmezo.ktvdarenlib.network;

import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.model.Resolution;

final class KdotRecordType extends com.alibaba.fastjson.TypeReference<REntity<Resolution>> {
}
