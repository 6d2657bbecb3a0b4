/*
 * Holds one news item with public fields only. With no annotated constructor, fastjson creates it
 * through the implicit no-argument constructor and assigns the fields by name. PiazzaModel reuses
 * it for both newsList and eventsInfoList.
 */
package com.torvitro.weiyingxiang.model;

import java.io.Serializable;
import java.util.List;

public class NewsModel implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * 主键 [ID]
     */
    public String ID;

    /**
     * 新闻主要类别
     */
    public Integer Class;

    /**
     * 新闻发布栏目
     */
    public Integer Type;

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
     * 链接域名
     */
    public String Path;
    /**
     * 时间
     */
    public String Time;
    /**
     * 图片地址集合
     */
    public List<ImgModel> imgList;

}
