/*
 * Fastjson type token for REntity<PushSettingEntity>, decoding getUserConfig replies.
 */
package com.pelmezo.ktvdarenlib.network;

import com.pelmezo.ktvdarenlib.model.PushSettingEntity;
import com.pelmezo.ktvdarenlib.model.REntity;

final class PushSettingType extends com.alibaba.fastjson.TypeReference<REntity<PushSettingEntity>> {
}
