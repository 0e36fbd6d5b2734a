/*
 * Strips the user name from a login callback JSON string by parsing it, setting userName to an
 * empty string and serializing it again. One shared instance is returned by getInstanse.
 */
package com.pritatix.sdk.filter;

import com.google.gson.JsonSyntaxException;
import com.pritatix.sdk.bean.LoginBackBean;
import com.pritatix.sdk.util.JsonUtil;

import java.util.Map;

public class CommonFilter
{

    private CommonFilter() {
    }

    /**
     * INSTANCE is created the first time the holder class is touched, which is the first
     * getInstanse call, and class loading makes that happen only once.
     */
    private static class CommonFilterHolder {
        private static final CommonFilter INSTANCE = new CommonFilter();
    }

    public static CommonFilter getInstanse() {
        return CommonFilterHolder.INSTANCE;
    }

    /**
     * 过滤登录回调参数
     */
    public String loginCallBackFilter(String loginCallBack) {

        try {
            // The bean form is tried first, and any non-null bean is returned with an empty user
            // name. The Map fallback runs only when this parse gives null.
            LoginBackBean loginBean = JsonUtil.getInstance().fromJson(loginCallBack, LoginBackBean.class);
            if (loginBean != null) {
                loginBean.setUserName("");
                return JsonUtil.getInstance().toJson(loginBean);
            }
            Map map = JsonUtil.getInstance().fromJson(loginCallBack, Map.class);
            if (map != null && map.containsKey("userName")) {
                map.put("userName", "");
                return JsonUtil.getInstance().toJson(map);
            }
        }
        catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        // This line is reached on malformed JSON, on a null map or on a map without a userName
        // key. In those cases callers get an empty string, not the input.
        return "";
    }

}
