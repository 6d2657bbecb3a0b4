/*
 * Wraps a server reply, decoded by fastjson through the annotated constructor.
 */
package com.torvitro.weiyingxiang.model;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;

public class ResultModel {
    /**
     * 状态
     */
    public boolean State;

    /**
     * 信息的说明
     */
    public String Msg;

    /**
     * 数据信息
     */
    public String Data;

    /**
     * 条数
     */
    public Integer Total;

    /**
     * State is a primitive, so a missing key yields false. Data is a String, so any payload stays
     * text and must be decoded into a model separately.
     */
    @JSONCreator
    public ResultModel(
            @JSONField(name = "State") boolean State,
            @JSONField(name = "Msg") String Msg,
            @JSONField(name = "Data") String Data,
            @JSONField(name = "Total") Integer Total
    ) {
        this.State = State;
        this.Msg = Msg;
        this.Data = Data;
        this.Total = Total;
    }

}
