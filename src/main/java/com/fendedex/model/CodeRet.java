package com.fendedex.model;

/**
 * 状态码定义
 */
public class CodeRet {
    /**
     * 操作成功
     */
    public static final int SUCCESS = 1000;
}
