/*
 * Holds one sponsor's ID, name and web address, filled by fastjson through the annotated
 * constructor; unlike most models here, it does not implement Serializable.
 */
package com.torvitro.weiyingxiang.model;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * 赞助商类
 */
public class SponsorsModel {
    public String ID;//主键

    public String Name;//赞助商名字

    public String Url;//赞助商网址

    @JSONCreator
    public SponsorsModel(@JSONField(name = "ID") String ID,
                         @JSONField(name = "Name") String Name,
                         @JSONField(name = "Url") String Url) {
        this.ID = ID;
        this.Name = Name;
        this.Url = Url;
    }
}
