/*
 * 替代品：厂商 expression 模块的 Expression 无法获取，此处为小型替代，交由 Spring SpEL 求值。
 */
package com.af.v4.system.common.expression;

import com.af.v4.system.common.expression.core.Delegate;

import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.springframework.context.expression.MapAccessor;
import org.springframework.core.convert.support.DefaultConversionService;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.expression.spel.support.StandardTypeConverter;

/**
 * 模板求值
 */
public class Expression {

    private static final DefaultConversionService CONVERSION = new DefaultConversionService();

    static {
        // 参数经 toMap 后数组变为 List，插件方法收 JSONArray
        CONVERSION.addConverter(Collection.class, JSONArray.class, JSONArray::new);
    }

    /**
     * 以 params 的键为名称求值模板
     *
     * @param delegate 模板
     * @param params   参数
     * @return Object 结果文本
     */
    public static Object run(Delegate delegate, Map<String, Object> params) {
        StandardEvaluationContext context = new StandardEvaluationContext(params);
        context.addPropertyAccessor(new MapAccessor());
        context.setTypeConverter(new StandardTypeConverter(CONVERSION));
        return delegate.getExpression().getValue(context, String.class);
    }
}
