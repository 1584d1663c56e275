/*
 * Adds nothing to NewKongJianTabAty; IMNotificationActivity starts it under this name.
 */
package com.pelmezo.ktvdaren.activities;

public class KongjianActivity extends NewKongJianTabAty {

}
