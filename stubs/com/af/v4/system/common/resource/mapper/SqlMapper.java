/*
 * 替代品：厂商 resource 模块的 SqlMapper 无法获取，此处为仅含被调用成员的小型替代。
 * 类路径上的 sql.json 为注册表：键为 SQL 名（资源名#SQL名），值含 path（SQL 文件的类路径位置）及其他设置。
 */
package com.af.v4.system.common.resource.mapper;

import com.af.v4.system.common.expression.core.Delegate;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Component;

/**
 * SQL 资源映射
 */
@Component
public class SqlMapper {

    private final Map<String, SqlResource> resources = new HashMap<>();

    public SqlMapper() throws IOException {
        JSONObject registry = new JSONObject(read("sql.json"));
        for (String name : registry.keySet()) {
            JSONObject jsonParams = registry.getJSONObject(name);
            resources.put(name, new SqlResource(new Delegate(read(jsonParams.getString("path"))), jsonParams));
        }
    }

    private static String read(String path) throws IOException {
        try (InputStream in = new ClassPathResource(path).getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public SqlResource getResource(String name) {
        SqlResource resource = resources.get(name);
        if (resource == null) {
            throw new IllegalArgumentException("未找到SQL资源: " + name);
        }
        return resource;
    }

    /**
     * 一条 SQL 资源
     */
    public static class SqlResource {

        private final Delegate source;
        private final JSONObject jsonParams;

        SqlResource(Delegate source, JSONObject jsonParams) {
            this.source = source;
            this.jsonParams = jsonParams;
        }

        public Delegate getSource() {
            return source;
        }

        public JSONObject getJsonParams() {
            return jsonParams;
        }
    }
}
