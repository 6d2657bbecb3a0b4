/*
 * Holds one message decoded from JSON through the annotated constructor, which stores the nine
 * named keys in public fields. The nested Member object is itself decoded as a FriendModel through
 * that class's own creator. FromMemberID and ToMemberID are plain ID strings, while Member carries
 * a full profile.
 */
package com.torvitro.weiyingxiang.model;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class MessageModel implements Serializable {

    /**
     * 消息类
     */

    private static final long serialVersionUID = 1L;
    /**
     * 消息编号
     */
    public String ID;

    /**
     * 发件人ID
     */
    public String FromMemberID;

    /**
     * 收件人ID
     */
    public String ToMemberID;

    /**
     * 是否已读
     */
    public Boolean IsRead;

    /**
     * 消息类型
     */
    public Integer Type;

    /**
     * 作品Id
     */
    public String WorksID;

    /**
     * 内容
     */
    public String Content;

    /**
     * 时间
     */
    public String Time;

    /**
     * 对象
     */
    public FriendModel Member;

    /**
     * IsRead is a Boolean and Type an Integer, so both are null when their keys are absent, and
     * unboxing them without a null check throws NullPointerException. WorksID is kept as a plain
     * string and is not resolved to a PhotoModel here.
     */
    @JSONCreator
    public MessageModel(@JSONField(name = "ID") String ID,
                        @JSONField(name = "FromMemberID") String FromMemberID,
                        @JSONField(name = "ToMemberID") String ToMemberID,
                        @JSONField(name = "IsRead") Boolean IsRead,
                        @JSONField(name = "Type") Integer Type,
                        @JSONField(name = "WorksID") String WorksID,
                        @JSONField(name = "Content") String Content,
                        @JSONField(name = "Time") String Time,
                        @JSONField(name = "Member") FriendModel Member) {
        this.ID = ID;
        this.FromMemberID = FromMemberID;
        this.ToMemberID = ToMemberID;
        this.IsRead = IsRead;
        this.Type = Type;
        this.WorksID = WorksID;
        this.Content = Content;
        this.Time = Time;
        this.Member = Member;

    }

}
