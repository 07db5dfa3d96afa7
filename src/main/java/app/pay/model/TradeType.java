/*
 * Payment trade kinds, each carrying a request path string.
 */
package app.pay.model;

public enum TradeType {
    WX_TRADE_DATA("/c_wx_pay/do_app_wx_pay"),
    ALI_TRADE_DATA("/c_ali_pay/android_do_ali_pay");

    public String path;

    TradeType(String path) {
        this.path = path;
    }
}
