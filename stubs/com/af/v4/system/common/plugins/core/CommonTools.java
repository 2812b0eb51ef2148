/*
 * 替代品：厂商 plugins 模块的 CommonTools 无法获取，此处为仅含被调用成员的小型替代。
 */
package com.af.v4.system.common.plugins.core;

import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.json.JSONArray;

/**
 * 模板可调用的通用工具
 */
public class CommonTools {

    /**
     * 将数组值拼为 SQL 字符串列表，例如 'a','b'（值中的单引号加倍）
     *
     * @param values 值数组
     * @return String SQL 列表
     */
    public static String union(JSONArray values) {
        return StreamSupport.stream(values.spliterator(), false)
                .map(value -> "'" + String.valueOf(value).replace("'", "''") + "'")
                .collect(Collectors.joining(","));
    }
}
