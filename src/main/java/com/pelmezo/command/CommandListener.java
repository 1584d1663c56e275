package com.pelmezo.command;

import com.pelmezo.protocol.message.MessageData;

/**
 * 命令监听器, 处理收到的 {@link com.pelmezo.protocol.message.MessageData} 类型的消息
 */
public interface CommandListener {

    /**
     * @param commandId 命令型别
     * @param data      消息本体
     */
    public boolean handle(int commandId, MessageData data);
}
