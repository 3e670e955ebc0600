/*
 * Integer ids for Alipay request kinds: base, pay and install check.
 */
package com.valvozo.android.alipay;

public final class AlixId {

    public final static int BASE_ID = 0;
    public final static int RQF_PAY = 1;
    public final static int RQF_INSTALL_CHECK = 2;
}
