package com.pelmezo.ktvdarenlib.chat;

import com.pelmezo.ktvdarenlib.model.message.SocialMessage;

/**
 * 消息回调接口。{@link ChatUpdater#updateChat} 对未能刷新的消息调用
 * {@link #accept(com.pelmezo.ktvdarenlib.model.message.SocialMessage)}。
 */
public interface MessageFilter {

    /**
     * 处理一条消息
     *
     * @param message 待处理的消息
     * @return 由实现决定的结果
     */
    boolean accept(SocialMessage message);
}
