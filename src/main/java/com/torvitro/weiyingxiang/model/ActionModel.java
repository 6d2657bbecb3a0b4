/*
 * Holds one activity decoded from JSON. fastjson calls the annotated constructor, matching each
 * key to the parameter with the same @JSONField name, and the constructor copies every argument
 * into the public field of that name. Keys absent from the input reach the constructor as null, so
 * any field may be null after parsing.
 */
package com.torvitro.weiyingxiang.model;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class ActionModel implements Serializable {

    /**
     * 活动
     */

    private static final long serialVersionUID = 1L;
    /**
     * 活动主键
     */
    public String ID;

    /**
     * 活动类型编号
     */
    public String ActionTypeID;

    /**
     * 活动开始时间
     */
    public String BeginTime;

    /**
     * 活动结束时间
     */
    public String EndTime;

    /**
     * 活动正文
     */
    public String Content;

    /**
     * 活动标题
     */
    public String Title;

    /**
     * 纯文本的活动正文
     */
    public String NoHtmlContent;

    /**
     * 活动所属大类
     */
    public Integer Class;

    /**
     * 封面图片地址数组
     */
    public List<ImgModel> imgList;

    /**
     * 男生人数
     */
    public String Mcount;

    /**
     * 女生人数
     */
    public String Wcount;
    /**
     * 活动内容简介
     */
    public String Brief;
    /**
     * 活动的图片数量
     */
    public String imgCount;

    /**
     * Parameter order need not match the key order in the JSON, because matching is by name. The
     * counts Mcount, Wcount and imgCount arrive as strings and must be parsed before any
     * arithmetic. imgList holds the top-level ImgModel, not PhotoModel.ImgModel.
     */
    @JSONCreator
    public ActionModel(
            @JSONField(name = "ID") String ID,
            @JSONField(name = "ActionTypeID") String ActionTypeID,
            @JSONField(name = "BeginTime") String BeginTime,
            @JSONField(name = "EndTime") String EndTime,
            @JSONField(name = "Content") String Content,
            @JSONField(name = "Title") String Title,
            @JSONField(name = "NoHtmlContent") String NoHtmlContent,
            @JSONField(name = "Class") Integer Class,
            @JSONField(name = "imgList") List<ImgModel> imgList,
            @JSONField(name = "Mcount") String Mcount,
            @JSONField(name = "Wcount") String Wcount,
            @JSONField(name = "Brief") String Brief,
            @JSONField(name = "imgCount") String imgCount
    ) {
        this.ID = ID;
        this.ActionTypeID = ActionTypeID;
        this.BeginTime = BeginTime;
        this.EndTime = EndTime;
        this.Content = Content;
        this.Title = Title;
        this.NoHtmlContent = NoHtmlContent;
        this.Class = Class;
        this.imgList = imgList;
        this.Mcount = Mcount;
        this.Wcount = Wcount;
        this.Brief = Brief;
        this.imgCount = imgCount;

    }

}
