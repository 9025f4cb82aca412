// Stand-in for Huawei Mobile Services (HMS), not on this machine: names of the sign-in API and scope.
package com.huawei.hms.support.api.hwid;

public class HuaweiId {

    public static final String SIGN_IN_API = "HuaweiID.API";

    public static final String HUAEWEIID_BASE_SCOPE = "base_profile";
}
