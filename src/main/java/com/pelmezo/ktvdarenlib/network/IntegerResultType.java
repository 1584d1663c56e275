/*
 * Fastjson type token keeping REntity<Integer> at runtime through subclassing; getKdot decodes
 * replies with it.
 */
package com.pelmezo.ktvdarenlib.network;

import com.pelmezo.ktvdarenlib.model.REntity;

final class IntegerResultType extends com.alibaba.fastjson.TypeReference<REntity<Integer>> {
}
