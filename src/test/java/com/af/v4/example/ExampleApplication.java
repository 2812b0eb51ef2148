/*
 * Starts the Spring Boot application, scanning the com.af.v4 packages, and prints the results of
 * several SqlService calls against the users table. The calls render a registered SQL, query it,
 * total it, run an ad-hoc condition query with paging, and run a named update. The
 * try-with-resources block closes the context, so the program ends after the last call.
 */
package com.af.v4.example;

import com.af.v4.system.common.jpa.service.SqlService;
import com.af.v4.system.common.jpa.utils.Condition;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * 示例：启动应用，对 users 表执行几项 SqlService 调用并打印结果
 */
@SpringBootApplication(scanBasePackages = "com.af.v4")
public class ExampleApplication {

    public static void main(String[] args) {
        try (ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class, args)) {
            SqlService sqlService = context.getBean(SqlService.class);
            // The key minAge fills the parameter of the demo#users template.
            JSONObject params = new JSONObject().put("minAge", 25);
            System.out.println("getSQL: " + sqlService.getSQL("demo#users", params));
            System.out.println("query: " + sqlService.query("demo#users", params));
            // The totals options are given here as JSON text rather than as a JSONObject.
            System.out.println("queryTotal: " + sqlService.queryTotal("demo#adults", "{\"sums\": [\"age\"]}"));
            Condition condition = Condition.build().gt("age", 20).and().lt("age", 35);
            // The condition text carries :age and :age@1, and its builder carries the matching
            // values. Page 1 with size 2 keeps the first two rows.
            System.out.println("querySQL: " + sqlService.querySQL("demo",
                    "select name, age, flag from users where " + condition.getValue(),
                    condition.getQueryParamsBuilder().pageNo(1).pageSize(2).build()));
            // The expected result is the count of changed rows, which SqlServiceTest expects to be
            // 2 for these names.
            System.out.println("exec: " + sqlService.exec("demo#birthday",
                    new JSONObject().put("names", new JSONArray(List.of("Alice", "Bob")))));
        }
    }

}
