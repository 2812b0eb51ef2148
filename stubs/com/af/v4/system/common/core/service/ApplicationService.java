/*
 * 替代品：厂商 core 模块的 ApplicationService 无法获取，此处为仅含被调用成员的小型替代。
 */
package com.af.v4.system.common.core.service;

import java.util.Map;

import org.json.JSONObject;
import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

/**
 * 应用信息服务
 */
@Service
public class ApplicationService {

    private final Environment environment;

    public ApplicationService(Environment environment) {
        this.environment = environment;
    }

    /**
     * 获取应用配置中 env. 前缀下的全部值
     *
     * @return JSONObject 配置名 -> 配置值
     */
    public JSONObject getValues() {
        Map<String, Object> values = Binder.get(environment)
                .bind("env", Bindable.mapOf(String.class, Object.class))
                .orElseGet(Map::of);
        return new JSONObject(values);
    }
}
