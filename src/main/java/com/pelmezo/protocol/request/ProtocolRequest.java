/*
 * Base class for a socket request to the STB. A subclass supplies the request text, a fixed item
 * size and an item parser, and this class reads the reply. The reply is a 4-byte count, which
 * readHeader stores in count, followed by count items of getItemSize() bytes each, which readItems
 * reads. readHeader must run before readItems, because getItemCount returns that stored count
 * unless a subclass overrides it. SocketClient reads the host, port and timeouts when it opens the
 * connection.
 */
package com.pelmezo.protocol.request;

import com.pelmezo.util.ByteUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * protocol request for STB.<br />
 * 只提供最基本的request逻辑，由子类做具体的请求实现。
 *
 */
public abstract class ProtocolRequest<T> {

    private String host;
    private int port;

    private int count;
    private List<T> items;

    private int readTimeout = 10000;
    private int connectTimeout = 10000;

    private int retryCount = 3;

    /**
     * 解析返回消息的头部数据。
     *
     * @param in input stream from the STB response
     * @return {@code true} if there is no error occur when reading, {@code false} otherwise.
     */
    public boolean readHeader(InputStream in) {
        if (in == null) return false;

        DataInputStream is = new DataInputStream(in);
        byte header[] = new byte[4];
        boolean result = false;
        try {
            // readFully blocks until all 4 bytes arrive or throws at early end of stream; on
            // failure count keeps its previous value.
            is.readFully(header);
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
            return result;
        }

        count = ByteUtils.bytesToInt(header);

        return result;
    }

    public boolean readItems(InputStream in) {
        boolean result = true;

        int itemCount = getItemCount();
        // A negative count from the header fails at once.
        if (in == null || itemCount < 0) {
            result = false;
            return result;
        }

        List<T> itemList = new ArrayList<T>();
        // A zero count succeeds without replacing items or calling onItemsReceived, so getItems
        // keeps its earlier value, which is null on a fresh request.
        if (itemCount == 0) {
            //do not update items
            return result;
        }

        DataInputStream is = new DataInputStream(in);
        int itemSize = getItemSize();
        result = true;
        // Reads exactly count times the item size in bytes; for example, a count of 3 with 36-byte
        // items reads 108 bytes.
        for (int i = 0; i < itemCount; i++) {
            byte[] itemData = new byte[itemSize];
            try {
                is.readFully(itemData);
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
                break;
            }

            T item = parseItem(itemData);
            itemList.add(item);
        }

        // On a partial read, neither items nor the callback is touched, so any earlier list stays.
        if (result) {
            items = itemList;
            onItemsReceived(itemList);
        }

        return result;
    }

    public void drainStream(InputStream in) {
        if (in != null) {
            try {
                // Reads one byte at a time until end of stream; any IOException simply ends the
                // drain.
                while (in.read() != -1) {
                    //do nothing
                }
            }catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    protected int getItemCount() {
        return count;
    }

    protected abstract int getItemSize();

    protected abstract T parseItem(byte[] t);

    protected abstract void onItemsReceived(List<T> items);

    public abstract String buildRequest();

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int timeoutMillis) {
        readTimeout = timeoutMillis;
    }

    public int getCount() {
        return count;
    }

    public List<T> getItems() {
        return items;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getPort() {
        return this.port;
    }
}
