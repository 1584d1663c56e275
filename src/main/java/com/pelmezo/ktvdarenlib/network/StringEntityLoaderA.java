/*
 * fastjson TypeReference subclass that carries REntity<String> as the generic type at runtime.
 */
package com.pelmezo.ktvdarenlib.network;

import com.pelmezo.ktvdarenlib.model.REntity;

final class StringEntityLoaderA extends com.alibaba.fastjson.TypeReference<REntity<String>> {
}
