/*
 * Runs native SQL through the injected JPA EntityManager, unwrapped to Hibernate's NativeQuery.
 * query binds every named parameter the SQL declares from the caller's parameter object, applies
 * optional paging, and maps each result row to a JSONObject keyed by column alias. exec runs an
 * update or delete and returns the affected row count. In both methods the name argument is only
 * written to the debug log.
 */
package com.af.v4.system.common.jpa.action;

import com.af.v4.system.common.core.proxy.jpa.IQueryParamsProxy;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Parameter;
import jakarta.persistence.PersistenceContext;

import org.hibernate.query.NativeQuery;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * SQL执行器：以 Hibernate 原生查询执行SQL
 */
@Component
public class SqlAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(SqlAction.class);

    /**
     * Both methods create their queries on this injected EntityManager, so they take part in the
     * caller's transaction when one is active.
     */
    @PersistenceContext
    private EntityManager entityManager;

    /**
     * 查询
     *
     * @param name        name格式： 资源名#SQL名 或 资源名
     * @param sql         SQL语句
     * @param queryParams 分页信息与命名参数，页码从1开始
     * @return JSONArray  每行一个JSONObject：列名 -> 列值
     */
    @SuppressWarnings("unchecked")
    public JSONArray query(String name, String sql, IQueryParamsProxy queryParams) {
        LOGGER.debug("查询[{}]: {}, {}", name, sql, queryParams);
        NativeQuery<JSONObject> query = this.entityManager.createNativeQuery(sql).unwrap(NativeQuery.class);
        // Only parameters that appear in the SQL are bound, and extra keys in the parameter object
        // are ignored. A declared name that is absent from the object makes org.json's get throw a
        // JSONException.
        for (Parameter<?> parameter : query.getParameters()) {
            query.setParameter(parameter.getName(), queryParams.getParameterList().get(parameter.getName()));
        }
        Integer pageSize = queryParams.getPageSize();
        // A null page size turns paging off, and a missing page number counts as 1. For example,
        // page 2 with size 2 sets the first result to (2-1)*2 = 2, which returns the third and
        // fourth rows.
        if (pageSize != null) {
            Integer pageNo = queryParams.getPageNo() == null ? 1 : queryParams.getPageNo();
            query.setFirstResult((pageNo - 1) * pageSize).setMaxResults(pageSize);
        }
        query.setTupleTransformer((tuple, aliases) -> {
            JSONObject row = new JSONObject();
            for (int i = 0; i < aliases.length; i++) {
                // JSONObject.put with a null value removes the key, so SQL NULL is stored as
                // JSONObject.NULL to keep every column present in the row.
                row.put(aliases[i], tuple[i] == null ? JSONObject.NULL : tuple[i]);
            }
            return row;
        });
        return new JSONArray(query.getResultList());
    }

    /**
     * 执行更新或删除
     *
     * @param name name格式： 资源名#SQL名 或 资源名
     * @param sql  SQL语句
     * @return Integer 更新或者删除成功的条数
     */
    public Integer exec(String name, String sql) {
        LOGGER.debug("执行[{}]: {}", name, sql);
        // JPA's executeUpdate throws TransactionRequiredException when no transaction is active.
        return this.entityManager.createNativeQuery(sql).executeUpdate();
    }

}
