/*
 * Integration tests of SqlService against the example application's users table, which holds
 * Alice, Bob, Carol and Dave. Because the class is @Transactional, each test is rolled back, so
 * the updates in execRunsNamedUpdate and execSqlReturnsRowsChanged leave the table unchanged for
 * the other tests. The helpers reduce a result to the rows' names joined by spaces, which makes
 * paging and filtering easy to compare.
 */
package com.af.v4.system.common.jpa.service;

import com.af.v4.example.ExampleApplication;
import com.af.v4.system.common.jpa.utils.Condition;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.transaction.annotation.Transactional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * SqlService 各项任务，经示例应用的 H2 users 表
 */
@SpringBootTest(classes = ExampleApplication.class)
@Transactional
class SqlServiceTest {

    @Autowired
    private SqlService sqlService;

    /**
     * Keeps the row order and trims the trailing space. A row without a name column makes
     * getString throw.
     */
    private static String names(JSONArray rows) {
        StringBuilder names = new StringBuilder();
        rows.forEach(row -> names.append(((JSONObject) row).getString("name")).append(' '));
        return names.toString().trim();
    }

    /**
     * The text and the parameter values both come from the same condition, so the placeholder
     * names in the WHERE clause match the bound keys.
     */
    private String namesWhere(Condition condition) {
        return names(sqlService.querySQL("demo", "select name from users where " + condition.getValue(),
                condition.getQueryParamsBuilder().build()));
    }

    private static JSONObject minAge(int age) {
        return new JSONObject().put("minAge", age);
    }

    @Test
    void getSqlFillsParamsEnvResourceAndPlugins() {
        // The expected text ends with a newline, so it must equal the rendered template exactly.
        assertEquals("select id, name, age from PUBLIC.users where age >= 25 order by id\n",
                sqlService.getSQL("demo#users", minAge(25)));
        // The single quote in O'Neil is doubled to give 'O''Neil' in the inlined list.
        assertEquals("update users set age = age + 1 where name in ('O''Neil','Bob')\n",
                sqlService.getSQL("demo#birthday", new JSONObject().put("names", new JSONArray(List.of("O'Neil", "Bob")))));
    }

    @Test
    void queryPagesFromOne() {
        assertEquals("Alice Bob Carol Dave", names(sqlService.query("demo#users", minAge(20))));
        assertEquals("Alice Bob", names(sqlService.query("demo#users", minAge(20), 2)));
        // Page 2 with size 2 starts at offset (2-1)*2 = 2, giving the third and fourth rows.
        assertEquals("Carol Dave", names(sqlService.query("demo#users", minAge(20), 2, 2)));
    }

    @Test
    void queryTotalCountsAndSums() {
        // The key n holds the row count. Each name listed in sums yields the total of that column:
        // three rows here, with ages totalling 90.
        JSONObject total = sqlService.queryTotal("demo#users", minAge(25).put("sums", new JSONArray(List.of("age"))));
        assertEquals(3, total.getInt("n"));
        assertEquals(90, total.getInt("age"));
        // 无 order by 且以值结尾：整条 SQL 都算在内（age > 20，不是 age > 2）
        total = sqlService.queryTotal("demo#adults", "{\"sums\": {\"years\": \"age * 2\"}}");
        assertEquals(3, total.getInt("n"));
        // When sums is an object, each key names the total of its expression. Here age * 2 over
        // three rows gives 180.
        assertEquals(180, total.getInt("years"));
        // An empty options string still yields the row count.
        assertEquals(3, sqlService.queryTotal("demo#adults", "").getInt("n"));
    }

    @Test
    void execRunsNamedUpdate() {
        JSONObject params = new JSONObject().put("names", new JSONArray(List.of("Alice", "Bob")));
        assertEquals(2, sqlService.exec("demo#birthday", params));
        // The update is visible inside the same transaction, so after it only Alice and Dave reach
        // age 31.
        assertEquals("Alice Dave", names(sqlService.query("demo#users", minAge(31))));
    }

    @Test
    void querySqlPagesAndBindsParameters() {
        String sql = "select name from users order by id";
        assertEquals("Alice Bob Carol Dave", names(sqlService.querySQL("demo", sql)));
        assertEquals("Alice", names(sqlService.querySQL("demo", sql, 1)));
        assertEquals("Carol Dave", names(sqlService.querySQL("demo", sql, 2, 2)));
        // Page 2 with size 1 skips one row of those with age >= 30 and returns the next one.
        JSONObject queryParams = new JSONObject("{pageNo: 2, pageSize: 1, params: {age: 30}}");
        assertEquals("Dave", names(sqlService.querySQL("demo", "select name from users where age >= :age order by id", queryParams)));

        Condition condition = Condition.build().gt("age", 20).and().lt("age", 35).and(Condition.build().neq("name", "Bob"));
        // A repeated column gets a numbered placeholder (age, then age@1), and a sub-condition is
        // wrapped in parentheses.
        assertEquals("age > :age AND age < :age@1 AND (name != :name)", condition.getValue());
        assertEquals("Alice", namesWhere(condition));
        // 同一列的多个条件各绑定自己的值
        condition = Condition.build().eq("name", "Carol").or().rightLike("name", "B").or().like("name", "A")
                .or().leftLike("name", "ice").or().between("age", 34, 36).or().between("age", 29, 31);
        assertEquals("Alice Bob Carol Dave", namesWhere(condition));
        condition = Condition.build().lt("age", 25).or(Condition.build().gt("age", 32));
        // Ages below 25 or above 32 leave Carol and Dave.
        assertEquals("Carol Dave", namesWhere(condition));
    }

    @Test
    void execSqlReturnsRowsChanged() {
        // The update has no WHERE clause, so it changes all four rows.
        assertEquals(4, sqlService.execSQL("demo", "update users set age = 40"));
        assertEquals(4, sqlService.query("demo#users", minAge(40)).length());
    }

    @Test
    void emptyOneCharacterValueReadsAsNull() {
        JSONObject bob = sqlService.querySQL("demo", "select flag from users where id = 2").getJSONObject(0);
        // isNull is true both for JSONObject.NULL and for a missing key.
        assertTrue(bob.isNull("flag"));
    }

}
