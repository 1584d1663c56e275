package com.pelmezo.ktvdarenlib.model;

/**
 * 无须混淆的对象实现这个接口
 * 
 * 
 */
public interface IUnconfusable {
}
