/*
 * Bundles the lists for a combined page, decoded by fastjson through the annotated constructor
 * into newsList, typeList, eventsInfoList and tkimg.
 */
package com.torvitro.weiyingxiang.model;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class PiazzaModel implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * 新闻资讯集合
     */
    public List<NewsModel> newsList;

    /**
     * 类别集合
     */
    public List<TypeModel> typeList;

    /**
     * 活动集合
     */
    public List<NewsModel> eventsInfoList;

    public String tkimg;

    @JSONCreator
    public PiazzaModel(
            @JSONField(name = "newsList") List<NewsModel> newsList,
            @JSONField(name = "typeList") List<TypeModel> typeList,
            @JSONField(name = "eventsInfoList") List<NewsModel> eventsInfoList,
            @JSONField(name = "tkimg") String tkimg
    ) {
        this.newsList = newsList;
        this.typeList = typeList;
        // eventsInfoList is typed as NewsModel, not ActionModel, so its entries decode with the
        // news fields only, and activity keys such as BeginTime are dropped.
        this.eventsInfoList = eventsInfoList;
        this.tkimg = tkimg;
    }

}
