/*
 * Turns the raw map from an Alipay auth call into three strings. resultStatus comes straight from
 * the map; resultCode and authCode are parsed out of the "&"-joined result string. All parsing
 * happens in the constructor, and the getters return what it found, or null when a value is
 * missing.
 */
package com.bp.sdkplatform.payplatform;

import java.util.Map;

/**
 * 支付宝授权结果：resultStatus 为 "9000" 且 result_code 为 "200" 表示授权成功。
 * result 是 "键=值&键=值" 形式，removeBrackets 为 true 时去掉值两端的大括号。
 */
public class AuthResult {
    private String resultStatus;
    private String result;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        // A null map leaves every field null.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        // Without a result string only resultStatus is set, and both parsed codes stay null.
        if (result == null) {
            return;
        }
        // Example: "result_code=200&auth_code={x=1}" with removeBrackets gives resultCode "200"
        // and authCode "x=1". indexOf finds the first "=", so a value may itself contain "=".
        for (String pair : result.split("&")) {
            int eq = pair.indexOf('=');
            // Pieces with no "=", such as the empty piece between "&&", are skipped.
            if (eq < 0) {
                continue;
            }
            String value = pair.substring(eq + 1);
            // The length check keeps a lone "{" from counting as both ends; "{}" becomes "".
            if (removeBrackets && value.startsWith("{") && value.endsWith("}") && value.length() > 1) {
                value = value.substring(1, value.length() - 1);
            }
            String key = pair.substring(0, eq);
            // Keys are matched exactly and case-sensitively, and any other key is ignored. If a
            // key repeats, the last value wins.
            if ("result_code".equals(key)) {
                resultCode = value;
            } else if ("auth_code".equals(key)) {
                authCode = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
