/*
 * Holds one photo work decoded from JSON, and is also nested in MyLikeWorksModel. fastjson builds
 * it through the annotated constructor, matching seventeen named keys to parameters. The progress
 * flag is not a constructor parameter and is left for callers to toggle through its getter and
 * setter. Counts such as CommentCount, PraiseCount and imgCount are strings, so arithmetic on them
 * needs parsing first.
 */
package com.torvitro.weiyingxiang.model;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class PhotoModel implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * 主键
     */
    public String ID;

    /**
     * 标题
     */
    public String Title;

    /**
     * 简介
     */
    public String Introduction;

    /**
     * 活动标题
     */
    public String ActionName;
    /**
     * 作者粉丝数
     */
    public String AuthorFansNo;

    /**
     * 发布时间
     */
    public String Time;

    /**
     * 作者的ID
     */
    public String AuthorID;

    /**
     * 作者名字
     */
    public String AuthorName;

    /**
     * 作者头像地址
     */
    public String HeadUrl;

    /**
     * 是否关注
     */
    public Boolean IsAttention;

    /**
     * 评论数量
     */
    public String CommentCount;

    /**
     * 点赞数量
     */
    public String PraiseCount;

    /**
     * 照片数量
     */
    public String imgCount;

    /**
     * 地址
     */
    public String address;

    /**
     * 活动编号
     */
    public String Eid;

    /**
     * 积分数量
     */
    public String Num;

    /**
     * 照片url集合
     */
    public List<ImgModel> imgList;

    @JSONCreator
    public PhotoModel(@JSONField(name = "ID") String ID,
                      @JSONField(name = "Title") String Title,
                      @JSONField(name = "Introduction") String Introduction,
                      @JSONField(name = "ActionName") String ActionName,
                      @JSONField(name = "Time") String Time,
                      @JSONField(name = "AuthorID") String AuthorID,
                      @JSONField(name = "AuthorName") String AuthorName,
                      @JSONField(name = "HeadUrl") String HeadUrl,
                      @JSONField(name = "IsAttention") Boolean IsAttention,
                      @JSONField(name = "AuthorFansNo") String AuthorFansNo,
                      @JSONField(name = "CommentCount") String CommentCount,
                      @JSONField(name = "PraiseCount") String PraiseCount,
                      @JSONField(name = "imgCount") String imgCount,
                      @JSONField(name = "address") String address,
                      @JSONField(name = "Eid") String Eid,
                      @JSONField(name = "Num") String Num,
                      @JSONField(name = "imgList") List<ImgModel> imgList) {

        this.ID = ID;
        this.Title = Title;
        this.Introduction = Introduction;
        this.ActionName = ActionName;
        this.AuthorFansNo = AuthorFansNo;
        this.Time = Time;
        this.AuthorID = AuthorID;
        this.AuthorName = AuthorName;
        this.HeadUrl = HeadUrl;
        // IsAttention is a Boolean, so a missing key leaves it null; test it with
        // Boolean.TRUE.equals rather than unboxing it.
        this.IsAttention = IsAttention;
        this.CommentCount = CommentCount;
        this.PraiseCount = PraiseCount;
        this.imgCount = imgCount;
        this.address = address;
        this.Eid = Eid;
        this.Num = Num;
        // A list built from the top-level ImgModel does not compile here, because the generic type
        // is the nested class.
        this.imgList = imgList;
    }

    /**
     * Inside PhotoModel this nested class hides the top-level ImgModel, so imgList holds
     * PhotoModel.ImgModel. It is static, so entries are built before their PhotoModel exists.
     */
    public static class ImgModel implements Serializable {
        public String Url;
    }

    /**
     * False on every new instance, since the constructor never touches it; only setProgressShowing
     * changes it.
     */
    private boolean isProgressShowing = false;

    public boolean isProgressShowing() {
        return isProgressShowing;
    }

    public void setProgressShowing(boolean progressShowing) {
        isProgressShowing = progressShowing;
    }

}
