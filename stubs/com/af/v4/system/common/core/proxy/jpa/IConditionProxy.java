/*
 * 替代品：厂商 core 模块的 IConditionProxy 无法获取，此处为仅含被调用成员的小型替代。
 */
package com.af.v4.system.common.core.proxy.jpa;

import org.json.JSONArray;

/**
 * 条件构造器代理
 */
public interface IConditionProxy {

    IConditionProxy and();

    IConditionProxy and(IConditionProxy condition);

    IConditionProxy or();

    IConditionProxy or(IConditionProxy condition);

    IConditionProxy eq(String column, Object value);

    IConditionProxy neq(String column, Object value);

    IConditionProxy gt(String column, Object value);

    IConditionProxy gtEquals(String column, Object value);

    IConditionProxy lt(String column, Object value);

    IConditionProxy ltEquals(String column, Object value);

    IConditionProxy between(String column, Object beginValue, Object endValue);

    IConditionProxy between(String column, JSONArray values);

    IConditionProxy like(String column, Object value);

    IConditionProxy rightLike(String column, Object value);

    IConditionProxy leftLike(String column, Object value);

    IConditionProxy notIn(String column, String... values);

    IConditionProxy notIn(String column, JSONArray values);

    IConditionProxy in(String column, String... values);

    IConditionProxy in(String column, JSONArray values);

    IConditionProxy orderBy(String column);

    IConditionProxy groupBy(String column);

    IConditionProxy groupBy(String... columns);

    IConditionProxy distinct();

    String getValue();

    IQueryParamsProxy.Builder getQueryParamsBuilder();

    IConditionProxy clone();
}
