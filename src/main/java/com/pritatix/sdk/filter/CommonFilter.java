package com.pritatix.sdk.filter;

import com.google.gson.JsonSyntaxException;
import com.pritatix.sdk.bean.LoginBackBean;
import com.pritatix.sdk.util.JsonUtil;

import java.util.Map;

public class CommonFilter
{

    private CommonFilter() {
    }

    private static class CommonFilterHodel {
        private static final CommonFilter INSTANCE = new CommonFilter();
    }

    public static CommonFilter getInstanse() {
        return CommonFilterHodel.INSTANCE;
    }

    /**
     * 过滤登录回调参数
     */
    public String loginCallBackFilter(String loginCallBack) {

        try {
            LoginBackBean loginBean = JsonUtil.getInstance().fromJson(loginCallBack, LoginBackBean.class);
            if (loginBean != null) {
                loginBean.setUserName("");
                String callBack = JsonUtil.getInstance().toJson(loginBean);
                return callBack;
            }
            Map map = JsonUtil.getInstance().fromJson(loginCallBack, Map.class);
            if (map != null && map.containsKey("userName")) {
                map.put("userName", "");
                String callBack = JsonUtil.getInstance().toJson(map);
                return callBack;
            }
        }
        catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return "";
    }

}
