/*
 * 替代品：厂商 core 模块的 StringUtils 无法获取，此处为仅含被调用成员的小型替代，交由 hutool 的 StrUtil 实现。
 */
package com.af.v4.system.common.core.utils;

import cn.hutool.core.util.StrUtil;

/**
 * 字符串工具
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return StrUtil.isEmpty(str);
    }
}
