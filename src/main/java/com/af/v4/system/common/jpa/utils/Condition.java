/*
 * Builds a WHERE-style SQL fragment as text, together with the named parameters that the text
 * references. Each comparison, LIKE and BETWEEN call appends text with a :name placeholder and
 * stores the value under that name in a QueryParams.Builder. When a name is already taken it adds
 * @1, @2, ... suffixes, so repeated columns do not overwrite each other. Nested conditions are
 * merged through and/or, which copy the child's parameters into this builder and rename clashing
 * ones in the child text. IN and NOT IN put their values straight into the text. Calls append in
 * order, so callers place and()/or() between comparisons themselves.
 */
package com.af.v4.system.common.jpa.utils;

import cn.hutool.core.util.StrUtil;

import com.af.v4.system.common.core.proxy.jpa.IConditionProxy;
import com.af.v4.system.common.plugins.core.CommonTools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 条件构造器
 */
public class Condition implements IConditionProxy, Cloneable {

    /**
     * Text built so far; every :name placeholder in it must have a matching entry in
     * queryParamsBuilder.
     */
    private StringBuilder conditionValue = new StringBuilder();
    /**
     * Values for the placeholders, read by a parent condition when this one is merged through
     * and/or.
     */
    private QueryParams.Builder queryParamsBuilder = new QueryParams.Builder();

    /**
     * 普通构造方法
     */
    private Condition() {}

    /**
     * The only way to create a condition, since the constructor is private; each call starts with
     * empty text and no parameters.
     */
    public static Condition build() {
        return new Condition();
    }

    /**
     * 条件
     */
    public enum QueryType {

        /**
         * 等于
         */
        EQUALS("="),
        /**
         * 不等于
         */
        NOT_EQUALS("!="),
        /**
         * 为空
         */
        IS_NULL("IS NULL"),
        /**
         * 不为空
         */
        IS_NOT_NULL("IS NOT NULL"),
        /**
         * 大于
         */
        GREATER_THEN(">"),
        /**
         * 大于等于
         */
        GREATER_EQUALS_THEN(">="),
        /**
         * 小于
         */
        LESS_THEN("<"),
        /**
         * 小于等于
         */
        LESS_EQUALS_THEN("<="),
        ;

        private final String value;

        QueryType(String value) {
            this.value = value;
        }

        /**
         * Linear lookup by operator text, e.g. ">=" gives GREATER_EQUALS_THEN; an unknown string
         * gives null, which is() turns into false.
         */
        public static QueryType toType(String value) {
            return Stream.of(QueryType.values()).filter(p -> p.value.equals(value)).findAny().orElse(null);
        }

        public static boolean is(String value) {
            return toType(value) != null;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * 逻辑关键词
     */
    public enum WhereType {

        /**
         * 与
         */
        AND("AND"),
        /**
         * 或
         */
        OR("OR"),
        ;

        private final String value;

        WhereType(String value) {
            this.value = value;
        }

        /**
         * Matches the exact upper-case keyword only, so "and" gives null.
         */
        public static WhereType toType(String value) {
            return Stream.of(WhereType.values()).filter(p -> p.value.equals(value)).findAny().orElse(null);
        }

        public static boolean is(String value) {
            return toType(value) != null;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * 添加条件
     *
     * @param queryType 条件类型
     * @param column    列名
     * @param value     列值
     * @return Condition
     */
    private Condition appendCondition(QueryType queryType, String column, Object value) {
        String paramName = column;
        // Null checks take no value, so they add text without a placeholder or parameter.
        if (queryType != QueryType.IS_NULL && queryType != QueryType.IS_NOT_NULL) {
            int index = 1;
            // Finds the first free name: if column age is already bound, the second comparison
            // uses age@1 and a third uses age@2.
            while (queryParamsBuilder.hasParameter(paramName)) {
                paramName = column + "@" + index;
                index++;
            }
            queryParamsBuilder.addParameter(paramName, value);
            // Produces text such as "age >= :age@1"; no AND/OR is added here.
            conditionValue.append(column).append(" ").append(queryType.value).append(" :").append(paramName);
        } else {
            conditionValue.append(column).append(" ").append(queryType.value);
        }
        return this;
    }

    /**
     * 添加模糊查询条件，同一列再次出现时参数名为 列名@序号
     *
     * @param column  列名
     * @param pattern 含通配符的列值
     * @return Condition
     */
    private Condition appendLike(String column, String pattern) {
        String paramName = column;
        // Uses the same suffix search as appendCondition, so a like and an eq on the same column
        // still get distinct names.
        for (int index = 1; queryParamsBuilder.hasParameter(paramName); index++) {
            paramName = column + "@" + index;
        }
        queryParamsBuilder.addParameter(paramName, pattern);
        conditionValue.append(column).append(" LIKE :").append(paramName);
        return this;
    }

    /**
     * 添加子条件构造器参数
     *
     * @param conditionProxy 子条件构造器
     * @return 子条件值，其中改名的参数已换成新名（子条件无参数时原样返回）
     */
    private String appendConditionParams(IConditionProxy conditionProxy) {
        String childConditionValue = conditionProxy.getValue();
        JSONObject childConditionParams = conditionProxy.getQueryParamsBuilder().getParameters();
        // A child without parameters is taken as it is, because there is nothing to merge.
        if (childConditionParams == null) {
            return childConditionValue;
        }
        // Child names not yet used here are copied unchanged; clashing ones are renamed.
        for (String key : childConditionParams.keySet()) {
            if (queryParamsBuilder.hasParameter(key)) {
                String[] split = key.split("@");
                String newKey = key;
                // The search starts after any existing suffix: a clashing age starts at age@1, and
                // a clashing age@1 starts at age@2. It also skips names the child itself uses, so
                // a renamed key cannot collide with another child key.
                for (int index = split.length > 1 ? Integer.parseInt(split[1]) + 1 : 1;
                     queryParamsBuilder.hasParameter(newKey) || childConditionParams.has(newKey); index++) {
                    newKey = split[0] + "@" + index;
                }
                queryParamsBuilder.addParameter(newKey, childConditionParams.get(key));
                // Rewrites each :key placeholder in the child text. The lookahead keeps :age from
                // matching inside :age@1 or :ageX, and quoteReplacement keeps any $ or \ in the
                // new name literal.
                childConditionValue = childConditionValue.replaceAll(":" + Pattern.quote(key) + "(?![\\w@])", Matcher.quoteReplacement(":" + newKey));
            } else {
                queryParamsBuilder.addParameter(key, childConditionParams.get(key));
            }
        }
        return childConditionValue;
    }

    /**
     * AND
     *
     * @return Condition
     */
    @Override
    public Condition and() {
        // Appends only the keyword; the next call must add the right-hand comparison.
        this.conditionValue.append(" AND ");
        return this;
    }

    /**
     * AND
     *
     * @param condition 子条件
     * @return Condition
     */
    @Override
    public Condition and(IConditionProxy condition) {
        // Parameters are merged first, because the child text may come back with renamed
        // placeholders.
        String childConditionValue = this.appendConditionParams(condition);
        // The keyword is skipped when nothing is built yet, so a first child gives "(a = :a)"
        // rather than a leading AND.
        if (!this.conditionValue.isEmpty()) {
            this.conditionValue.append(" AND ");
        }
        this.conditionValue.append("(").append(childConditionValue).append(")");
        return this;
    }

    /**
     * OR
     *
     * @return Condition
     */
    @Override
    public Condition or() {
        // Like and(), this adds only the keyword between two comparisons.
        this.conditionValue.append(" OR ");
        return this;
    }

    /**
     * OR
     *
     * @param condition 子条件
     * @return Condition
     */
    @Override
    public Condition or(IConditionProxy condition) {
        // Follows the same merge-then-wrap steps as and(condition), joined with OR; the
        // parentheses keep the child's own AND/OR grouped.
        String childConditionValue = this.appendConditionParams(condition);
        if (!conditionValue.isEmpty()) {
            conditionValue.append(" OR ");
        }
        conditionValue.append("(").append(childConditionValue).append(")");
        return this;
    }

    /**
     * 等于，列名=列值
     *
     * @param column 列名
     * @param value  列值
     * @return Condition
     */
    @Override
    public Condition eq(String column, Object value) {
        QueryType queryType;
        // Null, or the text "null" in any case (e.g. "NULL"), becomes IS NULL with no parameter;
        // anything else binds the value with =.
        if (StrUtil.equalsIgnoreCase(value == null ? "NULL" : value.toString(), "NULL")) {
            queryType = QueryType.IS_NULL;
        } else {
            queryType = QueryType.EQUALS;
        }
        return this.appendCondition(queryType, column, value);
    }

    /**
     * 不等于，列名!=列值
     *
     * @param column 列名
     * @param value  列值
     * @return Condition
     */
    @Override
    public Condition neq(String column, Object value) {
        QueryType queryType;
        // Uses the same null test as eq, choosing IS NOT NULL or !=.
        if (StrUtil.equalsIgnoreCase(value == null ? "NULL" : value.toString(), "NULL")) {
            queryType = QueryType.IS_NOT_NULL;
        } else {
            queryType = QueryType.NOT_EQUALS;
        }
        return this.appendCondition(queryType, column, value);
    }

    /**
     * 大于，列名>列值
     *
     * @param column 列名
     * @param value  列值
     * @return Condition
     */
    @Override
    public Condition gt(String column, Object value) {
        return this.appendCondition(QueryType.GREATER_THEN, column, value);
    }

    /**
     * 大于等于，列名>=列值
     *
     * @param column 列名
     * @param value  列值
     * @return Condition
     */
    @Override
    public Condition gtEquals(String column, Object value) {
        return this.appendCondition(QueryType.GREATER_EQUALS_THEN, column, value);
    }

    /**
     * 小于，列名<列值
     *
     * @param column 列名
     * @param value  列值
     * @return Condition
     */
    @Override
    public Condition lt(String column, Object value) {
        return this.appendCondition(QueryType.LESS_THEN, column, value);
    }

    /**
     * 小于等于，列名<=列值
     *
     * @param column 列名
     * @param value  列值
     * @return Condition
     */
    @Override
    public Condition ltEquals(String column, Object value) {
        return this.appendCondition(QueryType.LESS_EQUALS_THEN, column, value);
    }

    /**
     * 在...与...之间，列名 BETWEEN 列值Begin AND 列值End
     *
     * @param column     列名
     * @param beginValue 列开始值
     * @param endValue   列结束值
     * @return Condition
     */
    @Override
    public Condition between(String column, Object beginValue, Object endValue) {
        // Both bounds share one suffix: a second between on price uses priceBegin@1 and
        // priceEnd@1, and the loop moves on if either name is taken.
        String betweenBeginKey = column + "Begin";
        String betweenEndKey = column + "End";
        for (int index = 1; queryParamsBuilder.hasParameter(betweenBeginKey) || queryParamsBuilder.hasParameter(betweenEndKey); index++) {
            betweenBeginKey = column + "Begin@" + index;
            betweenEndKey = column + "End@" + index;
        }
        queryParamsBuilder.addParameter(betweenBeginKey, beginValue);
        queryParamsBuilder.addParameter(betweenEndKey, endValue);

        conditionValue.append(column)
                .append(" BETWEEN :").append(betweenBeginKey)
                .append(" AND :").append(betweenEndKey)
        ;
        return this;
    }

    /**
     * 在...与...之间，列名 BETWEEN 列值Begin AND 列值End
     *
     * @param column 列名
     * @param values 列值[开始值,结束值]
     * @return Condition
     */
    @Override
    public Condition between(String column, JSONArray values) {
        // Takes the first two elements as the begin and end values; further elements are ignored.
        return this.between(column, values.get(0), values.get(1));
    }

    /**
     * 模糊查询，列名 LIKE '%列值%'
     *
     * @param column 列名
     * @param value  列值
     * @return Condition
     */
    @Override
    public Condition like(String column, Object value) {
        // Wildcards go into the bound value, not the SQL text: like("name", "ab") binds "%ab%" to
        // :name.
        return this.appendLike(column, "%" + value + "%");
    }

    /**
     * 模糊查询（右模糊），列名 LIKE '列值%'
     *
     * @param column 列名
     * @param value  列值
     * @return Condition
     */
    @Override
    public Condition rightLike(String column, Object value) {
        // For the value ab this binds "ab%", matching values that start with it.
        return this.appendLike(column, value + "%");
    }

    /**
     * 模糊查询（左模糊），列名 LIKE '%列值'
     *
     * @param column 列名
     * @param value  列值
     * @return Condition
     */
    @Override
    public Condition leftLike(String column, Object value) {
        return this.appendLike(column, "%" + value);
    }

    /**
     * 不包含，列名 NOT IN ('列值[0]', ...)
     *
     * @param column       列名
     * @param values       列值数组
     * @return Condition
     */
    @Override
    public Condition notIn(String column, String... values) {
        // The varargs are wrapped in a JSONArray so both forms share one implementation.
        return this.notIn(column, new JSONArray(values));
    }

    /**
     * 不包含，列名 NOT IN ('列值[0]', ...)
     *
     * @param column       列名
     * @param values       列值
     * @return Condition
     */
    @Override
    public Condition notIn(String column, JSONArray values) {
        this.conditionValue.append(column).append(" NOT IN (");
        // Values become quoted literals in the text rather than parameters, and numbers are quoted
        // too: 5 gives '5'.
        for (Object value : values) {
            // 单引号转义，防止值中的引号破坏SQL
            this.conditionValue.append("'").append(String.valueOf(value).replace("'", "''")).append("',");
        }
        // Removes the trailing comma after the last literal; with no values the last character is
        // the opening parenthesis, so it is left alone.
        if (!values.isEmpty()) {
            this.conditionValue.deleteCharAt(this.conditionValue.length() - 1);
        }
        this.conditionValue.append(")");
        return this;
    }

    /**
     * 包含，列名 IN ('列值[0]', ...)
     *
     * @param column       列名
     * @param values       列值数组
     * @return Condition
     */
    @Override
    public Condition in(String column, String... values) {
        return this.in(column, new JSONArray(values));
    }

    /**
     * 包含，列名 IN (列值[0], ...)
     *
     * @param column       列名
     * @param values       列值
     * @return Condition
     */
    @Override
    public Condition in(String column, JSONArray values) {
        // The list text comes from CommonTools.union, and unlike the other comparisons this adds
        // nothing to the parameters.
        this.conditionValue.append(column).append(" IN (");
        this.conditionValue.append(CommonTools.union(values)).append(")");
        return this;
    }

    /**
     * 排序，ORDER BY 排序字段
     *
     * @param column 排序字段
     * @return Condition
     */
    @Override
    public Condition orderBy(String column) {
        // Appended as raw text with a leading space, so it belongs after all conditions.
        this.conditionValue.append(" ORDER BY ").append(column);
        return this;
    }

    @Override
    public Condition groupBy(String column) {
        this.conditionValue.append(" GROUP BY ").append(column);
        return this;
    }

    @Override
    public Condition groupBy(String... columns) {
        // Columns are joined with ", ": groupBy("a", "b") adds " GROUP BY a, b".
        this.conditionValue.append(" GROUP BY ");
        for (int i = 0; i < columns.length; i++) {
            this.conditionValue.append(columns[i]);
            if (i < columns.length - 1) {
                this.conditionValue.append(", ");
            }
        }
        return this;
    }

    /**
     * 去重
     *
     * @return Condition
     */
    @Override
    public Condition distinct() {
        // The check is case-sensitive and matches only text that starts with SELECT. Index 6 is
        // right after that word, giving "SELECT DISTINCT ..."; otherwise DISTINCT is put in front
        // of the whole text.
        if (this.conditionValue.indexOf("SELECT") == 0) {
            this.conditionValue.insert(6, " DISTINCT");
        } else {
            this.conditionValue.insert(0, "DISTINCT ");
        }
        return this;
    }

    /**
     * 获取条件值
     *
     * @return 条件值
     */
    @Override
    public String getValue() {
        return this.conditionValue.toString();
    }

    /**
     * 获取查询参数
     *
     * @return QueryParams.Builder
     */
    @Override
    public QueryParams.Builder getQueryParamsBuilder() {
        // Returns the live builder, not a copy, so parameters added through it belong to this
        // condition.
        return this.queryParamsBuilder;
    }

    /**
     * 克隆
     */
    @Override
    public Condition clone() {
        try {
            Condition cloned = (Condition) super.clone();
            // super.clone copies only references, so the text and parameter map are rebuilt here
            // to keep the copy independent of the original.
            cloned.conditionValue = new StringBuilder(this.conditionValue.toString());
            JSONObject parameterList = this.queryParamsBuilder.getParameters();
            // The copy's builder starts fresh and receives a new JSONObject made from the
            // parameter map, or null when there are none.
            cloned.queryParamsBuilder = new QueryParams.Builder().parameterList(parameterList == null ? null : new JSONObject(parameterList.toMap()));
            return cloned;
        } catch (CloneNotSupportedException e) {
            // This cannot normally happen because the class implements Cloneable; it is wrapped as
            // unchecked so clone() declares no exception.
            throw new RuntimeException("克隆 Condition 失败", e);
        }
    }

}
