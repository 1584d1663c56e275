package com.pelmezo.ktvdarenlib.network;

import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.model.TaskStatsEntity;

/**
 * Parser type for an REntity wrapping one TaskStatsEntity.
 */
final class TaskStatsType extends com.a.a.g<REntity<TaskStatsEntity>> {
}
