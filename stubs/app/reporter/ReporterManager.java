/* Stand-in for the outside analytics reporter (app.reporter): only the members this project calls. It keeps recorded payments in memory; nothing is sent. */
package app.reporter;

import java.util.ArrayList;
import java.util.List;

public final class ReporterManager {
    private static final Reporter REPORTER = new Reporter();

    private ReporterManager() {
    }

    public static Reporter getReporter() {
        return REPORTER;
    }

    public static final class Reporter {
        /** Payments as {productType, productName, orderSerial, productNum, payChannel, currency, amountCent, success}. */
        public final List<Object[]> payments = new ArrayList<>();

        public synchronized void recordPayment(String productType, String productName, String orderSerial, int productNum,
                                               String payChannel, String currency, int amountCent, boolean success) {
            payments.add(new Object[]{productType, productName, orderSerial, productNum, payChannel, currency, amountCent, success});
        }
    }
}
