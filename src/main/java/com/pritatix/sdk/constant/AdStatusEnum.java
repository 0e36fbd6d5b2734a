/*
 * Maps ad lifecycle states to integer status codes, and getByStatus turns a code back into its
 * constant.
 */
package com.pritatix.sdk.constant;

import com.pritatix.sdk.constant.base.BaseEnum;

public enum AdStatusEnum implements BaseEnum{

    START(9),
    LOAD(8),
    LOADSUCCESS(1),
    SHOW(3),
    COMPLETE(2),
    CLICK(4),
    CLOSE(5),
    ERROR(6),
    PLAY_THIRD(7),
    GAMEREWARD(10),
    SDKREWARD(11);

    int status;

    AdStatusEnum(int status){
        this.status = status;
    }

    @Override
    public Integer getValue() {
        return status;
    }

    /**
     * Scans every constant for a matching value; an unknown code such as 12 yields ERROR rather
     * than null.
     */
    public static AdStatusEnum getByStatus(Integer status){
        for (AdStatusEnum temp:values()) {
            if (temp.getValue() == status){
                return temp;
            }
        }
        return ERROR;
    }

}
