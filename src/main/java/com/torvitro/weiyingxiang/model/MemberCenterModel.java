/*
 * Gathers the counters for the member's own page, decoded by fastjson through the annotated
 * constructor into five public Integer fields.
 */
package com.torvitro.weiyingxiang.model;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class MemberCenterModel implements Serializable {

    /**
     * 我的页面
     */

    private static final long serialVersionUID = 1L;
    /**
     * 关注的人
     */
    public Integer AttentionNo;
    /**
     * 粉丝数
     */
    public Integer FansNo;
    /**
     * 新的好友数
     */
    public Integer NewFriendNo;
    /**
     * 新消息
     */
    public Integer NewMessagerNo;
    /**
     * 新的关注数
     */
    public Integer NewAttentionNo;

    /**
     * A count missing from the JSON stays null rather than 0, so unboxing it to int for display or
     * comparison throws NullPointerException; check for null first.
     */
    @JSONCreator
    public MemberCenterModel(@JSONField(name = "AttentionNo") Integer AttentionNo,
                             @JSONField(name = "FansNo") Integer FansNo,
                             @JSONField(name = "NewFriendNo") Integer NewFriendNo,
                             @JSONField(name = "NewMessagerNo") Integer NewMessagerNo,
                             @JSONField(name = "NewAttentionNo") Integer NewAttentionNo) {
        // Values are stored as given, with no check for negative numbers.
        this.AttentionNo = AttentionNo;
        this.FansNo = FansNo;
        this.NewFriendNo = NewFriendNo;
        this.NewMessagerNo = NewMessagerNo;
        this.NewAttentionNo = NewAttentionNo;


    }

}
