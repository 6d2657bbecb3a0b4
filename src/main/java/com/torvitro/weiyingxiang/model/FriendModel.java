/*
 * Describes another user decoded from JSON, and is also embedded in MessageModel as its Member.
 * Besides the annotated constructor that fastjson calls, a no-argument constructor lets code
 * create an empty instance and fill the public fields itself.
 */
package com.torvitro.weiyingxiang.model;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class FriendModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 用户ID
     **/
    public String ID;

    /**
     * 用户昵称
     **/
    public String Nickname;
    /**
     * 用户头像图片地址
     **/
    public String HeadUrl;
    /**
     * 是否为新好友
     **/
    public Boolean IsNew;
    /**
     * 是否已关注
     **/
    public Boolean IsAttention;
    /***
     * 粉丝数量
     */
    public String FansNum;
    /**
     * 关注数量
     */
    public String AttentionNum;

    /**
     * All fields start null here, including the Boolean flags, so unboxing IsNew or IsAttention to
     * a primitive before setting them throws NullPointerException.
     */
    public FriendModel() {
    }

    @JSONCreator
    public FriendModel(
            @JSONField(name = "ID") String ID,
            @JSONField(name = "Nickname") String Nickname,
            @JSONField(name = "HeadUrl") String HeadUrl,
            @JSONField(name = "IsNew") Boolean IsNew,
            @JSONField(name = "IsAttention") Boolean IsAttention,
            @JSONField(name = "FansNum") String FansNum,
            @JSONField(name = "AttentionNum") String AttentionNum
    ) {
        this.ID = ID;
        this.Nickname = Nickname;
        this.HeadUrl = HeadUrl;
        this.IsNew = IsNew;
        this.IsAttention = IsAttention;
        this.FansNum = FansNum;
        this.AttentionNum = AttentionNum;
    }

}
