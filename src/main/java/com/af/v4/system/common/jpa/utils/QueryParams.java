/*
 * Carries paging values and named query parameters to the SQL action. A Builder collects them
 * field by field, parameter by parameter, or from a JSONObject with pageNo, pageSize and params
 * keys. build() then copies its three fields into a QueryParams whose fields are final.
 */
package com.af.v4.system.common.jpa.utils;

import com.af.v4.system.common.core.proxy.jpa.IQueryParamsProxy;

import org.json.JSONObject;

/**
 * 查询参数：分页信息与命名参数
 */
public class QueryParams implements IQueryParamsProxy {

    private final Integer pageNo;
    private final Integer pageSize;
    private final JSONObject parameterList;

    private QueryParams(Builder builder) {
        this.pageNo = builder.pageNo;
        this.pageSize = builder.pageSize;
        // The JSONObject is shared by reference, so later changes made through the builder or the
        // caller's object also show in this instance.
        this.parameterList = builder.parameterList;
    }

    @Override
    public Integer getPageNo() {
        return pageNo;
    }

    @Override
    public Integer getPageSize() {
        return pageSize;
    }

    @Override
    public JSONObject getParameterList() {
        return parameterList;
    }

    @Override
    public String toString() {
        return "pageNo = " + this.pageNo + ", pageSize = " + this.pageSize + ", params = " + this.parameterList;
    }

    public static class Builder implements IQueryParamsProxy.Builder {

        private Integer pageNo;
        private Integer pageSize;
        private JSONObject parameterList;

        /**
         * A null object gives an empty builder; getInt throws JSONException when pageNo or
         * pageSize is present but cannot be read as a number.
         */
        public static QueryParams.Builder fromJSONObject(JSONObject jsonObject) {
            Builder builder = new Builder();
            if (jsonObject == null) {
                return builder;
            }
            if (jsonObject.has("pageNo")) {
                builder.pageNo(jsonObject.getInt("pageNo"));
            }
            if (jsonObject.has("pageSize")) {
                builder.pageSize(jsonObject.getInt("pageSize"));
            }
            if (jsonObject.has("params")) {
                builder.parameterList(jsonObject.getJSONObject("params"));
            }
            return builder;
        }

        @Override
        public Builder pageNo(Integer pageNo) {
            this.pageNo = pageNo;
            return this;
        }

        @Override
        public Builder pageSize(Integer pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        @Override
        public JSONObject getParameters() {
            return this.parameterList;
        }

        /**
         * Creates the map on first use and stores value.toString(), so 5 and "5" end up the same.
         */
        public Builder addParameter(String key, Object value) {
            if (this.parameterList == null) {
                this.parameterList = new JSONObject();
            }
            this.parameterList.put(key, value.toString());
            return this;
        }

        /**
         * Returns false when no map exists yet, which lets callers probe names before the first
         * addParameter.
         */
        public boolean hasParameter(String key) {
            return this.parameterList != null && this.parameterList.has(key);
        }

        @Override
        public Builder parameterList(JSONObject parameterList) {
            // Replaces the whole map rather than merging into it.
            this.parameterList = parameterList;
            return this;
        }

        @Override
        public IQueryParamsProxy build() {
            return new QueryParams(this);
        }

    }

}
