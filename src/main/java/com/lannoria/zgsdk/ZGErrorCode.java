/*
 * Result codes with fixed numbers: 0 is success, the negatives are failures and 10 to 12 are the
 * PAY_ entries; getCode gives the number sent to the server.
 */
package com.lannoria.zgsdk;

public enum ZGErrorCode {
    SUCCEED(0),
    ERROR(-1),
    NETWORK_ERROR(-2),
    LOGIN_FAILURE(-3),
    BIND_ERROR(-4),
    LINK_GOOGLE_PLAY_ERROR(-5),
    GOOGLE_PLAY_DIALOG_PAY_ERROR(-6),
    GOOGLE_GM_CONFIG_ERROR(-7),
    VERIFY_PAY_RESULT_ERROR(-8),
    PAY_VERIFY_SUCCESS(10),
    PAY_VERIFY_FAILURE(11),
    PAY_GOOGLE_PAYMENT_SUCCESS(12);

    private final int mCode;

    ZGErrorCode(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
