/*
 * Fastjson type token for an REntity list of TaskInfoEntity, decoding getTaskList replies.
 */
package com.pelmezo.ktvdarenlib.network;

import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.model.TaskInfoEntity;

import java.util.List;

final class TaskListType extends com.alibaba.fastjson.TypeReference<REntity<List<TaskInfoEntity>>> {
}
