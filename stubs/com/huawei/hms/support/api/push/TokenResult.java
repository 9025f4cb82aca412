// Stand-in for Huawei Mobile Services (HMS), not on this machine: a push token answer.
package com.huawei.hms.support.api.push;

public class TokenResult {

    private final TokenRes tokenRes;

    public TokenResult(String token) {
        tokenRes = new TokenRes(token);
    }

    public TokenRes getTokenRes() {
        return tokenRes;
    }

    public static class TokenRes {

        private final String token;

        TokenRes(String token) {
            this.token = token;
        }

        public String getToken() {
            return token;
        }
    }
}
