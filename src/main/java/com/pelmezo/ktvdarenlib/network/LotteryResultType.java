/*
 * Fastjson type token for REntity<LotteryResultEntity>, decoding drawLottery replies.
 */
package com.pelmezo.ktvdarenlib.network;

import com.pelmezo.ktvdarenlib.model.LotteryResultEntity;
import com.pelmezo.ktvdarenlib.model.REntity;

final class LotteryResultType extends com.alibaba.fastjson.TypeReference<REntity<LotteryResultEntity>> {
}
