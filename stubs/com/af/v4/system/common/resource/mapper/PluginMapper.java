/*
 * 替代品：厂商 resource 模块的 PluginMapper 无法获取，此处为仅含被调用成员的小型替代。
 */
package com.af.v4.system.common.resource.mapper;

import com.af.v4.system.common.plugins.core.CommonTools;

import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 模板可调用的插件，按名称
 */
@Component
public class PluginMapper {

    private final Map<String, Object> pluginMap = Map.of("CommonTools", new CommonTools());

    public Map<String, Object> getPluginMap() {
        return pluginMap;
    }
}
