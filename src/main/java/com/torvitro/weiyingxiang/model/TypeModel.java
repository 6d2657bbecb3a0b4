/*
 * Holds a category's ID, name and image path, filled through the default constructor and public
 * fields.
 */
package com.torvitro.weiyingxiang.model;

import java.io.Serializable;

public class TypeModel implements Serializable {

    private static final long serialVersionUID = 6202505398143602770L;

    /**
     * 主键 ID
     */
    public String ID;

    /**
     * 类别名称
     */
    public String Name;

    /**
     * 图片路径
     */
    public String Url;
}
