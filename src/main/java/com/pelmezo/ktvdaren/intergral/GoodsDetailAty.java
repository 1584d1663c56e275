package com.pelmezo.ktvdaren.intergral;

import com.pelmezo.ktvdaren.activities.BaseAty;

/**
 * 商品详情页面
 */
public class GoodsDetailAty extends BaseAty {
}
