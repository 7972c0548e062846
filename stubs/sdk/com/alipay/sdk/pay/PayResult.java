// Stand-in for the Alipay demo's PayResult (outside code): splits "resultStatus={..};memo={..};result={..}".
package com.alipay.sdk.pay;

public class PayResult {
    private String resultStatus = "";
    private String result = "";

    /**
     * Only resultStatus and result are kept; unlike the Alipay demo's PayResult, the memo part is
     * dropped and there is no getMemo.
     */
    public PayResult(String rawResult) {
        for (String part : rawResult.split(";")) {
            int eq = part.indexOf("={");
            if (eq > 0 && part.endsWith("}")) {
                String value = part.substring(eq + 2, part.length() - 1);
                if (part.startsWith("resultStatus")) {
                    resultStatus = value;
                } else if (part.startsWith("result")) {
                    result = value;
                }
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
