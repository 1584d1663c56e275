/*
 * Fastjson type token for REntity<String>, used to decode hasDrawn replies.
 */
package com.pelmezo.ktvdarenlib.network;

import com.pelmezo.ktvdarenlib.model.REntity;

final class TaskDrawStatusType extends com.alibaba.fastjson.TypeReference<REntity<String>> {
}
