/*
 * Part of the API server's stand-in (see ApiServer): one method call, its params and the account
 * that makes it, with readers that answer error 100 for a missing or malformed param.
 */
package apiserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Call {
    final Store store;
    final String method;
    final Map<String, String> params;
    /** The account of the access token. */
    final int me;

    Call(Store store, String method, Map<String, String> params, int me) {
        this.store = store;
        this.method = method;
        this.params = params;
        this.me = me;
    }

    boolean has(String key) {
        String v = params.get(key);
        return v != null && !v.isEmpty();
    }

    String str(String key) {
        if (!has(key)) throw new ApiError(100, "One of the parameters specified was missing or invalid: " + key + " is undefined");
        return params.get(key);
    }

    String str(String key, String otherwise) {
        return has(key) ? params.get(key) : otherwise;
    }

    int num(String key) {
        return Integer.parseInt(str(key).trim());
    }

    int num(String key, int otherwise) {
        return has(key) ? num(key) : otherwise;
    }

    boolean flag(String key) {
        return num(key, 0) != 0;
    }

    /** A comma-separated list of ids; empty when the param is absent. */
    List<Integer> ints(String key) {
        List<Integer> list = new ArrayList<>();
        if (has(key)) for (String s : params.get(key).split(",")) if (!s.trim().isEmpty()) list.add(Integer.parseInt(s.trim()));
        return list;
    }

    /** The page of list that offset and count ask for. */
    <T> List<T> page(List<T> list, int defaultCount) {
        int offset = Math.min(list.size(), Math.max(0, num("offset", 0)));
        int count = Math.max(0, num("count", defaultCount));
        return new ArrayList<>(list.subList(offset, Math.min(list.size(), offset + count)));
    }
}
