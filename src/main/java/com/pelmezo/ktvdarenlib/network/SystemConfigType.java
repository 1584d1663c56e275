/*
 * Fastjson type token decoding getSystemConfig replies directly into SystemConfigEntityV2, without
 * REntity.
 */
package com.pelmezo.ktvdarenlib.network;

import com.pelmezo.ktvdarenlib.model.SystemConfigEntityV2;

final class SystemConfigType extends com.alibaba.fastjson.TypeReference<SystemConfigEntityV2> {
}
