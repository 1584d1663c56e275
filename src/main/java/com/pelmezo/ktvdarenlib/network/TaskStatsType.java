/*
 * Fastjson type token for REntity<TaskStatsEntity>, decoding getTaskStats replies.
 */
package com.pelmezo.ktvdarenlib.network;

import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.model.TaskStatsEntity;

final class TaskStatsType extends com.alibaba.fastjson.TypeReference<REntity<TaskStatsEntity>> {
}
