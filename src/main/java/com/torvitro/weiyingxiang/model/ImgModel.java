/*
 * Wraps one image path in Url; PhotoModel declares its own nested class of the same name instead.
 */
package com.torvitro.weiyingxiang.model;

import java.io.Serializable;

public class ImgModel implements Serializable {

    /**
     * 路径
     */
    public String Url;
}
