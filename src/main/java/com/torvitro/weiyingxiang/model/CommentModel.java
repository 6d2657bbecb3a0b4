/*
 * Holds one comment decoded by fastjson through the annotated constructor, which copies the five
 * named keys into the matching public fields.
 */
package com.torvitro.weiyingxiang.model;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class CommentModel implements Serializable {

    /**
     * Fixed at 1L so Java serialization still accepts stored instances after compatible edits;
     * changing it makes earlier serialized instances fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 主键
     */
    public String ID;
    /**
     * 评论内容
     */
    public String Content;
    /***
     * 时间
     */
    public String Time;
    /**
     * 作者
     */
    public String Author;
    /**
     * 用户头像地址
     */
    public String HeadUrl;

    @JSONCreator
    public CommentModel(
            @JSONField(name = "ID") String ID,
            @JSONField(name = "Content") String Content,
            @JSONField(name = "Time") String Time,
            @JSONField(name = "Author") String Author,
            @JSONField(name = "HeadUrl") String HeadUrl
    ) {
        this.ID = ID;
        this.Content = Content;
        this.Time = Time;
        this.Author = Author;
        this.HeadUrl = HeadUrl;

    }

}
