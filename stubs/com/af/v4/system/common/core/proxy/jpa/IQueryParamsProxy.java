/*
 * 替代品：厂商 core 模块的 IQueryParamsProxy 无法获取，此处为仅含被调用成员的小型替代。
 */
package com.af.v4.system.common.core.proxy.jpa;

import org.json.JSONObject;

/**
 * 查询参数代理：分页信息与命名参数
 */
public interface IQueryParamsProxy {

    Integer getPageNo();

    Integer getPageSize();

    JSONObject getParameterList();

    /**
     * 查询参数构造器
     */
    interface Builder {

        Builder pageNo(Integer pageNo);

        Builder pageSize(Integer pageSize);

        JSONObject getParameters();

        Builder parameterList(JSONObject parameterList);

        IQueryParamsProxy build();
    }
}
