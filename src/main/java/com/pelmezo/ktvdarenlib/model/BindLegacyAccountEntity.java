/*
 * Holds a legacy account's id, nick, head, state and name; its setters trim text, but the public
 * fields can be assigned directly, bypassing that trimming.
 */
package com.pelmezo.ktvdarenlib.model;

public class BindLegacyAccountEntity implements IUnconfusable
{
    public int userid;
    public String usernick;
    public String userhead;
    public String u_state;
    public String username;

    public void setUserhead(String userhead) {
        this.userhead = null != userhead ? userhead.trim() : userhead;
    }

    public void setUsernick(String usernick) {
        this.usernick = null != usernick ? usernick.trim() : usernick;
    }

    public void setUsername(String username) {
        this.username = null != username ? username.trim() : username;
    }
}
