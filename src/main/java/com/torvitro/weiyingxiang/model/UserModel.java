/*
 * Holds a user profile decoded by fastjson through the annotated constructor, which stores six
 * named keys, from ID to QQ, in the matching public fields.
 */
package com.torvitro.weiyingxiang.model;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class UserModel implements Serializable {
    /**
     * 用户对象
     */

    private static final long serialVersionUID = 1L;
    /**
     * 主键
     */
    public String ID;

    /**
     * 登录名
     */
    public String LoginName;

    /**
     * 昵称
     */
    public String Nickname;

    /**
     * 头像
     */
    public String HeadUrl;

    /**
     * 微博
     */
    public String Weibo;

    /**
     * QQ
     */
    public String QQ;

    /**
     * Weibo and QQ are stored exactly as received and are null when their keys are absent from the
     * JSON; nothing here checks or formats them.
     */
    @JSONCreator
    public UserModel(
            @JSONField(name = "ID") String ID,
            @JSONField(name = "LoginName") String LoginName,
            @JSONField(name = "Nickname") String Nickname,
            @JSONField(name = "HeadUrl") String HeadUrl,
            @JSONField(name = "Weibo") String Weibo,
            @JSONField(name = "QQ") String QQ
    ) {
        this.ID = ID;
        this.LoginName = LoginName;
        this.Nickname = Nickname;
        this.HeadUrl = HeadUrl;
        this.Weibo = Weibo;
        this.QQ = QQ;

    }

}
