package com.af.v4.system.common.jpa.service;

import com.af.v4.system.common.core.proxy.jpa.IQueryParamsProxy;
import com.af.v4.system.common.core.service.ApplicationService;
import com.af.v4.system.common.core.utils.SpringUtils;
import com.af.v4.system.common.core.utils.StringUtils;
import com.af.v4.system.common.expression.Expression;
import com.af.v4.system.common.expression.core.Delegate;
import com.af.v4.system.common.jpa.action.SqlAction;
import com.af.v4.system.common.jpa.utils.QueryParams;
import com.af.v4.system.common.resource.mapper.PluginMapper;
import com.af.v4.system.common.resource.mapper.SqlMapper;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(rollbackFor = Exception.class)
public class SqlService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SqlService.class);
    private final SqlMapper sqlMapper;
    private final SqlAction sqlAction;
    private final ApplicationService applicationService;

    public SqlService(SqlMapper sqlMapper,
                      SqlAction sqlAction,
                      ApplicationService applicationService) {
        this.sqlMapper = sqlMapper;
        this.sqlAction = sqlAction;
        this.applicationService = applicationService;
    }

    /**
     * 获取SQL语句（仅解析SQL文件内容）
     *
     * @param name      name格式： 资源名#SQL名
     * @param params    SQL相关参数
     * @return String   SQL语句
     */
    public String getSQL(String name, JSONObject params) {
        return this.getSQLByFile(name, params);
    }

    /**
     * 查询SQL语句对应的统计数据
     *
     * @param name      name格式： 资源名#SQL名
     * @param params    SQL相关参数
     * @return JSONObject 统计结果的第一行
     */
    public JSONObject queryTotal(String name, JSONObject params) {
        Object sums = null;
        if (params.has("sums")) {
            sums = params.get("sums");
        }
        String sql = this.getSQLByFile(name, params);
        sql = this.filterOutOrderBy(sql, sums);
        IQueryParamsProxy queryParams = new QueryParams.Builder().build();
        JSONArray array = this.sqlAction.query(name, sql, queryParams);
        return array.getJSONObject(0);
    }

    /**
     * 查询SQL语句对应的统计数据
     *
     * @param name 格式： 资源名#SQL名
     * @param str  SQL相关参数
     * @return JSONObject 统计结果的第一行
     */
    public JSONObject queryTotal(String name, String str) {
        return this.queryTotal(name, StringUtils.isEmpty(str) ? new JSONObject() : new JSONObject(str));
    }

    /**
     * 查询SQL语句对应的数据
     *
     * @param name      name格式： 资源名#SQL名
     * @param params    SQL相关参数
     * @param pageNo    当前页偏移量
     * @param pageSize  每页条数
     * @return JSONArray
     */
    public JSONArray query(String name, JSONObject params, Integer pageNo, Integer pageSize) {
        String sql = this.getSQLByFile(name, params);
        // 创建 QueryParams
        IQueryParamsProxy queryParams = new QueryParams.Builder()
                .pageNo(pageNo)
                .pageSize(pageSize)
                .build();
        return this.sqlAction.query(name, sql, queryParams);
    }

    /**
     * 查询SQL语句对应的数据
     *
     * @param name      name格式： 资源名#SQL名
     * @param params    SQL相关参数
     * @param pageSize  每页条数
     * @return JSONArray
     */
    public JSONArray query(String name, JSONObject params, Integer pageSize) {
        return this.query(name, params, 1, pageSize);
    }

    /**
     * 查询SQL语句对应的数据
     *
     * @param name      name格式： 资源名#SQL名
     * @param params    SQL相关参数
     * @return JSONArray
     */
    public JSONArray query(String name, JSONObject params) {
        return this.query(name, params, null, null);
    }

    /**
     * 直接执行SQL语句
     *
     * @param name data格式： 资源名
     * @param sql  SQL语句
     * @return JSONArray
     */
    @Deprecated(since = "2.8.0")
    public JSONArray querySQL(String name, String sql) {
        IQueryParamsProxy queryParams = new QueryParams.Builder().build();
        return this.querySQL(name, sql, queryParams);
    }

    /**
     * 直接执行SQL语句
     *
     * @param name     data格式： 资源名
     * @param sql      SQL语句
     * @param pageSize 每页条数
     * @return JSONArray
     */
    @Deprecated(since = "2.8.0")
    public JSONArray querySQL(String name, String sql, Integer pageSize) {
        IQueryParamsProxy queryParams = new QueryParams.Builder().pageSize(pageSize).build();
        return this.querySQL(name, sql, queryParams);
    }

    /**
     * 直接执行SQL语句
     *
     * @param name     data格式： 资源名
     * @param sql      SQL语句
     * @param pageNo   当前页偏移量
     * @param pageSize 每页条数
     * @return JSONArray
     */
    @Deprecated(since = "2.8.0")
    public JSONArray querySQL(String name, String sql, Integer pageNo, Integer pageSize) {
        // 创建 QueryParams
        IQueryParamsProxy queryParams = new QueryParams.Builder().pageNo(pageNo).pageSize(pageSize).build();
        return this.querySQL(name, sql, queryParams);
    }

    /**
     * 直接执行SQL语句
     *
     * @param name           data格式： 资源名
     * @param sql            SQL语句
     * @param queryParamsObj SQL相关参数，例如：pageNo,pageSize
     * @return JSONArray
     */
    public JSONArray querySQL(String name, String sql, JSONObject queryParamsObj) {
        // 创建 QueryParams
        IQueryParamsProxy queryParams = QueryParams.Builder.fromJSONObject(queryParamsObj).build();
        return this.sqlAction.query(name, sql, queryParams);
    }

    /**
     * 直接执行SQL语句
     *
     * @param name           data格式： 资源名
     * @param sql            SQL语句
     * @param queryParams    Query Params
     * @return JSONArray
     */
    public JSONArray querySQL(String name, String sql, IQueryParamsProxy queryParams) {
        return this.sqlAction.query(name, sql, queryParams);
    }

    /**
     * 执行SQL语句
     *
     * @param name      name格式： 资源名#SQL名
     * @param params    SQL相关参数
     * @return Integer  更新或者删除成功的条数
     */
    public Integer exec(String name, JSONObject params) {
        String sql = this.getSQLByFile(name, params);
        return this.execSQL(name, sql);
    }

    /**
     * 执行SQL语句
     *
     * @param name   data格式： 资源名.
     * @param sql    SQL语句.
     * @return Integer 更新或者删除成功的条数.
     */
    public Integer execSQL(String name, String sql) {
        return this.sqlAction.exec(name, sql);
    }

    /**
     * 获取SQL片段
     *
     * @param sqlName SQL标识名称
     * @param params  参数对象
     * @return String SQL字符串
     */
    private String getSQLByFile(String sqlName, JSONObject params) {
        SqlMapper.SqlResource resource = this.sqlMapper.getResource(sqlName);
        Delegate delegate = (Delegate) resource.getSource();
        params.put("ENV", this.applicationService.getValues());
        params.put("RESOURCE", resource.getJsonParams());
        SpringUtils.getBean(PluginMapper.class).getPluginMap().forEach(params::put);
        Object value = Expression.run(delegate, params.toMap());
        return value.toString();
    }

    /**
     * 除去排序
     *
     * @param source 需要处理的SQL
     * @param sums   统计字段
     * @return String 已去排序的SQL
     */
    private String filterOutOrderBy(String source, Object sums) {
        // 获得最后个排序的索引
        int idx = source.toLowerCase().lastIndexOf("order by");
        if (idx == -1) {
            // 如果没有排序索引
            idx = source.length();
        }
        StringBuilder sql = new StringBuilder("select ");
        if (sums != null) {
            if (sums instanceof JSONArray) {
                JSONArray arraySums = (JSONArray) sums;
                for (int i = 0; i < arraySums.length(); i++) {
                    String name = (String) arraySums.get(i);
                    sql.append("sum(").append(name).append(") ").append(name).append(", ");
                }
            } else if (sums instanceof JSONObject) {
                JSONObject objSums = (JSONObject) sums;
                Iterator<String> keys = objSums.keys();
                while (keys.hasNext()) {
                    String name = keys.next();
                    String value = objSums.getString(name);
                    sql.append("sum(").append(value).append(") ").append(name).append(", ");
                }
            }
        }
        // 取原始SQL从开始到排序索引位置加上子查询
        sql.append("count(*) n, 1 placeholder from ( ").append(source, 0, idx).append(") t_");
        return sql.toString();
    }

}
