/*
 * Carries one article decoded from JSON through its annotated constructor, which stores each named
 * key in the matching public field; SchoolModel groups these into its top and list collections.
 */
package com.torvitro.weiyingxiang.model;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class ArticleModel implements Serializable {

    /**
     * 全文新闻稿
     */

    private static final long serialVersionUID = 1L;
    /**
     * 主键
     */
    public String ID;

    /**
     * 纯文本新闻正文
     */
    public String NoHtmlContent;

    /**
     * 新闻正文 代码
     */
    public String Content;

    /**
     * 新闻标题
     */
    public String Title;

    /**
     * 新闻点击进行跳转的Url
     */
    public String Url;

    /**
     * Every argument may be null when its key is missing. Content and NoHtmlContent are stored
     * side by side, and nothing here derives one from the other.
     */
    @JSONCreator
    public ArticleModel(@JSONField(name = "ID") String ID,
                        @JSONField(name = "NoHtmlContent") String NoHtmlContent,
                        @JSONField(name = "Content") String Content,
                        @JSONField(name = "Title") String Title, @JSONField(name = "Url") String Url) {
        this.ID = ID;
        this.NoHtmlContent = NoHtmlContent;
        this.Content = Content;
        this.Title = Title;
        this.Url = Url;

    }

}
