/*
 * A system message plus oid, the order it refers to.
 */
package com.rentetor.cocah.model.dto;

/**
 * 学员消息：系统消息的字段，外加对应的订单
 */
public class StuInforDto extends SysInforDto {
    private String oid;

    public String getOid() {
        return oid;
    }
}
