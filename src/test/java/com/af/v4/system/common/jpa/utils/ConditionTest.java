/*
 * Unit tests, run without Spring, that pin the text Condition builds and the parameters it
 * collects, along with the QueryParams builder. They expect a null value or the string "null" to
 * become IS NULL or IS NOT NULL, repeated columns to get @1 and @2 suffixes, and bound values to
 * be stored as strings. Lists are inlined with their quotes doubled, and a clone keeps its own
 * parameter names when merged back into the original.
 */
package com.af.v4.system.common.jpa.utils;

import com.af.v4.system.common.core.proxy.jpa.IQueryParamsProxy;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * Condition 与 QueryParams 的规则
 */
class ConditionTest {

    /**
     * Converts the builder's JSONObject to a Map so it can be compared with equals. This helper
     * cannot be used when nothing is bound, because getParameters is then null.
     */
    private static Map<String, Object> params(Condition condition) {
        return condition.getQueryParamsBuilder().getParameters().toMap();
    }

    @Test
    void comparisonsNameEachParameterOnce() {
        Condition condition = Condition.build().eq("a", null).and().neq("b", "null").and()
                .eq("age", 1).or().gtEquals("age", 2).or().ltEquals("age", 3);
        assertEquals("a IS NULL AND b IS NOT NULL AND age = :age OR age >= :age@1 OR age <= :age@2", condition.getValue());
        // The integers 1, 2 and 3 are expected back as the strings '1', '2' and '3'.
        assertEquals(new JSONObject("{age: '1', 'age@1': '2', 'age@2': '3'}").toMap(), params(condition));
    }

    @Test
    void subConditionsAreWrappedAndCarryTheirParameters() {
        Condition condition = Condition.build().and(Condition.build().eq("a", 1))
                .or(Condition.build().lt("b", 2).or().gt("c", 3));
        assertEquals("(a = :a) OR (b < :b OR c > :c)", condition.getValue());
        assertEquals(new JSONObject("{a: '1', b: '2', c: '3'}").toMap(), params(condition));
    }

    @Test
    void listsAreQuotedInline() {
        Condition condition = Condition.build().in("name", "a", "O'Neil").and().notIn("name", new JSONArray("[\"b'\", 1]"));
        // The number 1 inside the JSONArray is quoted too, as '1'.
        assertEquals("name IN ('a','O''Neil') AND name NOT IN ('b''','1')", condition.getValue());
        // In and notIn lists are written inline, so no parameters are collected at all.
        assertNull(condition.getQueryParamsBuilder().getParameters());
    }

    @Test
    void rangesAndPatternsBindTheirValues() {
        Condition condition = Condition.build().between("age", new JSONArray("[1, 9]")).and().like("a", "x")
                .and().leftLike("b", "y").and().rightLike("c", "z");
        assertEquals("age BETWEEN :ageBegin AND :ageEnd AND a LIKE :a AND b LIKE :b AND c LIKE :c", condition.getValue());
        // Between binds ageBegin and ageEnd. like wraps the value as %x%, leftLike prefixes it as
        // %y, and rightLike suffixes it as z%.
        assertEquals(new JSONObject("{ageBegin: '1', ageEnd: '9', a: '%x%', b: '%y', c: 'z%'}").toMap(), params(condition));
    }

    @Test
    void clausesDistinctAndClone() {
        Condition condition = Condition.build().eq("a", 1).groupBy("a", "b").orderBy("a");
        Condition copy = condition.clone().orderBy("b");
        assertEquals("a = :a GROUP BY a, b ORDER BY a", condition.getValue());
        // Ordering the copy leaves the original unchanged. The copy then holds two ORDER BY
        // clauses, and the test pins that output.
        assertEquals("a = :a GROUP BY a, b ORDER BY a ORDER BY b", copy.getValue());
        assertEquals(Map.of("a", "1"), params(copy));
        assertEquals("DISTINCT a = :a", Condition.build().eq("a", 1).distinct().getValue());
        // 副本另有参数，与原条件合并时各用各的参数名
        Condition base = Condition.build().eq("a", 1);
        base.or(base.clone().and().eq("b", 2));
        assertEquals("a = :a OR (a = :a@1 AND b = :b)", base.getValue());
        // The clone's a is renamed a@1 on merge, so both values survive.
        assertEquals(Map.of("a", "1", "a@1", "1", "b", "2"), params(base));
    }

    @Test
    void queryParamsFromJsonObject() {
        IQueryParamsProxy queryParams = QueryParams.Builder.fromJSONObject(new JSONObject("{pageNo: 2, pageSize: 5, params: {a: 1}}")).build();
        assertEquals("pageNo = 2, pageSize = 5, params = {\"a\":1}", queryParams.toString());
        // A null JSONObject gives a builder with every field null.
        assertEquals("pageNo = null, pageSize = null, params = null", QueryParams.Builder.fromJSONObject(null).build().toString());
    }

}
