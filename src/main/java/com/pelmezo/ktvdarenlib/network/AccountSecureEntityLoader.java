/*
 * Empty fastjson TypeReference subclass that keeps REntity<AccountSecureEntity> as the runtime
 * generic type for parsing.
 */
package com.pelmezo.ktvdarenlib.network;

import com.pelmezo.ktvdarenlib.model.AccountSecureEntity;
import com.pelmezo.ktvdarenlib.model.REntity;

final class AccountSecureEntityLoader extends com.alibaba.fastjson.TypeReference<REntity<AccountSecureEntity>> {
}
