/*
 * Holds check-in stats: a day count, a coin count and a checked-in flag, as fastjson-mapped
 * fields.
 */
package com.pelmezo.ktvdarenlib.model;

import com.alibaba.fastjson.annotation.JSONField;

public class CheckInStatsEntity implements IUnconfusable
{
    private int days;

    private int coins;

    /**
     * fastjson maps the JSON key checked_in onto this camelCase field in both directions.
     */
    @JSONField(name = "checked_in")
    private boolean checkedIn;

    public int getDays()
    {
        return days;
    }

    public void setDays(int days)
    {
        this.days = days;
    }

    public int getCoins()
    {
        return coins;
    }

    public void setCoins(int coins)
    {
        this.coins = coins;
    }

    public boolean isCheckedIn()
    {
        return checkedIn;
    }

    public void setCheckedIn(boolean checkedIn)
    {
        this.checkedIn = checkedIn;
    }
}
