/*
 * Groups two lists of ArticleModel, top and list, decoded by fastjson through the annotated
 * constructor; either list is null when its key is missing.
 */
package com.torvitro.weiyingxiang.model;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class SchoolModel implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * 小学堂头部的
     */
    public List<ArticleModel> top;

    /**
     * 小学堂集合
     */
    public List<ArticleModel> list;

    @JSONCreator
    public SchoolModel(
            @JSONField(name = "top") List<ArticleModel> top,
            @JSONField(name = "list") List<ArticleModel> list
    ) {
        this.top = top;
        this.list = list;
    }

}
