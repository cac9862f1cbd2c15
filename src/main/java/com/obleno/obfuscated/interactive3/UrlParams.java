/*
 * Splits a URL into a base ending in '?' and a map of query parameters, and toString() joins them
 * back.
 */
package com.obleno.obfuscated.interactive3;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Companion URL parser
 */
public class UrlParams {
    public String baseUrl;
    public Map<String, String> queryParams;

    @Override
    public String toString() {
        // Parameters are joined with '&' in the map's iteration order, which for the HashMap from
        // parse() need not match the input. A key with a null value is written without '=', and a
        // null or empty map yields just baseUrl.
        String paramsString = "";
        if (null != queryParams && queryParams.size() != 0) {
            StringBuilder paramsBuilder = new StringBuilder();
            Set<Map.Entry<String, String> > entrySet = queryParams.entrySet();
            int i = 0;
            for (Map.Entry<String, String> entry : entrySet) {
                paramsBuilder.append(entry.getKey());
                if(null != entry.getValue()) {
                    paramsBuilder.append("=").append(entry.getValue());
                }
                if (i != entrySet.size()-1) {
                    paramsBuilder.append("&");
                }
                i++;
            }
            paramsString = paramsBuilder.toString();
        }
        return baseUrl + paramsString;
    }

    public static UrlParams parse(String url) {
        String baseUrl;
        Map<String, String> queryParams = null;

        if(!url.contains("?")) {
            baseUrl = url + "?";
            queryParams = new HashMap<>();
        } else {
            // Only the text between the first and second '?' is parsed: 'x?a=1&b&c=d=e' gives a=1,
            // b with a null value and c='d=e'. Empty pieces from '&&' are skipped, a repeated key
            // keeps its last value, and a trailing '?' leaves one split part and an empty map.
            String[] urlsplit = url.split("\\?");
            baseUrl = urlsplit[0] + "?";
            if (urlsplit.length > 1) {
                String params = urlsplit[1];
                String[] paramsArray = params.split("&");
                queryParams = new HashMap<>();
                for (String entry : paramsArray) {
                    if (entry.isEmpty()) continue;
                    String[] entryParams = entry.split("=", 2);
                    queryParams.put(entryParams[0], entryParams.length > 1 ? entryParams[1] : null);
                }
            } else {
                queryParams = new HashMap<>();
            }
        }
        return new UrlParams(baseUrl, queryParams);
    }

    public UrlParams(String baseUrl, Map<String, String> queryParams) {
        this.baseUrl = baseUrl;
        this.queryParams = queryParams;
    }
}
