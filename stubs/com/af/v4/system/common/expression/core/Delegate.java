/*
 * 替代品：厂商 expression 模块的 Delegate 无法获取，此处为小型替代：模板交由 Spring SpEL 的模板解析（#{...} 为表达式，其余为文本）。
 */
package com.af.v4.system.common.expression.core;

import org.springframework.expression.common.TemplateParserContext;
import org.springframework.expression.spel.standard.SpelExpressionParser;

/**
 * 解析一次的 SQL 模板
 */
public class Delegate {

    private static final SpelExpressionParser PARSER = new SpelExpressionParser();

    private final org.springframework.expression.Expression expression;

    public Delegate(String source) {
        this.expression = PARSER.parseExpression(source, new TemplateParserContext());
    }

    public org.springframework.expression.Expression getExpression() {
        return expression;
    }
}
