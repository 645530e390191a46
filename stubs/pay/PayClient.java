// Stand-in for the payment SDKs (WeChat Pay, Alipay, UnionPay): no payment can be made here, so every
// request answers unpaid. Only a test may set another answer.
package pay;

public final class PayClient {

    public static final String WECHAT = "wechat";
    public static final String ALIPAY = "alipay";
    public static final String UNIONPAY = "unionpay";

    private static boolean paid;

    private PayClient() {
    }

    /** Tests only: the answer every later payment gets. */
    public static void setAnswer(boolean paidAnswer) {
        paid = paidAnswer;
    }

    /** Pays orderNo through channel; true only when the payment was made. */
    public static boolean pay(String channel, String orderNo) {
        return paid;
    }
}
