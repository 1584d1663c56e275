/*
 * Contract a scrollable view implements so pull handling can ask about its scroll limits, whether
 * a point accepts operation, and its full height.
 */
package com.pelmezo.ktvdaren.model;

public interface Pullable {

    /**
     * 是否滑到顶部
     */
    boolean isAtTop();

    /**
     * 是否滑到底部
     */

    boolean isAtBottom();
    
    /**
     * 是否能操作
     */
    boolean canScrollAt(int x, int y);
    
    /**
     * 获得控件的真实高度
     */
    int getRealHeight();
}
