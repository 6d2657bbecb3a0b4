/*
 * Pairs a record ID with the full PhotoModel in Works. When fastjson decodes Works, its imgList
 * entries become PhotoModel.ImgModel objects.
 */
package com.torvitro.weiyingxiang.model;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class MyLikeWorksModel implements Serializable {

    /**
     * 我的 喜欢的照片
     */

    private static final long serialVersionUID = 1L;
    /**
     * 收藏表ID
     */
    public String ID;

    /**
     * 照片具体信息类
     */
    public PhotoModel Works;

    @JSONCreator
    public MyLikeWorksModel(
            @JSONField(name = "ID") String ID,
            @JSONField(name = "Works") PhotoModel Works
    ) {
        this.ID = ID;
        this.Works = Works;

    }

}
